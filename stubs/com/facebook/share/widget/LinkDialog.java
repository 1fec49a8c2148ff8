// Stand-in for the Facebook SDK (an AAR tree; its app is not here): what the share and message dialogs have in common: show starts the dialog's activity
// for a result under the dialog's own request code.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

abstract class LinkDialog {

    private final Activity activity;
    private final int requestCode;
    private final String action;

    LinkDialog(Activity activity, int requestCode, String action) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.action = action;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(requestCode, callback, data -> new Sharer.Result());
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(action);
        intent.putExtra("link", String.valueOf(content.getContentUrl()));
        intent.putExtra("quote", content.getQuote());
        activity.startActivityForResult(intent, requestCode);
    }
}
