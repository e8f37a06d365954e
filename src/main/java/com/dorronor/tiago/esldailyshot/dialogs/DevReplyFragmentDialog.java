/*
 * Lets a reply be written to one existing comment, identified by a post key and pill id passed
 * through newInstance. onCreate reads that comment once from release/comment/pillId/postKey, then
 * fills in its title, its optional body and any earlier reply. Clicking submit, or pressing Enter
 * or DPAD center while the button has focus, runs validatePost. It applies the same rules as the
 * comment dialog: not empty, at least 5 characters, no heavy profanity, and a warning for moderate
 * profanity. submitReply then overwrites the comment's reply child and closes the dialog.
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

import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.models.Comment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class DevReplyFragmentDialog extends AppCompatDialogFragment {

    private static final String TAG = DevReplyFragmentDialog.class.getSimpleName();
    /**
     * Argument keys used by newInstance to store the post key and pill id and by onCreate to read
     * them back.
     */
    public static final String EXTRA_POST_KEY = "post_key";
    public static final String PILL_ID = "pill_id";

    // Validation error messages
    private static final String REQUIRED_TITLE = "Please write something here.";
    private static final String REQUIRED_LONGER_TITLE = "Please write longer feedback.";
    private static final String PROFANITY_HEAVY = "Please don't use this kind of vocabulary, as it might offend other users.";

    private DatabaseReference mDatabase;
    private EditText mNameField;
    private Button mSubmitButton;
    private TextView postTextA, postTextB;

    private String mArgPostKey, mArgPillId;
    private DatabaseReference mPostRef;
    /**
     * Holds the single-value listener created in retrievePost.
     */
    ValueEventListener mPostListener;

    // fragment constructor, sets variable arguments
    public static DevReplyFragmentDialog newInstance(String post_key, String pill_id) {
        DevReplyFragmentDialog fragment = new DevReplyFragmentDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_POST_KEY, post_key);
        args.putString(PILL_ID, pill_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mArgPostKey = getArguments().getString(EXTRA_POST_KEY);
            mArgPillId = getArguments().getString(PILL_ID);
        }

        mDatabase = FirebaseDatabase.getInstance().getReference().child("release");
        // The read starts in onCreate; its callback writes to postTextA, postTextB and mNameField,
        // which are assigned in onCreateView.
        retrievePost(mDatabase.child("comment").child(mArgPillId).child(mArgPostKey));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.dialog_dev_reply, container, false);
        getDialog().setTitle("Send feedback");

        // Assigns the same release reference that onCreate already set.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("release");

        postTextA = rootview.findViewById(R.id.post_text_a_TV);
        postTextB = rootview.findViewById(R.id.post_text_b_TV);

        mNameField = rootview.findViewById(R.id.field_name);
        mSubmitButton = rootview.findViewById(R.id.submit_BT);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePost();
            }
        });
        // This key listener is attached to the submit button rather than the text field, so Enter
        // or DPAD center submits only when the button has focus.
        mSubmitButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        // If ENTER has been pressed, call validatePost method
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            validatePost();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        return rootview;
    }

    private void retrievePost(DatabaseReference postRef) {
        // Add value event listener to the post
        mPostListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get Post object and use the values to update the UI
                Comment post = dataSnapshot.getValue(Comment.class);

                // title holds the comment text. body is optional and is hidden when blank after
                // trimming.
                postTextA.setText(post.title);
                if (!"".equals(post.body.trim())) {
                    postTextB.setText(post.body);
                    postTextB.setVisibility(View.VISIBLE);
                } else {
                    postTextB.setVisibility(View.GONE);
                }
                // An earlier reply is pre-filled, so submitting again edits and replaces it; a
                // blank reply leaves the field empty.
                if (!"".equals(post.reply.trim())) {
                    mNameField.setText(post.reply);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
                Toast.makeText(getActivity(), "Failed to load post.",
                        Toast.LENGTH_SHORT).show();
            }
        };
        // Reads the comment once; later changes to it are not reflected in the dialog.
        postRef.addListenerForSingleValueEvent(mPostListener);
    }

    private void validatePost() {
        String title = mNameField.getText().toString().trim();
        String body = Variables.currentUserEmail;

        // If field is empty show error
        if (TextUtils.isEmpty(title)) {
            mNameField.setError(REQUIRED_TITLE);

        } else {
            // Otherwise run profanity checks and submit reply to DB
            if (title.length() >= 5) {
                // Also check for strong profanity words
                String lowerCaseText = title.toLowerCase();
                String[] heavyProfan = getResources().getStringArray(R.array.profanity_heavy_list);
                for (String curse : heavyProfan) {
                    if (lowerCaseText.contains(curse)) {
                        mNameField.setError(PROFANITY_HEAVY);
                        return;
                    }
                }
                // If no heavy profanity found, also check for light/moderate words and warn
                String[] moderateProfan = getResources().getStringArray(R.array.profanity_moderate_list);
                for (String curse : moderateProfan) {
                    if (lowerCaseText.contains(curse)) {
                        Toast.makeText(getActivity(), "Please don't use offensive language, " +
                                "otherwise your post will be deleted and you might be banned " +
                                "from using this app.", Toast.LENGTH_SHORT).show();
                    }
                }
                // If everything is ok, submit reply
                submitReply(title);

            } else { mNameField.setError(REQUIRED_LONGER_TITLE); }
        }
    }

    /**
     * setValue replaces only the reply child; the comment's other fields stay as they are. Only
     * the copy under /comment/pillId/postKey is changed, not the one under /all-comments.
     */
    private void submitReply(String reply_text) {
        // Update the reply field and dismiss the fragment
        mDatabase.child("comment").child(mArgPillId).child(mArgPostKey).child("reply")
                .setValue(reply_text);
        // Dismisses at once without waiting for the write to finish.
        dismiss();
    }
}
