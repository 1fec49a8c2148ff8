/*
 * Checks how EgretInterface routes the game's login, logout, share, payment, order, ad and
 * analytics calls by the retailId in each JSON payload, and what each call sends back under its
 * Finish name. The @Before method starts the game with nothing to download and calls Init, so each
 * test begins after Init. Calls that open another activity are completed with finishStarted, which
 * hands a result back to the activity the way Android would. Purchases are seeded with
 * BillingClient.addPurchase, and sent events are read from the Kochava Events and Facebook
 * AppEventsLogger classes.
 */
package com.prinotor.lmmjyqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.tracker.events.Events;

import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import sdk.kts.EnumRetail;

/** The native calls that EgretInterface routes to the Facebook, Google Play and Kochava bridges. */
@RunWith(HostRunner.class)
public class SdkBridgeTest {

    /**
     * retailId values are EnumRetail ordinals, so reordering that enum changes the payloads these
     * tests send.
     */
    private static final int FACEBOOK = EnumRetail.Facebook.ordinal();
    private static final int GOOGLE_PLAY = EnumRetail.GooglePlay.ordinal();
    private ActivityController<egret> controller;
    private EgretNativeAndroid game;

    @Before
    public void startGameAndInit() throws Exception {
        controller = AppHost.startCurrentGame();
        game = EgretNativeAndroid.runningGame();
        game.callFromGame("Init", "");
    }

    /**
     * fields is appended right after the retailId, so it must be empty or start with a comma.
     */
    private void call(String name, int retailId, String fields) {
        game.callFromGame(name, "{\"retailId\":" + retailId + fields + "}");
    }

    private String lastSent(String name) {
        List<String> sent = game.sentToGame(name);
        // Throws if nothing was sent under that name.
        return sent.get(sent.size() - 1);
    }

    /** Ends the activity the app last started for a result, as Android does. */
    private Intent finishStarted(int resultCode, Intent data) {
        ShadowActivity activity = shadowOf(controller.get());
        // Takes the next start-for-result; if the call started nothing, reading intent fails here.
        Intent request = activity.getNextStartedActivityForResult().intent;
        activity.receiveResult(request, resultCode, data);
        return request;
    }

    private static String payment(String productId) {
        // partnerId carries the product id, signType the price in cents and paySign the currency;
        // the Kochava check below turns 499 into a price of 4.99 in USD.
        return ",\"nonceStr\":\"n1\",\"partnerId\":\"" + productId + "\",\"signType\":499,\"paySign\":\"USD\"";
    }

    @Test
    public void otherRetailsAndPayloadsWithoutRetailIdGetAnEmptyReply() {
        String[] names = {"Login", "Logout", "ShareUrl", "ShareImg", "Payment", "ShowAd", "CheckOrder", "FinishOrder"};
        for (String name : names) {
            // Each name is called twice, once with Wechat's retailId and once with no retailId at
            // all, and both calls must reply with an empty string.
            call(name, EnumRetail.Wechat.ordinal(), "");
            game.callFromGame(name, "{}");
            assertEquals(name, List.of("", ""), game.sentToGame(name + "Finish"));
        }
    }

    @Test
    public void facebookLoginRepliesTheTokenCancelOrError() throws Exception {
        call("Login", FACEBOOK, "");
        // RESULT_OK with an access_token extra returns the token, a cancel returns a Cancel field,
        // and any other result code returns an error starting with Error=.
        finishStarted(Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
        call("Login", FACEBOOK, "");
        finishStarted(Activity.RESULT_CANCELED, null);
        call("Login", FACEBOOK, "");
        finishStarted(Activity.RESULT_FIRST_USER, null);

        List<String> replies = game.sentToGame("LoginFinish");
        assertEquals("fb-token", new JSONObject(replies.get(0)).getString("accesstoken"));
        assertEquals("Cancel", new JSONObject(replies.get(1)).getString("cancel"));
        assertTrue(new JSONObject(replies.get(2)).getString("error").startsWith("Error="));
    }

    @Test
    public void googleSignInRepliesTheIdTokenOrEmpty() throws Exception {
        call("Login", GOOGLE_PLAY, "");
        // Only the idToken extra is checked; it comes back as code.
        finishStarted(Activity.RESULT_OK, new Intent().putExtra("idToken", "g-token").putExtra("id", "1").putExtra("email", "a@example.com"));
        call("Login", GOOGLE_PLAY, "");
        finishStarted(Activity.RESULT_CANCELED, null);

        List<String> replies = game.sentToGame("LoginFinish");
        assertEquals("g-token", new JSONObject(replies.get(0)).getString("code"));
        // A cancelled sign-in replies with an empty string, not a JSON object.
        assertEquals("", replies.get(1));
    }

    @Test
    public void logoutRepliesOkForFacebookAndGooglePlay() {
        call("Logout", FACEBOOK, "");
        call("Logout", GOOGLE_PLAY, "");
        assertEquals(List.of("OK", "OK"), game.sentToGame("LogoutFinish"));
    }

    @Test
    public void facebookShareUrlOpensTheMessageOrShareDialogAndRepliesItsOutcome() {
        String link = ",\"title\":\"Join\",\"desc\":\"d\",\"link\":\"https://example.com/room/12\",\"imgUrl\":\"i\"";
        // shareType 0 opens the message dialog and 1 the share dialog, as the actions checked
        // below show.
        call("ShareUrl", FACEBOOK, ",\"shareType\":0" + link);
        Intent message = finishStarted(Activity.RESULT_OK, null);
        call("ShareUrl", FACEBOOK, ",\"shareType\":1" + link);
        Intent share = finishStarted(Activity.RESULT_CANCELED, null);
        // This payload lacks title, desc and imgUrl; nothing it starts is finished here, and it
        // replies with an empty string.
        call("ShareUrl", FACEBOOK, ",\"shareType\":1,\"link\":\"https://example.com/room/12\"");

        assertEquals("com.facebook.MESSAGE", message.getAction());
        assertEquals("com.facebook.SHARE", share.getAction());
        assertEquals("https://example.com/room/12", share.getStringExtra("link"));
        // OK for the finished message, and empty for both the cancelled share and the incomplete
        // payload.
        assertEquals(List.of("OK", "", ""), game.sentToGame("ShareUrlFinish"));
    }

    @Test
    public void facebookShareImgGoesThroughFacebookInterface() {
        egret.LOGSWITCH = true;
        try {
            call("ShareImg", FACEBOOK, ",\"shareType\":1,\"link\":\"shot.png\"");
        } finally {
            egret.LOGSWITCH = false;
        }
        // The link is taken as a file name under external storage, and the log shows the full
        // path.
        String path = Environment.getExternalStorageDirectory().getPath() + "/shot.png";
        assertTrue(ShadowLog.getLogsForTag("Egret").stream().anyMatch(l -> l.msg.startsWith("FB ShareImg=") && l.msg.endsWith(",path=" + path)));
        assertEquals(List.of(""), game.sentToGame("ShareImgFinish"));
    }

    @Test
    public void paidPurchaseReachesPaymentFinishKochavaAndConsumeFinish() throws Exception {
        String json = "{\"productId\":\"gem1\",\"purchaseToken\":\"tok1\"}";
        // Seeds an owned purchase so that the payment completes as paid.
        BillingClient.addPurchase(new Purchase(json, "sig1"));
        call("Payment", GOOGLE_PLAY, payment("gem1"));

        JSONObject paid = new JSONObject(lastSent("PaymentFinish"));
        assertEquals(json, paid.getString("product"));
        assertEquals("sig1", paid.getString("sign"));
        // The consumed purchase is reported with the same JSON as the payment reply.
        assertEquals(paid.toString(), lastSent("ConsumeFinish"));
        List<String> events = Events.getInstance().getSentEvents();
        // 499 / 100f is the float 4.99, which prints as 4.989999771118164 once widened to double,
        // so the expected text is built the same way instead of being written out.
        assertEquals("PURCHASE name=gem1 price=" + (double) (499 / 100f) + " currency=USD", events.get(events.size() - 1));
        call("CheckOrder", GOOGLE_PLAY, "");
        // The payment consumed the purchase, so no open orders remain.
        assertEquals("0", lastSent("CheckOrderFinish"));
    }

    @Test
    public void cancelledPaymentRepliesAnError() {
        // With no purchase seeded, the billing client answers as if the user cancelled.
        call("Payment", GOOGLE_PLAY, payment("gem2"));
        assertEquals(List.of("Error:PaymentFinish.onPurchasesUpdated=USER_CANCELED"), game.sentToGame("PaymentFinish"));
    }

    @Test
    public void paymentAfterDestroyReportsBillingNotConnectedThenReconnects() {
        // After destroy, the first payment reports BillingClient=null, and the next one reaches
        // the billing flow again and gets the usual cancel.
        controller.pause().stop().destroy();
        call("Payment", GOOGLE_PLAY, payment("gem3"));
        call("Payment", GOOGLE_PLAY, payment("gem3"));
        assertEquals(List.of("Error:PaymentFinish.BillingClient=null", "Error:PaymentFinish.onPurchasesUpdated=USER_CANCELED"),
                game.sentToGame("PaymentFinish"));
    }

    @Test
    public void checkOrderCountsOpenPurchasesAndConsumesThemAndFinishOrderRepliesOk() throws Exception {
        BillingClient.addPurchase(new Purchase("{\"productId\":\"gem1\",\"purchaseToken\":\"a\"}", "s1"));
        BillingClient.addPurchase(new Purchase("{\"productId\":\"gem2\",\"purchaseToken\":\"b\"}", "s2"));
        // The first check counts two open purchases and consumes both; that is why the second
        // check sees 0 and ConsumeFinish is sent twice.
        call("CheckOrder", GOOGLE_PLAY, "");
        call("CheckOrder", GOOGLE_PLAY, "");
        call("FinishOrder", GOOGLE_PLAY, "");

        assertEquals(List.of("2", "0"), game.sentToGame("CheckOrderFinish"));
        assertEquals(2, game.sentToGame("ConsumeFinish").size());
        assertEquals(List.of("OK"), game.sentToGame("FinishOrderFinish"));
    }

    @Test
    public void showAdRewardsOnceLoadedAndRefusesOtherTypes() {
        call("ShowAd", GOOGLE_PLAY, ",\"type\":4"); // before the first load has finished
        // Idling lets the first ad load finish.
        shadowOf(Looper.getMainLooper()).idle();
        call("ShowAd", GOOGLE_PLAY, ",\"type\":4");
        call("ShowAd", GOOGLE_PLAY, ",\"type\":2");
        call("ShowAd", GOOGLE_PLAY, ",\"type\":9");
        // Type 4 gives NotReady before the load and Reward followed by Closed after it; type 2 is
        // refused as AdmobInterstitial, and an unknown type echoes its number.
        assertEquals(List.of("NotReady", "Reward", "Closed", "Error:Type=AdmobInterstitial", "Error:Type=9"), game.sentToGame("ShowAdFinish"));
    }

    @Test
    public void reportSendsAKochavaEventWhenNameAndValueAreGiven() {
        int before = Events.getInstance().getSentEvents().size();
        game.callFromGame("Report", "{\"name\":\"level_up\",\"value\":\"12\"}");
        game.callFromGame("Report", "{\"name\":\"level_up\"}");
        List<String> events = Events.getInstance().getSentEvents();
        // Only the call that has both name and value sends an event, written as the name followed
        // by the value.
        assertEquals(List.of("level_up 12"), events.subList(before, events.size()));
    }

    @Test
    public void fbAnalyticsLogsTheEventThroughTheFacebookLogger() {
        int before = AppEventsLogger.getLoggedEvents().size();
        game.callFromGame("FBAnalytics", "{\"name\":\"tutorial\",\"value\":\"done\"}");
        game.callFromGame("FBAnalytics", "{\"name\":\"tutorial\"}");
        List<String> events = AppEventsLogger.getLoggedEvents();
        // The value goes into a Bundle under the key value; the call without one logs nothing to
        // the Facebook logger and only logs the JSON error.
        assertEquals(List.of("tutorial Bundle[{value=done}]"), events.subList(before, events.size()));
        assertTrue(ShadowLog.getLogsForTag("Egret").stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals("No value for value")));
    }
}
