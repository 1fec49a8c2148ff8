// Stand-in for Google Sign-In (a sign-in service, not here): the sign-in activity's result data carries the account as the
// extras idToken, id, displayName, photoUrl and email; data with no idToken is a failed sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    // The status code of a sign-in that did not finish.
    static final int SIGN_IN_FAILED = 12500;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("idToken") == null) {
            return Task.forException(new ApiException(SIGN_IN_FAILED));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        return Task.forResult(new GoogleSignInAccount(data.getStringExtra("idToken"), data.getStringExtra("id"),
                data.getStringExtra("displayName"), photoUrl == null ? null : Uri.parse(photoUrl), data.getStringExtra("email")));
    }
}
