// Sign-in stand-in for Firebase Authentication: no real provider is contacted; signIn makes a
// local user with a fresh unique uid.
package com.google.firebase.auth;

import java.util.Random;

public class FirebaseAuth {
    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static FirebaseAuth sInstance;

    private final Random mRandom = new Random();
    private FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) sInstance = new FirebaseAuth();
        return sInstance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /** Signs in a new local user; like an account with no profile photo, it has a null photo. */
    public FirebaseUser signIn(String displayName, String email) {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(mRandom.nextInt(UID_CHARS.length())));
        mCurrentUser = new FirebaseUser(uid.toString(), displayName, email, null);
        return mCurrentUser;
    }

    public void signOut() {
        mCurrentUser = null;
    }
}
