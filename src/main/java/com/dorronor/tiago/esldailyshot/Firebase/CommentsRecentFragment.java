/*
 * Lists comments of the pill currently selected in MainActivity, at most the first 100 in the
 * database's default key order, through the shared row handling of CommentsListFragment.
 */
package com.dorronor.tiago.esldailyshot.Firebase;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class CommentsRecentFragment extends CommentsListFragment {

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        // [START recent_posts_query]
        // First 100 comments of the current pill
        return databaseReference.child("comment").child(
            MainActivity.dbList.get(MainActivity.listPos).get_id()).limitToFirst(100);
        // [END recent_posts_query]
    }
}
