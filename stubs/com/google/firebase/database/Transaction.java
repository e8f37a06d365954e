// Replacement for the Firebase Realtime Database Transaction; transactions run at once, locally.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        private final boolean mSuccess;
        private final Object mNode;

        private Result(boolean success, Object node) {
            mSuccess = success;
            mNode = node;
        }

        boolean isSuccess() {
            return mSuccess;
        }

        Object getNode() {
            return mNode;
        }
    }

    /**
     * Only success exists in this stub; Firebase's Transaction also offers abort().
     */
    public static Result success(MutableData resultData) {
        return new Result(true, resultData.getNode());
    }
}
