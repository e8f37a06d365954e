package com.dorronor.tiago.esldailyshot.dialogs;

import android.content.Intent;
import android.net.Uri;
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
import com.dorronor.tiago.esldailyshot.models.Feedback;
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
 * Feedback dialog for the pill at MainActivity.listPos. Signed-in users write to the database, and
 * everyone else gets an email app chooser.
 */
public class FeedbackFragmentDialog extends AppCompatDialogFragment {

    private static final String TAG = FeedbackFragmentDialog.class.getSimpleName();

    // Validation error messages
    private static final String REQUIRED_TITLE = "Please write something here.";
    private static final String REQUIRED_LONGER_TITLE = "Please write longer feedback.";
    private static final String PROFANITY_HEAVY = "Please don't use this kind of vocabulary, as it might offend other users.";

    private DatabaseReference mDatabase;
    private EditText mNameField;
    private Button mSubmitButton;
    private TextView mPillATV, mPillBTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.dialog_feedback, container, false);

        getDialog().setTitle("Send feedback");

        mDatabase = FirebaseDatabase.getInstance().getReference().child("release");

        mPillATV = rootview.findViewById(R.id.pill_text_TV);
        mPillBTV = rootview.findViewById(R.id.pill_text_2_TV);

        // The second pill line is hidden when getPillB() is blank after trimming, so getPillB()
        // must not return null.
        mPillATV.setText(MainActivity.dbList.get(MainActivity.listPos).getPillA());
        if (!"".equals(MainActivity.dbList.get(MainActivity.listPos).getPillB().trim())) {
            mPillBTV.setText(MainActivity.dbList.get(MainActivity.listPos).getPillB());
        } else {
            mPillBTV.setVisibility(View.GONE);
        }

        mNameField = rootview.findViewById(R.id.field_name);
        mSubmitButton = rootview.findViewById(R.id.submit_BT);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePost();
            }
        });
        // ENTER or D-pad center on the button validates on ACTION_DOWN only, so each press sends
        // once.
        mSubmitButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction()== KeyEvent.ACTION_DOWN) {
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
                return false;
            }
        });

        return rootview;
    }

    /**
     * The trimmed text must be non-empty and at least 5 characters. A heavy-list match stops here,
     * while moderate matches only warn.
     */
    private void validatePost() {
        final String title = mNameField.getText().toString().trim();
        final String body = Variables.currentUserEmail;

        // If field is empty show error
        if (TextUtils.isEmpty(title)) {
            mNameField.setError(REQUIRED_TITLE);

        } else {
            // Otherwise run profanity checks and submit feedback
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
                // There is no break, so every moderate match shows its own toast.
                for (String curse : moderateProfan) {
                    if (lowerCaseText.contains(curse)) {
                        Toast.makeText(getActivity(), "Please don't use offensive language, " +
                                "otherwise your post will be deleted and you might be banned " +
                                "from using this app.", Toast.LENGTH_SHORT).show();
                    }
                }
                // Signed-in users post to the DB, others send feedback by email
                if (((MainActivity) getActivity()).isAuthenticated(false)) {
                    // The typed text is stored as the title, and the current user's email as the
                    // body.
                    submitFeedback(title, body);

                } else {
                    // The email body starts with "#id ", then the pill id, pill A's text, a dashed
                    // separator and the typed text after a "Your feedback:" prompt.
                    String email_text = "#id " + MainActivity.dbList.get(MainActivity.listPos).get_id() + "\n"
                            + MainActivity.dbList.get(MainActivity.listPos).getPillA() + "\n\n ------------------------------ \nYour feedback:\n" + title;
                    writeEmailFeedback(Pillcase.getCurrentPillcase().getName(), email_text);
                }

            } else { mNameField.setError(REQUIRED_LONGER_TITLE); }
        }
    }

    /**
     * The field is disabled and the button hidden until the user lookup returns, which blocks
     * repeat submits.
     */
    private void submitFeedback(final String title, final String  body) {
        // Disable button so there are no multi-posts
        setEditingEnabled(false);
        Toast.makeText(getActivity(), "Posting...", Toast.LENGTH_SHORT).show();

        // Get the user's data first
        mDatabase.child("users").child(Variables.currentUserID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Get user value
                        User user = dataSnapshot.getValue(User.class);

                        // With no user record nothing is written, but the dialog still closes
                        // below.
                        if (user != null) {
                            // User exists, so write new post
                            // Retrieve username and profile picture from Firebase Auth
                            FirebaseUser mUser_cred = FirebaseAuth.getInstance().getCurrentUser();
                            if (mUser_cred != null) {
                                // Name and profile photo Url
                                String name = mUser_cred.getDisplayName();
                                String photoUrl = mUser_cred.getPhotoUrl() != null ? mUser_cred.getPhotoUrl().toString() : null;
                                // The UID of the user
                                String uid = mUser_cred.getUid();

                                // Make hash map entry and update DB
                                writeNewFeedback(uid, photoUrl, name, title, body);
                            }
                        }

                        // Re-enable editing and close the dialog
                        setEditingEnabled(true);
                        // This runs on both paths, so the dialog closes whether or not feedback
                        // was written, unless the user closed it already.
                        if (getDialog() != null) getDialog().dismiss();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w(TAG, "getUser:onCancelled", databaseError.toException());
                        // On a cancelled read the dialog stays open with editing restored, so the
                        // user can retry.
                        setEditingEnabled(true);
                    }
                });
    }

    private void setEditingEnabled(boolean enabled) {
        mNameField.setEnabled(enabled);
        if (enabled) {
            mSubmitButton.setVisibility(View.VISIBLE);
        } else {
            mSubmitButton.setVisibility(View.GONE);
        }
    }

    private void writeNewFeedback(String userId, String authorPhoto, String username, String title, String body) {
        // Feedback is stored under /feedback/$pill_id/$key
        String key = mDatabase.child("feedback").push().getKey();

        // Create new feedback model
        Feedback feedback = new Feedback(userId, authorPhoto, username, title, body);
        Map<String, Object> postValues = feedback.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        // The pill id is read from MainActivity.listPos at write time, not captured when the
        // dialog opened.
        childUpdates.put("/feedback/" + MainActivity.dbList.get(MainActivity.listPos).get_id() + "/" + key, postValues); // feedback grouped by pill

        // This is a single-path update, and it is not awaited.
        mDatabase.updateChildren(childUpdates);
    }

    private void writeEmailFeedback(String pillcaseName, String text) {
        // Create new intent
        Intent send = new Intent(Intent.ACTION_SENDTO);

        //Subject line
        String subject = "EngPills 3.0.4- feedback: " + pillcaseName;

        // Recipient address
        String to = "feedback@mail.example";

        // Build the URI for the implicit intent and create insert into intent
        String uriText = "mailto:" + Uri.encode(to) + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(text);
        // Create new Uri from full URI string, parse it and set it to the intent data
        Uri uri = Uri.parse(uriText);
        // Each part is run through Uri.encode, so spaces and newlines survive in the URI. For
        // example, "\n" becomes "%0A" and a space becomes "%20".
        send.setData(uri);

        // Show chooser of available apps
        startActivity(Intent.createChooser(send, "Send mail..."));

        // The dialog closes once the chooser is started, whatever the user then picks.
        getDialog().dismiss();
    }
}
