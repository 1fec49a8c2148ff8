// Stand-in for the Facebook SDK (an AAR tree; its app is not here): the share dialog.
package com.facebook.share.widget;

import android.app.Activity;

public class ShareDialog extends LinkDialog {
    public ShareDialog(Activity activity) {
        super(activity, 0xFB02, "com.facebook.SHARE");
    }
}
