/*
 * Shared base of the app's activities: it installs the Iconics inflater factory, reads the
 * signed-in Firebase user for ids, and offers UI helpers that fragments and dialogs call through a
 * cast. isAuthenticated is the step that copies the user's profile into the static Variables
 * fields, so code reading Variables.currentUserID depends on it having returned true first. The
 * snackbar action and the comment-count refresh only act when the host is a MainActivity or
 * main_container holds a ViewerFragment.
 */
package com.dorronor.tiago.esldailyshot;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorronor.tiago.esldailyshot.fragments.ViewerFragment;
import com.dorronor.tiago.esldailyshot.helpers.DialogHelper;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.context.IconicsLayoutInflater2;

public class BaseActivity extends AppCompatActivity {

    /**
     * Tag for showAlerterToast; only this tag, and only inside a MainActivity, adds the OPEN
     * action that opens the prescription dialog.
     */
    public static final String ALERT_PRESCRIPTION_READY = "alert_prescription_ready";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Draws the Iconics {cmd-...} icons written in texts, also those set after inflation
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));
        // The factory is set before super.onCreate because a LayoutInflater accepts a factory only
        // once, and AppCompat would otherwise install its own during super.onCreate.
        super.onCreate(savedInstanceState);
    }

    public String getUid() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Empty string, never null, when nobody is signed in, so callers can compare it with
        // equals without a null check.
        return user != null ? user.getUid() : "";
    }

    /**
     * Fills the current user's Variables when someone is signed in; otherwise optionally offers
     * the sign-in dialog.
     */
    public boolean isAuthenticated(boolean showSigninDialog) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            Variables.currentUserID = user.getUid();
            Variables.currentUserName = user.getDisplayName();
            Variables.currentUserEmail = user.getEmail();
            Variables.currentUserPhotoUrl = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null;
            return true;
        }
        if (showSigninDialog) {
            DialogHelper.showSigninDialog(this);
        }
        return false;
    }

    /**
     * The sign-in button of dialog_facebook_login.
     */
    public void onSignInClicked(View view) {
        EditText nameET = view.getRootView().findViewById(R.id.sign_in_name_ET);
        String name = nameET.getText().toString().trim();
        // Names shorter than three characters after trimming are rejected: " Al " trims to "Al",
        // length 2, and gets the error.
        if (name.length() < 3) {
            nameET.setError("Please type your name");
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().signIn(name, "");
        // Run right after signing in so Variables holds the new profile, whose photo URL is passed
        // to writeNewUser; false keeps the sign-in dialog from opening again.
        isAuthenticated(false);
        new FireDatabase().writeNewUser(this, user.getUid(), name, "", Variables.currentUserPhotoUrl);
        MyApplication.getInstance().trackEvent("Engage", "signed in");
        ((Button) view).setText("Signed in as " + name);
        // The button and the name field are disabled so the same dialog cannot sign in a second
        // time.
        view.setEnabled(false);
        nameET.setEnabled(false);
    }

    public void setUserPhoto(ImageView imageView, String photoUrl, String uid) {
        // No picture is downloaded: every user gets the same placeholder, the own one highlighted.
        int color = uid != null && uid.equals(getUid()) ? R.color.user_highlight_color : R.color.text_terciary;
        imageView.setImageDrawable(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_account_circle)
                .color(ContextCompat.getColor(this, color)).sizeDp(40));
    }

    public void showAlerterToast(String title, String text, final String tag) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), title + "\n" + text,
                Snackbar.LENGTH_LONG);
        if (ALERT_PRESCRIPTION_READY.equals(tag) && this instanceof MainActivity) {
            snackbar.setAction("OPEN", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) BaseActivity.this).showPrescriptionDialogFrag();
                }
            });
        }
        snackbar.show();
    }

    public void updateCommentsCount(int count) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Nothing happens when main_container holds another fragment or none, since instanceof is
        // false for null.
        if (fragment instanceof ViewerFragment) {
            ((ViewerFragment) fragment).refreshCommentCount(count);
        }
    }
}
