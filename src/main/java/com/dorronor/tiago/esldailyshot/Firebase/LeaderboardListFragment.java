/*
 * Shows a live ranking of Stats entries from the Firebase Realtime Database under the "release"
 * node, with the query chosen by each subclass through getQuery. onCreateView inflates the list
 * and takes the database reference; onResume then builds a new FirebaseRecyclerAdapter each time,
 * cleaning up the previous one first, and onDestroy cleans up the last one. Each row gets a rank
 * counted from the end of the query, and the author name is styled for the signed-in user, for
 * supporters or as plain text.
 */
package com.dorronor.tiago.esldailyshot.Firebase;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorronor.tiago.esldailyshot.BaseActivity;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.models.Stats;
import com.dorronor.tiago.esldailyshot.viewholder.StatsViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

/**
 * High scores from the query of a subclass, ordered by count. The layout is reversed so the
 * highest count sits on top.
 */
public abstract class LeaderboardListFragment extends Fragment {

    private static final String TAG = "LeaderboardListFragment";

    /**
     * Root of the "release" node, set in onCreateView and passed to getQuery in onResume, which
     * relies on onCreateView having run first.
     */
    private DatabaseReference mDatabase;

    /**
     * Replaced on every resume; cleanup detaches its database listeners, so the old adapter is
     * cleaned before a new one is made, or both would keep listening.
     */
    private FirebaseRecyclerAdapter<Stats, StatsViewHolder> mAdapter;
    private RecyclerView mRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_all_posts, container, false);

        mDatabase = FirebaseDatabase.getInstance().getReference().child("release");

        mRecycler = rootView.findViewById(R.id.messages_list);
        // Item changes never change the RecyclerView's own size, which lets it skip a relayout on
        // each update.
        mRecycler.setHasFixedSize(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reverse layout: the last child of the ascending query (highest count) shows first.
        LinearLayoutManager mManager = new LinearLayoutManager(getActivity());
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);

        if (mAdapter != null) {
            mAdapter.cleanup();
        }

        Query statsQuery = getQuery(mDatabase);
        mAdapter = new FirebaseRecyclerAdapter<Stats, StatsViewHolder>(Stats.class, R.layout.item_stats,
                StatsViewHolder.class, statsQuery) {
            // The rank is getItemCount() - position: with 5 items, position 0 gets rank 5 and
            // position 4, drawn at the top, gets rank 1.
            @Override
            protected void populateViewHolder(final StatsViewHolder holder,
                                              final Stats model,
                                              int position) {
                // Position 0 is the lowest count, shown at the bottom.
                holder.bindToStats(model, getItemCount() - position);

                // isAuthenticated(false) refreshes Variables.currentUserID first, so the
                // comparison uses the current account; the own-user check wins over the supporter
                // flag, which is matched as the string "true".
                if (((BaseActivity) getActivity()).isAuthenticated(false)
                        && Variables.currentUserID.equals(model.uid)) {
                    // Current user, bold and high contrast
                    holder.authorTV.setTypeface(null, Typeface.BOLD);
                    holder.authorTV.setTextColor(ContextCompat.getColor(
                            getActivity(), R.color.user_highlight_color));
                } else if ("true".equals(model.supporter)) {
                    // Every branch sets both typeface and color because view holders are recycled
                    // and would otherwise keep an earlier row's bold or highlight.
                    holder.authorTV.setTypeface(null, Typeface.NORMAL);
                    holder.authorTV.setTextColor(ContextCompat.getColor(
                            getActivity(), R.color.supporter_color));
                } else {
                    holder.authorTV.setTypeface(null, Typeface.NORMAL);
                    holder.authorTV.setTextColor(ContextCompat.getColor(
                            getActivity(), R.color.text_terciary));
                }

                ((BaseActivity) getActivity())
                        .setUserPhoto(holder.photoIV, model.photoUrl, model.uid);
            }

            @Override
            public void onDataChanged() {
                // Ranks depend on the item count, so every row is bound again after a change.
                notifyDataSetChanged();
            }
        };

        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
    }

    /**
     * The rank formula and the reversed layout assume the returned query lists the lowest count
     * first.
     */
    public abstract Query getQuery(DatabaseReference databaseReference);

}
