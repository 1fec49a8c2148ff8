// Stand-in for the Facebook SDK (an AAR tree; its app is not here): the Messenger dialog.
package com.facebook.share.widget;

import android.app.Activity;

public class MessageDialog extends LinkDialog {
    public MessageDialog(Activity activity) {
        super(activity, 0xFB03, "com.facebook.MESSAGE");
    }
}
