/*
 * Base for the retail integrations: it keeps the host activity from Init and an app ID set through
 * SetAppID, defines empty lifecycle and action hooks that subclasses override, and supplies
 * helpers for loading asset bitmaps, encoding bitmaps as PNG bytes, building time-based
 * transaction IDs and locating external storage. Helpers that touch the activity need Init to have
 * run first, or they dereference null.
 */
package sdk.kts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseInterface
{
    // app id
    private String mAppID = null;
    // 当前activity
	private Activity mActivity = null;

	public BaseInterface() {}

    // 设置应用的APPID
    public void SetAppID(String appid) {
        mAppID = appid;
    }

    // 获取应用的APPID
    public String GetAppID() { return mAppID; }
	
    // 获取当前activity
    public Activity GetActivity() { return mActivity; }

    // init
    public void Init(Activity activity, String appId)
    {
        // Only the activity is kept; mAppID changes only through SetAppID.
        mActivity = activity;
    }
    
	// destroy  	
	public void Destroy()
	{		
	}

    // pause
    public void Pause()
    {
    }

    // resume
    public void Resume()
    {
    }

	// check order
	public void CheckOrder(final String message)
	{
	}
	
	// finish payment
	public void FinishOrder(final String message)
	{
	}
	
    // 登入
    public void Login(String message)
    {
    }

    // 登出
    public void Logout(String message)
    {
    }

    // 支付
    public void Payment(String message)
    {
    }

    // 显示广告
    public void ShowAd(String message)
    {
    }

    // 分享url
    public void ShareUrl(String message)
    {
    }

    // 分享img
    public void ShareImg(String message)
    {
    }



    public void ActivityResult(int requestCode, int resultCode, Intent data)
	{
	}	

	public void Callback(Object message)
	{
	}

    public String GetAppPackageName()
    {
        return mActivity.getPackageName();
    }

    public Bitmap GetImageByPath(String path)
    {
        AssetManager am = mActivity.getResources().getAssets();
        Bitmap bm = null;
        try {  //输入流加载图片
            // Returns null when the asset can't be opened, because the IOException is caught and
            // bm keeps its initial value; decodeStream also yields null for data it can't decode.
            InputStream is = am.open(path);
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    public byte[] ImageToByteArray(Bitmap bmp,boolean needRecycle)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling after compress leaves the result intact because the pixels are already
            // encoded into output; the caller must not use bmp afterwards.
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public String BuildTransaction(String preStr)
    {
        long curMS = System.currentTimeMillis();
        if (preStr == null) {
            // Example: preStr "order_" at 123456 ms gives "order_123456", and null gives "123456".
            // Two calls in the same millisecond return the same string.
            return String.valueOf(curMS);
        }
        return preStr + curMS;
    }

    public String GetSDCardPath()
    {
        return Environment.getExternalStorageDirectory().getPath();
    }

}
