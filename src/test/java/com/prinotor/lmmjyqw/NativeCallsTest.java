/*
 * Exercises the calls the game makes into the activity through the engine's callFromGame and
 * checks the replies that come back, read with sentToGame under each call's Finish name. startGame
 * must run first in each test: it starts the game against an update server with nothing newer and
 * keeps the controller, for new intents and started activities, and the engine, for the calls.
 * Init and GetScheme reply with JSON objects, while HideSplash and OpenUrl reply with plain
 * strings.
 */
package com.prinotor.lmmjyqw;

import static com.prinotor.lmmjyqw.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;
import java.util.Locale;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The native calls that the game makes to egret. */
@RunWith(HostRunner.class)
public class NativeCallsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<egret> controller;
    private EgretNativeAndroid game;

    private void startGame() throws Exception {
        controller = AppHost.startCurrentGame();
        game = EgretNativeAndroid.runningGame();
    }

    /**
     * Sends the call with an empty argument and parses only the last reply under the given name,
     * so earlier replies in the same run are ignored; with no reply at all, get throws.
     */
    private JSONObject call(String name, String reply) throws Exception {
        game.callFromGame(name, "");
        List<String> replies = game.sentToGame(reply);
        return new JSONObject(replies.get(replies.size() - 1));
    }

    @Test
    public void initRepliesWithTheDeviceAndTheStoredAdvertisingId() throws Exception {
        startGame();
        // The advertising id is stored some time after the game starts, so the test waits for it
        // before calling Init.
        assertTrue(idleUntil(() -> !devicePrefs().getString("sharedADID", "").isEmpty()));
        JSONObject reply = call("Init", "InitFinish");
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), devicePrefs().getString("sharedADID", ""));
        assertEquals(devicePrefs().getString("sharedADID", ""), reply.getString("ADID"));
        // UDID carries the same value as ADID.
        assertEquals(reply.getString("ADID"), reply.getString("UDID"));
        assertEquals("MOBILE", reply.getString("Network"));
        assertEquals("3.4.0", reply.getString("Version"));
        assertEquals("", reply.getString("XGPushToken"));
    }

    private android.content.SharedPreferences devicePrefs() {
        return app.getSharedPreferences("key_device_info", Context.MODE_PRIVATE);
    }

    @Test
    public void initFallsBackToTheKochavaIdWhileTheStoredIdIsEmptyOrZeros() throws Exception {
        // Each pass writes one value to sharedADID and clears KochavaID, then checks that Init
        // replies with KochavaID as its ADID.
        for (String stored : new String[] {"", "00000000-0000-0000-0000-000000000000"}) {
            devicePrefs().edit().putString("sharedADID", stored).commit();
            egret.KochavaID = "";
            // While this lock is held, Init is answered with the stored value written above still
            // in place.
            synchronized (AdvertisingIdClient.class) { // the advertising id lookup waits
                startGame();
                assertTrue(idleUntil(() -> !egret.KochavaID.isEmpty()));
                assertEquals(egret.KochavaID, call("Init", "InitFinish").getString("ADID"));
            }
            // Once the lock is released, the lookup completes and the stored value becomes the
            // real advertising id.
            String id = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
            assertTrue(idleUntil(() -> id.equals(devicePrefs().getString("sharedADID", ""))));
        }
    }

    private void deliverNewIntent(Intent intent) {
        // Pausing first and resuming after is the order in which Android hands onNewIntent to a
        // running activity.
        controller.pause().newIntent(intent).resume();
    }

    @Test
    public void getSchemeGivesTheLinkOrExtrasOnceAndKeepsLang() throws Exception {
        startGame();
        // In the reply, the link's sct parameter appears as ShareCourtType and logType as LogType.
        deliverNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lmmjyqw://open?shareFrom=fb&inviteId=7&roomId=12&sct=2&logType=1")));
        JSONObject reply = call("GetScheme", "GetSchemeFinish");
        assertEquals("fb", reply.getString("ShareFrom"));
        assertEquals("7", reply.getString("InviteId"));
        assertEquals("12", reply.getString("RoomId"));
        assertEquals("2", reply.getString("ShareCourtType"));
        assertEquals("1", reply.getString("LogType"));
        assertEquals(Locale.getDefault().toString(), reply.getString("Lang"));

        // A second call without a new intent gets empty link fields, so the link is used only
        // once, while Lang is still filled.
        reply = call("GetScheme", "GetSchemeFinish");
        assertEquals("", reply.getString("ShareFrom"));
        assertEquals("", reply.getString("RoomId"));
        assertEquals(Locale.getDefault().toString(), reply.getString("Lang"));

        // With no data URI the ids come from intent extras, and fields missing from the extras are
        // empty.
        deliverNewIntent(new Intent().putExtra("roomId", "99").putExtra("inviteId", "8"));
        reply = call("GetScheme", "GetSchemeFinish");
        assertEquals("99", reply.getString("RoomId"));
        assertEquals("8", reply.getString("InviteId"));
        assertEquals("", reply.getString("ShareFrom"));
    }

    @Test
    public void hideSplashHidesItAndRepliesOk() throws Exception {
        startGame();
        game.callFromGame("HideSplash", "");
        // Children 1 and 2 of the content view are the splash background and logo, laid over the
        // engine's root layout.
        ViewGroup content = (ViewGroup) game.getRootFrameLayout().getParent();
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
        assertEquals(View.GONE, content.getChildAt(2).getVisibility());
        assertEquals(List.of("OK"), game.sentToGame("HideSplashFinish"));
    }

    @Test
    public void openUrlStartsAViewAndRepliesOkOrEmptyWhenNothingOpensIt() throws Exception {
        startGame();
        game.callFromGame("OpenUrl", "https://example.com/news");
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());

        // checkActivities(true) makes startActivity throw when no activity matches, so the second
        // call finds nothing to open the URL and replies with an empty string.
        shadowOf(app).checkActivities(true);
        game.callFromGame("OpenUrl", "https://example.com/news");
        // The two replies come from this test's two calls, in order.
        assertEquals(List.of("OK", ""), game.sentToGame("OpenUrlFinish"));
    }

    @Test
    public void clipBoardPutsTheTextOnTheClipboard() throws Exception {
        startGame();
        game.callFromGame("ClipBoard", "room 12");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void applicationScoreOpensTheStoreApp() throws Exception {
        startGame();
        game.callFromGame("ApplicationScore", "market://details?id=com.prinotor.lmmjyqw");
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent is pinned to the store app's package.
        assertEquals("com.android.vending", view.getPackage());
        assertEquals("market://details?id=com.prinotor.lmmjyqw", view.getDataString());

        // without the store app nothing opens it, and the game goes on
        shadowOf(app).checkActivities(true);
        // This passes if the call returns normally; no reply is checked.
        game.callFromGame("ApplicationScore", "market://details?id=com.prinotor.lmmjyqw");
    }

    @Test
    public void errorsAndStatesAreLogged() throws Exception {
        startGame();
        // Names starting with @ come from the engine, and each is logged at error level under the
        // Egret tag.
        game.callFromGame("@onError", "load failed");
        game.callFromGame("@onJSError", "x is undefined");
        game.callFromGame("@onState", "{}");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Egret");
        assertTrue(logs.stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals("@onError: load failed")));
        assertTrue(logs.stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals("@onJSError: x is undefined")));
        // The @onState payload has no state key, so the message of the JSON exception is what gets
        // logged.
        assertTrue(logs.stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals("No value for state")));
    }
}
