/*
 * Supplies the shared suggestion list with the first 100 children of the "suggestion" node, in the
 * database's default key order.
 */
package com.dorronor.tiago.esldailyshot.Firebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class SuggestionsRecentFragment extends SuggestionsListFragment {

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        return databaseReference.child("suggestion").limitToFirst(100);
    }
}
