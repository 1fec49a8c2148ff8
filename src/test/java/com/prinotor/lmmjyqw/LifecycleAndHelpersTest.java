/*
 * Covers the game activity's behaviour outside the update path: the back-key quit dialog, the
 * storage permission result, logging in the Firebase messaging service, the loading view's
 * progress texts and the BaseInterface helpers. Tests that need a running game start it through
 * AppHost.startCurrentGame, which stops its update server before returning. Dialog checks go
 * through clickLatestDialog, which asserts the message, presses the positive button and idles the
 * looper.
 */
package com.prinotor.lmmjyqw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import sdk.kts.BaseInterface;

@RunWith(HostRunner.class)
public class LifecycleAndHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The server offers the bundled version, so the game runs without downloading anything.
     */
    private egret startGame() throws Exception {
        return AppHost.startCurrentGame().get();
    }

    private void clickLatestDialog(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the button's handler, and anything it posts, run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backKeyAsksBeforeQuittingTheGame() throws Exception {
        egret activity = startGame();
        // onKeyDown returns true: the key is consumed and a dialog is shown instead of closing at
        // once.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        clickLatestDialog(R.string.back_text);
        assertTrue(activity.isFinishing());
        // Quitting also clears the running engine, so runningGame() becomes null.
        assertNull(EgretNativeAndroid.runningGame());
    }

    @Test
    public void deniedStoragePermissionLeavesOnlyTheWayOut() throws Exception {
        egret activity = startGame();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Reset first so the granted result is seen to set it.
        egret.IsAgreeSDCard = false;
        // The same request code, 101, is passed for both the granted and the denied result.
        activity.onRequestPermissionsResult(101, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(egret.IsAgreeSDCard);

        // A denied result shows a dialog, and pressing its positive button finishes the activity.
        activity.onRequestPermissionsResult(101, storage, new int[] {PackageManager.PERMISSION_DENIED});
        clickLatestDialog(R.string.denied_sdcard_permission);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushMessagesAndNewTokensAreLogged() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolves the messaging event through the manifest, so this checks that the service is
        // registered for it, not only that the class exists.
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        assertEquals(MyFirebaseMessagingService.class.getName(), name);

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Logging is on only for these two calls; the finally turns it off so later tests see the
        // default.
        egret.LOGSWITCH = true;
        try {
            service.onMessageReceived(new RemoteMessage("sender", Map.of("room", "12"), new RemoteMessage.Notification("Title", "Body")));
            service.onNewToken("token-1");
        } finally {
            egret.LOGSWITCH = false;
        }
        // containsAll ignores order and any other lines logged under the tag.
        assertTrue(ShadowLog.getLogsForTag("Egret").stream().map(l -> l.msg).toList().containsAll(Arrays.asList(
                "Firebase Message data payload:{\"room\":\"12\"}",
                "Firebase Message Notification:Title=Title,Body=Body",
                "Firebase Message Refreshed token:token-1")));
    }

    @Test
    public void loadingViewShowsDownloadAndUnpackState() {
        GameLoadingView view = new GameLoadingView(app);
        // Child 2 is the progress bar and child 3 the text; the test relies on this order of
        // children.
        ProgressBar bar = (ProgressBar) view.getChildAt(2);
        TextView text = (TextView) view.getChildAt(3);
        // 42.9 shows as 42 in both the bar and the text: the value is truncated, not rounded.
        view.onProgress(42.9f);
        assertEquals(42, bar.getProgress());
        assertEquals("下载资源中...42%", text.getText().toString());
        // Unpack progress reuses the same bar and text view, replacing the download text.
        view.onGameZipUpdateProgress(7f);
        assertEquals(7, bar.getProgress());
        assertEquals("解压资源中...7%", text.getText().toString());
        view.onGameZipUpdateError();
        assertEquals("解压资源失败", text.getText().toString());
        view.onGameZipUpdateSuccess();
        assertEquals("解压资源成功", text.getText().toString());
    }

    @Test
    public void bridgeHelpers() {
        BaseInterface bridge = new BaseInterface();
        // The activity is only built, not created; Init takes it along with a name.
        bridge.Init(Robolectric.buildActivity(egret.class).get(), "app");
        // A path to a file that doesn't exist gives null.
        assertNull(bridge.GetImageByPath("missing.png"));
        byte[] png = bridge.ImageToByteArray(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), true);
        // The bitmap comes back PNG-encoded, checked by the first four bytes of the PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // The transaction id is the given prefix followed by digits; a null prefix gives digits
        // only.
        assertTrue(bridge.BuildTransaction("pay").matches("pay\\d+"));
        assertTrue(bridge.BuildTransaction(null).matches("\\d+"));
        assertEquals("com.prinotor.lmmjyqw", bridge.GetAppPackageName());
        assertEquals(Environment.getExternalStorageDirectory().getPath(), bridge.GetSDCardPath());
    }
}
