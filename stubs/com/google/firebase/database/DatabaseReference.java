// Replacement for the Firebase Realtime Database DatabaseReference: a location in the in-memory
// database. Writes apply at once; the listeners hear of them later, on the main thread.
package com.google.firebase.database;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String TAG = "DatabaseReference";

    DatabaseReference(Repo repo, List<String> path) {
        super(repo, path, null, 0);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(mRepo, Repo.parsePath(mPath, pathString));
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(mRepo.nextPushId());
    }

    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    /** Stores the value (a POJO is stored by its public getters and fields); null deletes. */
    public void setValue(Object value) {
        mRepo.set(mPath, Mapper.toTree(value));
    }

    /** Writes every path (relative to this location) together; listeners see one change. */
    public void updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(Repo.parsePath(mPath, entry.getKey()), Mapper.toTree(entry.getValue()));
        }
        mRepo.update(writes);
    }

    public void runTransaction(final Transaction.Handler handler) {
        MutableData data = new MutableData(mRepo.get(mPath));
        DatabaseError error = null;
        boolean committed = false;
        try {
            Transaction.Result result = handler.doTransaction(data);
            if (result.isSuccess()) {
                mRepo.set(mPath, result.getNode());
                committed = true;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Caught exception in transaction", e);
            error = DatabaseError.fromException(e);
        }
        final DatabaseError completeError = error;
        final boolean completeCommitted = committed;
        final DataSnapshot snapshot = new DataSnapshot(this, mRepo.get(mPath));
        mRepo.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(completeError, completeCommitted, snapshot);
            }
        });
    }

    @Override
    public String toString() {
        return "/" + String.join("/", mPath);
    }
}
