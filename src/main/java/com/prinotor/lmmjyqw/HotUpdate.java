/*
 * Checks a version server for newer game assets, downloads the changed files into a local preload
 * folder, and then tells the hosting egret activity to start the game or report failure. startTask
 * resets the UI and launches HotUpdateTask. Its doInBackground queries the server, compares the
 * reply's file list with a record kept in the GameVersion SharedPreferences, and downloads
 * whatever is missing. It returns a result string that onPostExecute turns into UI text and a call
 * to runGame or runGameFail. The progress bar and text view are shared by both threads, and
 * setProgressBar and setTextView must be called before startTask, since every UI step uses them
 * without a null check.
 */
package com.prinotor.lmmjyqw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotUpdate {

    private Context mContext = null;
    private Activity mActivity = null;
    /**
     * Same object as mContext, cast in the constructor; runGame and runGameFail report the outcome
     * through it.
     */
    private egret mEgret = null;
    private ProgressBar mProgressBar = null;
    private TextView mTextView = null;

    /**
     * The cast means context must be an egret instance, otherwise construction fails with a
     * ClassCastException.
     */
    public HotUpdate(Context context, Activity activity) {
        this.mContext = context;
        this.mEgret = (egret) context;
        this.mActivity = activity;
    }

    public void setProgressBar(ProgressBar p) {
        mProgressBar = p;
    }

    public void setTextView(TextView t) {
        mTextView = t;
    }

    /**
     * doInBackground appends its parameters to version_url with '&', so version_url is expected to
     * already carry a query string.
     */
    public void startTask(String preload, String preload_url, String version_url) {

        mProgressBar.setProgress(0);
        mTextView.setText(R.string.game_initing);

        // preload is the base folder, followed by a subfolder built from the server address, so
        // assets from different servers land in different folders.
        String preload_path = preload + getFileDirByUrl(preload_url);

        HotUpdateTask hotUpdate_task = new HotUpdateTask(version_url, preload_path);
        hotUpdate_task.execute();
    }

    private String getFileDirByUrl(String url) {
        int i = url.lastIndexOf('/');
        String sbdir = url.substring(0,i+1);
        sbdir = sbdir.replaceFirst("://","/");
        sbdir = sbdir.replace(":","#0A");
        return sbdir;
    }

    private void runGame(){
        if (mEgret != null) {
            mEgret.runGameAfterHotUpdate();
        }
    }

    private void runGameFail(){
        if (mEgret != null) {
            mEgret.runGameFailHotUpdate();
        }
    }

    /**
     * Runs the check and the download off the UI thread; the string from doInBackground selects
     * the outcome in onPostExecute.
     */
    public class HotUpdateTask extends AsyncTask<Integer, Integer, String> {

        private String version_url = "";
        private String preload_path = "";

        /**
         * Both values come from the server reply. update_ver is saved as current_ver only after
         * every file is downloaded, and update_url is the prefix put before each file name.
         */
        private String update_ver = "";
        private String update_url = "";
        /**
         * update_file holds the server entries still to fetch; download_file is the persisted list
         * of entries already fetched for the pending version.
         */
        private JSONArray update_file = null;
        private JSONArray download_file = null;
        /**
         * download_total is the sum of the "s" sizes in update_file, and download_size counts the
         * bytes received so far; their ratio drives the progress bar.
         */
        private int download_total = 0;
        private int download_size = 0;

        public HotUpdateTask(String version_url, String preload_path) {
            this.version_url = version_url;
            this.preload_path = preload_path;
        }

        /**
         * Deletes depth first, because a folder must be empty before delete succeeds; a path that
         * does not exist is left alone.
         */
        protected void deleteDir(File dir) {
            if (dir.isFile()) { //判断是否为文件
                dir.delete();
            } else if (dir.isDirectory()) { //判断是否为目录，是则返回true，否则返回false
                File[] files = dir.listFiles(); //返回目录下文件集合
                for (int i = 0; i < files.length; i++) { //遍历数组
                    deleteDir(files[i]); //递归
                }
                dir.delete();
            }
        }
        /**
         * Keyed by the "n" name: the first entry with the same name is removed, then the new one
         * is appended, so a name appears once if the list had no duplicates. Returns false on null
         * input or a missing "n".
         */
        protected boolean addOrUpdateDownload(JSONArray download_file, JSONObject file) {
            if (download_file == null || file == null)
                return false;
            try {
                String n1 = file.getString("n");

                for (int j = 0; j < download_file.length(); j++) {
                    JSONObject dfile = download_file.getJSONObject(j);
                    String n2 = dfile.getString("n");
                    if (n2.equals(n1)) {
                        download_file.remove(j);
                        break;
                    }
                }
                download_file.put(file);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        /**
         * The first entry with the same "n" decides: true only if its "v" and "s" also match. A
         * missing key or null input returns false, so the file counts as not yet downloaded.
         */
        protected boolean hasDownload(JSONArray download_file, JSONObject file) {
            if (download_file == null || file == null)
                return false;
            try {
                String n1 = file.getString("n");
                String v1 = file.getString("v");
                int s1 = file.getInt("s");

                for (int j = 0; j < download_file.length(); j++) {
                    JSONObject dfile = download_file.getJSONObject(j);
                    String n2 = dfile.getString("n");
                    String v2 = dfile.getString("v");
                    int s2 = dfile.getInt("s");
                    if (n2.equals(n1)) {
                        return (v2.equals(v1) && s2 == s1);
                    }
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // GameVersion stores current_ver, the last fully applied version, and download_file, a
            // JSON array of files fetched for an update that has not finished.
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("GameVersion", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // 获取版本列表
            try {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mProgressBar.setProgress(0);
                        mTextView.setText(R.string.update_checking);
                    }
                });
                String oldUpdateVer = sharedPreferences.getString("current_ver", "");
                // Versions are compared lexicographically as strings. When nothing is stored, or
                // the stored version is not newer than the bundled ASSETS_VERSION, the downloaded
                // folder is discarded and the bundled version is sent to the server instead.
                if (oldUpdateVer.equals("") || oldUpdateVer.compareTo(egret.ASSETS_VERSION) <= 0) {//原来版本空,或者原来版本比较老
                    File del_tmpDir = new File(this.preload_path);
                    deleteDir(del_tmpDir);
                    // the files of a partial download went with the folder
                    editor.putString("download_file", "");
                    editor.commit();
                    if (egret.LOGSWITCH)
                        Log.i("Egret", "deleteFile,ASSETS_VERSION="+egret.ASSETS_VERSION+",oldUpdateVer="+oldUpdateVer);
                    oldUpdateVer = egret.ASSETS_VERSION;
                }
                // The time parameter makes each request URL distinct. An empty reply, from a
                // non-200 status or a network error in checkUpdate, ends the task.
                String updateInfo = checkUpdate(version_url + "&v=" + oldUpdateVer + "&time=" + System.currentTimeMillis());
                if (updateInfo.length() <= 0)
                    return "update_check_error";
                if (egret.LOGSWITCH)
                    Log.i("Egret", "HotUpdate updateInfo=" + updateInfo);

                // A reply missing server, ver, url or file throws here and is reported as
                // update_check_exception.
                JSONObject jsonObject = new JSONObject(updateInfo);
                egret.SERVER_URL = jsonObject.getString("server");
                update_ver = jsonObject.getString("ver");
                update_url = jsonObject.getString("url");
                JSONArray server_file = jsonObject.getJSONArray("file");

                // The server answered with the same version that was sent, so there is nothing to
                // fetch.
                if (update_ver.equals(oldUpdateVer)) {
                    if (egret.LOGSWITCH)
                        Log.i("Egret", "NotUpdate,_newUpdateVer=" + update_ver + ",oldUpdateVer=" + oldUpdateVer);
                    return "direct_run";
                } else {
                    if (egret.LOGSWITCH)
                        Log.i("Egret", "NeedUpdate,_newUpdateVer=" + update_ver + ",oldUpdateVer=" + oldUpdateVer);

                    if (server_file != null) {
                        if (egret.LOGSWITCH)
                            Log.i("Egret", "HotUpdate server_file=" + server_file.toString());

                        // Resumes an interrupted update: entries in download_file with a matching
                        // name, version and size are skipped, and only the rest go into
                        // update_file and count toward download_total.
                        this.download_file = new JSONArray();
                        String oldDownload = sharedPreferences.getString("download_file", "");
                        if (oldDownload != null && !oldDownload.isEmpty()) {
                            if (egret.LOGSWITCH)
                                Log.i("Egret", "HotUpdate oldDownload=" + oldDownload);
                            this.download_file = new JSONArray(oldDownload);
                        }
                        if (egret.LOGSWITCH)
                            Log.i("Egret", "HotUpdate download_file=" + this.download_file.toString());
                        this.update_file = new JSONArray();
                        for (int i = 0; i < server_file.length(); i++) {
                            JSONObject file = server_file.getJSONObject(i);
                            if (!hasDownload(download_file, file)) {
                                // These reads make an entry without "n" or "v" throw before it is
                                // queued, which aborts the whole check.
                                file.getString("n");
                                file.getString("v");
                                int s = file.getInt("s");
                                this.download_total += s;
                                this.update_file.put(file); //left to download
                                if (egret.LOGSWITCH)
                                    Log.i("Egret", "HotUpdate add=" + file.toString());
                            }
                        }
                    }

                    // A zero total means every listed file was already fetched or the list was
                    // empty. direct_run is returned without saving update_ver as current_ver.
                    if (this.download_total <= 0) {
                        if (egret.LOGSWITCH) {
                            Log.i("Egret", "NotUpdate,download_total=" + this.download_total);
                        }
                        return "direct_run";
                    }

                    // Ten percent marks the end of the check; onProgressUpdate fills the remaining
                    // 90 from downloaded bytes.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressBar.setProgress(10);
                            mTextView.setText(R.string.update_download_start);
                        }
                    });
                }
            } catch (Exception e) {
                if (egret.LOGSWITCH) Log.e("Egret", "NotUpdate,update_check_exception=" + e.getMessage());
                return "update_check_exception";
            }

            // 自动更新文件
            try {
                // Files are fetched in list order. The first failure stops the loop, and the files
                // finished so far stay recorded.
                if (this.update_file != null) {
                    for (int i = 0; i < this.update_file.length(); i++) {
                        JSONObject file = update_file.getJSONObject(i);
                        boolean ret = downloadFile(file);
                        if (ret == false) {
                            return "update_download_error";
                        }
                        // 记录已下载的文件
                        addOrUpdateDownload(download_file, file);
                        // Committing after each file means a failure loses at most the file in
                        // progress.
                        editor.putString("download_file", download_file.toString());
                        editor.commit();
                    }
                }
            } catch (Exception e) {
                return "update_download_exception";
            }
            // 记录相关信息
            try {
                // The resume list is cleared and the new version marked as current only after all
                // files arrive, so an interrupted run still reports the older version next time.
                editor.putString("download_file", "");
                editor.putString("current_ver", update_ver);
                editor.commit();
            } catch (Exception e) {
                return "save_config_error";
            }
            return "update_finish";
        }

        @Override
        protected void onPostExecute(String result) {
            if (egret.LOGSWITCH) Log.d("Egret", "onPostExecute:result=" + result);
            if (result.equals("direct_run")) {
                mProgressBar.setProgress(100);
                mTextView.setText(R.string.direct_run);
                runGame();
            } else if (result.equals("update_finish")) {
                mProgressBar.setProgress(100);
                mTextView.setText(R.string.update_finish);
                runGame();
            } else {
                if (result.equals("update_check_error")) {
                    mTextView.setText(R.string.update_check_error);
                } else if (result.equals("update_check_exception")) {
                    mTextView.setText(R.string.update_check_exception);
                } else if (result.equals("update_download_error")) {
                    mTextView.setText(R.string.update_download_error);
                } else if (result.equals("update_download_exception")) {
                    mTextView.setText(R.string.update_download_exception);
                } else if (result.equals("save_config_error")) {
                    mTextView.setText(R.string.save_config_error);
                } else {
                    mTextView.setText(R.string.unknown_error);
                }
                runGameFail();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            super.onProgressUpdate(progresses);
            this.download_size += progresses[0];
            int newProgress = (int) ((float) this.download_size / this.download_total * 90);
            mProgressBar.setProgress(newProgress + 10);

            // Integer division truncates, so fewer than 1024 bytes show as 0kb.
            int d_kb_size = this.download_size / 1024;
            int d_kb_total = this.download_total / 1024;
            String str = "downloading...(" + d_kb_size + "/" + d_kb_total + "kb" + ")";
            mTextView.setText(str);
        }

        /**
         * POSTs to the given URL and returns the whole body, read one byte at a time with each
         * byte taken as one char. A non-200 status or any exception yields "", and the client's
         * connections are shut down in every case.
         */
        public String checkUpdate(String path) {
            String json = "";
            if (egret.LOGSWITCH) Log.d("Egret", "checkUpdate:url=" + path);
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost post = new HttpPost(path);
                //设置请求头
                post.setHeader("Range", "bytes=");

                HttpResponse response = client.execute(post);
                if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = response.getEntity().getContent();

                    // only a fully read body is returned
                    String received = "";
                    int c = inputStream.read();
                    while (c != -1) {
                        received += (char) c;
                        c = inputStream.read();
                    }
                    inputStream.close();
                    json = received;
                } else {
                    Log.e("Egret", "checkUpdate:response.getStatusLine().getStatusCode()=" + response.getStatusLine().getStatusCode());
                }
            } catch (Exception e) {
            } finally {
                client.getConnectionManager().shutdown();
            }
            if (egret.LOGSWITCH) Log.d("Egret", "checkUpdate:response=" + json);
            return json;
        }

        /**
         * Works like checkUpdate, but sends a GET request.
         */
        public String getUpdateFile(String path) {
            String json = "";
            if (egret.LOGSWITCH) Log.d("Egret", "getUpdateFile:url=" + path);
            HttpClient client = new DefaultHttpClient();
            try {
                HttpGet get = new HttpGet(path);
                //设置请求头
                get.setHeader("Range", "bytes=");

                HttpResponse response = client.execute(get);
                if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = response.getEntity().getContent();

                    // only a fully read body is returned
                    String received = "";
                    int c = inputStream.read();
                    while (c != -1) {
                        received += (char) c;
                        c = inputStream.read();
                    }
                    inputStream.close();
                    json = received;
                } else {
                    Log.e("Egret", "getUpdateFile:response.getStatusLine().getStatusCode()=" + response.getStatusLine().getStatusCode());
                }
            } catch (Exception e) {
            } finally {
                client.getConnectionManager().shutdown();
            }
            if (egret.LOGSWITCH) Log.d("Egret", "getUpdateFile:response=" + json);
            return json;
        }

        /**
         * Resolves both paths canonically, including ".." segments, and checks that target lies
         * under base. The separator is appended so that a sibling such as /data/pre2/x does not
         * count as inside /data/pre.
         */
        private boolean isInsideDir(File base, File target) throws IOException {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return targetPath.startsWith(basePath);
        }

        /**
         * Fetches update_url + n into preload_path + n and reports every chunk through
         * publishProgress. Returns false if the name resolves outside preload_path or on any
         * exception. A partly written file is not added to download_file, so it is fetched again
         * next time.
         */
        public boolean downloadFile(JSONObject file_info) {
            HttpURLConnection conn = null;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                String file = file_info.getString("n");
                String localPath = this.preload_path + file;
                String remoteUrl = update_url + file;

                if (!isInsideDir(new File(this.preload_path), new File(localPath))) {
                    if (egret.LOGSWITCH) Log.e("Egret", "downloadFile.invalidPath=" + file);
                    return false;
                }

                // The parent folder is everything up to the last '/', so n may name subfolders.
                String dirs = localPath.substring(0, localPath.lastIndexOf("/") + 1);
                File dirFile = new File(dirs);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                    if (egret.LOGSWITCH) Log.i("Egret", "dirFile.mkdirs=" + dirs);
                }

                URL url = new URL(remoteUrl);
                conn = (HttpURLConnection) url.openConnection();
                //设置连接超时时间为30秒
                conn.setConnectTimeout(30 * 1000);
                //设置读取超时时间
                conn.setReadTimeout(30 * 1000);
                //设置请求头
                conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
                //定义输入流
                File wfile = new File(localPath);
                input = conn.getInputStream();

                output = new FileOutputStream(wfile);
                int bufferSize = 1024 * 8;
                byte[] bf = new byte[bufferSize];
                // read returns -1 at the end of the stream, which ends the loop; the starting
                // value 128 only forces the first pass.
                int len = 128;
                while (len > 0) {
                    len = input.read(bf);
                    if (len > 0) {
                        output.write(bf, 0, len);
                        publishProgress(len);
                    }
                }
                output.close();
                if (egret.LOGSWITCH) Log.i("Egret", "downloadFile.success=" + localPath);
                return true;

            } catch (Exception e) {
                return false;
            } finally {
                // Closing again here releases the streams and connection on the failure paths as
                // well.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

}
