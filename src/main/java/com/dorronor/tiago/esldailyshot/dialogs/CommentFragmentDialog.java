/*
 * Lets a signed-in user post a comment on the pill at MainActivity.dbList[MainActivity.listPos],
 * whose texts fill the dialog. The submit button, or Enter or DPAD center in the text field, runs
 * validatePost. It rejects empty text, text under 5 characters and heavy profanity, only warns
 * about moderate profanity, then calls submitComment. submitComment hides the button and reads the
 * user's record once from release/users/currentUserID. If the record and a Firebase Auth user both
 * exist, writeNewComment stores the comment at two paths in one update and increments the user's
 * comment count. After a successful read the dialog closes whether or not anything was written.
 */
package com.dorronor.tiago.esldailyshot.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.helpers.DialogHelper;
import com.dorronor.tiago.esldailyshot.helpers.IconicsHelper;
import com.dorronor.tiago.esldailyshot.helpers.TextHelper;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireDatabase;
import com.dorronor.tiago.esldailyshot.models.Comment;
import com.dorronor.tiago.esldailyshot.models.Pillcase;
import com.dorronor.tiago.esldailyshot.models.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * onCreateView and writeNewComment both read the pill at MainActivity.listPos, so the comment is
 * attached to whichever pill that index points at when it is posted, not necessarily the one that
 * was shown.
 */
public class CommentFragmentDialog extends AppCompatDialogFragment {

    private static final String TAG = CommentFragmentDialog.class.getSimpleName();

    // Validation error messages
    private static final String REQUIRED_TITLE = "Please write something here.";
    private static final String REQUIRED_LONGER_TITLE = "Please write a longer comment.";
    /**
     * Shown as a field error and blocks submission; moderate matches only raise a toast and still
     * submit.
     */
    private static final String PROFANITY_HEAVY= "Please don't use this kind of vocabulary, as it might offend other users.";

    /**
     * Rooted at the "release" node, so the paths used below, such as /comment/... and users/...,
     * all resolve under release.
     */
    private DatabaseReference mDatabase;
    private EditText mNameField;
    private Button mSubmitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title bar, and theme 0 keeps the default theme for
        // that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.dialog_comment, container, false);

        mDatabase = FirebaseDatabase.getInstance().getReference().child("release");

        TextView pillATV = rootview.findViewById(R.id.pill_text_TV);
        TextView pillBTV = rootview.findViewById(R.id.pill_text_2_TV);

        pillATV.setText(MainActivity.dbList.get(MainActivity.listPos).getPillA());
        // Pill B is optional: text that is blank after trimming, e.g. "  ", hides the second view
        // instead of showing empty space.
        if (!"".equals(MainActivity.dbList.get(MainActivity.listPos).getPillB().trim())) {
            pillBTV.setText(MainActivity.dbList.get(MainActivity.listPos).getPillB());
        } else {
            pillBTV.setVisibility(View.GONE);
        }

        TextView helpTV = rootview.findViewById(R.id.comment_help_TV);
        helpTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showTipDialog(getActivity(),
                        Pillcase.getCurrentPillcase().getName(),
                        TextHelper.getCommentHelpText(),
                        IconicsHelper.getHelpIcon(getActivity()));
            }
        });

        mNameField = rootview.findViewById(R.id.field_name);
        mNameField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            // This detects if the ENTER key has been pressed
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one key press submits once rather than on both
                // down and up. Returning true consumes the key so the field does not also handle
                // it.
                if (event.getAction()==KeyEvent.ACTION_DOWN) {
                    switch (keyCode)
                    {
                        // If ENTER has been pressed, call validatePost method
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            validatePost();
                            return true;
                        default:
                            break; }
                }
                // Any other key, and every ACTION_UP, returns false so the EditText still
                // processes normal typing.
                return false;
            }
        });

        mSubmitButton = rootview.findViewById(R.id.submit_BT);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePost();
            }
        });

        return rootview;
    }

    private void validatePost() {
        // Trimming makes whitespace-only input count as empty and keeps padding out of the length
        // check, e.g. "  hi  " becomes "hi" (2 characters) and gets the longer-comment error.
        final String title = mNameField.getText().toString().trim();

        // If field is empty show error
        if (TextUtils.isEmpty(title)) {
            mNameField.setError(REQUIRED_TITLE);

        } else {
            // Otherwise run profanity checks and submit comment to DB
            if (title.length() >= 5) {
                // Also check for strong profanity words
                String lowerCaseText = title.toLowerCase();
                String[] heavyProfan = getResources().getStringArray(R.array.profanity_heavy_list);
                for (String curse : heavyProfan) {
                    if (lowerCaseText.contains(curse)) {
                        mNameField.setError(PROFANITY_HEAVY);
                        // Stops at the first heavy match without submitting.
                        return;
                    }
                }
                // If no heavy profanity found, also check for light/moderate words and warn
                String[] moderateProfan = getResources().getStringArray(R.array.profanity_moderate_list);
                for (String curse : moderateProfan) {
                    // There is no break, so text matching several moderate words queues several
                    // toasts; submission still follows.
                    if (lowerCaseText.contains(curse)) {
                        Toast.makeText(getActivity(), "Please don't use offensive language, " +
                                "otherwise your post will be deleted and you might be banned " +
                                "from using this app.", Toast.LENGTH_SHORT).show();
                    }
                }
                // If everything is ok, submit comment
                submitComment(title);

            } else { mNameField.setError(REQUIRED_LONGER_TITLE); }
        }
    }

    /**
     * Reads the user record once, and only inside that callback writes the comment. Because the
     * write waits for an asynchronous read, the button stays hidden until the callback runs.
     */
    private void submitComment(final String title) {
        // Disable button so there are no multi-posts
        setEditingEnabled(false);
        Toast.makeText(getActivity(), "Posting comment...", Toast.LENGTH_SHORT).show();

        // Get the user's data first
        mDatabase.child("users").child(Variables.currentUserID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Get user value
                        User user = dataSnapshot.getValue(User.class);

                        // Null means there is no record at users/currentUserID. Nothing is
                        // written, but the dialog still closes below.
                        if (user == null) {
                            // User is null, show an error
                            Toast.makeText(getActivity(), "Error: could not fetch user.",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // Write new post
                            // Retrieve username and profile picture from Firebase Auth
                            FirebaseUser mUser_cred = FirebaseAuth.getInstance().getCurrentUser();
                            // Without a Firebase Auth user nothing is written, and no message is
                            // shown.
                            if (mUser_cred != null) {
                                // Name and profile photo Url
                                String name = mUser_cred.getDisplayName();
                                // The photo is optional; a user without one gets a null
                                // authorPhoto in the stored comment.
                                String photoUrl = mUser_cred.getPhotoUrl() != null ? mUser_cred.getPhotoUrl().toString() : null;
                                // The UID of the user
                                String uid = mUser_cred.getUid();

                                // Make hash map entry and update DB
                                writeNewComment(uid, photoUrl, name, title);
                            }
                        }

                        // Re-enable editing and close the dialog
                        setEditingEnabled(true);
                        // This runs after both branches, so the dialog closes whether or not a
                        // comment was written, unless the user closed it already.
                        if (getDialog() != null) getDialog().dismiss();
                    }

                    // Unlike onDataChange, this path leaves the dialog open with editing restored
                    // so the user can try again.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w(TAG, "getUser:onCancelled", databaseError.toException());
                        setEditingEnabled(true);
                    }
                });
    }

    /**
     * The button is set to GONE rather than disabled, so it disappears from the layout while a
     * post is pending; the field is disabled at the same time.
     */
    private void setEditingEnabled(boolean enabled) {
        mNameField.setEnabled(enabled);
        if (enabled) {
            mSubmitButton.setVisibility(View.VISIBLE);
        } else {
            mSubmitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the Comment from the author's Auth details, the typed text, the current pill id and
     * the supporter flag, then stores the same map twice.
     */
    private void writeNewComment(String userId, String authorPhoto, String username, String title) {
        // Write the new comment both at /comment/$pill_id/$key and at /all-comments/$key
        String key = mDatabase.child("comment").push().getKey();
        final String pill_id =  MainActivity.dbList.get(MainActivity.listPos).get_id();


        // The flag is stored as the string "true" or "false", not as a boolean; it is "true" if
        // either isPro or isSupporter is set.
        String supporter = "false";
        if (Variables.isPro || Variables.isSupporter) {
            supporter = "true";
        }

        // Create new comment model
        Comment comment = new Comment(userId, authorPhoto, username, title, pill_id, supporter);
        Map<String, Object> postValues = comment.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/comment/" + pill_id + "/" + key, postValues); // comments grouped by pill
        childUpdates.put("/all-comments/"  + key, postValues); // to retrieve comments in one step

        // A multi-path updateChildren call applies both paths in one atomic update, so either both
        // copies are written or neither is.
        mDatabase.updateChildren(childUpdates);

        // Now increment the user's comment count by 1
        FireDatabase fireDB = new FireDatabase();
        // The count is incremented as soon as the update is issued, without waiting for the write
        // to complete.
        fireDB.incrementUserCount("comment");
    }
}
