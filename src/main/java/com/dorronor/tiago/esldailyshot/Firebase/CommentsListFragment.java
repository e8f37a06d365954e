/*
 * Shows a live, database-backed list of comments under the "release" node, with subclasses
 * choosing which comments and in what order through getQuery. onCreateView sets up the database
 * root and the RecyclerView, and onResume relies on both: it builds a reversed list and a fresh
 * FirebaseRecyclerAdapter, after cleaning up the previous adapter. Tapping a row opens a reply
 * dialog. A long press shows a delete or report menu once a transaction has read who owns the
 * comment. The star toggles on two stored copies of the comment, and only the global copy adjusts
 * the author's reputation. The fields isOwnAnswer and longPressId are written inside transactions
 * and read later in completion callbacks and dialog clicks, and the host activity is cast to
 * MainActivity and BaseActivity throughout.
 */
package com.dorronor.tiago.esldailyshot.Firebase;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import com.dorronor.tiago.esldailyshot.models.Comment;
import com.dorronor.tiago.esldailyshot.viewholder.CommentViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses provide only getQuery; everything else about the rows, including stars, menus and
 * reputation, is handled here.
 */
public abstract class CommentsListFragment extends Fragment {

    private static final String TAG = "CommentListFragment";

    /**
     * Key under users/<uid> holding the author's integer reputation, which onReputationChanged
     * changes.
     */
    public static final String REF_REPUTATION = "reputation";

    /**
     * Points at the "release" node and every path in this class is built from it; it is assigned
     * in onCreateView, so onResume and the row callbacks depend on that having run first.
     */
    private DatabaseReference mDatabase;

    /**
     * Replaced on every onResume; cleanup in onResume and onDestroy stops the old adapter
     * listening to its query.
     */
    private FirebaseRecyclerAdapter<Comment, CommentViewHolder> mAdapter;
    private RecyclerView mRecycler;

    // Long click menu
    private final List<String> items = new ArrayList<>();
    /**
     * Shared by the long-press and star transactions: each sets it in doTransaction and reads it
     * in onComplete, so two transactions in flight at once overwrite each other's value.
     */
    private boolean isOwnAnswer = false;
    /**
     * Pill id of the last long-pressed comment. It is set only when that comment belongs to the
     * current user, which is also the only case where the delete entry that reads it is offered.
     */
    private String longPressId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_all_posts, container, false);

        // [START create_database_reference]
        mDatabase = FirebaseDatabase.getInstance().getReference().child("release");
        // [END create_database_reference]

        mRecycler = rootView.findViewById(R.id.messages_list);
        // The recycler's own size doesn't depend on how many comments arrive.
        mRecycler.setHasFixedSize(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set up Layout Manager, reverse layout
        LinearLayoutManager mManager = new LinearLayoutManager(getActivity());
        // Reversed layout with stacking from the end shows the last item of the query first; with
        // the star-ordered query, counts 1, 3 and 7 arrive in that order and display as 7, 3, 1.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);

        // Set up FirebaseRecyclerAdapter with the Query
        Query postsQuery = getQuery(mDatabase);
        // The list of the previous resume stops listening before it is replaced
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
        // The adapter maps each snapshot of the query to a Comment and calls populateViewHolder
        // for every row bound, including rows being reused for other comments.
        mAdapter = new FirebaseRecyclerAdapter<Comment, CommentViewHolder>(Comment.class, R.layout.item_comment,
                CommentViewHolder.class, postsQuery) {
            @Override
            protected void populateViewHolder(final CommentViewHolder holder,
                                              final Comment model,
                                              int position) {
                // getRef gives the database location of this row's snapshot; its key is the
                // comment id used for the reply dialog and for both stored copies.
                final DatabaseReference postRef = getRef(position);
                final String postKey = postRef.getKey();

                // Built from the comment's own pill_id, so the long-press menu reads the copy that
                // belongs to this comment's pill.
                final DatabaseReference questionPostRef = mDatabase.child("comment").child(model.getPill_id()).child(postKey);

                // A tap hands the comment key and its pill id to the host activity's reply dialog.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).showDevReplyFragmentDialog(postKey, model.getPill_id());

                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        showLongPressMenu(questionPostRef);

                        // Returning true consumes the long press so the tap listener doesn't also
                        // fire.
                        return true;
                    }
                });

                //==START/CONFIG STAR
                if (((BaseActivity) getActivity()).isAuthenticated(false)) {
                    // The stars map is keyed by user id, so membership means the current user
                    // starred this comment; signed-out users always see the unchecked icon.
                    if (model.stars.containsKey(((BaseActivity) getActivity()).getUid())) {
                        holder.starIV.setImageDrawable(IconicsHelper.getCoolChecked(getActivity()));
                    } else {
                        holder.starIV.setImageDrawable(IconicsHelper.getCoolUnchecked(getActivity()));
                    }
                } else {
                    holder.starIV.setImageDrawable(IconicsHelper.getCoolUnchecked(getActivity()));
                }
                //==END STAR CONFIG

                // Check if question is from the same user and set color
                if(((MainActivity) getActivity()).isAuthenticated(false)
                && Variables.currentUserID.equals(model.getUid())) {

                    // Current user, bold and high contrast
                    holder.authorTV.setTypeface(null, Typeface.BOLD);
                    holder.authorTV.setTextColor(ContextCompat.getColor(
                            getActivity(), R.color.user_highlight_color));
                } else {
                    // Both branches set typeface and color because holders are reused; without the
                    // reset, a row that once showed the current user's comment would stay bold and
                    // highlighted for another author.
                    holder.authorTV.setTypeface(null, Typeface.NORMAL);
                    holder.authorTV.setTextColor(ContextCompat.getColor(
                            getActivity(), R.color.text_terciary));
                }

                ((BaseActivity) getActivity())
                        .setUserPhoto(holder.photoIV, model.photoUrl, model.getUid());

                //==Fill holder with database content
                holder.bindToPost(model, new View.OnClickListener() {
                    @Override
                    public void onClick(View starView) {
                        // Need to write to both places the post is stored
                        DatabaseReference pillPostRef = mDatabase.child("comment").child(
                            MainActivity.dbList.get(MainActivity.listPos).get_id()).child(postRef.getKey());
                        // The pill copy here uses the pill selected in MainActivity rather than
                        // the comment's own pill_id, while the global copy lives under
                        // all-comments/<key>.
                        DatabaseReference globalPostRef = mDatabase.child("all-comments").child(postRef.getKey());

                        int viewId = starView.getId();
                        // Only a click coming from the star layout changes anything; other views
                        // passed to this listener are ignored.
                        if (viewId == R.id.star_layout) {
                            // One star is one reputation point for the author
                            onStarClicked(globalPostRef, true);
                            // The two copies are updated by separate transactions, so each commits
                            // or fails on its own; only the global one may change reputation, so a
                            // click moves the author's score once, not twice.
                            onStarClicked(pillPostRef, false);
                        }
                    }
                });
            }
        };

        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Runs a transaction only to read the latest comment: doTransaction writes the same value back
     * and records ownership, and onComplete then builds the menu from that result.
     */
    private void showLongPressMenu(final DatabaseReference postRef) {
        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Comment p = mutableData.getValue(Comment.class);
                // A transaction can first see null when no value is cached locally; passing the
                // data through unchanged lets the database retry with the stored value, or ends
                // with nothing written if the comment is absent.
                if (p == null) {
                    return Transaction.success(mutableData);
                }

                // Ownership compares the comment's uid with the signed-in user's id; only an owned
                // comment records its pill id for deletion.
                if(p.uid.matches(((BaseActivity) getActivity()).getUid())) {

                    // Own comment
                    isOwnAnswer = true;
                    longPressId = p.pill_id;
                } else {

                    isOwnAnswer = false;
                }

                // Set value and report transaction success
                mutableData.setValue(p);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot dataSnapshot) {
                // Transaction completed
                Log.d(TAG, "postTransaction:onComplete:" + databaseError);

                // Uses the snapshot the transaction ended with, so a comment removed in the
                // meantime produces no menu.
                final Comment p = dataSnapshot.getValue(Comment.class);
                // The comment is gone, nothing to act on
                if (p == null) {
                    return;
                }

                // Clean items list
                items.clear();

                // Check if it's his own post and set corresponding menu entry
                if (isOwnAnswer) {
                    // These labels are compared by text in the click handler below, so a change
                    // here must be made there too.
                    items.add("Delete comment");
                } else {
                    items.add("Report a problem");
                }

                // Create Dialog and set items
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select an action");
                // The dialog reports the chosen index, which maps back into items.
                builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        if ("Delete comment".equals(items.get(item))) {

                            // The toast shows before the delete call is made, without waiting for
                            // its result.
                            Toast.makeText(getActivity(), "Post deleted.", Toast.LENGTH_SHORT).show();

                            // Path comment/<longPressId>/<key>; only this per-pill copy is passed
                            // to deletePost, and the all-comments copy is not touched here.
                            final DatabaseReference pillPostRef = mDatabase.child("comment").child(
                                longPressId).child(postRef.getKey());
                            FireDatabase fireDatabase = new FireDatabase();

                            fireDatabase.deletePost(pillPostRef);


                        } else if ("Report a problem".equals(items.get(item))) {

                            // Check if user is allowed to report
                            if (Variables.currentUserReputation < 10) {

                                // Reporting is gated on the cached reputation in Variables: 9 or
                                // less shows this toast, 10 or more opens the report dialog.
                                Toast.makeText(getActivity(), "You must have at least " +
                                                "10 reputation points to do this. You earn reputation by having " +
                                                "your posts rated cool by other users.",
                                        Toast.LENGTH_SHORT).show();

                            } else {

                                FireDatabase fireDatabase = new FireDatabase();
                                // Passes the author's uid and name, the title and the comment key,
                                // tagged with the "Comment" type.
                                fireDatabase.showReportDialog(getActivity(), p.getUid(),
                                        p.author, "", p.title,
                                        postRef.getKey(), "Comment");

                            }

                        } else {
                            Log.d(TAG, "database - else");
                        }

                    }
                });

                builder.show();

            }
        });
    }

    /**
     * Toggles the current user's star on one copy of a comment, for signed-in users only. Example:
     * starCount 4 without the user becomes 5 with the user added to stars, and a second click
     * brings it back to 4 and removes them. Starring one's own comment is refused and flagged
     * through isOwnAnswer for the toast in onComplete.
     */
    private void onStarClicked(final DatabaseReference postRef, final boolean changeReputation) {

        if (((BaseActivity) getActivity()).isAuthenticated(true)) {

            postRef.runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    Comment p = mutableData.getValue(Comment.class);
                    // Null data passes through unchanged, leaving the comment as it is.
                    if (p == null) {
                        Log.d(TAG, "database - onStarClicked p == null");
                        return Transaction.success(mutableData);
                    }

                    if (p.stars.containsKey(((BaseActivity) getActivity()).getUid())) {
                        // Unstar the post and remove self from stars
                        p.starCount = p.starCount - 1;
                        p.stars.remove(((BaseActivity) getActivity()).getUid());
                        // Removing a star is allowed even on one's own comment, so the flag is
                        // cleared and no refusal toast follows.
                        isOwnAnswer = false;
                        Log.d(TAG, "database - onStarClicked remove star");
                    } else {
                        if(p.uid.matches(((BaseActivity) getActivity()).getUid())) {

                            // Own comment - users can't rate it
                            Log.d(TAG, "database - onStarClicked add star refused");
                            isOwnAnswer = true;
                        } else {
                            // Star the post and add self to stars
                            p.starCount = p.starCount + 1;
                            p.stars.put(((BaseActivity) getActivity()).getUid(), true);
                            isOwnAnswer = false;
                            Log.d(TAG, "database - onStarClicked add star");
                        }
                    }

                    // Set value and report transaction success
                    mutableData.setValue(p);
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean committed,
                                       DataSnapshot dataSnapshot) {
                    // Transaction completed
                    if(committed) {
                        Log.d(TAG, "database - STAR postTransaction:onComplete: committed");
                    } else {
                        Log.d(TAG, "database - STAR postTransaction:onComplete: NOT committed");
                    }

                    // doTransaction may run more than once, so the author's reputation follows the
                    // committed star only
                    Comment p = dataSnapshot.getValue(Comment.class);
                    // If the committed snapshot holds the user's star, the author gains one point,
                    // otherwise loses one; starring takes 12 to 13 and unstarring brings it back
                    // to 12. Refused clicks on one's own comment leave reputation alone.
                    if (committed && changeReputation && p != null && !isOwnAnswer) {
                        onReputationChanged(mDatabase.child("users").child(p.uid).child(REF_REPUTATION),
                                p.stars.containsKey(((BaseActivity) getActivity()).getUid()));
                    }

                    // Check if user is logged in
                    if (((BaseActivity) getActivity()).isAuthenticated(true) && isOwnAnswer) {
                        Toast.makeText(getActivity().getApplicationContext(), "You can\u00b4t rate you own comments.",
                                Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    /**
     * Adds or subtracts one on the integer at postRef inside a transaction, so concurrent updates
     * from other users don't overwrite each other. A missing value counts as 0, so a first removal
     * stores -1 and a first addition stores 1.
     */
    private void onReputationChanged(DatabaseReference postRef, final boolean add) {

        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                int count = 0;

                if(mutableData.getValue() != null) {
                    count = mutableData.getValue(Integer.class).intValue();
                }

                if(add){
                    count = count + 1;
                    Log.d(TAG, "database - onReputationChanged adding: " + count);
                } else {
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
                if(committed) {
                    Log.d(TAG, "database - REP postTransaction:onComplete: committed");
                } else {
                    Log.d(TAG, "database - REP postTransaction:onComplete: NOT committed");
                }
            }
        });
    }

    /**
     * Stops the adapter listening when the fragment is destroyed; the null check covers a fragment
     * that never reached onResume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
    }

    /**
     * Called on each onResume with the "release" node; the returned query decides which comments
     * appear and in what order.
     */
    public abstract Query getQuery(DatabaseReference databaseReference);

}
