/*
 * Supplies the shared suggestion list with every child of the "suggestion" node, sorted by its
 * starCount value in ascending order.
 */
package com.dorronor.tiago.esldailyshot.Firebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class SuggestionsTopFragment extends SuggestionsListFragment {

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        return databaseReference.child("suggestion").orderByChild("starCount");
    }
}
