// Replacement for the Firebase Realtime Database DatabaseError; the in-memory database reports
// one only when a transaction handler throws.
package com.google.firebase.database;

public class DatabaseError {
    private final String mMessage;
    private final Throwable mCause;

    private DatabaseError(String message, Throwable cause) {
        mMessage = message;
        mCause = cause;
    }

    static DatabaseError fromException(Throwable e) {
        return new DatabaseError("User code called from the Firebase Database runloop threw an exception:\n" + e, e);
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + mMessage, mCause);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + mMessage;
    }
}
