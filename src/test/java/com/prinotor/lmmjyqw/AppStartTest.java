/*
 * Runs the app's start-up under Robolectric against a local update server and checks the
 * hot-update path end to end. The launcher hands over to the game activity, which asks the server
 * for a version, downloads newer files into the preload folder under the files directory, records
 * the version in the GameVersion preferences and runs the game in a new engine. Tests that start a
 * server keep it in the updates field so the @After method stops it even when an assertion fails.
 * Failures show an alert dialog whose positive button runs the whole check again.
 */
package com.prinotor.lmmjyqw;

import static com.prinotor.lmmjyqw.AppHost.SAMPLE_FILES;
import static com.prinotor.lmmjyqw.AppHost.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

import updates.UpdateServer;

@RunWith(HostRunner.class)
public class AppStartTest {

    /**
     * The application Robolectric provides; its files directory and shared preferences are where
     * the update code writes and where these tests look.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer updates;

    @After
    public void stopUpdateServer() {
        if (updates != null) {
            updates.stop();
        }
    }

    /**
     * Maps a game file name to where the hot update stores it,
     * files/http/com.prinotor.lmmjyqw/game/<name>; an empty name gives the preload folder itself.
     */
    private File preloaded(String name) {
        return new File(app.getFilesDir(), "http/com.prinotor.lmmjyqw/game/" + name);
    }

    /**
     * Compares the downloaded copy byte for byte with the server's sample file, and passes the
     * name as the message so a failure says which file differed.
     */
    private void assertDownloaded(String name) throws Exception {
        assertArrayEquals(name, Files.readAllBytes(new File(SAMPLE_FILES, name).toPath()), Files.readAllBytes(preloaded(name).toPath()));
    }

    /**
     * Waits up to the idleUntil limit for any dialog, then checks that the latest one shows the
     * given string resource.
     */
    private AlertDialog awaitDialog(int message) throws Exception {
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private void assertRetryRunsTheGame(AlertDialog dialog) throws Exception {
        // Captured before the click, so the wait succeeds only once a different engine instance
        // runs, not because an earlier game is still recorded.
        EgretNativeAndroid before = EgretNativeAndroid.runningGame();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> EgretNativeAndroid.runningGame() != before));
    }

    @Test
    public void launcherStartsTheActivityMarkedEgretASecondLater() throws Exception {
        // The launch helper idles one second before reading the started intent, so the splash must
        // hand over within that second.
        Intent started = AppHost.launch();
        assertEquals(egret.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void hotUpdateDownloadsTheNewFilesAndRunsTheGameOnTheServerAddress() throws Exception {
        // Cleared so that the final wait proves the id is filled in during this start.
        egret.KochavaID = "";
        // The server offers 3004010 while the query reports v=3004009, so the app sees a newer
        // version and downloads it; the port in the address must reach the game URL's ip
        // parameter.
        updates = AppHost.startUpdateServer(SAMPLE_FILES, "3004010", "game.example:9001");
        AppHost.startGame();
        EgretNativeAndroid game = EgretNativeAndroid.runningGame();

        // Only the prefix is compared because the time parameter changes from run to run.
        assertTrue(updates.lastVersionQuery().startsWith("t=android&s=google&vc=34002&id=&v=3004009&time="));
        assertDownloaded("index.html");
        assertDownloaded("js/main.js");
        assertDownloaded("resource/default.res.json");
        // After the download the offered version becomes the current one.
        assertEquals("3004010", app.getSharedPreferences("GameVersion", Context.MODE_PRIVATE).getString("current_ver", null));
        // The preload path is the files directory with a trailing slash, so the http/... sub-path
        // used by preloaded() resolves under it.
        assertEquals(app.getFilesDir().getAbsolutePath() + "/", game.config.preloadPath);
        assertEquals("http://com.prinotor.lmmjyqw/game/index.html?ip=game.example:9001", game.getGameUrl());
        assertTrue(new File(app.getFilesDir(), "runtime-dex.jar").exists());
        // the engine's root layout, with the splash background and logo over it
        assertEquals(3, ((ViewGroup) game.getRootFrameLayout().getParent()).getChildCount());
        // Both ids are filled in asynchronously after the game runs, so this polls instead of
        // asserting at once.
        assertTrue(idleUntil(() -> !egret.KochavaID.isEmpty()
                && !app.getSharedPreferences("key_device_info", Context.MODE_PRIVATE).getString("sharedADID", "").isEmpty()));
    }

    @Test
    public void currentVersionRunsAtOnceWithoutDownloading() throws Exception {
        // The server offers exactly the bundled asset version, so nothing is newer.
        updates = AppHost.startUpdateServer(SAMPLE_FILES, egret.ASSETS_VERSION, "game.example");
        EgretNativeAndroid before = EgretNativeAndroid.runningGame();
        AppHost.startGame();
        assertNotSame(before, EgretNativeAndroid.runningGame());
        // With no download the preload folder is never created.
        assertFalse(preloaded("").exists());
    }

    @Test
    public void fileAlreadyDownloadedWithTheSameVersionAndSizeIsSkippedUnlessThePreloadFolderIsCleared() throws Exception {
        // Builds a saved download record for index.html that matches the sample file: n is its
        // name, v its CRC32 in lower-case hex and s its size in bytes. With current_ver 3004010
        // and a server offering 3004011, index.html counts as already fetched.
        byte[] index = Files.readAllBytes(new File(SAMPLE_FILES, "index.html").toPath());
        CRC32 checksum = new CRC32();
        checksum.update(index);
        JSONObject done = new JSONObject().put("n", "index.html").put("v", Long.toHexString(checksum.getValue())).put("s", index.length);
        String saved = new JSONArray().put(done).toString();
        SharedPreferences versions = app.getSharedPreferences("GameVersion", Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are stored before the activity reads them.
        versions.edit().putString("current_ver", "3004010").putString("download_file", saved).commit();
        updates = AppHost.startUpdateServer(SAMPLE_FILES, "3004011", "game.example");

        AppHost.startGame();
        // index.html is skipped and no copy is written, while js/main.js, which has no record, is
        // downloaded.
        assertFalse(preloaded("index.html").exists());
        assertDownloaded("js/main.js");

        // no current version: the preload folder is deleted, so nothing saved counts as downloaded
        versions.edit().putString("current_ver", "").putString("download_file", saved).commit();
        // Same server and same saved record, but with an empty current version the record no
        // longer counts, so index.html is fetched.
        AppHost.startGame();
        assertDownloaded("index.html");
    }

    @Test
    public void fileNameLeadingOutsideThePreloadFolderIsRefused() throws Exception {
        // Built but not set up, so onCreate does not run and no update check starts.
        egret activity = Robolectric.buildActivity(egret.class).get();
        // The task is made directly, with the preload folder plus a trailing slash as its target,
        // so downloadFile can be called on its own.
        HotUpdate.HotUpdateTask task = new HotUpdate(activity, activity).new HotUpdateTask("", preloaded("").getPath() + "/");
        // A name with ../ would resolve beside the preload folder; downloadFile returns false and
        // writes nothing there.
        assertFalse(task.downloadFile(new JSONObject().put("n", "../outside.js")));
        assertFalse(preloaded("../outside.js").exists());
    }

    @Test
    public void updateServerDownShowsTheErrorAndARetryDialog() throws Exception {
        // No server is running yet, so the version check fails.
        egret activity = AppHost.startGameActivity().get();
        AlertDialog dialog = awaitDialog(R.string.warming_server_text);
        // Besides the dialog, the activity's text view shows the update-check error.
        assertEquals(app.getString(R.string.update_check_error), ((TextView) activity.findViewById(R.id.text)).getText().toString());

        // The server starts only now, so it is the retry click that reaches it.
        updates = AppHost.startUpdateServer(SAMPLE_FILES, egret.ASSETS_VERSION, "game.example");
        assertRetryRunsTheGame(dialog);
    }

    @Test
    public void noNetworkShowsADialogWhoseButtonRetries() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // Kept so the same network can be restored before the retry.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With a null active network the app sees no connection.
        connectivity.setActiveNetworkInfo(null);
        AppHost.startGameActivity();
        AlertDialog dialog = awaitDialog(R.string.warming_network_text);

        connectivity.setActiveNetworkInfo(network);
        updates = AppHost.startUpdateServer(SAMPLE_FILES, egret.ASSETS_VERSION, "game.example");
        assertRetryRunsTheGame(dialog);
    }

    @Test
    public void setUserIdReachesTheNextStartsVersionUrl() throws Exception {
        updates = AppHost.startUpdateServer(SAMPLE_FILES, egret.ASSETS_VERSION, "game.example");
        AppHost.startGame();
        // The id set on the first run is stored, and the second start's version query carries it;
        // the & on each side makes the check match a whole parameter.
        EgretNativeAndroid.runningGame().callFromGame("SetUserId", "u42");
        AppHost.startGame();
        assertTrue(updates.lastVersionQuery().contains("&id=u42&"));
    }
}
