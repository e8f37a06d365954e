/*
 * Collects a suggestion title and body in a dialog, checks them, and writes them to the realtime
 * database under the "release" root. Tapping the submit button, or pressing Enter or D-pad center
 * in the body field, runs validatePost. That method rejects an empty or short title and heavy
 * profanity, warns on moderate profanity, and then calls submitPost. submitPost locks editing and
 * reads the current user's record once. When both that record and a signed-in auth user exist,
 * writeNewPost pushes a new entry under "suggestion" and bumps the user's suggestion count.
 * mDatabase is set in onCreateView, so no submit path can run before the view is built.
 */
package com.dorronor.tiago.esldailyshot.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.helpers.DialogHelper;
import com.dorronor.tiago.esldailyshot.helpers.IconicsHelper;
import com.dorronor.tiago.esldailyshot.helpers.TextHelper;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireDatabase;
import com.dorronor.tiago.esldailyshot.models.Suggestion;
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

public class SuggestionFragmentDialog extends AppCompatDialogFragment {

    /**
     * Shared error text, set on whichever field contains an entry from the heavy profanity list.
     */
    private static final String PROFANITY_HEAVY = "Please don't use this kind of vocabulary, as it might offend other users.";
    private static final String REQUIRED_TITLE = "Please write a suggestion.";
    /**
     * Shown when the trimmed title has 1 to 4 characters; for example, "abc" has length 3 and
     * lands here.
     */
    private static final String REQUIRED_LONGER_TITLE = "Please write longer suggestion.";
    private Button mSubmitButton;

    private static final String TAG = SuggestionFragmentDialog.class.getSimpleName();

    /**
     * Root reference at "release". Both the users lookup and the suggestion write are relative to
     * it, so a post ends up at release/suggestion/<key>.
     */
    private DatabaseReference mDatabase;
    private EditText mDescriptionField;
    private EditText mNameField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // regular dialog without a title
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the dialog fragment adds the returned view to its own
        // window.
        View rootview = inflater.inflate(R.layout.dialog_add_suggestion, container, false);

        // hides dialog title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false); // disables dismissing dialog upon clicking outside

        // Assigned here rather than in onCreate, so submitPost and writeNewPost depend on
        // onCreateView having run first.
        mDatabase = FirebaseDatabase.getInstance().getReference()
                                    .child("release");

        TextView helpTV = rootview.findViewById(R.id.suggest_help_TV);
        helpTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showTipDialog(getActivity(), "Laboratory", TextHelper.getSuggestHelpText(),
                        IconicsHelper.getHelpIcon(getActivity()));
            }
        });

        mDescriptionField = rootview.findViewById(R.id.field_body);
        mNameField = rootview.findViewById(R.id.field_name);
        mSubmitButton = rootview.findViewById(R.id.submit_BT);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePost();
            }
        });

        // Use Enter button in mDescriptionField
        mDescriptionField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN runs validation once per key press instead of again
                // on the matching ACTION_UP. Returning true marks the key as handled, so the
                // EditText's own handling does not also run for it.
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            validatePost();
                            return true;
                        default:
                            break;
                    }
                }
                // All other keys fall through to normal editing.
                return false;
            }
        });

        return rootview;
    }

    /**
     * Checks run in order: an empty title is rejected first, then a title of 5 or more characters
     * goes through the profanity checks, and anything shorter gets the length error. The body has
     * no required length and may be empty.
     */
    private void validatePost() {
        String title = mNameField.getText().toString().trim();
        String body = mDescriptionField.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            mNameField.setError(REQUIRED_TITLE);

        } else if(title.length() >= 5){
            // Checks for profanity.
            final String descrLow = body.toLowerCase();
            // Matching is by substring on lower-cased text, so a list entry also matches inside a
            // longer word. Only lower-case list entries can ever match.
            final String titleLow = title.toLowerCase();

            String[] profanity = getResources().getStringArray(R.array.profanity_heavy_list);
            // The body is tested before the title for each entry, so when both contain the same
            // word the error goes on the body field only. The first matching entry stops
            // validation.
            for(String curse : profanity){
                // If post contains profanity, it stops sending data and tells user not to use profanity.
                if(descrLow.contains(curse)){
                    mDescriptionField.setError(PROFANITY_HEAVY);
                    return;
                } else if(titleLow.contains(curse)){
                    mNameField.setError(PROFANITY_HEAVY);
                    return;
                }
            }

            profanity = getResources().getStringArray(R.array.profanity_moderate_list);
            for(String curse : profanity){
                // Milder profanity only warns the user; the post is still sent.
                if(descrLow.contains(curse) || titleLow.contains(curse)){
                    Toast.makeText(getActivity(), "Please don't use offensive language, otherwise " +
                            "your post will be deleted and you might be banned from using this app.",
                            Toast.LENGTH_SHORT).show();
                }
            }

            // Reached only when no heavy-list entry matched in either field.
            submitPost(title, body);
        } else{
            mNameField.setError(REQUIRED_LONGER_TITLE);
        }
    }

    private void submitPost(final String title, final String body) {
        // Hides the submit button and disables the body field while the user lookup is pending, so
        // repeated taps cannot start a second submit.
        setEditingEnabled(false);
        Toast.makeText(getActivity(), "Posting suggestion...", Toast.LENGTH_SHORT).show();

        // Go to the database location where user ID is linked an fetch user data from there
        mDatabase.child("users").child(Variables.currentUserID).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        if (user == null) {
                            Toast.makeText(getActivity(), "Error: could not fetch user.", Toast.LENGTH_SHORT).show();

                        } else {

                            // The author fields of the post come from the auth user, not from the
                            // fetched User record; the record only has to exist.
                            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                            if(firebaseUser != null) {
                                final String name = firebaseUser.getDisplayName();
                                // The photo URL is stored as null when the account has no photo.
                                final String photoUrl = firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : null;
                                final String uid = firebaseUser.getUid();

                                writeNewPost(uid, photoUrl, name, title, body);
                            }
                        }

                        // This runs on every onDataChange outcome, so the dialog closes even when
                        // the user record is missing or nobody is signed in and nothing was
                        // written, unless the user closed it already. Only onCancelled keeps it open
                        // for another try.
                        setEditingEnabled(true);
                        if (getDialog() != null) getDialog().dismiss();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // The dialog stays open with editing restored, so the user can retry.
                        Log.w(TAG, "getUser:onCancelled", databaseError.toException());
                        setEditingEnabled(true);
                    }
                }
        );
    }

    /**
     * Toggles only the body field and the submit button; the title field stays editable
     * throughout.
     */
    private void setEditingEnabled(boolean enabled) {
        mDescriptionField.setEnabled(enabled);
        if (enabled) {
            mSubmitButton.setVisibility(View.VISIBLE);
        } else {
            mSubmitButton.setVisibility(View.GONE);
        }
    }

    private void writeNewPost(String userId, String photoUrl, String username, String title, String body) {
        // Create new post at /suggestion/$postid
        String key = mDatabase.child("suggestion").push().getKey();
        // Stored as the text "true" or "false", not as a boolean.
        String supporter = "false";
        if(Variables.isPro || Variables.isSupporter)
            supporter = "true";

        Suggestion suggestion = new Suggestion(userId, photoUrl, username, title, body, supporter);
        Map<String, Object> postValues = suggestion.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        // The path is relative to mDatabase. updateChildren with this one-entry map writes only
        // that child and leaves other suggestions untouched.
        childUpdates.put("/suggestion/" + key, postValues);

        // No completion listener is attached, so the dialog is dismissed without waiting for the
        // write's outcome.
        mDatabase.updateChildren(childUpdates);

        FireDatabase fireDatabase = new FireDatabase();
        // Called right after the write is issued, not after it succeeds.
        fireDatabase.incrementUserCount("suggestion");
    }
}
