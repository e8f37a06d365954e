package com.dorronor.tiago.esldailyshot.Firebase;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorronor.tiago.esldailyshot.BaseActivity;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.helpers.IconicsHelper;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireDatabase;
import com.dorronor.tiago.esldailyshot.models.Suggestion;
import com.dorronor.tiago.esldailyshot.viewholder.SuggestionViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;

/**
 * this class will contain the necessary logic to get the data (database query) and deal with
 * the interface. Subclasses provide the query.
 */
public abstract class SuggestionsListFragment extends Fragment {

    /**
     * Tag for every database log line in this fragment.
     */
    private static final String TAG = "SuggestionsListFragment";

    /**
     * Points at the "release" node. Suggestions live under "suggestion" and author reputation
     * under "users/<uid>/reputation".
     */
    private DatabaseReference mDatabase;
    private FirebaseRecyclerAdapter<Suggestion, SuggestionViewHolder> mAdapter;
    private RecyclerView mRecycler;
    /**
     * Set inside the star transaction and read in its onComplete. It is true only when the last
     * run refused a star on the user's own suggestion.
     */
    private boolean isOwnAnswer = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_all_posts, container, false);

        // Every path in this fragment is relative to "release". getQuery receives this node, and
        // subclasses append "suggestion".
        mDatabase = FirebaseDatabase.getInstance().getReference().child("release");
        mRecycler = rootView.findViewById(R.id.messages_list);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring on item updates.
        mRecycler.setHasFixedSize(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new layout manager and adapter are built on every resume, replacing the ones from the
        // previous resume.
        LinearLayoutManager mManager = new LinearLayoutManager(getActivity());
        // Reverse layout plus stack-from-end puts the last child of the query at the top. For an
        // ascending starCount order, the most-starred suggestion shows first.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);

        Class suggestionClass = Suggestion.class;
        Class viewHolderClass = SuggestionViewHolder.class;
        int layoutId = R.layout.item_comment;
        Query postsQuery = getQuery(mDatabase);

        // The list of the previous resume stops listening before it is replaced
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
        mAdapter = new FirebaseRecyclerAdapter<Suggestion, SuggestionViewHolder>(suggestionClass, layoutId, viewHolderClass, postsQuery) {
            @Override
            protected void populateViewHolder(final SuggestionViewHolder viewHolder, Suggestion model, final int position) {
                // The row's own reference. Its key is the suggestion id under "suggestion", used
                // by the long-press and star handlers.
                final DatabaseReference postRef = getRef(position);
                final String postKey = postRef.getKey();

                // Set click listener for the whole post view
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });


                // Long click listener to delete selected item.
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        FireDatabase fireDatabase = new FireDatabase();
                        // Hands the suggestion node release/suggestion/<key> to FireDatabase.
                        // Returning false leaves the long click unconsumed.
                        fireDatabase.onLongPressItemLab(getActivity(), mDatabase.child("suggestion").child(postKey));

                        return false;
                    }

                });

                // Determine if the stars should be checked-checked or not.
                if (((BaseActivity) getActivity()).isAuthenticated(false)) {
                    if (model.stars.containsKey(((BaseActivity) getActivity()).getUid())) {
                        viewHolder.starIV.setImageDrawable(IconicsHelper.getCoolChecked(getActivity()));
                    } else {
                        viewHolder.starIV.setImageDrawable(IconicsHelper.getCoolUnchecked(getActivity()));
                    }
                } else {
                    viewHolder.starIV.setImageDrawable(IconicsHelper.getCoolUnchecked(getActivity()));
                }

                // Determine if the uID is the same as the one in the bd, if so make the text bold
                if (((MainActivity) getActivity()).isAuthenticated(false) && Variables.currentUserID.equals(model.getUid())) {
                    viewHolder.authorTV.setTypeface(null, Typeface.BOLD);
                    viewHolder.authorTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.user_highlight_color));

                } else {
                    viewHolder.authorTV.setTypeface(null, Typeface.NORMAL);
                    viewHolder.authorTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_terciary));

                }

                ((BaseActivity) getActivity()).setUserPhoto(viewHolder.photoIV, model.photoUrl, model.getUid());

                // Bind Post to ViewHolder, setting OnClickListener for the star button
                viewHolder.bindToPost(model, new View.OnClickListener() {
                    @Override
                    public void onClick(View starView) {
                        // postRef.getKey() is the same key as postKey, so this is
                        // release/suggestion/<key>.
                        DatabaseReference globalPostRef = mDatabase.child("suggestion").child(postRef.getKey());

                        // bindToPost may attach this listener to several views; only star_layout
                        // toggles a star.
                        if (starView.getId() == R.id.star_layout) { //only when the star icon is touched.
                            onStarClicked(globalPostRef);
                        }
                    }
                });
            }
        };

        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Transactions are useful when dealing with data that could be corrupted by
     * concurrent modifications
     * example below: suggestion[] of post objects (post/postId/suggestion[])
     * reputation[] of post objects (users/uId/reputation[])
     *
     * @param postRef The database reference for the post that was clicked.
     */
    private void onStarClicked(final DatabaseReference postRef) {
        /**
         * Transactions are used to update the stars
         * */

        if (!((BaseActivity) getActivity()).isAuthenticated(true))
            return;

        // A transaction lets concurrent stars from other users merge. Firebase may rerun
        // doTransaction with fresh data when the server value differs from the local one.
        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // The value can be null when the node is not cached locally. The data is returned
                // unchanged, and Firebase reruns the handler if the server holds a value.
                Suggestion suggestion = mutableData.getValue(Suggestion.class);
                if (suggestion == null) {
                    Log.d(TAG, "database - onStarClicked p == null");
                    return Transaction.success(mutableData);
                } else {
                    // Unstar the post and remove self from stars
                    if (suggestion.stars.containsKey(((BaseActivity) getActivity()).getUid())) {
                        suggestion.starCount = suggestion.starCount - 1;
                        suggestion.stars.remove(((BaseActivity) getActivity()).getUid());
                        isOwnAnswer = false;
                        Log.d(TAG, "database - onStarClicked remove star");
                    }
                    //doesn't add change the star count if it's the same UID
                    else if (suggestion.uid.matches(((BaseActivity) getActivity()).getUid())) {
                        Log.d(TAG, "database - onStarClicked add star refused");
                        isOwnAnswer = true;
                    }
                    // Star the post and add self to stars
                    else {
                        suggestion.starCount = suggestion.starCount + 1;
                        suggestion.stars.put(((BaseActivity) getActivity()).getUid(), true);
                        isOwnAnswer = false;
                        Log.d(TAG, "database - onStarClicked add star");
                    }

                    // Set value and report transaction success
                    mutableData.setValue(suggestion);
                    return Transaction.success(mutableData);
                }
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot dataSnapshot) {
                // Transaction completed
                if (committed) {
                    Log.d(TAG, "database - STAR postTransaction:onComplete: committed");
                } else {
                    Log.d(TAG, "database - STAR postTransaction:onComplete: NOT committed");
                }

                // doTransaction may run more than once, so the author's reputation counter (not
                // the clicking user's) follows the committed star only
                Suggestion suggestion = dataSnapshot.getValue(Suggestion.class);
                if (committed && suggestion != null && !isOwnAnswer) {
                    onReputationChanged(mDatabase.child("users").child(suggestion.uid).child("reputation"),
                            suggestion.stars.containsKey(((BaseActivity) getActivity()).getUid()));
                }

                //warn the user that own suggestions can't be starred
                if (((BaseActivity) getActivity()).isAuthenticated(true))
                    if (isOwnAnswer) {
                        Toast.makeText(
                                getActivity().getApplicationContext(),
                                "You can´t rate you own suggestions.",
                                Toast.LENGTH_SHORT).show();
                    }
            }

        });
    }

    private void onReputationChanged(DatabaseReference postRef, final boolean add) {

        /**
         * Transactions are used to update the user reputation
         * */

        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                // A missing reputation node counts as 0, so the first star stores 1 and the first
                // unstar stores -1.
                int count = 0;
                if (mutableData.getValue() != null) {
                    count = mutableData.getValue(Integer.class);
                }
                if (add) {
                    count = count + 1;
                    Log.d(TAG, "database - onReputationChanged adding: " + count);
                } else {
                    // The subtract log prints the value before the change, while the add log
                    // prints it after. Example: from 5, adding logs 6 and stores 6; subtracting
                    // logs 5 and stores 4.
                    Log.d(TAG, "database - onReputationChanged subtracting: " + count);
                    count = count - 1;
                }
                // Set value and report transaction success
                mutableData.setValue(count);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot dataSnapshot) {
                // Transaction completed
                if (committed) {
                    Log.d(TAG, "database - REP postTransaction:onComplete: committed");
                } else {
                    Log.d(TAG, "database - REP postTransaction:onComplete: NOT committed");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAdapter exists only after onResume. cleanup stops the adapter listening to its query.
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
    }

    /**
     * Receives the "release" node; implementations build their query on its "suggestion" child.
     */
    public abstract Query getQuery(DatabaseReference databaseReference);
}
