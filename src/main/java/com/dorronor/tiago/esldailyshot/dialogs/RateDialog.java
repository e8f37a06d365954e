/*
 * Decides when to show an in-app rating prompt and routes the user's answer. A caller sets options
 * through the chained setters, then calls showAfter. showAfter builds the dialog and either shows
 * it at once when forced, or checks a launch counter and a first-launch time kept in
 * SharedPreferences. Button presses come back to onClick. A rating below upperBound leads to a
 * follow-up dialog offering a feedback email, and a higher rating to one offering the store page.
 * Both of those, and the never button, set a disabled flag so later non-forced calls to showAfter
 * skip the counting.
 */
package com.dorronor.tiago.esldailyshot.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireAnalytics;

public class RateDialog implements DialogInterface.OnClickListener {

    private static final String TAG = RateDialog.class.getSimpleName();

    /**
     * Preference keys used by showAfter, disable and onClick; they live in the file named after
     * the package, the same file the constructor opens, so disable's own lookup writes to the same
     * store.
     */
    private static final String SP_FIRST_LAUNCH_DATE = "first_launch_date";
    private static final String SP_LAUNCH_COUNT = "first_launch_count";
    private static final String SP_DISABLED = "disabled";


    /**
     * Minimum age in days of the stored first-launch time before showAfter may show the prompt;
     * converted there to 3 * 86,400,000 = 259,200,000 ms, which fits in an int.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final String DEFAULT_TITLE = "How would you rate your experience so far?";
    private static final String DEFAULT_TEXT = "This will help us improve the app so you can enjoy it even more.";

    private static final String ON_POSITIVE_RATING = "Would you review the app on Google Play to let other users know what you love about it?";
    private static final String ON_NEGATIVE_RATING = "Would you like to tell the developer how this app could be improved? It would be greatly appreciated.";
    private static final String DEFAULT_POSITIVE = "OK";
    private static final String DEFAULT_NEVER = "NEVER";
    private static final String DEFAULT_NOT_NOW = "NOT NOW";

    private final Context context;
    private final SharedPreferences sharedPrefs;

    private final Activity activity;
    /**
     * Created by build, which showAfter runs first; onClick and both follow-up dialogs read
     * ratingBar and alertDialog, so they rely on build having run.
     */
    private AlertDialog alertDialog;
    private RatingBar ratingBar;
    /**
     * Zero means no colour was chosen, and build then uses the star colour resource; passing 0 to
     * setStarColor gives that fallback too.
     */
    private int starColor;

    /**
     * Static gate checked in showAfter only after the day and launch thresholds pass; while false
     * the prompt stays hidden even when due, but the launch count is still incremented and saved.
     */
    public static boolean canShowRatingDialog = false;

    private boolean forceShow = false;

    private String title = null;
    private String rateText = null;
    /**
     * Ratings strictly below this take the negative path in onClick; with the default 4, a
     * 3.5-star rating leads to the email offer and 4 or more to the store offer.
     */
    private int upperBound = 4; //default values.

    /**
     * The setters return this so they can be chained; title, text and colour are read by build
     * during showAfter, so set them before calling it.
     */
    public RateDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public RateDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public RateDialog setStarColor(int color) {
        this.starColor = color;
        return this;
    }

    public RateDialog setUpperBound(int bound) {
        this.upperBound = bound;
        return this;
    }

    /**
     * Creates the ratings dialog
     *
     *
     * @param context The current context
     * @param activity The activity hosting the dialog
     * @param forceShow Whether or not to force the display of the dialog
     */
    public RateDialog(Context context, Activity activity, boolean forceShow) {
        this.activity = activity;
        this.context = context;
        this.forceShow = forceShow;
        this.sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Inflates the layout, applies the title, body text and star tint, and sends all three buttons
     * to this object's onClick; the dialog is not cancelable, so the user has to pick a button.
     */
    private void build(){

        // get ratings dialog view
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false, the parent only supplies layout params and the view is not
        // added to it.
        RelativeLayout relativeLayout = activity.findViewById(R.id.main_LL);
        View v = inflater.inflate(R.layout.rate_app_dialog, relativeLayout, false);

        String titleToAdd = (title == null) ? DEFAULT_TITLE : title;
        String contentText = (rateText == null) ? DEFAULT_TEXT : rateText;

        TextView contentTextView = v.findViewById(R.id.text_content);
        contentTextView.setText(contentText);

        // get ratings bar
        ratingBar = v.findViewById(R.id.ratingBar);
        //set the color, unless one was set
        if (starColor == 0) starColor =  ContextCompat.getColor(context, R.color.star);

        // Tints layers 1 and 2 of the bar's progress drawable and leaves layer 0 alone; this needs
        // the drawable to be a LayerDrawable with at least three layers.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(1).setColorFilter(starColor, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(starColor, PorterDuff.Mode.SRC_ATOP);

        // finish creating builder
        alertDialog = builder
                .setTitle(titleToAdd)
                .setView(v)
                .setCancelable(false)
                .setNegativeButton(DEFAULT_NOT_NOW, this)
                .setPositiveButton(DEFAULT_POSITIVE, this)
                .setNeutralButton(DEFAULT_NEVER, this)
                .create();
    }

    /**
     * Disables the ratings dialog so it no longer appears.
     */
    private void disable() {

        // Sets the flag that showAfter checks before counting; nothing here clears it, so once it
        // is set only a forced dialog can appear.
        SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(SP_DISABLED, true);
        editor.apply();

    }

    /**
     * Opens the Google Play page of the same app so user can rate on the store.
     *
     */
    private void openMarket() {

        String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object

        // Tries the store app's market URI first and falls back to the web page when no activity
        // handles that scheme.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void sendEmail() {

        // Builds a mailto URI with an encoded subject and body; the body carries the current star
        // value, for example "Rating: 2.5", and the chooser lets the user pick a mail app.
        Intent intent=new Intent(Intent.ACTION_SENDTO);
        String app_name = context.getResources().getString(R.string.app_name);
        String subject = app_name + " v3.0.4";
        String uriText = "mailto:" + Uri.encode("feedback@app-support.example") +
                "?subject=" + Uri.encode(subject) +
                "&body=" + Uri.encode("Rating: " + ratingBar.getRating() + "\nMessage:\n\n ");
        Uri uri = Uri.parse(uriText);

        intent.setData(uri);
        context.startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    /**
     * Increments the number of launches by 1. Shows ratings dialog if we've reached the specified
     * prompt.
     */
    public void showAfter(int launchesUntilPrompt) {

        // Built on every call, even when nothing is shown, so ratingBar and alertDialog are set
        // after any showAfter.
        build();

        // A forced display ignores the disabled flag and the counters, and writes nothing.
        if (forceShow) {
            alertDialog.show();
        } else {

            boolean disabled = sharedPrefs.getBoolean(SP_DISABLED, false);
            if(!disabled) {

                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Each non-forced, non-disabled call counts as one launch, and the new count is
                // saved whether or not the dialog appears.
                int launchCount = sharedPrefs.getInt(SP_LAUNCH_COUNT, 0) + 1;
                editor.putInt(SP_LAUNCH_COUNT, launchCount);

                // Get date of first launch
                Long firstLaunchDate = sharedPrefs.getLong(SP_FIRST_LAUNCH_DATE, 0);
                // Zero means no start time is stored, because none was ever set or it was reset
                // after a display; the current time opens a new window.
                if (firstLaunchDate == 0) {
                    firstLaunchDate = System.currentTimeMillis();
                    editor.putLong(SP_FIRST_LAUNCH_DATE, firstLaunchDate);
                }

                // Wait at least n days before opening
                if (System.currentTimeMillis() >= firstLaunchDate + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                    // For example, with launchesUntilPrompt = 5 and the first launch at time T,
                    // the prompt can appear on the fifth counted launch once the time is at least
                    // T + 259,200,000 ms.
                    if (launchCount >= launchesUntilPrompt) {
                        if (canShowRatingDialog) {
                            alertDialog.show();
                            // These puts replace the earlier ones in the same editor, so after a
                            // display both the count and the window start over.
                            editor.putInt(SP_LAUNCH_COUNT, 0);
                            editor.putLong(SP_FIRST_LAUNCH_DATE, 0);

                        }
                    }
                }
                // A single apply writes the increment, any new first-launch time and any reset
                // together.
                editor.apply();

            }

        }

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:

                // Both rating paths disable future prompts; only the positive path hides the main
                // dialog itself.
                if (ratingBar.getRating() < upperBound) {
                    onNegativeReview();
                    disable();
                } else {
                    onPositiveReview();
                    disable();
                    alertDialog.hide();

                }

                break;
            case DialogInterface.BUTTON_NEUTRAL:

                // Never disables future prompts and logs the choice with -1 in place of a rating.
                disable();
                alertDialog.hide();
                FireAnalytics.sendRatingEvents(context, "never",  -1);

                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Set launch count to 0
                FireAnalytics.sendRatingEvents(context, "not now", -1);
                // Not now resets only the launch count and keeps the first-launch time, so the day
                // window is not restarted and the prompt can return after launchesUntilPrompt more
                // launches.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt(SP_LAUNCH_COUNT, 0);
                editor.apply();

                //hide dialog
                alertDialog.hide();

                break;
        }

    }

    /**
     * Follow-up for low ratings: GO logs the rating and opens the email chooser, and NO, THANKS
     * only logs it; both cast the float rating to int, so 2.5 is logged as 2.
     */
    private void onNegativeReview(){

        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setTitle("Share your thoughts");
        alertDialog.setMessage(ON_NEGATIVE_RATING);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "GO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FireAnalytics.sendRatingEvents(context, "emailing", (int) ratingBar.getRating());
                        sendEmail();
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO, THANKS",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FireAnalytics.sendRatingEvents(context, "not emailing", (int) ratingBar.getRating());
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Follow-up for high ratings, built like onNegativeReview, but GO opens the store page and the
     * analytics labels differ.
     */
    private void onPositiveReview(){

        ratingBar.isIndicator();

        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setTitle("Share your thoughts");
        alertDialog.setMessage(ON_POSITIVE_RATING);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "GO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FireAnalytics.sendRatingEvents(context, "google play", (int) ratingBar.getRating());
                        openMarket();
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO, THANKS",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FireAnalytics.sendRatingEvents(context, "not google play", (int) ratingBar.getRating());
                        dialog.dismiss();
                    }
                });
        alertDialog.show();


    }

}
