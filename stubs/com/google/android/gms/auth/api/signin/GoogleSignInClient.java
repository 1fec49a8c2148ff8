// Stand-in for Google Sign-In (a sign-in service, not here): the sign-in intent names the sign-in activity, which is not here;
// sign-out completes at once.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("serverClientId", options.getServerClientId());
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
