/*
 * Builds and shows the app's alert dialogs, each using AppCompatAlertDialogStyle and most sending
 * an analytics event through MyApplication.trackEvent. Many button handlers cast the given context
 * to MainActivity or BaseActivity, so callers must pass that activity, not an application context.
 * Those handlers pass the user's choice back to the activity (spending currency, buying pro,
 * showing a rewarded video) and save unlock flags in Config. Some methods are static; others need
 * an instance, although the class keeps no state.
 */
package com.dorronor.tiago.esldailyshot.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.BaseActivity;
import com.dorronor.tiago.esldailyshot.Config;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.MyApplication;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireAnalytics;
import com.dorronor.tiago.esldailyshot.models.Pillcase;

/**
 * Holds no fields, so every call builds a new dialog, and nothing is shared between dialogs beyond
 * what Config and MainActivity keep.
 */
public class DialogHelper {

    /**Shows a message to user explaining what was in the latest update
     * The message will be shown only once, after the user updates the app,
     * unless forceShow is set.
     */
    public static void showChangeLogDialog(@NonNull final Context context, boolean forceShow) {
        // The analytics event is sent before the version check, so it is logged even when the
        // dialog is then skipped.
        if (forceShow) {
            MyApplication
                    .getInstance()
                    .trackEvent("Explore", "changelog reopened");
        } else {
            MyApplication
                    .getInstance()
                    .trackEvent("Explore", "changelog opened");
        }

        int lastVersion = Config.newInstance(context).getInstalledVersion();

        // Shows the dialog only when the stored version is below 55, unless it is forced, and
        // stores 55 before showing. For example, a stored 54 shows the dialog and saves 55; the
        // next unforced call sees 55 and shows nothing.
        if ((lastVersion < 55) || forceShow){
            Config.newInstance(context).setInstalledVersion(55);

            AlertDialog.Builder ad = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            LinearLayout layout = new LinearLayout(context);
            TextView tvMessage = new TextView(context);

            // Html.fromHtml turns the markup in the changelog string resource into styled text.
            tvMessage.setText(Html.fromHtml(context.getString(R.string.changelog_full)));

            layout.setPadding(50, 50, 50, 0);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(tvMessage);

            ad.setTitle("Changelog");

            // The text layout sits inside a ScrollView so that a long changelog can scroll within
            // the dialog.
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(layout);
            ad.setView(scrollView);

            ad.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    //show dialog asking user to sign in
                    if (!((BaseActivity)context).isAuthenticated(false)) {
                        showSigninDialog(context);
                    }
                }
            });

            // Cancelling by back or by tapping outside just closes the dialog, with no sign-in
            // prompt.
            ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    //do nothing
                }
            });
            ad.show();
        }
    }

    /**
     * The positive button casts the context to MainActivity to start the pro purchase; each button
     * records the user's answer as a separate event.
     */
    public static void showRemoveBannersDialog(@NonNull final Context context){
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setTitle("Remove banner?");
        alertDialog.setMessage(context.getString(R.string.message_buy_pro));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "SEE PRICE",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication
                                .getInstance()
                                .trackEvent("Purchase", "remove banners: true");
                        ((MainActivity)context).buyPro();
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication
                                .getInstance()
                                .trackEvent("Purchase", "remove banners: false");
                        dialog.dismiss();
                    }
                });
        alertDialog.show();


    }

    /**
     * Adds the tickets and sets the reward flag in Config only when OK is pressed; closing the
     * dialog any other way adds nothing and leaves the flag as it was.
     */
    public void receiveCurrencyForOldFavs(@NonNull final Context context, final int tickets) {
        MyApplication
                .getInstance()
                .trackEvent("Reward", "tickets for old favs");

        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setTitle("New favorites");
        alertDialog.setMessage(context.getString(R.string.message_tickets_for_favs));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity)context).addCurrency(tickets,"Please accept these tickets.");
                        Config.newInstance(context).setRewardOldFavsReceived(true);
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * A null drawable hides the icon view entirely rather than leaving an empty space.
     */
    public static void showTipDialog(@NonNull Context context, String tip_title, String tip_message, Drawable drawable) {
        MyApplication
                .getInstance()
                .trackEvent("Explore", "Show help: " + tip_title);
        View alertLayout = View.inflate(context, R.layout.dialog_help, null);
        AlertDialog mDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        // requestFeature has to be called before the content view is set and the dialog shown, or
        // the window throws an AndroidRuntimeException, so it comes before setView.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); //no title bar
        mDialog.setView(alertLayout);

        ImageView icon_IV = alertLayout.findViewById(R.id.icon_IV);
        if(drawable == null){
            icon_IV.setVisibility(View.GONE);
        } else {
            icon_IV.setImageDrawable(drawable);
        }

        TextView mTitleTV = alertLayout.findViewById(R.id.help_title_TV);
        mTitleTV.setText(tip_title);

        TextView mMessageTV = alertLayout.findViewById(R.id.help_text_TV);
        mMessageTV.setText(tip_message);

        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Uses the same help layout as showTipDialog, with a fixed ticket icon, title and text. OK
     * passes control to MainActivity.showRewardedVideo before dismissing; the daily limit stated
     * in the text is not checked here.
     */
    public static void showRewardedVideoDialog(@NonNull final Context context){
        MyApplication
                .getInstance()
                .trackEvent("Engage", "Rewarded video displayed");
        View alertLayout = View.inflate(context, R.layout.dialog_help, null);
        AlertDialog.Builder mDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        mDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((MainActivity)context).showRewardedVideo();
                dialogInterface.dismiss();
            }
        });
        mDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        mDialog.setView(alertLayout);

        ImageView icon_IV = alertLayout.findViewById(R.id.icon_IV);
        icon_IV.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_ticket_black));

        TextView mTitleTV = alertLayout.findViewById(R.id.help_title_TV);
        mTitleTV.setText("Rewarded video");

        TextView mMessageTV = alertLayout.findViewById(R.id.help_text_TV);
        mMessageTV.setText("Watch a video and earn a ticket that can be used to unlock new categories!\n\n(Limit: 5 videos per day.)");
        mDialog.show();
    }

    /**
     * Adds no buttons, so the dialog closes by back, by an outside tap or through controls in the
     * inflated login layout.
     */
    public static void showSigninDialog(@NonNull final Context context){
        MyApplication
                .getInstance()
                .trackEvent("Engage", "Sign in displayed");
        View alertLayout = View.inflate(context, R.layout.dialog_facebook_login, null);
        AlertDialog mDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        mDialog.setView(alertLayout);
        mDialog.setTitle("Sign in");
        mDialog.show();
    }

    /**
     * The price is read once when the dialog is built, so the amount shown in the message and the
     * amount spent are the same even if the unlock price changes while the dialog is open.
     */
    public void showUnlockTipsDialog(final Context context) {
        AlertDialog mDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        final int price = TiagoUtils.getNewUnlockPrice(context);

        mDialog.setTitle("Unlock Study tips?");

        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "UNLOCK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // consumeCurrency decides the outcome: only when it returns true is the
                        // tip unlock flag saved and the event logged, and the dialog is dismissed
                        // either way.
                        if (((MainActivity) context).consumeCurrency(price)) {
                            Config.newInstance(context).setTipUnlocked(true);
                            MyApplication
                                    .getInstance()
                                    .trackEvent("Consume", "unlocked daily tips");
                        }
                        dialog.dismiss();
                    }
                });

        // Opens the remove-banners dialog in place of this one, which gives the user a second way
        // to unlock.
        mDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "REMOVE BANNER",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DialogHelper.showRemoveBannersDialog(context);
                    }
                });

        mDialog.setMessage("in exchange for " + price + " tickets? It can be unlocked by removing the banner as well, but instead of spending " + price + " you are going to receive 50 tickets as a bonus.");
        mDialog.show();
    }

    /**
     * The current pillcase's name and the unlock price are both taken when the dialog is built;
     * the handler uses these captured values.
     */
    public void unlockPillcaseDialog(final Context context) {
        AlertDialog mDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        final String pillcase = Pillcase.getCurrentPillcase().getName();
        final int price = TiagoUtils.getNewUnlockPrice(context);


        mDialog.setTitle("Unlock " + pillcase);

        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "UNLOCK NOW",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Everything below runs only if MainActivity could spend the price.
                        if (((MainActivity) context).consumeCurrency(price)) {
                            //analytics
                            MyApplication.getInstance().trackEvent("Consume", "unlocked " + pillcase);
                            FireAnalytics.sendUnlockCategoryEvents(context, pillcase, "unlocked");

                            // Each known category name selects its own Config unlock flag. A name
                            // not in this list gets no saved flag and is unlocked only through
                            // setUnlocked below.
                            if ("Opposite Adjectives".equals(pillcase)) {
                                Config.newInstance(context).setAdjUnlocked(true);
                            } else if ("Oxymora".equals(pillcase)) {
                                Config.newInstance(context).setOxymUnlocked(true);
                            } else if ("Palindromes".equals(pillcase)) {
                                Config.newInstance(context).setPalinUnlocked(true);
                            } else if ("Philosophy Questions".equals(pillcase)) {
                                Config.newInstance(context).setPhiloUnlocked(true);
                            } else if ("Abbreviations".equals(pillcase)) {
                                Config.newInstance(context).setAbbrUnlocked(true);
                            } else if ("Silent Letters".equals(pillcase)) {
                                Config.newInstance(context).setSilentUnlocked(true);
                            } else if ("Phrasal Verbs".equals(pillcase)) {
                                Config.newInstance(context).setPhrasalUnlocked(true);
                            } else if ("Irregular Verbs".equals(pillcase)) {
                                Config.newInstance(context).setVerbUnlocked(true);
                            } else if ("Foreign Words".equals(pillcase)) {
                                Config.newInstance(context).setForeignUnlocked(true);
                            }

                            dialog.dismiss();
                            // Marks the current pillcase unlocked in memory, then reopens the
                            // viewer for it so the unlocked content shows at once.
                            Pillcase.getCurrentPillcase().setUnlocked(true);
                            ((MainActivity) context).inflateViewerFragment(Pillcase.getCurrentPillcase().getName(), "source_legacy", true);
                        }

                    }
                });

        mDialog.setMessage("in exchange for " + price + " tickets?");
        mDialog.show();
    }

    /**
     * The context must be the MainActivity, which the handlers cast it to; the capacity values
     * come from the static MainActivity.userHelper.
     */
    public void expandFavDialog(final Context context, final Activity activity){

        AlertDialog ad = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();

        // The price rises with the slots already bought, using integer division: 0 bought gives
        // 10, 15 gives 15 and 30 gives 20.
        final int expansionPrice = ((MainActivity.userHelper.getPurchasedFavCapacity() / 3) + 10);

        ad.setTitle("Expand favorites?");

        // Setting Dialog Message
        ad.setMessage(TextHelper.getExpandFavsMessage(expansionPrice));

        ad.setButton(AlertDialog.BUTTON_NEUTRAL, "CLOSE",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MyApplication
                                .getInstance()
                                .trackEvent("Consume", "expand favs: false");
                        dialogInterface.dismiss();
                    }
                });


        ad.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if (((MainActivity) context).consumeCurrency(expansionPrice)) {
                            MyApplication
                                    .getInstance()
                                    .trackEvent("Consume", "expand favs: true");
                            // Each purchase adds 15 slots, which raises the next price by 5; the
                            // toast shows the total from getTotalFavsCapacity, not only the
                            // purchased part.
                            MainActivity.userHelper.setPurchasedFavCapacity(context, (MainActivity.userHelper.getPurchasedFavCapacity() + 15));
                            ((MainActivity) context).showToastMessage("Cool! Now you have " + MainActivity.userHelper.getTotalFavsCapacity() + " slots to use", true, 0);
                            ((MainActivity) context).onFavsExpanded();
                        }

                    }
                });

        // Showing Alert Message
        ad.show();
    }

    public static void showDownloadNewVersionDialog(@NonNull final Context context) {
        AlertDialog mDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        mDialog.setTitle("New version available!");

        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "DOWNLOAD", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opens the store listing for the app's own package, so the user can install the
                // update.
                GoToMarket.goToAppStore(context, "com.dorronor.tiago.esldailyshot");
                dialogInterface.dismiss();
            }
        });
        mDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "NOT NOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        mDialog.setMessage("An update is available for download on Google Play, would you like to download it before continuing?");
        mDialog.show();
    }
}
