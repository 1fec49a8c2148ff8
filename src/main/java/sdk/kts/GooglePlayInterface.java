/*
 * Connects a web game host to Google Play services: Google Sign-In, rewarded ads from Google
 * Mobile Ads, and Play Billing in-app purchases. Init must run first, because it builds the
 * sign-in client, starts the ads SDK (whose completion loads the first rewarded ad) and builds and
 * connects the billing client. Each public entry point takes a JSON or plain string from the game
 * and answers later through EgretInterface's callExternalInterface with a named event such as
 * LoginFinish, ShowAdFinish, PaymentFinish, CheckOrderFinish or ConsumeFinish. The shared state is
 * the ready rewarded ad, the billing client (null whenever it is unusable and rebuilt lazily), and
 * a map from product id to the payment request, which lets the purchase listener recover price and
 * currency.
 */
package sdk.kts;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.prinotor.lmmjyqw.egret;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayInterface extends BaseInterface  {

    /**
     * Stored by Init and used to load and show rewarded ads; sign-in and billing get their
     * activity from the base class's GetActivity instead.
     */
    private Activity mActivity;

    /**
     * Null until CreateAndConnectionBilling runs, and null again after a failed setup, a service
     * disconnect or Destroy; every billing method checks it before use and rebuilds the client
     * when it finds null.
     */
    private BillingClient mBillingClient;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Passed to requestIdToken so the sign-in result carries an ID token, which handleSignInResult
     * forwards to the game as "code".
     */
    private String mServerClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    /**
     * ActivityResult sends every activity result with this request code to handleSignInResult.
     */
    private int RC_SIGN_IN = 0;
    private String mAdmobRewardedUnitId = "YOUR_ADMOB_REWARDED_UNIT_ID";
    /**
     * Holds the loaded rewarded ad, or null when none is ready. It is set only by onAdLoaded and
     * cleared on a load failure, on dismissal and on a failed show, so a non-null value means an
     * ad that has not yet been shown.
     */
    private RewardedAd mRewardedAd;

    /**
     * Maps a product id to the raw JSON given to Payment. The purchase listener reads it to find
     * price and currency. A second Payment for the same product overwrites the earlier entry, and
     * no shown code removes entries.
     */
    private HashMap<String, String> mDicPayment = new HashMap<>();

    @Override
    public void Init(Activity activity, String siteId) {
        super.Init(activity, siteId);

        mActivity = activity;

        // Asks for the Drive app-data scope, an ID token for mServerClientId and the email
        // address, so the sign-in result carries all three.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestIdToken(mServerClientId)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                if (egret.LOGSWITCH) {
                    Log.i("Egret", "GP.MobileAds onInitializationComplete=" + initializationStatus.toString());
                }

                CreateAndLoadRewardedAd();
            }
        });

        // The billing connection starts at once, without waiting for the ads SDK, so payments do
        // not depend on ad setup.
        CreateAndConnectionBilling();

        if (egret.LOGSWITCH) {
            Log.i("Egret", "GP Init OK");
        }
    }

    /**
     * Starts an asynchronous load; the ad only reaches mRewardedAd through the callback, so
     * callers cannot use it right after this returns. It is called when ads initialization
     * completes, after an ad is dismissed, and when ShowAd finds no ad ready. A failed load is not
     * retried here; the next ShowAd that finds no ad starts a new load.
     */
    private void CreateAndLoadRewardedAd() {
        if (egret.LOGSWITCH) {
            Log.i("Egret", "GP CreateAndLoadRewardedAd=" + mAdmobRewardedUnitId);
        }

        // Create a new ad with a Listener and pass in an ad unit Id and request.
        RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (egret.LOGSWITCH) {
                    Log.i("Egret", "GP RewardedAd onAdFailedToLoad=" + loadAdError.toString());
                }

                mRewardedAd = null;
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                if (egret.LOGSWITCH) {
                    Log.i("Egret", "GP RewardedAd onAdLoaded");
                }

                mRewardedAd = rewardedAd;
            }
        };
        RewardedAd.load(mActivity, mAdmobRewardedUnitId, new AdRequest.Builder().build(), loadCallback);
    }

    @Override
    public void Resume() {
        super.Resume();
    }

    @Override
    public void Pause() {
        super.Pause();
    }

    @Override
    public void Destroy() {
        // Ends the billing connection only when an activity is still present, then drops the
        // reference so no later call uses the ended client.
        if (mBillingClient != null && super.GetActivity() != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }

        super.Destroy();
    }

    @Override
    public void ActivityResult(int requestCode, int resultCode, Intent data) {
        super.ActivityResult(requestCode, resultCode, data);

        // The try keeps an exception from the sign-in handling from leaving this callback; it is
        // only logged, and the game then gets no LoginFinish.
        try {
            if (egret.LOGSWITCH) {
                Log.i("Egret", "GP ActivityResult/requestCode=" + requestCode + "/resultCode=" + resultCode + "/data=" + data);
            }

            // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
            if (requestCode == RC_SIGN_IN) {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                handleSignInResult(data);
            }
        } catch (Exception ex) {
            Log.e("Egret", ex.getMessage());
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled. On success the game
     * receives {"code": idToken} through LoginFinish, and on ApiException an empty string. In both
     * cases the Google client is then signed out, so only the token given to the game records the
     * login. Any other exception leaves this method before the sign-out and is caught in
     * ActivityResult.
     */
    private void handleSignInResult(Intent completedTask) {
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(completedTask).getResult(ApiException.class);

            if (egret.LOGSWITCH) {
                Log.i("Egret", "GP Login getIdToken=" + (account.getIdToken() != null));
            }
            if (egret.LOGSWITCH) {
                Log.i("Egret", "GP Login getId=" + account.getId());
            }
            if (egret.LOGSWITCH) {
                Log.i("Egret", "GP Login getDisplayName=" + account.getDisplayName());
            }
            if (egret.LOGSWITCH) {
                Log.i("Egret", "GP Login getPhotoUrl=" + account.getPhotoUrl());
            }
            if (egret.LOGSWITCH) {
                Log.i("Egret", "GP Login getEmail=" + account.getEmail());
            }

            String idToken = account.getIdToken();

            // The ID token is wrapped in a one-key JSON object, so the game always parses the same
            // shape.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("code", idToken);
            JSONObject values = new JSONObject(map);
            if (egret.LOGSWITCH) {
                Log.i("Egret", "GP Login Success");
            }

            EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("LoginFinish", values.toString());
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            e.printStackTrace();
            if (egret.LOGSWITCH) {
                Log.i("Egret", "GP Login ApiException=" + e.toString());
            }

            EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("LoginFinish", "");
        }

        // Runs after both the success and the ApiException paths, so no Google account stays
        // signed in between Login calls.
        mGoogleSignInClient
                .signOut()
                .addOnCompleteListener(GetActivity(),
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (egret.LOGSWITCH) {
                                    Log.i("Egret", "GP Logout.onComplete");
                                }
                            }
                        });
    }

    @Override
    public void Login(String loginParams) {
        super.Login(loginParams);

        if (egret.LOGSWITCH) {
            Log.i("Egret", "GP Login=" + loginParams);
        }

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        GetActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void Logout(String logoutParams) {
        super.Logout(logoutParams);

        if (egret.LOGSWITCH) {
            Log.i("Egret", "GP Logout=" + logoutParams);
        }

        mGoogleSignInClient
                .signOut()
                .addOnCompleteListener(GetActivity(),
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("LogoutFinish", "OK");
                            }
                        });
    }

    @Override
    public void ShowAd(String adParams) {
        super.ShowAd(adParams);

        if (egret.LOGSWITCH) {
            Log.i("Egret", "GP ShowAd=" + adParams);
        }

        try {
            JSONObject jsonObject = new JSONObject(adParams);
            int type = jsonObject.getInt("type");
            if (type == EnumAdType.AdmobInterstitial.ordinal()) {
                EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShowAdFinish", "Error:Type=AdmobInterstitial");
            } else if (type == EnumAdType.AdmobRewarded.ordinal()) {
                // A rewarded ad can be shown only once, so every path that shows or drops it sets
                // the field back to null.
                if (mRewardedAd != null) {
                    // The content callback is set before show so the dismiss and failure events of
                    // this showing reach it.
                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                            if (egret.LOGSWITCH) {
                                Log.i("Egret", "GP RewardedAd onAdClicked");
                            }
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            // Set the ad reference to null so you don't show the ad a second time.
                            if (egret.LOGSWITCH) {
                                Log.i("Egret", "GP RewardedAd onAdDismissedFullScreenContent");
                            }

                            // "Closed" is sent whenever the ad is dismissed, whether or not a
                            // reward was earned. A watched ad therefore produces both "Reward" and
                            // "Closed", while a skipped ad produces only "Closed".
                            EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShowAdFinish", "Closed");

                            mRewardedAd = null;
                            // Loads the next ad right away so a later ShowAd is likely to find one
                            // ready.
                            CreateAndLoadRewardedAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            if (egret.LOGSWITCH) {
                                Log.i("Egret", "GP RewardedAd onAdFailedToShowFullScreenContent=" + adError.toString());
                            }

                            // A failed show sends no ShowAdFinish and starts no reload; the next
                            // ShowAd finds null, answers NotReady and starts a load then.
                            mRewardedAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            if (egret.LOGSWITCH) {
                                Log.i("Egret", "GP RewardedAd onAdImpression");
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            if (egret.LOGSWITCH) {
                                Log.i("Egret", "GP RewardedAd onAdShowedFullScreenContent");
                            }
                        }
                    });
                    mRewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // Handle the reward.
                            if (egret.LOGSWITCH) {
                                Log.i("Egret", "GP RewardedAd onUserEarnedReward,currency=" + rewardItem.getType() + ",amount=" + rewardItem.getAmount());
                            }

                            EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShowAdFinish", "Reward");
                        }
                    });
                } else {
                    if (egret.LOGSWITCH) {
                        Log.i("Egret", "GP ShowAd Error: The reward wasn't loaded yet.");
                    }

                    // The game gets NotReady at once instead of waiting for the load started on
                    // the next line.
                    EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShowAdFinish", "NotReady");

                    CreateAndLoadRewardedAd();
                }
            } else {
                EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShowAdFinish", "Error:Type=" + type);
            }
        } catch (Exception ex) {
            Log.e("Egret", ex.getMessage());

            EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShowAdFinish", "Error:Exception=" + ex.getMessage());
        }
    }

    @Override
    public void Payment(String paymentParams) {
        super.Payment(paymentParams);

        try {
            if (mBillingClient != null) {
                if (egret.LOGSWITCH) {
                    Log.i("Egret", "GP Payment=" + paymentParams);
                }

                // Parsing happens inside the outer try and outside the inner one, so a request
                // with no "partnerId" is reported as Exception2, while failures while querying are
                // reported as Exception1.
                JSONObject jsonObject = new JSONObject(paymentParams);
                String custom = jsonObject.getString("nonceStr");
                final String productId = jsonObject.getString("partnerId");
                Activity activity = super.GetActivity();
                mDicPayment.put(productId, paymentParams);

                try {

                    if (egret.LOGSWITCH) {
                        Log.i("Egret", "GP mBillingClient.querySkuDetailsAsync/productId=" + productId + "/custom=" + custom);
                    }

                    List<QueryProductDetailsParams.Product> list = new ArrayList<>();
                    list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());

                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                            .setProductList(list)
                            .build();
                    mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                            int responseCode = billingResult.getResponseCode();
                            if (egret.LOGSWITCH) {
                                Log.i("Egret", "GP onSkuDetailsResponse=" + responseCode);
                            }
                            // When the query succeeds but no returned product matches productId,
                            // or the list is empty, no PaymentFinish is sent for this request.
                            if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                                for (ProductDetails productDetails : list) {

                                    if (egret.LOGSWITCH) {
                                        Log.i("Egret", "GP onProductDetailsResponse.productDetails=" + productDetails.toString());
                                    }

                                    // Only the product whose id matches the request is launched,
                                    // even if the response lists more.
                                    if (productDetails.getProductId().equals(productId)) {

                                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                        // A subscription product needs an offer token, so the
                                        // first offer's token is attached; an INAPP product is
                                        // built without one.
                                        if (productDetails.getProductType() == BillingClient.ProductType.SUBS) {
                                            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                                            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .setOfferToken(offerToken)
                                                    .build());
                                        } else {
                                            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .build());
                                        }

                                        BillingFlowParams billingFlowParams = BillingFlowParams
                                                .newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .setObfuscatedAccountId(custom)
                                                .setObfuscatedProfileId(custom)
                                                .build();

                                        BillingResult launchResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                                        if (egret.LOGSWITCH) {
                                            Log.i("Egret", "GP mBillingClient.launchBillingFlow=" + launchResult.getResponseCode());
                                        }
                                    }
                                }
                            } else {
                                Log.e("Egret", "GP onSkuDetailsResponse Error=" + billingResult.getDebugMessage());

                                EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("PaymentFinish", "Error:PaymentFinish.onProductDetailsResponse=" + billingResult.getDebugMessage());
                            }
                        }
                    });
                } catch (Exception ex) {
                    Log.e("Egret", ex.getMessage());

                    EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("PaymentFinish", "Error:PaymentFinish.Exception1=" + ex.getMessage());
                }
            } else {
                Log.e("Egret", "GP PaymentFinish mBillingClient=null");

                // The client is rebuilt after the error is reported and this payment is not
                // retried, so the game must call Payment again once the connection is ready.
                EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("PaymentFinish", "Error:PaymentFinish.BillingClient=null");

                CreateAndConnectionBilling();
            }
        } catch (Exception ex) {
            Log.e("Egret", ex.getMessage());

            EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("PaymentFinish", "Error:PaymentFinish.Exception2=" + ex.getMessage());
        }
    }

    @Override
    public void CheckOrder(String checkOrderParams) {
        super.CheckOrder(checkOrderParams);

        try {
            if (mBillingClient != null) {
                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                int responseCode = billingResult.getResponseCode();
                                if (egret.LOGSWITCH) {
                                    Log.i("Egret", "GP onQueryPurchasesResponse=" + responseCode);
                                }
                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                    if (egret.LOGSWITCH) {
                                        Log.i("Egret", "GP onQueryPurchasesResponse=OK,size=" + list.size());
                                    }

                                    EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("CheckOrderFinish", "" + list.size());

                                    for (Purchase purchase : list) {
                                        ConsumePurchase(purchase);
                                    }
                                } else {
                                    Log.e("Egret", "GP onQueryPurchasesResponse Error=" + billingResult.getDebugMessage());

                                    EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("CheckOrderFinish", "Error:CheckOrderFinish.onQueryPurchasesResponse=" + billingResult.getDebugMessage());
                                }
                            }
                        });
            } else {
                Log.e("Egret", "GP CheckOrder mBillingClient=null");

                EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("CheckOrderFinish", "Error:CheckOrderFinish.BillingClient=null");

                CreateAndConnectionBilling();
            }
        } catch (Exception ex) {
            Log.e("Egret", ex.getMessage());

            EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("CheckOrderFinish", "Error:CheckOrderFinish.Exception=" + ex.getMessage());
        }
    }

    @Override
    public void FinishOrder(String finishOrderParams) {
        super.FinishOrder(finishOrderParams);

        EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("FinishOrderFinish", "OK");
    }
    /**
     * Builds a new client on every call and assigns it to mBillingClient before the connection
     * finishes, so a call made right after sees a non-null client that may not be connected yet.
     * If setup fails or the service disconnects, the field goes back to null, and the next
     * Payment, CheckOrder or ConsumePurchase builds a fresh client.
     */
    private void CreateAndConnectionBilling()  {
        // Initialize Billing
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                if (egret.LOGSWITCH) {
                    Log.i("Egret", "GP onPurchasesUpdated=" + responseCode);
                }
                // Each purchase is handled on its own. A JSONException while reading the stored
                // request skips PaymentFinish and the consume for that purchase, but the loop
                // continues with the next one.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        try {
                            // Pending purchases are only logged here. Once their state becomes
                            // PURCHASED, CheckOrder is the path that consumes them.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (egret.LOGSWITCH) {
                                    Log.i("Egret", "GP onPurchasesUpdated.purchase.getOriginalJson=" + purchase.getOriginalJson());
                                }

                                // Only the first product id is used to find the stored request,
                                // which matches the single-product flows that Payment launches.
                                String productId = purchase.getProducts().get(0);

                                String paymentParams = mDicPayment.get(productId);
                                if (paymentParams != null) {
                                    JSONObject jsonObject = new JSONObject(paymentParams);

                                    String custom = jsonObject.getString("nonceStr");
                                    // "signType" holds the price in minor units and is divided by
                                    // 100 for the analytics event; a value of 499 is sent as 4.99
                                    // with the currency from "paySign". When no request is stored
                                    // for the product, the event is skipped but PaymentFinish is
                                    // still sent.
                                    int price = jsonObject.getInt("signType");
                                    String currency = jsonObject.getString("paySign");

                                    KochavaInterface.GetInstance().SendEventPurchase(productId, price / 100f, currency);
                                }

                                // The original purchase JSON and its signature are sent together
                                // so the game can check the purchase on its side.
                                JSONObject json = new JSONObject();
                                json.put("product", purchase.getOriginalJson());
                                json.put("sign", purchase.getSignature());
                                EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("PaymentFinish", json.toString());

                                // Consuming after reporting frees a one-time product to be bought
                                // again; ConsumeFinish follows only when the consume succeeds.
                                ConsumePurchase(purchase);
                            } else {
                                if (egret.LOGSWITCH) {
                                    Log.i("Egret", "GP onPurchasesUpdated.getPurchaseState=" + purchase.getPurchaseState());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("PaymentFinish", "Error:PaymentFinish.onPurchasesUpdated=USER_CANCELED");
                } else {
                    Log.e("Egret", "GP onPurchasesUpdated Error=" + billingResult.getDebugMessage());

                    EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("PaymentFinish", "Error:PaymentFinish.onPurchasesUpdated=" + billingResult.getDebugMessage());
                }
            }
        };
        BillingClient.Builder builder = BillingClient.newBuilder(super.GetActivity());
        builder.setListener(purchasesUpdatedListener);

        // Pending one-time purchases are enabled. They arrive with a non-PURCHASED state and are
        // skipped by the PURCHASED checks until they complete.
        PendingPurchasesParams.Builder pendingPurchasesParams = PendingPurchasesParams.newBuilder();
        pendingPurchasesParams.enableOneTimeProducts();
        builder.enablePendingPurchases(pendingPurchasesParams.build());
        mBillingClient = builder.build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (egret.LOGSWITCH) {
                    Log.i("Egret", "GP mBillingClient.startConnection=onBillingSetupFinished=" + responseCode);
                }
                // A failed setup drops the client so the next billing call rebuilds it instead of
                // using a client that never connected.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.e("Egret", "GP onBillingSetupFinished Error=" + billingResult.getDebugMessage());

                    mBillingClient = null;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (egret.LOGSWITCH) {
                    Log.i("Egret", "GP mBillingClient.startConnection=onBillingServiceDisconnected");
                }

                // A disconnect also drops the client; no reconnect is attempted here, and the next
                // billing call builds a new client.
                mBillingClient = null;
            }
        });
    }

    /**
     * Consumes only purchases in the PURCHASED state. On success it sends ConsumeFinish with the
     * same product and signature JSON as PaymentFinish so the game can match the two. A failed
     * consume is only logged. When the client is null, a new one is built but this purchase is not
     * consumed; a later CheckOrder will find it still owned.
     */
    private void ConsumePurchase(Purchase purchase) {
        try {
            if (mBillingClient != null) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (egret.LOGSWITCH) {
                        Log.i("Egret", "GP ConsumePurchase=" + purchase.getPurchaseToken());
                    }

                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String outToken) {
                            int responseCode = billingResult.getResponseCode();
                            if (egret.LOGSWITCH) {
                                Log.i("Egret", "GP onConsumeResponse=" + responseCode);
                            }
                            if (responseCode == BillingClient.BillingResponseCode.OK) {

                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("product", purchase.getOriginalJson());
                                    json.put("sign", purchase.getSignature());
                                    EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ConsumeFinish", json.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.e("Egret", "GP onConsumeResponse Error=" + billingResult.getDebugMessage());
                            }
                        }
                    };
                    mBillingClient.consumeAsync(consumeParams, listener);
                } else {
                    if (egret.LOGSWITCH) {
                        Log.i("Egret", "GP ConsumePurchase.getPurchaseState=" + purchase.getPurchaseState());
                    }
                }
            } else {
                CreateAndConnectionBilling();
            }
        } catch (Exception ex) {
            Log.e("Egret", ex.getMessage());
        }
    }
}
