// Sign-in stand-in for Firebase Authentication's user: a local account, no real provider.
package com.google.firebase.auth;

import android.net.Uri;

/**
 * Concrete class here; Firebase's own FirebaseUser is abstract.
 */
public class FirebaseUser {
    private final String mUid;
    private final String mDisplayName;
    private final String mEmail;
    private final Uri mPhotoUrl;

    FirebaseUser(String uid, String displayName, String email, Uri photoUrl) {
        mUid = uid;
        mDisplayName = displayName;
        mEmail = email;
        mPhotoUrl = photoUrl;
    }

    public String getUid() {
        return mUid;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }
}
