/*
 * Connects the Facebook SDK to the Egret bridge. Init starts the SDK and registers callbacks for
 * login, the share dialog and the message dialog on one shared CallbackManager. The action methods
 * start those flows from JSON arguments, and the callbacks report outcomes by calling the script's
 * LoginFinish or ShareUrlFinish through EgretInterface's singleton. Results only arrive when the
 * activity's results are fed to ActivityResult. Analytics logs named events with a single value
 * parameter.
 */
package sdk.kts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.prinotor.lmmjyqw.egret;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInterface extends BaseInterface {

    /**
     * Shared by the login manager and both dialogs; ActivityResult feeds it, and Destroy clears it
     * so later results are ignored.
     */
    private CallbackManager mCallbackManager = null;
    private ShareDialog mShareDialog = null;
    private MessageDialog mMessageDialog = null;
    private AppEventsLogger mLogger = null;

    public FacebookInterface()
    {
    }

    @Override
    public void Init(Activity activity, String appId)
	{
        // The base stores the activity, which Login and IsInstalledFacebook read through
        // GetActivity.
        super.Init(activity,appId);
		
        // init fb sdk
		FacebookSdk.sdkInitialize(activity);
        // SDK debug output follows the same egret.LOGSWITCH flag that gates this class's info
        // logs.
        FacebookSdk.setIsDebugEnabled(egret.LOGSWITCH);
        
		if(egret.LOGSWITCH)Log.i("Egret", "FB sdk version=" + FacebookSdk.getSdkVersion());
        
        // callback manager
        mCallbackManager = CallbackManager.Factory.create();
        
        // create log
        mLogger = AppEventsLogger.newLogger(activity.getApplicationContext());
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        
        // create login callback
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
            public void onSuccess(LoginResult result) {
				// Success replies with {"accesstoken": token}, cancel with {"cancel":"Cancel"},
				// and error with {"error": "Error=" plus the message}. All three go to
				// LoginFinish, so the script tells them apart by which key is present.
				String sToken = result.getAccessToken().getToken();
				
				// info
		    	HashMap hInfo = new HashMap();
		    	// account 
		    	hInfo.put("accesstoken", sToken);
	        		        	
	        	// to json
	        	JSONObject jInfo = new JSONObject(hInfo);									
				
		    	if(egret.LOGSWITCH)Log.i("Egret", "FB Login Success=" + jInfo.toString());
				
				// After this reply the SDK session is logged out, so no Facebook session stays
				// active once the token is handed over.
				EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("LoginFinish", jInfo.toString());

                // 登出本地的fb账号
                LoginManager.getInstance().logOut();
			}

            @Override
            public void onCancel() {
            	if(egret.LOGSWITCH)Log.i("Egret", "FB Login Cancel");
            	
            	HashMap hInfo = new HashMap();
            	hInfo.put("cancel", "Cancel");
        		JSONObject jInfo = new JSONObject(hInfo);
        		
    			EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("LoginFinish", jInfo.toString());
            }

            @Override
            public void onError(FacebookException exception) {
            	// As on success, the SDK session is logged out once the error reply has gone out.
            	Log.e("Egret", exception.getMessage());
            	
            	HashMap hInfo = new HashMap();
            	hInfo.put("error", "Error=" + exception.getMessage());
        		JSONObject jInfo = new JSONObject(hInfo);
        		
    			EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("LoginFinish", jInfo.toString());

                // 登出本地的fb账号
                LoginManager.getInstance().logOut();
            }
		});               
        
        // share dialog
        mShareDialog = new ShareDialog(activity);
        // Share results carry "OK" only on success; cancel and error both send an empty string, so
        // the script can't tell them apart.
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {                    	            
            	if(egret.LOGSWITCH)Log.i("Egret", "FB Share Success");
            	
            	EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShareUrlFinish", "OK");
            }

            @Override
            public void onCancel() {
            	if(egret.LOGSWITCH)Log.i("Egret", "FB Share Cancel");
            	
            	EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShareUrlFinish", "");
            }

            @Override
            public void onError(FacebookException error) {
            	Log.e("Egret", error.getMessage());
            	
            	EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShareUrlFinish", "");
            }
        });


        // send dialog
        mMessageDialog = new MessageDialog(activity);
        // The message dialog also reports on ShareUrlFinish, so a reply doesn't reveal which
        // dialog was used.
        mMessageDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if(egret.LOGSWITCH)Log.i("Egret", "FB Send Success");

                EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShareUrlFinish", "OK");
            }

            @Override
            public void onCancel() {
                if(egret.LOGSWITCH)Log.i("Egret", "FB Send Cancel");

                EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShareUrlFinish", "");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("Egret", error.getMessage());

                EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShareUrlFinish", "");
            }
        });

		if(egret.LOGSWITCH)Log.i("Egret", "FB Init OK=" + appId);
	}

	@Override
	public void Destroy()
	{
		// After Destroy, the null check in ActivityResult skips result delivery.
		mCallbackManager = null;

		mMessageDialog = null;		
		mShareDialog = null;
	}
	
	@Override
	public void ActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.ActivityResult(requestCode, resultCode, data);
		
        try {      
        	if(egret.LOGSWITCH)Log.i("Egret", "FB ActivityResult/requestCode=" + requestCode + "/resultCode=" + resultCode + "/data=" + data);
		
			// callback manager
            if(mCallbackManager != null)
            {
	            // Any exception from result delivery is caught and logged so it doesn't reach the
	            // activity's onActivityResult.
	            mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }           
        }
        catch (Exception e) {
        	Log.e("Egret", e.getMessage());
        }		
	}

	@Override
    public void Login(String message)
    {
    	super.Login(message);
    	
    	if(egret.LOGSWITCH)Log.i("Egret", "FB Login=" + message);
    	
        // Only the public_profile read permission is requested; the outcome arrives later through
        // the callback registered in Init.
        LoginManager.getInstance().logInWithReadPermissions(super.GetActivity(), Arrays.asList("public_profile"));
    }

    @Override
    public void Logout(String message)
    {
    	super.Logout(message);
    	
    	if(egret.LOGSWITCH)Log.i("Egret", "FB Logout=" + message);
    	
    	LoginManager.getInstance().logOut();
    	
    	// Replies "OK" immediately, without waiting for any SDK confirmation.
    	EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("LogoutFinish", "OK");
    }
    
    @Override
    public void ShareUrl(String message)
    {
    	super.ShareUrl(message);
    	
    	try {
	    	if(egret.LOGSWITCH)Log.i("Egret", "FB ShareUrl=" + message);
    	
	        // All five keys must be present. getString throws on a missing desc or imgUrl even
	        // though their values are discarded, and the catch then answers ShareUrlFinish with an
	        // empty string.
	        JSONObject jData = new JSONObject(message);
	        
	        // 分享方式
	        int type = jData.getInt("shareType");
	        // title
	        String title = jData.getString("title");
	        // desc
	        jData.getString("desc");
	        // link
	        String link = jData.getString("link");
	        // imgurl
	        jData.getString("imgUrl");
	        
	        // The title becomes the quote, and the link becomes the shared URL.
	        ShareLinkContent linkContent = new ShareLinkContent.Builder()
	        .setContentUrl(Uri.parse(link))
	        .setQuote(title)
	        .build();
	                   
	        // shareType 0 opens the message dialog; any other value, such as 1, opens the share
	        // dialog.
	        if(type == 0)
	        {                
                mMessageDialog.show(linkContent);
	        }
	        else
	        {
	        	mShareDialog.show(linkContent);
	        }	   
    	}
    	catch(Exception e)
    	{
    		Log.e("Egret", e.getMessage());
    		
    		EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShareUrlFinish", "");
    	}
    }
    
    @Override
    public void ShareImg(String message)
    {
    	super.ShareImg(message);
    	
    	try {
	    	// shareType and link must both be present, otherwise the catch replies; shareType's
	    	// value is not used.
	    	JSONObject jData = new JSONObject(message);	    	
	    	// 分享方式
	        jData.getInt("shareType");
	        // link
	        String link = jData.getString("link");
	        
	        // Example: link "shots/a.png" resolves to the external storage path plus
	        // "/shots/a.png".
	        String path = super.GetSDCardPath() + "/" + link;
	    	
	    	if(egret.LOGSWITCH)Log.i("Egret", "FB ShareImg=" + message + ",path=" + path);
	    	
	    	// Success and failure both reply with an empty ShareImgFinish; the path is only
	    	// logged.
	    	EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShareImgFinish", "");
    	}
    	catch(Exception e)
    	{
    		Log.e("Egret", e.getMessage());
    		
    		EgretInterface.GetInstance().GetNativeAndroid().callExternalInterface("ShareImgFinish", "");
    	}
    }
    
    private boolean IsInstalledFacebook()
    {        
        // Reads the full installed-package list and scans it linearly for an exact package-name
        // match; a null list counts as not installed.
        List<PackageInfo> packages = super.GetActivity().getPackageManager().getInstalledPackages(0);

        if(packages != null)
        {
	        for (int i = 0; i < packages.size(); i++) {
	            PackageInfo packageInfo = packages.get(i);
	            if (packageInfo.packageName
	                    .equals("com.facebook.katana")) {
	            	return true;
	            }
	        }
        }
        
        return false;
    }

    public void Analytics(String message)
    {
    	try {
	    	// Both name and value must be present; a missing key is logged and no event is sent.
	    	JSONObject jData = new JSONObject(message);
	    	String name = jData.getString("name");
	    	Bundle params = new Bundle();
	    	params.putString("value", jData.getString("value"));
	    	// Logs the event under the given name with the value in a "value" string parameter.
	    	// For example, {"name":"level_up","value":"5"} gives event level_up with value "5".
	    	mLogger.logEvent(name, params);
    	}
    	catch(JSONException e)
    	{
    		Log.e("Egret", e.getMessage());
    	}
    }
}
