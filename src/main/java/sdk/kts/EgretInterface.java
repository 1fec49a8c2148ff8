/*
 * Bridges script calls from the Egret native runtime to the Facebook and Google Play integrations.
 * Init builds both integrations, then registers a handler per function name on EgretNativeAndroid.
 * Each handler parses its argument as JSON, matches the integer retailId against EnumRetail
 * ordinals and passes the raw string to the matching integration; otherwise it calls back the
 * script's "<name>Finish" function with an empty string. FacebookInterface replies through the
 * instance GetInstance returns, so that instance is the one to initialise. The activity forwards
 * its result, destroy, pause and resume events through the remaining methods.
 */
package sdk.kts;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.prinotor.lmmjyqw.egret;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

// native interface implements layer.
public class EgretInterface
{
	/**
	 * Set in Init; every handler and FacebookInterface's callbacks reply through it, so script
	 * calls or replies before Init would dereference null.
	 */
	private EgretNativeAndroid mNativeAndroid = null;
	private Activity mActivity = null;
    private egret mEgret = null;

	private FacebookInterface mFacebookInterface = null;	
	private GooglePlayInterface mGooglePlayInterface = null;
	
	/**
	 * Created lazily on the first GetInstance call. Init stores state in fields of whatever object
	 * it runs on, so initialising a separately constructed EgretInterface leaves the one reached
	 * by GetInstance without a runtime.
	 */
	private static EgretInterface mInterface = null;
	public static EgretInterface GetInstance() {
		if(mInterface == null) {
			mInterface = new EgretInterface();
		}
		return mInterface;
	}
	
	public EgretInterface() {		
	}
	
	public EgretNativeAndroid GetNativeAndroid() { return mNativeAndroid; }		

	public Activity GetActivity() { return mActivity; }
	
	public void Init(final EgretNativeAndroid nativeAndroid, Activity activity, String appid) 
	{
		mNativeAndroid = nativeAndroid;
		mActivity = activity;	
        // The activity must be an egret instance, otherwise this cast throws ClassCastException
        // before any integration is set up.
        mEgret = (egret)activity;

		// Both integrations exist before any handler is registered, which is why the handlers call
		// them without null checks.
		mFacebookInterface = new FacebookInterface();
		mFacebookInterface.Init(mActivity, appid);

		mGooglePlayInterface = new GooglePlayInterface();
		mGooglePlayInterface.Init(mActivity, appid);
		
		// set external interface
		mNativeAndroid.setExternalInterface("Login", new SDKLogin());
		mNativeAndroid.setExternalInterface("Logout", new SDKLogout());
        mNativeAndroid.setExternalInterface("ShareUrl", new SDKShareUrl());
        mNativeAndroid.setExternalInterface("ShareImg", new SDKShareImg());
        mNativeAndroid.setExternalInterface("Payment", new SDKPayment());
		mNativeAndroid.setExternalInterface("ShowAd", new SDKShowAd());
		
		// Only Google Play orders are forwarded. Any other retailId, or an argument that isn't
		// JSON or lacks an integer retailId, gets an immediate empty CheckOrderFinish so the
		// script isn't left waiting.
		mNativeAndroid.setExternalInterface("CheckOrder", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String value)
			{
				try {
					// json
					JSONObject jData = new JSONObject(value);		
					// get retail
					int retailId = jData.getInt("retailId");	
					// retailId is compared with enum position. In the declared order Facebook is 3
					// and GooglePlay is 5, so {"retailId":5} reaches Google Play and
					// {"retailId":3} falls to the else branch here; reordering EnumRetail changes
					// which numbers match.
					if(retailId == EnumRetail.GooglePlay.ordinal())
					{
						mGooglePlayInterface.CheckOrder(value);
					}
					else
					{
						mNativeAndroid.callExternalInterface("CheckOrderFinish", "");
					}
				}
				catch (JSONException e) {
	        		Log.e("Egret", e.getMessage());		
	        		
	        		mNativeAndroid.callExternalInterface("CheckOrderFinish", "");			
		    		
					e.printStackTrace();
				}	
			}
		});
		
		// Same routing as CheckOrder, with FinishOrderFinish as the fallback reply.
		mNativeAndroid.setExternalInterface("FinishOrder", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String value)
			{
				try {
					// json
					JSONObject jData = new JSONObject(value);		
					// get retail
					int retailId = jData.getInt("retailId");	
					if(retailId == EnumRetail.GooglePlay.ordinal())
					{
						mGooglePlayInterface.FinishOrder(value);
					}
					else
					{
						mNativeAndroid.callExternalInterface("FinishOrderFinish", "");
					}
				}
				catch (JSONException e) {
	        		Log.e("Egret", e.getMessage());		
	        		
	        		mNativeAndroid.callExternalInterface("FinishOrderFinish", "");			
		    		
					e.printStackTrace();
				}	
			}
		});
		
		// Needs both name and value keys. A missing key throws into the catch, which only logs and
		// sends no reply to the script, unlike the retail-routed handlers.
		mNativeAndroid.setExternalInterface("Report", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String value)
			{
				if(egret.LOGSWITCH)Log.i("Egret", "EgretInterface Report=" + value);
				
				try {           			
           			JSONObject jData = new JSONObject(value);
           			   			
           			String name = jData.getString("name");
           			String content = jData.getString("value");
           			
           			if(name != null && content != null)
           			{
	           			// Forwards the pair to the custom-event sender singleton; unlike the other
	           			// handlers, no retailId is read.
	           			KochavaInterface.GetInstance().SendEventCustom(name, content);
           			}
           		}
           		catch (JSONException e) {
	        		Log.e("Egret", e.getMessage());

		    		e.printStackTrace();
				}				
			}
		});
		
		mNativeAndroid.setExternalInterface("FBAnalytics", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String value)
			{				
        		if(egret.LOGSWITCH)Log.i("Egret", "EgretInterface FBAnalytics=" + value);
        		
        		// The whole argument string is passed on unparsed; FacebookInterface.Analytics
        		// reads its name and value keys.
        		if(mFacebookInterface != null)
        		{
        			mFacebookInterface.Analytics(value);
        		}
			}
		});
    	
		if(egret.LOGSWITCH)Log.i("Egret", "EgretInterface Init Finish");		

	}
	
    /*
      返回
     */
    public void ActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Both integrations receive every result regardless of requestCode; FacebookInterface
    	// hands it to its callback manager, which is how its login and share callbacks fire.
    	if(egret.LOGSWITCH)Log.i("Egret", "EgretInterface ActivityResult/requestCode=" + requestCode + "/resultCode=" + resultCode + "/data=" + data);    	          	
    	
    	if(mFacebookInterface != null)
    	{
    		mFacebookInterface.ActivityResult(requestCode, resultCode, data);
    	}
    	
    	if(mGooglePlayInterface != null)
    	{
    		mGooglePlayInterface.ActivityResult(requestCode, resultCode, data);
    	}
    }	
    
    public void Destroy()
    {
    	// The null checks make Destroy, Resume and Pause no-ops if the activity calls them before
    	// Init.
    	if(mFacebookInterface != null)
    	{
    		mFacebookInterface.Destroy();
    	}
    	
    	if(mGooglePlayInterface != null)
    	{
    		mGooglePlayInterface.Destroy();
    	}
    }
    
    public void Resume()
    {
    	// Only the Google Play integration takes resume and pause; FacebookInterface keeps the
    	// empty base hooks.
    	if(mGooglePlayInterface != null)
    	{
    		mGooglePlayInterface.Resume();
    	}    	
    }
    
    public void Pause()
    {
    	if(mGooglePlayInterface != null)
    	{
    		mGooglePlayInterface.Pause();
    	}
    }
    
    // login
    class SDKLogin implements INativePlayer.INativeInterface
    {
    	public SDKLogin() { }
    	
    	@Override
    	public void callback(String value)
		{
    		if(egret.LOGSWITCH)Log.i("Egret", "EgretInterface SDKLogin=" + value);
    		
    		// Facebook and Google Play handle login. FacebookInterface sends LoginFinish from its
    		// login callback once the dialog ends, while any other retail, or a malformed
    		// argument, gets an empty LoginFinish at once.
    		try {
    			// json
    			JSONObject jData = new JSONObject(value);		
    			// get retail
    			int retailId = jData.getInt("retailId");			
        		
        		if(retailId == EnumRetail.Facebook.ordinal())
    	    	{
        			mFacebookInterface.Login(value);
    	    	}
        		else if(retailId == EnumRetail.GooglePlay.ordinal())
        		{
        			mGooglePlayInterface.Login(value);
        		}
        		else
        		{
        			// none
        			mNativeAndroid.callExternalInterface("LoginFinish", "");
        		}
    		}
    		catch (JSONException e) {
        		Log.e("Egret", e.getMessage());		
        		
        		mNativeAndroid.callExternalInterface("LoginFinish", "");			
	    		
				e.printStackTrace();
			}
		}
    }
    
    // Logout
    class SDKLogout implements INativePlayer.INativeInterface
    {
    	public SDKLogout() { }
    	
    	@Override
    	public void callback(String value)
		{
    		if(egret.LOGSWITCH)Log.i("Egret", "EgretInterface SDKLogout=" + value);
    		
    		// FacebookInterface answers LogoutFinish with "OK" straight away; unmatched retails
    		// and parse failures get an empty LogoutFinish.
    		try {
    			// json
    			JSONObject jData = new JSONObject(value);		
    			// get retail
    			int retailId = jData.getInt("retailId");			
        		
        		if(retailId == EnumRetail.Facebook.ordinal())
    	    	{
        			mFacebookInterface.Logout(value);
        			
    	    	}
        		else if(retailId == EnumRetail.GooglePlay.ordinal())
        		{
        			mGooglePlayInterface.Logout(value);
        		}
        		else
        		{
        			// none
        			mNativeAndroid.callExternalInterface("LogoutFinish", "");
        		}
    		}
    		catch (JSONException e) {
        		Log.e("Egret", e.getMessage());		
        		
        		mNativeAndroid.callExternalInterface("LogoutFinish", "");			
	    		
				e.printStackTrace();
			}
		}
    }    
    
    // ShareUrl
    class SDKShareUrl implements INativePlayer.INativeInterface
    {
    	public SDKShareUrl() { }
    	
    	@Override
    	public void callback(String value)
		{
    		if(egret.LOGSWITCH)Log.i("Egret", "EgretInterface SDKShareUrl=" + value);
    		
			// Only Facebook shares links. Its dialog callbacks send ShareUrlFinish later, and
			// every other case replies empty now.
			try {
    			// json
    			JSONObject jData = new JSONObject(value);		
    			// get retail
    			int retailId = jData.getInt("retailId");			
        		
        		if(retailId == EnumRetail.Facebook.ordinal())
    	    	{
        			mFacebookInterface.ShareUrl(value);
        		}
        		else
        		{
        			// none
        			mNativeAndroid.callExternalInterface("ShareUrlFinish", "");
        		}
    		}
    		catch (JSONException e) {
        		Log.e("Egret", e.getMessage());		
        		
        		mNativeAndroid.callExternalInterface("ShareUrlFinish", "");			
	    		
				e.printStackTrace();
			}
		}
    }   
        
    // ShareImg
    class SDKShareImg implements INativePlayer.INativeInterface
    {
    	public SDKShareImg() { }
    	
    	@Override
    	public void callback(String value)
		{
    		if(egret.LOGSWITCH)Log.i("Egret", "EgretInterface SDKShareImg=" + value);
    		
			// Only Facebook is routed; all other cases reply with an empty ShareImgFinish.
			try {
    			// json
    			JSONObject jData = new JSONObject(value);		
    			// get retail
    			int retailId = jData.getInt("retailId");			
        		
        		if(retailId == EnumRetail.Facebook.ordinal())
    	    	{
        			mFacebookInterface.ShareImg(value);
        		}
        		else
        		{
    	    		mNativeAndroid.callExternalInterface("ShareImgFinish", "");
        		}
    		}
    		catch (JSONException e) {
        		Log.e("Egret", e.getMessage());		
        		
        		mNativeAndroid.callExternalInterface("ShareImgFinish", "");			
	    		
				e.printStackTrace();
			}
		}
    }       
        
    // 支付
    class SDKPayment implements INativePlayer.INativeInterface
    {
    	public SDKPayment() { }
    	
    	@Override
    	public void callback(String value)
		{
    		if(egret.LOGSWITCH)Log.i("Egret", "EgretInterface SDKPayment=" + value);
    		
    		// Payment goes to Google Play alone; any other retail or bad argument gets an empty
    		// PaymentFinish.
    		try {
    			// json
    			JSONObject jData = new JSONObject(value);		
    			// get retail
    			int retailId = jData.getInt("retailId");			
        		
        		if(retailId == EnumRetail.GooglePlay.ordinal())
        		{
        			mGooglePlayInterface.Payment(value);
        		}
        		else
        		{
        			// none
        			mNativeAndroid.callExternalInterface("PaymentFinish", "");
        		}
    		}
    		catch (JSONException e) {
        		Log.e("Egret", e.getMessage());		
        		
        		mNativeAndroid.callExternalInterface("PaymentFinish", "");			
	    		
				e.printStackTrace();
			}
        	
		}
    }
    
    // 显示广告
    class SDKShowAd implements INativePlayer.INativeInterface
    {
    	public SDKShowAd() { }
    	
    	@Override
    	public void callback(String value)
		{
    		if(egret.LOGSWITCH)Log.i("Egret", "EgretInterface SDKShowAd=" + value);
    		
    		// Ads are routed to Google Play alone, with an empty ShowAdFinish otherwise.
    		try {
    			// json
    			JSONObject jData = new JSONObject(value);		
    			// get retail
    			int retailId = jData.getInt("retailId");			
        		
        		if(retailId == EnumRetail.GooglePlay.ordinal())
        		{
        			mGooglePlayInterface.ShowAd(value);
        		}
        		else
        		{
        			// none
        			mNativeAndroid.callExternalInterface("ShowAdFinish", "");
        		}
    		}
    		catch (JSONException e) {
        		Log.e("Egret", e.getMessage());		
        		
        		mNativeAndroid.callExternalInterface("ShowAdFinish", "");			
	    		
				e.printStackTrace();
			}
		}
    }
    
    private interface IRuntimeInterface 
    {
        public void callback(String value);
    }
}
