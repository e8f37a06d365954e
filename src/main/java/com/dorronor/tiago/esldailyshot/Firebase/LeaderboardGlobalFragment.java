/*
 * Gives LeaderboardListFragment the entries under "hiscores-global", ordered by each entry's count
 * child, lowest first as returned.
 */
package com.dorronor.tiago.esldailyshot.Firebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class LeaderboardGlobalFragment extends LeaderboardListFragment {

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        // Top sorted by count
        return databaseReference.child("hiscores-global").orderByChild("count");
    }
}
