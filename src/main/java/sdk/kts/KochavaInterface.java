/*
 * Wraps the Kochava tracker in a lazily created singleton. Init starts the tracker with the stored
 * app GUID, sets its log level from egret.LOGSWITCH, and copies the device id into
 * egret.KochavaID. The send methods then report purchase and custom events. Each method logs under
 * the "Egret" tag when that switch is on.
 */
package sdk.kts;

import android.app.Activity;
import android.util.Log;

import com.kochava.tracker.Tracker;
import com.kochava.tracker.events.Event;
import com.kochava.tracker.events.EventType;
import com.kochava.tracker.events.Events;
import com.kochava.tracker.log.LogLevel;
import com.prinotor.lmmjyqw.egret;

public class KochavaInterface {
	private static KochavaInterface mInterface;
	private Activity mActivity;
	private String mGUID = "YOUR_KOCHAVA_APP_GUID";












	/**
	 * Returns the one shared instance, creating it on the first call.
	 */
	public static KochavaInterface GetInstance() {
		if (mInterface == null)
			mInterface = new KochavaInterface();
		return mInterface;
	}

	public void Init(Activity activity) {
		mActivity = activity;
		Tracker.getInstance().startWithAppGuid(mActivity,mGUID);
		Tracker.getInstance().setLogLevel(egret.LOGSWITCH ? LogLevel.TRACE : LogLevel.WARN);
		// Read only after startWithAppGuid, so egret.KochavaID gets the started tracker's device
		// id.
		egret.KochavaID = Tracker.getInstance().getDeviceId();
		if(egret.LOGSWITCH){
			Log.i("Egret","Kochava Init OK,Tracker.getDeviceId="+Tracker.getInstance().getDeviceId());
		}
	}

	public void SendEventPurchase(String productId,float price,String currency){
		// The product id becomes the purchase event's name, and price and currency are passed
		// through unchanged.
		Event.buildWithEventType(EventType.PURCHASE)
				.setName(productId)
				.setPrice(price)
				.setCurrency(currency).send();
		if(egret.LOGSWITCH){
			Log.i("Egret","Kochava SendEventPurchase,productId="+productId+",price="+price+",currency="+currency);
		}
	}

	public void SendEventCustom(String name,String value){
		//注册事件
		Events.getInstance().sendWithString(name,value);
		if(egret.LOGSWITCH){
			Log.i("Egret","Kochava SendEventCustom,name="+name+",value="+value);
		}
	}
}
