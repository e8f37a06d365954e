/*
 * Reads and writes the app's Firebase Realtime Database data under the "release" root: user
 * records, per-user counts, scores and leaderboards, quiz tallies, suggestion menus and reports.
 * Most reads are one-shot listeners whose callbacks chain further writes; submitScore, for
 * example, leads to updateConsumeFirebase and then updateHighscore. Counters are raised inside
 * transactions so answers from many clients are not lost. Results come back through static fields
 * here, in Variables and in QuizFragmentDialog rather than as return values. writeNewUser can
 * start three live listeners, which removeFirebaseListeners detaches later.
 */
package com.dorronor.tiago.esldailyshot.helpers.firebase;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.dorronor.tiago.esldailyshot.BaseActivity;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.dialogs.QuizFragmentDialog;
import com.dorronor.tiago.esldailyshot.helpers.TextHelper;
import com.dorronor.tiago.esldailyshot.models.Pillcase;
import com.dorronor.tiago.esldailyshot.models.Report;
import com.dorronor.tiago.esldailyshot.models.Stats;
import com.dorronor.tiago.esldailyshot.models.Suggestion;
import com.dorronor.tiago.esldailyshot.models.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FireDatabase {
    private static final String TAG = FireDatabase.class.getSimpleName();

    /**
     * Live listeners on the signed-in user's comment, suggestion and reputation counts. They are
     * kept so removeFirebaseListeners can detach the same objects, and stay null until
     * retrieveCount registers them.
     */
    private ValueEventListener mListener_comment;
    private ValueEventListener mListener_suggestion;
    private ValueEventListener mListener_rep;
    /**
     * Latest counts delivered by the live listeners, static so other classes can read them without
     * this instance. They stay 0 until the user's node holds a value.
     */
    public static int suggestionsCount = 0;
    public static int commentsCount = 0;

    /**
     * Menu labels for the long-press dialog, refilled for each menu and read again by the click
     * handler to match the chosen row.
     */
    private final List<String> items = new ArrayList<>();
    /**
     * Written inside the transaction of onLongPressItemLab and read in its completion callback.
     */
    private boolean isOwnAnswer = false;
    /**
     * Stays -1 until checkForComments loads a non-empty comment node.
     */
    private long countComments = -1;

    /**
     * Every path in this class hangs off the "release" child of the database root.
     */
    private DatabaseReference getDatabase() {
        return FirebaseDatabase.getInstance().getReference().child("release");
    }

    private String getUid() {
        // When nobody is signed in, paths are built with the literal "no uid" as the user key.
        return FirebaseAuth.getInstance().getCurrentUser() != null ? FirebaseAuth.getInstance().getCurrentUser().getUid() : "no uid";
    }

    /**
     * Reads the user node once. A missing node means a new user, who gets a record with a
     * supporter flag stored as the string "true" or "false". An existing user starts live
     * listeners that keep reputation, suggestion and comment counts current.
     */
    public void writeNewUser(final Context context, final String userId, final String name, final String email, final String photoUrl) {
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The record is written only when the node is empty, so an existing user's stored
                // data is never replaced by a fresh User.
                if (dataSnapshot.getValue() == null) {
                    String supporter = ((Variables.isPro || Variables.isSupporter)) ? "true" : "false";

                    User user = new User(name, email, photoUrl, supporter);
                    getDatabase().child("users").child(userId).setValue(user);

                } else {
                    retrieveCount(context, "reputation");
                    //update values
                    retrieveCount(context, "suggestion");
                    retrieveCount(context, "comment");

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        getDatabase().child("users").child(userId).addListenerForSingleValueEvent(postListener);
    }

    /**
     * Counts the children under the comment node of the item at MainActivity.listPos in
     * MainActivity.dbList and hands the count to the activity, so context must be a BaseActivity.
     * A missing or empty node leaves the activity untouched.
     */
    public void checkForComments(final Context context) {
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    countComments = dataSnapshot.getChildrenCount();
                    ((BaseActivity) context).updateCommentsCount((int) countComments);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        getDatabase().child("comment").child(MainActivity.dbList.get(MainActivity.listPos).get_id()).addListenerForSingleValueEvent(postListener);
    }

    /**
     * Only a signed-in user's score is recorded. The toast shows at once, before the database
     * writes that follow have run.
     */
    public void submitScore(Context context, String pillcase, int count) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            String name = user.getDisplayName();
            String photoUrl = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null;
            String uid = user.getUid();

            updateConsumeFirebase(context, uid, photoUrl, name, pillcase, count, Pillcase.getCurrentPillcase().getColor());
            Toast.makeText(context, "Updated: " + pillcase + "  " + count, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds two entries: one for this pillcase with its count, and a "Global" one with the user's
     * total pills consumed and a fixed grey color. Both are written only if the user node exists;
     * otherwise nothing is stored and an error is logged.
     */
    private void updateConsumeFirebase(final Context context, final String userId, final String photoUrl, final String name, final String pillcase, int count, String color) {
        String supporter = ((Variables.isPro || Variables.isSupporter)) ? "true" : "false";
        final Stats pillcaseStats = new Stats(userId, photoUrl, name, pillcase, count, color, supporter);
        final Stats globalStats = new Stats(userId, photoUrl, name, "Global", MainActivity.userHelper.getTotalPillsConsumed(), "#e4e6e5", supporter);

        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // Each user keeps one stats entry per pillcase, overwritten on every call,
                    // while hiscores-global keeps one entry per user.
                    getDatabase().child("user-stats").child(userId).child(pillcase).setValue(pillcaseStats);
                    getDatabase().child("hiscores-global").child(userId).setValue(globalStats);
                    updateHighscore(context, pillcaseStats);
                } else {
                    Log.e(TAG, "updateConsumeFirebase() dataSnapshot.getValue() is null");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Read once: a listener left registered would write these stats again on every later change
        // to the user node.
        getDatabase().child("users").child(userId).addListenerForSingleValueEvent(postListener);
    }

    /**
     * Keeps a single top entry per category under "hiscores". When none exists yet, the new stats
     * are stored without a toast.
     */
    private void updateHighscore(final Context context, final Stats stats) {
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Stats p = dataSnapshot.getValue(Stats.class);
                    // Only a higher count takes the top place.
                    if (p.count < stats.count) {
                        // With the stored top count at 20, a new count of 20 leaves the entry
                        // alone, while 21 replaces it and shows the toast.
                        getDatabase().child("hiscores").child(stats.category).setValue(stats);
                        Toast.makeText(context, TextHelper.getMotivationalWords(context) +
                                "\nYou are on top of the " + stats.category +
                                " leaderboard!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "updateConsumeFirebase() dataSnapshot.getValue() is null");
                    getDatabase().child("hiscores").child(stats.category).setValue(stats);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        getDatabase().child("hiscores").child(stats.category).addListenerForSingleValueEvent(postListener);
    }

    /**
     * Shows a one-item action menu for a long-pressed suggestion: its author gets a delete option
     * and anyone else a report option. The context must be a BaseActivity, both for the uid check
     * and to host the dialog.
     */
    public void onLongPressItemLab(final Context context, final DatabaseReference postRef) {
        // The transaction writes the suggestion back unchanged and is used to read it and set
        // isOwnAnswer. doTransaction may run more than once, and the flag keeps the value from the
        // last run; a suggestion deleted meanwhile gets no menu.
        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Suggestion p = mutableData.getValue(Suggestion.class);
                if (p == null) {
                    return Transaction.success(mutableData);
                }
                // The suggestion's author uid is matched against the signed-in uid taken from the
                // activity.
                isOwnAnswer = p.uid.matches(((BaseActivity)context).getUid());

                // Set value and report transaction success
                mutableData.setValue(p);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot dataSnapshot) {
                // Transaction completed
                Log.d(TAG, "postTransaction:onComplete:" + databaseError);
                Suggestion p = dataSnapshot.getValue(Suggestion.class);
                if (p == null) {
                    return;
                }

                // Clearing first keeps the dialog rows and the click handler's lookup in step,
                // since the same list serves every menu.
                items.clear();
                if (isOwnAnswer) {
                    items.add("Delete this suggestion");
                } else {
                    items.add("Report a problem");
                }


                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Select an action");
                builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("Delete this suggestion".equals(items.get(which))) {

                            Log.d(TAG, "database - Deleting this answer");
                            // Deletion goes through deletePost on release/suggestion/<key>, taking
                            // only the key from postRef.
                            deletePost(getDatabase().child("suggestion").child(postRef.getKey()));
                            Toast.makeText(context.getApplicationContext(), "Post deleted.", Toast.LENGTH_SHORT).show();
                       } else if ("Report a problem".equals(items.get(which))) {
                            // show a dialog to choose the reason and submit the report

                            if (Variables.currentUserReputation < 10) {
                                // Users below 10 reputation get only this toast; at 10 or more the
                                // report dialog opens.
                                Toast.makeText(context, "You must have at least 10 reputation points to do this. You earn reputation by having your posts rated cool by other users.", Toast.LENGTH_SHORT).show();
                            }else {
                                // The report carries the post's author, title, body and key,
                                // tagged with the post type "Laboratory".
                                showReportDialog(context, p.getUid(), p.author, p.title, p.body, postRef.getKey(), "Laboratory");
                            }
                        }
                    }
                });
                builder.show();
            }


        });
    }

    /**
     * Offers five reasons with the first one preselected and files a report with the chosen reason
     * when OK is pressed. Closing the dialog any other way sends nothing.
     */
    public void showReportDialog(Context context, final String userId, final String username, final String title, final String body, final String postKey, final String postType) {
        final CharSequence[] array = {"Offensive", "Irrelevant", "Duplicate", "Spam", "Other"};

        new AlertDialog.Builder(context)
                .setTitle("What's wrong with this post?")
                .setSingleChoiceItems(array, 0, null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Because row 0 starts checked, an untouched choice reports "Offensive".
                        int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                        String selected_problem = array[selectedPosition].toString();
                        writeNewReport(userId, username, title, body, postKey, selected_problem, postType);
                    }
                })
                .show();
    }

    /**
     * Removes the node in a transaction by setting it to null; the outcome is not checked.
     */
    public void deletePost(DatabaseReference postRef) {
        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                //delete the data
                mutableData.setValue(null);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
            }
        });
    }

    /**
     * Gets a fresh push key under "report" and writes the report map there through a multi-path
     * update from the release root.
     */
    private void writeNewReport(String userId, String username, String title, String body, String postKey, String reportType, String postType) {
        String key = getDatabase().child("report").push().getKey();
        Report report = new Report(userId, username, title, body, postKey, reportType, postType);
        Map<String, Object> postValues = report.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/report/" + key, postValues);

        getDatabase().updateChildren(childUpdates);
    }


    /**
     * Adds one to the quiz's "correct" or "incorrect" tally in a transaction, so answers sent at
     * the same time by different users are all counted.
     */
    public void sendQuizResult(String quiz_id, final boolean correct) {
        //could be "correct" or "incorrect"
        String s = correct ? "correct" : "incorrect";
        DatabaseReference postRef = getDatabase().child("quiz").child(quiz_id).child(s);

        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                int i;
                // A missing tally counts as 0, so the first answer stores 1 and a stored 4 becomes
                // 5. The read sits inside the transaction because the transaction may rerun with
                // fresher data.
                if (mutableData.getValue() != null) {
                    i = mutableData.getValue(Integer.class);
                } else {
                    i = 0;
                }
                i++;
                Log.d(TAG, "database - sendQuizResult - correct: " + correct);
                mutableData.setValue(i);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                if (committed)
                    Log.d(TAG, "database - REP postTransaction:onComplete: committed");
                else
                    Log.d(TAG, "database - REP postTransaction:onComplete: NOT committed");
            }
        });

    }

    /**
     * Loads both global tallies for a quiz into QuizFragmentDialog, one read at a time. Callers
     * must set both counts to -1 first. Each read fetches the other tally only while that tally is
     * still -1, so exactly two reads happen.
     */
    public void retrieveQuizResult(final String quiz_id, final String child_name) {
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (child_name.equals("correct")) {
                    // Resetting to 0 first makes a quiz with no answers end at 0 rather than -1; a
                    // -1 would make the other read fetch this one again.
                    QuizFragmentDialog.globalCountCorrect = 0;
                } else if (child_name.equals("incorrect")) {
                    QuizFragmentDialog.globalCountIncorrect = 0;
                }

                if (dataSnapshot.getValue() != null) {

                    if (child_name.equals("correct")) {
                        QuizFragmentDialog.globalCountCorrect = dataSnapshot.getValue(Integer.class);
                    } else if (child_name.equals("incorrect")) {
                        QuizFragmentDialog.globalCountIncorrect = dataSnapshot.getValue(Integer.class);
                    }

                    Log.d(TAG, "retrieveQuizResult: " + child_name + " id: " + quiz_id);
                } else {
                    Log.d(TAG, "retrieveQuizResult: NULL " + child_name + " id: " + quiz_id);
                }

                //recursion - will finish when the other result value event is finished
                if (child_name.equals("correct")) {
                    // Starting with both at -1, reading "correct" stores it, finds "incorrect" at
                    // -1 and reads it. That read stores "incorrect", sees "correct" is no longer
                    // -1 and stops.
                    if (QuizFragmentDialog.globalCountIncorrect == -1) {
                        retrieveQuizResult(quiz_id, "incorrect");
                    }
                } else if (child_name.equals("incorrect")) {
                    if (QuizFragmentDialog.globalCountCorrect == -1) {
                        retrieveQuizResult(quiz_id, "correct");
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        getDatabase().child("quiz").child(String.valueOf(quiz_id)).child(child_name).addListenerForSingleValueEvent(postListener);
    }

    /**
     * Raises a per-user counter in a transaction, treating a missing value as zero as
     * sendQuizResult does. Variables.currentUserID must be set before this runs.
     */
    public void incrementUserCount(String child_name) {
        DatabaseReference postRef = getDatabase().child("users").child(Variables.currentUserID).child(child_name);

        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                int i;
                if (mutableData.getValue() != null) {
                    i = mutableData.getValue(Integer.class);
                } else {
                    i = 0;
                }
                i++;
                mutableData.setValue(i);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                if (committed)
                    Log.d(TAG, "database - REP postTransaction:onComplete: committed");
                else
                    Log.d(TAG, "database - REP postTransaction:onComplete: NOT committed");
            }
        });
    }

    /**
     * The paths are rebuilt from getUid() at call time, so they match the registered ones only
     * while the same user is signed in.
     */
    public void removeFirebaseListeners() {
        // Remove post value event listener
        if (mListener_comment != null) {
            getDatabase().child("users").child(getUid()).child("comment").removeEventListener(mListener_comment);
        }

        if (mListener_suggestion != null) {
            getDatabase().child("users").child(getUid()).child("suggestion").removeEventListener(mListener_suggestion);
        }

        if (mListener_rep != null) {
            getDatabase().child("users").child(getUid()).child("reputation").removeEventListener(mListener_rep);
        }
    }

    /**
     * Retrieve Reputation, Suggestions and Comments count from Firebase database
     *
     * @param child_name -- "comment", "suggestion" or "reputation"
     */
    private void retrieveCount(final Context context, final String child_name) {

        // Unlike the other reads, this listener stays registered and fires on every later change.
        // Each time it updates the static counts or Variables.currentUserReputation.
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {

                    if (child_name.equals("comment")) {
                        commentsCount = dataSnapshot.getValue(Integer.class);
                    } else if (child_name.equals("suggestion")) {
                        suggestionsCount = dataSnapshot.getValue(Integer.class);
                    } else if (child_name.equals("reputation")) {
                        // A toast shows only for a rise from a known, non-zero value. The first
                        // load from 0 is silent, a change from 12 to 15 announces 15, and a drop
                        // is stored quietly.
                        if (Variables.currentUserReputation != 0 && Variables.currentUserReputation < dataSnapshot.getValue(Integer.class)) {
                            Variables.currentUserReputation = dataSnapshot.getValue(Integer.class);
                            Toast.makeText(context, "Someone thinks your post is cool, your reputation increased to " + Variables.currentUserReputation, Toast.LENGTH_SHORT).show();
                        } else {
                            Variables.currentUserReputation = dataSnapshot.getValue(Integer.class);
                        }
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };


        // The listener is kept in the field for its child so removeFirebaseListeners can detach
        // it; any other child name registers nothing.
        if (child_name.equals("comment")) {
            mListener_comment = getDatabase().child("users").child(getUid()).child(child_name).addValueEventListener(postListener);
        } else if (child_name.equals("suggestion")) {
            mListener_suggestion = getDatabase().child("users").child(getUid()).child(child_name).addValueEventListener(postListener);
        } else if (child_name.equals("reputation")) {
            mListener_rep = getDatabase().child("users").child(getUid()).child(child_name).addValueEventListener(postListener);
        }
    }
}
