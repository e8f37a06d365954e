/*
 * Builds the screen shown after a session ends: onCreateView fills the title, congratulations and
 * progress texts, may submit a highscore and count the session, then displayContent appends a
 * column of dialog lines and clickable action cards to mainLL. Each card carries one ACTION_
 * string; the click listener made in addAction may hide the card, then hands the string to
 * performSuggestedAction, which logs it and dispatches to MainActivity, the app store, a social
 * page or the sign-in dialog. State is shared through statics: MainActivity.userHelper for level,
 * currency and pill totals, Pillcase.getCurrentPillcase() for the category just finished, and
 * ViewerFragment.shouldSendHighscores as a one-shot flag.
 */
package com.dorronor.tiago.esldailyshot.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronor.tiago.esldailyshot.BaseActivity;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.MyApplication;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.helpers.DialogHelper;
import com.dorronor.tiago.esldailyshot.helpers.GoToMarket;
import com.dorronor.tiago.esldailyshot.helpers.IconicsHelper;
import com.dorronor.tiago.esldailyshot.helpers.TextHelper;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireAnalytics;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireDatabase;
import com.dorronor.tiago.esldailyshot.models.Pillcase;
import com.dorronor.tiago.esldailyshot.models.QuizModel;

/**
 * Class that handles the session end screen.
 */

public class EndSessionFragment extends Fragment {
    private static final String TAG = EndSessionFragment.class.getSimpleName();
    private LinearLayout mainLL;
    private TextView mCongratsTV, title_tv;
    /**
     * Each ACTION_ value is compared in the click switch and in performSuggestedAction, and is
     * also the value sent to FireAnalytics, so changing a string changes the logged event. They
     * are constants initialised from literals, which is what lets them serve as switch case
     * labels.
     */
    private final String ACTION_CONTINUE = "continue";
    private final String ACTION_QUIZ = "quiz";
    private final String ACTION_LOGIN = "login";
    private final String ACTION_REWARDED_VIDEO = "rewarded_video";
    private final String ACTION_CLINIC = "clinic";
    private final String ACTION_HOME = "home";
    private final String ACTION_SHARE = "share";
    private final String ACTION_RANDOM_PILLCASE = "random_pillcase";
    private final String ACTION_RATE = "rate";
    private final String ACTION_FB_PAGE = "facebook_page";
    private final String ACTION_INSTA_PAGE = "insta_page";
    private final String ACTION_DEV_PAGE = "dev_page";
    private final String ACTION_SUGGESTION = "suggest";
    private final String ACTION_DOWNLOAD_ONLY_JOKES = "download_only_jokes";
    private final String ACTION_DOWNLOAD_QUICK_PRON = "download_quick_pron";
    private final String ACTION_DOWNLOAD_QUESTION_PROMPT = "download_question_prompt";
    private final String ACTION_DOWNLOAD_QUICK_VOCAB = "download_quick_vocab";
    private final String ACTION_DOWNLOAD_HUB = "download_eng_hub";
    /**
     * Fragment subclasses need a public no-argument constructor so the framework can re-create
     * them after a configuration change or process restore.
     */
    public EndSessionFragment() {
    }

    public static EndSessionFragment newInstance() {
        return new EndSessionFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_end_session, container, false);
        QuizModel.getCurrentQuiz().initQuiz(getActivity());
        mainLL = rootview.findViewById(R.id.actions_main_LL);
        title_tv = rootview.findViewById(R.id.intro_text_TV);
        mCongratsTV = rootview.findViewById(R.id.congrats_text_TV);
        mCongratsTV.setTypeface(MainActivity.titleFont2);
        //Set the motivational words on start
        mCongratsTV.setText(TextHelper.getMotivationalWords(getActivity()));

        String titleText = "You have completed a short session of " + Pillcase.getCurrentPillcase().getName() + "!";
        title_tv.setText(titleText);

        // The score is submitted only above level 3 and only while the flag is set. Clearing the
        // flag right away means a later onCreateView, for example after rotation, does not submit
        // the same score again until the flag is set to true elsewhere.
        if (MainActivity.userHelper.getUserLevel() > 3 && ViewerFragment.shouldSendHighscores) { //leaderboard is unlocked above level 3
            FireDatabase fireDatabase = new FireDatabase();
            fireDatabase.submitScore(getActivity(), Pillcase.getCurrentPillcase().getName(), Pillcase.getCurrentPillcase().getConsumeCount());
            ViewerFragment.shouldSendHighscores = false;
        }
        // Counted once, not again when a saved view is restored
        if (savedInstanceState == null) {
            MyApplication.getInstance().trackEvent("Engage", "Session completed");
            MainActivity.userHelper.incrementSessionsCompleted(getActivity());
        }

        //display how many pills we have to consume for a new upgrade
        int nextUnlock = TiagoUtils.calculateNextUnlock(Pillcase.getCurrentPillcase().getConsumeCount());
        // Example: with a consume count of 12 and a next unlock of 20, this is 8 and the text
        // reads "Consume 8 more ... to unlock more."; if the unlock is at or below the count, the
        // difference is zero or negative and the text is hidden.
        int pillsToNewTier = nextUnlock - Pillcase.getCurrentPillcase().getConsumeCount();
        TextView mPillsForNewTierTV = rootview.findViewById(R.id.pills_for_new_tier_TV);
        if (pillsToNewTier > 0) {
            mPillsForNewTierTV.setText("Consume " + pillsToNewTier + " more " + Pillcase.getCurrentPillcase().getName() + " to unlock more.");
        } else {
            mPillsForNewTierTV.setVisibility(View.GONE);
        }

        //Calculate pills left to level up and update the respective TextView
        TextView mPillsForNewLevelTV = rootview.findViewById(R.id.pills_for_new_level_TV);
        // The target shown is always the current level plus one, so level 4 prints "reach level
        // 5".
        mPillsForNewLevelTV.setText("Consume " + TiagoUtils.pillsToReachNewLevel(MainActivity.userHelper.getTotalPillsConsumed()) + " more pills to reach level " + (MainActivity.userHelper.getUserLevel() + 1) + ".");
        // Must run after mainLL is assigned, since every addAction and addDialogLine call appends
        // to it.
        displayContent();
        return rootview;
    }

    /**
     * Method that displays the main contents of the screen dynamically
     */
    private void displayContent() {
        // Host activity is cast to BaseActivity here and to MainActivity in onCreateView and the
        // click handlers, so this fragment only works inside a MainActivity. The sign-in card is
        // offered only to unauthenticated users.
        if (!((BaseActivity) getActivity()).isAuthenticated(false)) {
            addAction("Sign in to receive a daily ticket and much more", ACTION_LOGIN, IconicsHelper.getFacebookIcon(getActivity()));
        }

        // Below level 2 the quiz card is still added, with its level requirement in the text;
        // addAction greys it and its click shows a toast instead of the quiz.
        if (MainActivity.userHelper.getUserLevel() < 2) {
            addAction("Answer the quiz to earn a ticket (level 2)", ACTION_QUIZ, IconicsHelper.getQuizIcon(getActivity()));
        } else {
            addAction("Answer the quiz to earn a ticket", ACTION_QUIZ, IconicsHelper.getQuizIcon(getActivity()));
        }

        // Views appear in mainLL in call order, so each dialog line acts as a heading for the
        // cards added after it until the next line.
        addDialogLine("So soon? I was having a great time.");
        addAction("Start another " + Pillcase.getCurrentPillcase().getName() + " session", ACTION_CONTINUE, IconicsHelper.getContinueSession(getActivity()));

        // The clinic card appears only when the user's currency covers the unlock price; with
        // currency 10 and a price of 10 it is shown, with 9 it is not.
        if (MainActivity.userHelper.getCurrency() >= TiagoUtils.getNewUnlockPrice(getActivity())) {
            addDialogLine("You have enough tickets to unlock a new category!");
            addAction("Take me to the clinic", ACTION_CLINIC, IconicsHelper.getClinicIcon(getActivity()));
        }

        addDialogLine("Okay, Let's see something else.");
        addAction("Suggest me another category", ACTION_RANDOM_PILLCASE, ContextCompat.getDrawable(getActivity(), R.drawable.ic_dice_vector));
        addAction("Take me to the home screen", ACTION_HOME, IconicsHelper.getHomeIcon(getActivity()));

        addDialogLine("Can I refer a friend to your clinic?");
        addAction("Recommend English Pills to a friend in need", ACTION_SHARE, IconicsHelper.getReferIcon(getActivity()));

        // Promotions are shown only for apps not installed on the device. The package names
        // checked here must match the ones performSuggestedAction opens in the store, or the card
        // would point to a different app than the one checked.
        if (!TiagoUtils.isPackageInstalled(getActivity(), "com.example.englishcommunityhub")) {
            addDialogLine("Do you know of any good web pages where I can find free English content?");
            addAction("Download English Hub", ACTION_DOWNLOAD_HUB, ContextCompat.getDrawable(getActivity(), R.drawable.img_icon_hub));
        }
        if (!TiagoUtils.isPackageInstalled(getActivity(), "com.example.onlyjokes")) {
            addDialogLine("Aren't there more jokes? I can't stop now!");
            addAction("Download Only Jokes", ACTION_DOWNLOAD_ONLY_JOKES, ContextCompat.getDrawable(getActivity(), R.drawable.img_icon_jokes));
        }
        if (!TiagoUtils.isPackageInstalled(getActivity(), "com.example.tspeak")) {
            addDialogLine("I feel like my pronunciation could improve, do you have any advice?");
            addAction("Download Quick Pronunciation", ACTION_DOWNLOAD_QUICK_PRON, ContextCompat.getDrawable(getActivity(), R.drawable.img_icon_quick_pron));
        }
        if (!TiagoUtils.isPackageInstalled(getActivity(), "com.example.questionprompt")) {
            addDialogLine("Can you suggest me some activity to help me ask questions correctly?");
            addAction("Download Question Prompt", ACTION_DOWNLOAD_QUESTION_PROMPT, ContextCompat.getDrawable(getActivity(), R.drawable.img_icon_prompt));
        }


        // The Laboratory card has the same level threshold as the highscore submission in
        // onCreateView.
        if (MainActivity.userHelper.getUserLevel() > 3) {
            addDialogLine("I have a great idea to improve the app!");
            addAction("Take me to the Laboratory", ACTION_SUGGESTION, IconicsHelper.getLaboratoryIcon(getActivity()));
        }

        // The last three cards (rate, Facebook, Instagram) are always added and share this single
        // dialog line.
        addDialogLine("I don't know... What else could I do?");
        addAction("Rate English Pills", ACTION_RATE, IconicsHelper.getGooglePlayIcon(getActivity()));

        addAction("Visit our Facebook page", ACTION_FB_PAGE, IconicsHelper.getFacebookIcon(getActivity()));

        addAction("Follow English Pills on Instagram", ACTION_INSTA_PAGE, IconicsHelper.getInstagramIcon(getActivity()));

    }

    /**
     * Method that will add one line of dialog text
     *
     * @param text The text to be displayed
     */
    private void addDialogLine(String text) {
        // Inflating against mainLL with attachToRoot false lets the child take layout params from
        // mainLL while the explicit addView controls when it is appended.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childLayout = inflater.inflate(R.layout.include_endsession_dialog_line, mainLL, false);
        TextView mDialogTV = childLayout.findViewById(R.id.dialog_line_TV);
        mDialogTV.setText(text);
        mainLL.addView(childLayout);
    }

    /**
     * Method that will inflate a view, set it's attributes, click listener and add it to the main layout
     *
     * @param text      The text to be displayed
     * @param action    The action to be performed when this view is clicked
     * @param drawable  The icon for the actions
     */
    private void addAction(String text, final String action, Drawable drawable) {
        // Instantiate the layout XML file
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh card, so the same action may appear more than once if called
        // twice.
        View childLayout = inflater.inflate(R.layout.include_endsession_suggestion, mainLL, false);

        CardView mSuggestionCV = childLayout.findViewById(R.id.suggestion_CV);
        ImageView icon_IV = childLayout.findViewById(R.id.icon_IV);
        TextView mTextTV = childLayout.findViewById(R.id.text_TV);

        //hide the icon when there is none
        if (drawable == null) {
            // A null drawable collapses the icon with GONE so the text takes its space instead of
            // leaving an empty gap.
            icon_IV.setVisibility(View.GONE);
        } else {
            icon_IV.setImageDrawable(drawable);
        }

        //the quiz is still presented to lower level users, but disabled
        if (ACTION_QUIZ.equals(action) && MainActivity.userHelper.getUserLevel() < 2) {
            mTextTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_disabled));
        }

        // The listener captures action, which is why the parameter is final. Quiz, rewarded video
        // and login cards hide themselves before acting so they cannot be used twice on this
        // screen; every other card stays visible and can be pressed repeatedly.
        mSuggestionCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (action) {
                    case ACTION_QUIZ:
                        // The level is read at click time, not from when the card was built; a
                        // locked quiz card only shows a toast and stays visible.
                        if (MainActivity.userHelper.getUserLevel() < 2) {
                            //display a message for lower level users
                            Toast.makeText(getActivity(), "You must reach level 2 to access the quiz.", Toast.LENGTH_SHORT).show();
                        } else {
                            view.setVisibility(View.GONE);
                            performSuggestedAction(action);
                        }

                        break;
                    case ACTION_REWARDED_VIDEO:
                        view.setVisibility(View.GONE);
                        performSuggestedAction(action);
                        break;
                    case ACTION_LOGIN:

                        view.setVisibility(View.GONE);
                        performSuggestedAction(action);
                        break;
                    default:
                        performSuggestedAction(action);
                        break;
                }
            }
        });
        // The text is set after the listener is attached; the order of these two steps has no
        // effect on behaviour.
        mTextTV.setText(text);
        mainLL.addView(childLayout);
    }

    private void performSuggestedAction(String action) {

        // Every action is logged first, including strings that no branch below handles.
        FireAnalytics.sendEndsessionEvents(getActivity(), action);

        // The chain compares the action against each constant in turn; a string with no matching
        // branch does nothing beyond the analytics event.
        if (ACTION_CONTINUE.equals(action)) {
            ((MainActivity) getActivity()).inflateViewerFragment(Pillcase.getCurrentPillcase().getName(), "source_legacy", true);
        } else if (ACTION_SUGGESTION.equals(action)) {
            ((MainActivity) getActivity()).inflateLabFragment();
        } else if (ACTION_CLINIC.equals(action)) {
            ((MainActivity) getActivity()).inflateClinicFragment();
        } else if (ACTION_HOME.equals(action)) {
            ((MainActivity) getActivity()).inflateHomeFragment(true);
        } else if (ACTION_SHARE.equals(action)) {
            ((MainActivity) getActivity()).shareApp();
        } else if (ACTION_QUIZ.equals(action)) {
            ((MainActivity) getActivity()).showQuizDialogFrag();
        } else if (ACTION_DOWNLOAD_QUICK_PRON.equals(action)) {
            GoToMarket.goToAppStore(getActivity(), "com.example.tspeak");
        } else if (ACTION_DOWNLOAD_QUESTION_PROMPT.equals(action)) {
            GoToMarket.goToAppStore(getActivity(), "com.example.questionprompt");
        } else if (ACTION_DOWNLOAD_ONLY_JOKES.equals(action)) {
            GoToMarket.goToAppStore(getActivity(), "com.example.onlyjokes");
        } else if (ACTION_DOWNLOAD_QUICK_VOCAB.equals(action)) {
            GoToMarket.goToAppStore(getActivity(), "com.example.quickvocabnotes");
        } else if (ACTION_DOWNLOAD_HUB.equals(action)) {
            GoToMarket.goToAppStore(getActivity(), "com.example.englishcommunityhub");
        } else if (ACTION_INSTA_PAGE.equals(action)) {
            // The _u path with setPackage targets the Instagram app directly; when the app is
            // absent, startActivity throws ActivityNotFoundException and the catch opens the plain
            // profile URL in whatever handles web links.
            Uri uri = Uri.parse("http://instagram.com/_u/sample_account");
            Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
            instagramIntent.setPackage("com.instagram.android");
            try {
                startActivity(instagramIntent);
            } catch (ActivityNotFoundException e) {
                // This fallback start is not wrapped, so a device with no handler for the web URL
                // would throw here.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/sample_account")));
            }
        } else if (ACTION_FB_PAGE.equals(action)) {
            try {
                // The fb scheme only resolves when the Facebook app is installed; otherwise the
                // catch falls back to the web page.
                Intent facebookAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                startActivity(facebookAppIntent);
            } catch (ActivityNotFoundException e) {
                Intent facebookWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/sample_account"));
                startActivity(facebookWebIntent);
            }

        } else if (ACTION_DEV_PAGE.equals(action)) {
            // Opened in the browser rather than through goToAppStore, since it is a developer
            // listing page, not a single package.
            GoToMarket.openInBrowser(getActivity(),"https://play.google.com/store/apps/dev?id=0000000000000000000");
        } else if (ACTION_RATE.equals(action)) {
            // Rating uses this app's own package name, so the store page always matches the
            // running build's package.
            GoToMarket.goToAppStore(getActivity(), getActivity().getPackageName());
        } else if (ACTION_RANDOM_PILLCASE.equals(action)) {
            ((MainActivity) getActivity()).showRandomPillcaseFrag();
        } else if (ACTION_REWARDED_VIDEO.equals(action)) {
            ((MainActivity) getActivity()).showRewardedVideo();
        } else if (ACTION_LOGIN.equals(action)) {
            // Only the dialog is shown here; the login card was already hidden by the click
            // listener before this runs.
            DialogHelper.showSigninDialog(getActivity());
        }
    }

}
