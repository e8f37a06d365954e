// Replacement for the Firebase Realtime Database entry point: one in-memory database per process,
// no server.
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {
    private static FirebaseDatabase sInstance;

    private final Repo mRepo = new Repo();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) sInstance = new FirebaseDatabase();
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(mRepo, new ArrayList<String>());
    }
}
