/*
 * Launches an Egret native game inside an Android activity and connects it to device services.
 * onCreate reads the stored user ID, builds the default game URL and the version-check URL,
 * configures the EgretNativeAndroid player and registers the named callbacks the game's script can
 * call. It then either starts a HotUpdate task over a loading view or goes straight to
 * runGameAfterHotUpdate. That method puts the server address into the game URL, copies
 * runtime-dex.jar out of the assets, initializes the player, shows a splash overlay and schedules
 * the advertising-ID and KochavaInterface setup. Shared state lives in the static URL fields,
 * sharedADID and the param fields, which initSchemeParam fills from the current intent on each
 * resume and the GetScheme callback hands to the game and clears.
 */
package com.prinotor.lmmjyqw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

import sdk.kts.EgretInterface;
import sdk.kts.GooglePlayService;
import sdk.kts.KochavaInterface;

public class egret extends Activity {

    public static final String TAG = "Egret";
    /**
     * Request code matched in onRequestPermissionsResult; a denied result for it shows a dialog
     * that exits the game.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 101;
    private EgretNativeAndroid nativeAndroid = null;// Egret native player
    /**
     * Fixed at true, so onCreate always takes the runGameHotUpdate branch.
     */
    private static final boolean HOTUPDATE = true; // (true or false) Is net hot update  or not.
    /**
     * Public and mutable; runGameAfterHotUpdate appends it as the ip query value, and a null or
     * empty value leaves the ip parameter out.
     */
    public static String SERVER_URL = "gameserver.example";// Game server address
    public static final String ASSETS_VERSION = "3004009";// Bundled assets version
    /**
     * Set in onCreate to the app files directory plus a trailing slash, then handed to the player
     * config and to HotUpdate.
     */
    private static String PRELOAD_PATH = "";//PreLoadPath
    /**
     * Host part of VERSION_URL, joined in onCreate with the path, version code and stored user ID.
     */
    private static String VERSION_ORGIN = "updates.example";//Your net hot update version origin
    private static String VERSION_URL = "";//Your net hot update version url (default)
    /**
     * Rebuilt in runGameAfterHotUpdate; the onCreate value is the one runGameHotUpdate passes to
     * HotUpdate.
     */
    private static String GAME_URL = "";//Your net hot update url(default)
    /**
     * Set in onCreate from the FLAG_DEBUGGABLE bit of the application flags.
     */
    public static boolean ISDEBUG;// Whether is DEBUG mode or not.
    /**
     * When true, turns on the Log.i/Log.d calls, the FPS display, the signing-hash logging in
     * onCreate and a logType=1 query on the game URL.
     */
    public static boolean LOGSWITCH=false;//log switch
    /**
     * Set to true when hot update starts or storage permission is granted; nothing in this class
     * sets it back to false.
     */
    public static boolean IsAgreeSDCard;// Whether storage access is granted
    /**
     * Name of the private SharedPreferences file that holds both sharedUserId and sharedADID.
     */
    private final String KEY_DEVICE_INFO = "key_device_info";//SharedPreferences key name
    /**
     * Used by the Init callback as UDID and ADID when sharedADID is empty or the all-zero ID.
     */
    public static String KochavaID="";//Kochava ID



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: sharedUserId must be read before VERSION_URL is built, and the
        // player config and external interfaces must be in place before either run path
        // initializes the game.
        super.onCreate(savedInstanceState);

        //hide bottom menu
        hideBottomMenu();

        //keep the screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Read userId from sharedPreferences
        SharedPreferences tmpSharedPreferences = getSharedPreferences(KEY_DEVICE_INFO, Context.MODE_PRIVATE);
        // Empty on first run; the SetUserId callback stores a value that later launches put into
        // the id query of VERSION_URL.
        String sharedUserId = tmpSharedPreferences.getString("sharedUserId", "");
        if(LOGSWITCH) Log.i(TAG,"Read sharedUserId="+sharedUserId);

        //Check is debug mode or not.
        ISDEBUG = isApkInDebug(this);

        //PreloadPath
        PRELOAD_PATH = getPreloadPath();


        //Game default URL
        GAME_URL = "http://" + getPackageName() + "/game/index.html";

        //VersionURL
        VERSION_URL = "https://"+VERSION_ORGIN+"/nymj/native/egret_native.php?t=android&s=google&vc="+getVersionCode()+"&id="+sharedUserId;
        // With version code 12 and no stored user, VERSION_URL ends in vc=12&id=, so the version
        // server receives an empty id.
        if(LOGSWITCH) Log.i(TAG,"PRELOAD_PATH="+PRELOAD_PATH+",VERSION_URL="+VERSION_URL+",ISDEBUG="+ISDEBUG);

        // Both hash helpers only log their results here; onCreate ignores the returned strings.
        if(LOGSWITCH){
            getFBKeyHash();
            getCertificateSHA1();
        }

        // Initialize the egret player.
        nativeAndroid = new EgretNativeAndroid(this);

        // Check if OpenGL ES 2.0 is supported before creating an OpenGL ES view.
        if (nativeAndroid.checkGlEsVersion()) {
            //Set additional configuration.
            nativeAndroid.config.showFPS = LOGSWITCH;					//Set whether to show FPS
            nativeAndroid.config.fpsLogTime = -1;				//Sets the interval to print the FPS
            nativeAndroid.config.disableNativeRender = false;	//Sets disable native render mode
            // Kept false so files already under the preload path are not wiped before the game
            // starts.
            nativeAndroid.config.clearCache = false;			//Sets clear all cached files before the game starts.
            nativeAndroid.config.loadingTimeout = 0;			//Sets loading timeout
            // The player loads game files from the same directory that runGameHotUpdate passes to
            // HotUpdate.startTask.
            nativeAndroid.config.preloadPath=PRELOAD_PATH;      //Sets your assets file path
            nativeAndroid.config.immersiveMode=false;           //Sets whether the immersiveMode state
            nativeAndroid.config.useCutout=false;               //Sets whether to display the cutout

            //init extrnalInterfaces
            setExternalInterfaces();

            //run
            if (HOTUPDATE == false) {
                // Direct start without a version check; never reached while HOTUPDATE is true.
                runGameAfterHotUpdate();
            } else {
                // onCreate returns while HotUpdate runs; runGameAfterHotUpdate is not called from
                // onCreate on this path.
                runGameHotUpdate();
            }

        } else {
            // Without OpenGL ES 2.0 no content view is set, and the activity stays open after this
            // toast.
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
        }
    }

    //hot update
    public void runGameHotUpdate(){
        // Any network type other than NONE counts as online, whether WIFI, MOBILE or another type
        // name.
        if(getNetworkType()!="NONE") {
            // The loading layout must be content before findViewById, since the progress bar and
            // text view come from it.
            setContentView(R.layout.loading_view);
            IsAgreeSDCard=true;
            HotUpdate task = new HotUpdate(this,this);
            ProgressBar bar = findViewById(R.id.bar);
            TextView text = findViewById(R.id.text);
            task.setProgressBar(bar);
            task.setTextView(text);
            // Starts the update with the preload directory, the default game URL from onCreate and
            // the version URL carrying version code and user ID.
            task.startTask(nativeAndroid.config.preloadPath,GAME_URL,VERSION_URL);
        }else {
            try {
                // Offline case: the only button calls runGameHotUpdate again, so the user returns
                // to this dialog until a network appears.
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.warming_network_text)
                        .setPositiveButton(R.string.warming_btn_enter,new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which){runGameHotUpdate();}})
                        .show();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
    //hot update fail
    public void runGameFailHotUpdate(){
        // Same retry path as the offline dialog but with the server warning text; its button
        // restarts runGameHotUpdate from the network check.
        try {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.warming_server_text)
                    .setPositiveButton(R.string.warming_btn_enter,new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which){runGameHotUpdate();}})
                    .show();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    //start the game after the hot update
    public void runGameAfterHotUpdate() {
        if(SERVER_URL!=null && SERVER_URL.length()>0){
            if(LOGSWITCH){
                GAME_URL = "http://" + getPackageName() + "/game/index.html" + "?ip=" + SERVER_URL+"&logType=1";
            }else{
                GAME_URL = "http://" + getPackageName() + "/game/index.html" + "?ip=" + SERVER_URL;
            }
        }else{
            if(LOGSWITCH){
                GAME_URL = "http://" + getPackageName() + "/game/index.html"+"?logType=1";
            }else{
                GAME_URL = "http://" + getPackageName() + "/game/index.html";
            }
        }

        //copy runtime-dex.jar from assets into the files dir if it is not there yet.
        File parent = new File(this.getFilesDir().getAbsolutePath());
        // The jar is copied into the app files directory only when absent; an existing file is
        // kept without comparing it to the asset.
        File fdex = new File(parent, "runtime-dex.jar");
        if (fdex.exists()) {
            // setExecutable with ownerOnly false marks the file executable for all users, and
            // setReadOnly then drops write access; both are applied to a reused or a fresh copy.
            fdex.setExecutable(true, false);
            fdex.setReadOnly();
        } else {

            // try-with-resources closes both streams even when a read or write throws.
            try (InputStream is = this.getAssets().open("runtime-dex.jar");
                 FileOutputStream fos = new FileOutputStream(fdex)) {
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                // read returns -1 at end of stream; each pass writes exactly byteCount bytes, so a
                // final partial buffer is written without padding.
                while ((byteCount = is.read(buffer)) != -1) {

                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                fdex.setExecutable(true, false);
                fdex.setReadOnly();
            } catch (Exception e) {
                // A failed copy is only shown as a toast; startup still goes on to initialize the
                // player.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
        // Initialize egret player and create engine instance.
        boolean isSuccess = nativeAndroid.initialize(GAME_URL);
        // Returning here skips setContentView, so the loading view or an empty window stays on
        // screen.
        if (!isSuccess) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // The player's root layout must be content before showSplash, because addContentView
        // stacks the splash views above it.
        setContentView(nativeAndroid.getRootFrameLayout());

        // show Splash screen.
        showSplash(true);

        //init sharedPreferences
        initSharedPreferences();


    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, so the following onResume parses its
        // scheme data in initSchemeParam.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        // Errors from the player or EgretInterface are caught and logged so super.onPause is still
        // reached, which the platform requires.
        try {
            if(LOGSWITCH)Log.i(TAG,"onPause");
            if (nativeAndroid != null) {
                nativeAndroid.pause();
            }
            EgretInterface.GetInstance().Pause();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Each resume reapplies immersive mode and reparses the intent before the player and
        // EgretInterface resume.
        try {
            if(LOGSWITCH) Log.i(TAG,"onResume");
            //hide bottom menu
            hideBottomMenu();
            //InitSchemeParam
            initSchemeParam();

            if (nativeAndroid != null) {
                nativeAndroid.resume();
            }
            EgretInterface.GetInstance().Resume();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        super.onResume();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirm dialog; returning true consumes the key so default handling does
        // not finish the activity. The OK button asks the player to exit and calls finish even if
        // exitGame throws, while cancel does nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                try {
                    new AlertDialog.Builder(this)
                            .setIcon(R.drawable.ic_launcher)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.back_text)
                            .setNegativeButton(R.string.back_btn_cancel, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which){}})
                            .setPositiveButton(R.string.back_btn_enter,new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which){try {if (nativeAndroid != null) {nativeAndroid.exitGame();}} catch (Exception e) {Log.e(TAG, e.getMessage());}finish();}})
                            .show();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // EgretInterface is torn down before super.onDestroy; a failure there is logged and
            // does not stop destruction.
            EgretInterface.GetInstance().Destroy();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        super.onDestroy();
    }

    //GetVersionCode
    private int getVersionCode() {
        // Returns 0 when the package lookup fails, which then shows up as vc=0 in VERSION_URL.
        int versionCode=0;
        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionCode= pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,e.getMessage());
        }
        return versionCode;
    }

    /**
     * Returns the Base64 SHA key hash of the signing certificate.
     */
    private String getFBKeyHash(){
        // Each signature overwrites keyHash, so with several signers the last one's hash is
        // returned; Base64.DEFAULT ends it with a newline, and a lookup failure returns an empty
        // string.
        String keyHash="";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                keyHash= Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
                if(LOGSWITCH) Log.i(TAG,"KTSParam KeyHash="+keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,e.getMessage());
        }catch (NoSuchAlgorithmException e) {
            Log.e(TAG,e.getMessage());
        }
        return keyHash;
    }
    /**
     * Uses only the first signature, parses it as an X.509 certificate, digests its encoded form
     * with SHA-1 and formats the 20 digest bytes as colon-separated hex, 59 characters in all.
     */
    private String getCertificateSHA1() {
        PackageManager packageManager = this.getPackageManager();
        String own_name = getPackageName();
        PackageInfo pi = null;
        try{
            pi = packageManager.getPackageInfo(own_name,PackageManager.GET_SIGNATURES);
        }catch(PackageManager.NameNotFoundException e)
        {
            Log.e(TAG,e.getMessage());
        }
        byte[] cert = pi.signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try{
            cf = CertificateFactory.getInstance("X509");
        }catch(Exception e)
        {
            Log.e(TAG,e.getMessage());
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        }catch(Exception e)
        {
            Log.e(TAG,e.getMessage());
        }

        // Stays empty if the digest or encoding step throws.
        String sName = "";
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            byte[] pubKey = sha1.digest(c.getEncoded());
            sName = byte2HexFormatted(pubKey);
        }catch(NoSuchAlgorithmException e)
        {
            Log.e(TAG,e.getMessage());
        }catch(CertificateEncodingException e)
        {
            Log.e(TAG,e.getMessage());
        }
        if(LOGSWITCH) Log.i(TAG,"KTSParam SHA1="+sName);
        return sName;
    }
    /*
      将运算后的公钥签名信息转换成带：的表现形式
    */

    private String byte2HexFormatted(byte[] arr) {
        // The capacity is only a starting size; the output is three characters per byte minus one.
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            // Bytes widen to int with sign extension, so -1 gives ffffffff and the last two
            // characters ff are kept; 10 gives a, padded to 0a; each pair is then uppercased.
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1)
                h = "0" + h;
            if (l > 2)
                h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
            // A colon goes between pairs only, never after the last byte.
            if (i < (arr.length - 1))
                str.append(':');
        }
        return str.toString();
    }

    /*
        Debug or Release
     */
    private boolean isApkInDebug(Context context) {
        // True when the FLAG_DEBUGGABLE bit is set in the application flags; any exception counts
        // as a release build.
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is forwarded to EgretInterface after the
        // platform's own handling.
        EgretInterface.GetInstance().ActivityResult(requestCode, resultCode, data);
    }

    // Splash screen
    private ImageView splashBg = null;
    /**
     * Both splash views are created once, then only hidden, never removed.
     */
    private ImageView splashLogo = null;
    // Show or hide the splash screen.
    private void showSplash(boolean show) {
        // show(true) only creates views that are still null, so after a hide it does not make them
        // visible again. The background fills the parent stretched with FIT_XY, and the logo wraps
        // its content, centered.
        if (show) {
            if (splashBg == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                splashBg = new ImageView(this);
                splashBg.setScaleType(ImageView.ScaleType.FIT_XY);
                splashBg.setImageResource(R.drawable.splash_bg);
                addContentView(splashBg, params);
            }
            if (splashLogo == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                splashLogo = new ImageView(this);
                splashLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                splashLogo.setImageResource(R.drawable.splash_logo);
                addContentView(splashLogo, params);
            }
        } else {
            // GONE takes the views out of layout while leaving them attached.
            if (splashBg != null) {
                splashBg.setVisibility(View.GONE);
            }
            if (splashLogo != null) {
                splashLogo.setVisibility(View.GONE);
            }
        }
    }

    /*
        Hide bottom menu.
     */
    private void hideBottomMenu(){
        // Flags are cleared to 0 first, then hidden navigation, fullscreen, layout-fullscreen and
        // sticky immersive are set, under which swiped-in bars hide again on their own.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(0);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /*
        Get PreloadPath
     */
    private String getPreloadPath() {
        // Example: a files directory of /data/data/<package>/files yields
        // /data/data/<package>/files/.
        return this.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * Read from preferences by the timer task, overwritten by checkForGooglePlayService on its own
     * thread, and replaced by KochavaID in the Init callback when empty or all zeros.
     */
    private String sharedADID = "";//sharedADID
    /**
     * These param fields are filled by initSchemeParam and, except paramLang, emptied after each
     * GetScheme reply.
     */
    private String paramShareFrom="";//shareFrom param from downloadurl
    private String paramInviteId="";//inviteId param from downloadurl
    private String paramRoomId="";//roomId param from downloadurl
    private String paramShareCourtType="";//sharecourttype from downloadurl
    private String paramLogType="";//logType param from downloadurl
    /**
     * Default locale string such as en_US, refreshed on every resume.
     */
    private String paramLang="";//paramlang from system lang

    /*
        Init SharedPreferences
     */
    private void initSharedPreferences() {

        // The task runs once on the Timer's own thread 100 ms after scheduling, off the main
        // thread.
        final Timer qTimer = new Timer();
        qTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SharedPreferences tmpSharedPreferences = getSharedPreferences(KEY_DEVICE_INFO, Context.MODE_PRIVATE);
                sharedADID = tmpSharedPreferences.getString("sharedADID", "");
                if(LOGSWITCH) Log.i(TAG,"Read sharedADID="+sharedADID);
                // Empty and the all-zero ID are both treated as missing and start a fresh lookup;
                // KochavaInterface.Init below does not wait for it, since the lookup runs on its
                // own executor.
                if("".equals(sharedADID) || "00000000-0000-0000-0000-000000000000".equals(sharedADID)) {
                    checkForGooglePlayService();
                }

                //Init Kochava
                KochavaInterface.GetInstance().Init(egret.this);

                // Stops the timer and its thread after the task's single run.
                qTimer.cancel();
            }
        }, 100);


    }

    private void setExternalInterfaces() {
        /*****************************
         * ***************************
         * errors
         *****************************
         *****************************/
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "@onError: " + message);
            }
        });

        // onjserror.
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "@onJSError: " + message);
            }
        });

        /*****************************
         * ***************************
         * lifecircle
         *****************************
         *****************************/
        // onState
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if(LOGSWITCH) Log.d(TAG, message);
                try {
                    // @onState messages are JSON with a state field; a message lacking it makes
                    // getString throw, and the error is logged.
                    JSONObject obj = new JSONObject(message);
                    String state = obj.getString("state");

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        /*****************************
         * ***************************
         * sdks
         *****************************
         *****************************/
        nativeAndroid.setExternalInterface("Init", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if(LOGSWITCH) Log.d(TAG, message);
                // EgretInterface receives the player, this activity and the raw message before the
                // device-info reply is built.
                EgretInterface.GetInstance().Init(nativeAndroid,egret.this,message);
                String udid="";
                String adid="";
                String network="";
                String version="";
                String model="";
                String brand="";
                String osversion="";
                String xgtoken="";
                try {
                    Map<String,String> returnParam= new HashMap();
                    // If no advertising ID has arrived yet, KochavaID is used and also kept in
                    // sharedADID for later calls.
                    if("".equals(sharedADID)||"00000000-0000-0000-0000-000000000000".equals(sharedADID)){
                        sharedADID=KochavaID;
                    }
                    // UDID and ADID always carry the same value.
                    udid=sharedADID;
                    adid=sharedADID;
                    network=getNetworkType();
                    version=getVersionName();
                    model=Build.MODEL;
                    brand=Build.BRAND;
                    osversion=Build.VERSION.RELEASE;
                    // XGPushToken is always sent as an empty string.
                    xgtoken="";
                    returnParam.put("UDID",udid);
                    returnParam.put("ADID",adid);
                    returnParam.put("Network",network);
                    returnParam.put("Version",version);
                    returnParam.put("Model",model);
                    returnParam.put("Brand",brand);
                    returnParam.put("OsVersion",osversion);
                    returnParam.put("XGPushToken",xgtoken);
                    // The reply is one JSON object such as {"Network":"WIFI","Brand":...}; HashMap
                    // gives the keys no fixed order.
                    JSONObject reply=new JSONObject(returnParam);
                    if(LOGSWITCH) { Log.i(TAG, "InitFinish=" + reply.toString());}
                    nativeAndroid.callExternalInterface("InitFinish",reply.toString());
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        /*****************************
         * ***************************
         * locales
         *****************************
         *****************************/
        nativeAndroid.setExternalInterface("GetScheme", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if(LOGSWITCH) Log.d(TAG, message);
                try {
                    Map<String,String> returnParam= new HashMap();
                    // The reply carries the intent values parsed at the latest resume.
                    returnParam.put("ShareFrom",paramShareFrom);
                    returnParam.put("InviteId",paramInviteId);
                    returnParam.put("RoomId",paramRoomId);
                    returnParam.put("ShareCourtType",paramShareCourtType);
                    returnParam.put("LogType",paramLogType);
                    returnParam.put("Lang",paramLang);
                    // Clearing after the read means a second GetScheme before the next resume gets
                    // empty values; Lang is left as is.
                    paramShareFrom="";
                    paramInviteId="";
                    paramRoomId="";
                    paramShareCourtType="";
                    paramLogType="";
                    JSONObject reply = new JSONObject(returnParam);
                    if(LOGSWITCH) { Log.i(TAG, "GetSchemeFinish=" + reply.toString());}
                    nativeAndroid.callExternalInterface("GetSchemeFinish",reply.toString());
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        /*****************************
         * ***************************
         * Others
         *****************************
         *****************************/
        //HideSplash
        nativeAndroid.setExternalInterface("HideSplash", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if(LOGSWITCH) Log.d(TAG, message);
                // Hides both splash views, then confirms with OK.
                showSplash(false);
                nativeAndroid.callExternalInterface("HideSplashFinish","OK");
            }
        });

        //OpenUrl
        nativeAndroid.setExternalInterface("OpenUrl", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if(LOGSWITCH) Log.d(TAG, message);
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // The message is opened as a URI with ACTION_VIEW; OpenUrlFinish gets OK on
                    // success, or an empty string if parsing or startActivity throws.
                    Uri content_url = Uri.parse(message);
                    intent.setData(content_url);
                    startActivity(intent);
                    nativeAndroid.callExternalInterface("OpenUrlFinish","OK");
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    nativeAndroid.callExternalInterface("OpenUrlFinish","");
                }
            }
        });

        //ClipBoard
        nativeAndroid.setExternalInterface("ClipBoard", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if(LOGSWITCH) Log.d(TAG, "ClipBoard="+message);
                // Copies the message as plain text under the label ClipBoard; no reply is sent.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("ClipBoard", message);
                clipboard.setPrimaryClip(clip);
            }
        });

        //ApplicationScore
        nativeAndroid.setExternalInterface("ApplicationScore", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if(LOGSWITCH) Log.d(TAG, "ApplicationScore="+message);
                Uri uri = Uri.parse(message);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // setPackage limits the view intent to com.android.vending; if no activity there
                // can handle it, ActivityNotFoundException is logged and nothing opens.
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        //setUserId
        nativeAndroid.setExternalInterface("SetUserId", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if(LOGSWITCH) Log.d(TAG, message);
                try {
                    // commit writes synchronously on the calling thread; the value is read at the
                    // next onCreate to build VERSION_URL.
                    SharedPreferences msharedPreferences = getSharedPreferences(KEY_DEVICE_INFO, Context.MODE_PRIVATE);
                    msharedPreferences.edit()
                            .putString("sharedUserId", message)
                            .commit();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Returns the active network type: WIFI, MOBILE, another type's name such as ETHERNET, or NONE.
     */
    public String getNetworkType() {
        // Only with no active network is "NONE" reported.
        String networkType = "NONE";
        // A failed lookup leaves NONE, the same result as having no active network.
        try {
            NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    networkType = "MOBILE";
                } else {
                    // Other transports return the type name NetworkInfo reports for them.
                    networkType = info.getTypeName();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return networkType;
    }

    /**
     * Returns the apk version name.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A null or empty version name comes back as an empty string.
            if (null == versionName || versionName.length() <= 0) {
                versionName = "";
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return versionName;
    }

    private void checkForGooglePlayService() {
        // The advertising-ID lookup runs off the calling thread; the field and the stored value
        // change only if it succeeds.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final GooglePlayService googlePlayService =new GooglePlayService(getApplicationContext());
                    // Overwrites sharedADID in place, so an Init reply sent afterwards uses it,
                    // and stores it so the next launch's timer task finds it.
                    sharedADID=googlePlayService.getGoogleAdId();
                    if(LOGSWITCH) Log.i(TAG,"Get sharedADID.getGoogleAdId="+sharedADID);
                    SharedPreferences msharedPreferences = getSharedPreferences(KEY_DEVICE_INFO, Context.MODE_PRIVATE);
                    msharedPreferences.edit()
                            .putString("sharedADID", sharedADID)
                            .commit();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
        // the executor's thread ends once the lookup has run
        executorService.shutdown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                try {
                    // An empty grantResults, as on a cancelled request, is handled like a denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        IsAgreeSDCard = true;
                    }else{
                        // A denial offers one button, which exits the game and finishes the
                        // activity.
                        new AlertDialog.Builder(this)
                                .setIcon(R.drawable.ic_launcher)
                                .setTitle(R.string.app_name)
                                .setMessage(R.string.denied_sdcard_permission)
                                .setPositiveButton(R.string.back_btn_enter,new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which){
                                        if (nativeAndroid != null) {nativeAndroid.exitGame();}
                                        finish();
                                    }})
                                .show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                break;
            default:
                break;
        }
    }


    private void initSchemeParam(){
        // All scheme fields are reset first, so values from an older intent never mix with the
        // current one.
        paramShareFrom="";
        paramInviteId="";
        paramRoomId="";
        paramShareCourtType="";
        paramLogType="";
        paramLang= Locale.getDefault().toString();
        if(LOGSWITCH) Log.i(TAG,"SchemeParam Lang="+paramLang);
        // After onNewIntent this is the newest intent; otherwise it is the launch intent, parsed
        // again on every resume.
        Intent intent = getIntent();
        Uri data=intent.getData();
        // URI data takes priority over extras; getQueryParameter gives null for a missing key.
        // Example: ...?shareFrom=a&roomId=7 sets paramShareFrom to a, paramRoomId to 7, and the
        // other three fields to null.
        if(data!=null){
            paramShareFrom=data.getQueryParameter("shareFrom");
            paramInviteId=data.getQueryParameter("inviteId");
            paramRoomId=data.getQueryParameter("roomId");
            paramShareCourtType=data.getQueryParameter("sct");
            paramLogType=data.getQueryParameter("logType");
            if(LOGSWITCH) Log.i(TAG,"SchemeParam(getData) shareFrom="+paramShareFrom+",inviteId="+paramInviteId+",roomId="+paramRoomId+",sct="+paramShareCourtType+",uri="+data.toString());
        }else{
            // Extras are read only when the intent has no data URI, and only keys that are present
            // overwrite the empty defaults; the sct key fills paramShareCourtType.
            Bundle extras=intent.getExtras();
            if(extras!=null){
                if(extras.containsKey("shareFrom"))paramShareFrom=extras.getString("shareFrom");
                if(extras.containsKey("inviteId"))paramInviteId=extras.getString("inviteId");
                if(extras.containsKey("roomId"))paramRoomId=extras.getString("roomId");
                if(extras.containsKey("sct"))paramShareCourtType=extras.getString("sct");
                if(extras.containsKey("logType"))paramLogType=extras.getString("logType");
                if(LOGSWITCH) Log.i(TAG,"SchemeParam(getExtras) shareFrom="+paramShareFrom+",inviteId="+paramInviteId+",roomId="+paramRoomId+",sct="+paramShareCourtType);
            }
        }
    }
}
