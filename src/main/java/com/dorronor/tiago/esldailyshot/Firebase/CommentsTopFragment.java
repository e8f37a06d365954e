/*
 * Lists every comment of the selected pill ordered by starCount ascending; the base fragment's
 * reversed layout then shows the most-starred comment first.
 */
package com.dorronor.tiago.esldailyshot.Firebase;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class CommentsTopFragment extends CommentsListFragment {

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        // Top sorted by stars count
        return databaseReference.child("comment").child(
                MainActivity.dbList.get(MainActivity.listPos).get_id()).orderByChild("starCount");
    }
}
