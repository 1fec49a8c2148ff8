// Stand-in for Google Sign-In (a sign-in service, not here): a signed-in account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String idToken;
    private final String id;
    private final String displayName;
    private final Uri photoUrl;
    private final String email;

    GoogleSignInAccount(String idToken, String id, String displayName, Uri photoUrl, String email) {
        this.idToken = idToken;
        this.id = id;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getEmail() {
        return email;
    }
}
