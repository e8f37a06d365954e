/*
 * The main screen: it holds every content fragment in one container and exposes the navigation,
 * dialog, ticket, speech and sharing calls that fragments and dialogs make on it. onCreate loads
 * stored state into static fields (favorites, pro and supporter flags, user counters), starts
 * text-to-speech, the daily tip, the prescription timer and the developer message check, then sets
 * up the banner and the first fragment. Every screen change passes through replaceFragment, which
 * stops speech and pops one back-stack entry before replacing the container. A consumed pill
 * drives the reward flow: points, level and tier checks, prescription completion and a once-a-day
 * ticket, each refreshing the ticket display through addCurrency.
 */
package com.dorronor.tiago.esldailyshot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.fragments.LabFragment;
import com.dorronor.tiago.esldailyshot.fragments.LeaderboardFragment;
import com.dorronor.tiago.esldailyshot.database.DBhandler;
import com.dorronor.tiago.esldailyshot.dialogs.CommentFragmentDialog;
import com.dorronor.tiago.esldailyshot.dialogs.DevReplyFragmentDialog;
import com.dorronor.tiago.esldailyshot.dialogs.FeedbackFragmentDialog;
import com.dorronor.tiago.esldailyshot.dialogs.InstructionsFragmentDialog;
import com.dorronor.tiago.esldailyshot.dialogs.NewLevelFragmentDialog;
import com.dorronor.tiago.esldailyshot.dialogs.PrescriptionFragmentDialog;
import com.dorronor.tiago.esldailyshot.dialogs.QuizFragmentDialog;
import com.dorronor.tiago.esldailyshot.dialogs.RandomPillcaseFragmentDialog;
import com.dorronor.tiago.esldailyshot.dialogs.RateDialog;
import com.dorronor.tiago.esldailyshot.dialogs.RedeemCodeDialog;
import com.dorronor.tiago.esldailyshot.fragments.BrowserFragment;
import com.dorronor.tiago.esldailyshot.fragments.ClinicFragment;
import com.dorronor.tiago.esldailyshot.fragments.CommentFragment;
import com.dorronor.tiago.esldailyshot.fragments.EndSessionFragment;
import com.dorronor.tiago.esldailyshot.fragments.FavsListFragment;
import com.dorronor.tiago.esldailyshot.fragments.HomeFragment;
import com.dorronor.tiago.esldailyshot.fragments.StatsFragment;
import com.dorronor.tiago.esldailyshot.fragments.ViewerFragment;
import com.dorronor.tiago.esldailyshot.helpers.CheckAndSave;
import com.dorronor.tiago.esldailyshot.helpers.DailyTipHelper;
import com.dorronor.tiago.esldailyshot.helpers.DialogHelper;
import com.dorronor.tiago.esldailyshot.helpers.GoogleAdListener;
import com.dorronor.tiago.esldailyshot.helpers.MessageHelper;
import com.dorronor.tiago.esldailyshot.helpers.PrescriptionHelper;
import com.dorronor.tiago.esldailyshot.helpers.TTSHelper;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;
import com.dorronor.tiago.esldailyshot.helpers.UserHelper;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireAnalytics;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireDatabase;
import com.dorronor.tiago.esldailyshot.models.DatabaseModel;
import com.dorronor.tiago.esldailyshot.models.Pillcase;
import com.dorronor.tiago.esldailyshot.models.QuizModel;
import com.dorronor.tiago.esldailyshot.models.TipModel;
import com.dorronor.tiago.esldailyshot.views.CustomToast;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ads.RewardedVideoAd;
import billing.BillingService;

/**
 * The launcher screen: hosts every fragment in main_container and is the hub that fragments and
 * dialogs call.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Product id checked at startup and bought through buyPro; a successful purchase sets
     * Variables.isPro.
     */
    public static final String PRODUCT_PRO = "pro_version";
    private static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

    /**
     * Static state shared with fragments and dialogs; listPos indexes dbList for the pill being
     * shown, and it lives for the process, not for one activity instance.
     */
    public static int listPos = 0;
    public static List<DatabaseModel> dbList;
    /**
     * Replaced in onCreate by the stored favorites; this is the list that Config.saveFavs writes.
     */
    public static ArrayList<String> favsList = new ArrayList<>();
    public static ArrayList<String> todaysConsumeList = new ArrayList<>();
    public static List<TipModel> tipsList;
    public static List<QuizModel> quizList;
    public static String filterText = "";
    public static UserHelper userHelper = new UserHelper();
    public static Typeface titleFont, titleFont2, titleFont3;
    public static boolean sHidePillcaseIntro = false;

    public DialogHelper dialogHelper = new DialogHelper();

    private TTSHelper mTtsHelper;
    private PrescriptionHelper mPrescriptionHelper;
    /**
     * Set in onPause and cleared in onResume, so the prescription timer restarts only after a real
     * pause, not on the first resume after onCreate.
     */
    private boolean mPrescriptionPaused = false;
    private final BillingService mBillingService = new BillingService();
    private DrawerLayout mDrawer;
    private NavigationView mNavigationView;
    private ImageView mAppBarImage;
    /**
     * Null whenever no banner is shown: it is never created for pro or supporter users, and
     * updateMainUi destroys and clears it once either flag turns true.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(toggle);
        // The home button opens the drawer in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.syncState();
        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        mAppBarImage = findViewById(R.id.app_bar_image);
        findViewById(R.id.no_banner_TV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showRemoveBannersDialog(MainActivity.this);
            }
        });

        // Static fonts shared with fragments; they stay null until this onCreate runs.
        titleFont = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        titleFont2 = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        titleFont3 = Typeface.create(Typeface.SERIF, Typeface.NORMAL);

        // Pro and supporter flags are set before initBanner, which reads them to decide whether to
        // create a banner at all.
        Variables.isPro = mBillingService.isPurchased(PRODUCT_PRO);
        Variables.isSupporter = Config.newInstance(this).getRewardedByDev();
        favsList = Config.newInstance(this).getFavs();
        userHelper.initUser(this);
        // More than two completed sessions, for example 3, allow the rating dialog.
        if (userHelper.getSessionsCompleted() > 2) {
            RateDialog.canShowRatingDialog = true;
        }

        TTSHelper.setSpeechRate(this);
        mTtsHelper = new TTSHelper();
        mTtsHelper.init(this);

        // The daily tip, prescription and message checks run on every create; the prescription
        // helper is kept because onPause, onResume and onPillConsumed use it.
        new DailyTipHelper(this).prepareDailyTip();
        mPrescriptionHelper = new PrescriptionHelper(this);
        mPrescriptionHelper.preparePrescription();
        new MessageHelper(this).checkDevMessage();

        initBanner();

        // Rewrites the user record on each start while someone is signed in, using the profile
        // that isAuthenticated has just copied into Variables.
        if (isAuthenticated(false)) {
            new FireDatabase().writeNewUser(this, getUid(), Variables.currentUserName,
                    Variables.currentUserEmail, Variables.currentUserPhotoUrl);
        }

        // Only on a fresh start; after recreation the fragment manager restores the previous
        // fragment itself.
        if (savedInstanceState == null) {
            inflateHomeFragment(false);
        }

        // A first launch opens the tutorial and skips the changelog, the rating prompt and the
        // old-favorites reward.
        if (CheckAndSave.checkIfFirstLaunch(this)) {
            startActivity(new Intent(this, TutorialActivity.class));
        } else {
            DialogHelper.showChangeLogDialog(this, false);
            new RateDialog(this, this, false).showAfter(5);
            rewardOldFavs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer restarts only when it was paused and the prescription isn't ready yet; once
        // the prescription is ready, the timer stays stopped.
        if (mPrescriptionPaused && !Variables.prescriptionReady) {
            mPrescriptionHelper.timerStart();
        }
        mPrescriptionPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        interruptIfSpeaking();
        mPrescriptionHelper.timerPause();
        mPrescriptionPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the text-to-speech engine created in onCreate.
        mTtsHelper.shutDown();
    }

    @Override
    public void onBackPressed() {
        // Back handles, in order: closing the drawer, stopping speech, popping a back-stack entry
        // such as the browser or comments, and returning to home from any other screen; only on
        // home does it leave the activity.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else if (mTtsHelper.isSpeaking()) {
            mTtsHelper.stopTts();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (!(getCurrentFragment() instanceof HomeFragment)) {
            inflateHomeFragment(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate opens the drawer instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            mDrawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each item either replaces the content or opens a dialog; the drawer closes afterwards in
        // every case, and returning true marks the item as handled.
        switch (item.getItemId()) {
            case R.id.nav_home:
                inflateHomeFragment(false);
                break;
            case R.id.nav_favorites:
                replaceFragment(new FavsListFragment(), false);
                break;
            case R.id.nav_clinic:
                inflateClinicFragment();
                break;
            case R.id.nav_stats:
                replaceFragment(StatsFragment.newInstance(), false);
                break;
            case R.id.nav_leaderboard:
                replaceFragment(new LeaderboardFragment(), false);
                break;
            case R.id.nav_lab:
                inflateLabFragment();
                break;
            case R.id.nav_redeem:
                new RedeemCodeDialog().show(getSupportFragmentManager(), "redeem_code");
                break;
            case R.id.nav_video:
                DialogHelper.showRewardedVideoDialog(this);
                break;
            case R.id.nav_share:
                shareApp();
                break;
        }
        mDrawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Stops speech, pops the top back-stack entry if there is one, then replaces the container;
     * since screens here add at most one entry, each switch leaves at most one.
     * commitAllowingStateLoss lets a switch run after onSaveInstanceState, though the change may
     * then be lost if the activity is recreated.
     */
    private void replaceFragment(Fragment fragment, boolean addToBackStack) {
        interruptIfSpeaking();
        getSupportFragmentManager().popBackStackImmediate();
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction().replace(R.id.main_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /*
     * Screens
     */
    public void inflateHomeFragment(boolean animate) {
        if (animate) {
            findViewById(R.id.main_container).startAnimation(
                    android.view.animation.AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        }
        replaceFragment(new HomeFragment(), false);
    }

    public void inflateViewerFragment(String pillcaseName, String source, boolean forceNewSession) {
        // Set before the replace, so the value is already in place when the new viewer fragment
        // starts.
        Variables.forceNewSession = forceNewSession;
        replaceFragment(ViewerFragment.newInstance(pillcaseName, source), false);
    }

    public void inflateBrowserFragment(boolean showPanels, String selectedWord, String url) {
        // The browser and comments screens are the ones put on the back stack, so Back returns
        // from them to the screen underneath.
        replaceFragment(BrowserFragment.newInstance(showPanels, selectedWord, url), true);
    }

    public void inflateClinicFragment() {
        replaceFragment(ClinicFragment.newInstance(), false);
    }

    public void inflateCommentFragment() {
        replaceFragment(CommentFragment.newInstance(), true);
    }

    public void inflateEndSessionFragment() {
        replaceFragment(EndSessionFragment.newInstance(), false);
    }

    public void inflateLabFragment() {
        replaceFragment(new LabFragment(), false);
    }

    /*
     * Dialogs
     */
    public void showInstructionsDialogFrag() {
        new InstructionsFragmentDialog().show(getSupportFragmentManager(), "instructions");
    }

    public void showPrescriptionDialogFrag() {
        // Until the timer finishes, only a short toast with the remaining time from
        // PrescriptionHelper.clock is shown.
        if (!Variables.prescriptionReady) {
            showToastMessage("Your prescription will be ready in " + PrescriptionHelper.clock + ".", true, 0);
            return;
        }
        new PrescriptionFragmentDialog().show(getSupportFragmentManager(), "prescription");
    }

    public void showQuizDialogFrag() {
        new QuizFragmentDialog().show(getSupportFragmentManager(), "quiz");
    }

    public void showRandomPillcaseFrag() {
        new RandomPillcaseFragmentDialog().show(getSupportFragmentManager(), "random_pillcase");
    }

    public void showFeedbackFrag() {
        new FeedbackFragmentDialog().show(getSupportFragmentManager(), "feedback");
    }

    public void showSubmitCommentFrag() {
        new CommentFragmentDialog().show(getSupportFragmentManager(), "comment");
    }

    public void showDevReplyFragmentDialog(String postKey, String pillId) {
        DevReplyFragmentDialog.newInstance(postKey, pillId).show(getSupportFragmentManager(), "dev_reply");
    }

    /*
     * Sessions and pillcases
     */
    public void startNewSession(String name) {
        // A number above 0 is used to look up consumed and maximum pills; otherwise the pillcase
        // gets number 0 and zero counts. Either way its unlocked state is checked by name, and it
        // becomes the current pillcase.
        int number = TiagoUtils.getScreenNumberByName(this, name);
        Pillcase pillcase;
        if (number > 0) {
            pillcase = new Pillcase(number, name, TiagoUtils.getPillsConsumedFromPref(this, number),
                    TiagoUtils.getMaxPills(this, number));
        } else {
            // Favorites and other lists that aren't a room
            pillcase = new Pillcase(0, name, 0, 0);
        }
        pillcase.setUnlocked(TiagoUtils.isPillcaseUnlocked(this, name));
        Pillcase.setCurrentPillcase(pillcase);
    }

    public ArrayList<Pillcase> getActivePillcasesList() {
        ArrayList<Pillcase> list = new ArrayList<>();
        String[] names = getResources().getStringArray(R.array.pillcase_list);
        // i runs from 1 so pillcase numbers are 1-based while names[i - 1] indexes the array; the
        // first name gets number 1.
        for (int i = 1; i <= names.length; i++) {
            if (TiagoUtils.isPillcaseUnlocked(this, names[i - 1])) {
                Pillcase pillcase = new Pillcase(i, names[i - 1], TiagoUtils.getPillsConsumedFromPref(this, i),
                        TiagoUtils.getMaxPills(this, i));
                pillcase.setUnlocked(true);
                list.add(pillcase);
            }
        }
        return list;
    }

    public void sortPillcases(List<Pillcase> list) {
        // Most consumed first
        Collections.sort(list, new Comparator<Pillcase>() {
            @Override
            public int compare(Pillcase a, Pillcase b) {
                return b.getConsumeCount() - a.getConsumeCount();
            }
        });
    }

    public void onPillConsumed() {
        Pillcase pillcase = Pillcase.getCurrentPillcase();
        // The point is saved before initUser reloads the user, so the level check below sees the
        // new total.
        TiagoUtils.addPointsAndSave(this, 1);
        userHelper.initUser(this);

        int newLevel = TiagoUtils.checkIfReachedNewLevel(userHelper.getTotalPillsConsumed());
        if (newLevel > 1) {
            NewLevelFragmentDialog.newInstance(newLevel).show(getSupportFragmentManager(), "new_level");
        }

        // A tier above 1 pays that many tickets; reaching tier 3, for example, adds 3.
        int newTier = TiagoUtils.checkIfUnlockedNewTier(pillcase.getConsumeCount());
        if (newTier > 1) {
            addCurrency(newTier, "New " + pillcase.getName() + " pills unlocked! (level " + newTier + ")");
        }

        // Pills count toward the prescription only once it is ready.
        if (Variables.prescriptionReady && mPrescriptionHelper.checkIfCompletedPrescription()) {
            // The flag is set before refreshConsole so the prescription icon dims right away.
            Variables.prescriptionComplete = true;
            showAlerterToast("Prescription complete!", "You followed today's prescription.", "alert_prescription_complete");
            addCurrency(Constants.PRESCRIPTION_REWARD, "Your prescription reward!");
            refreshConsole();
        }

        // The daily ticket is for signed in users; the day is only spent when it is given.
        if (isAuthenticated(false) && CheckAndSave.firstPillOfTheDay(this)) {
            addCurrency(1, "Your daily ticket!");
        }

        // The pill id is taken from dbList at listPos, so those statics must point at the pill
        // just consumed when this runs.
        FireAnalytics.sendPillConsumedEvent(this, pillcase.getName(), dbList.get(listPos).get_id());
    }

    /*
     * Currency
     */
    public void addCurrency(int amount, String message) {
        // Every ticket gain shows the amount in the toast and refreshes the balance and the banner
        // through updateMainUi.
        userHelper.addCurrency(this, amount);
        showToastMessage(message, false, amount);
        updateMainUi();
    }

    public boolean consumeCurrency(int amount) {
        // Refuses and explains when the balance is short: needing 5 with 3 held shows "You need 5
        // tickets, you have 3." and returns false without spending anything.
        if (userHelper.getCurrency() < amount) {
            showToastMessage("You need " + amount + " tickets, you have " + userHelper.getCurrency() + ".", false, 0);
            return false;
        }
        userHelper.consumeCurrency(this, amount);
        updateMainUi();
        return true;
    }

    public void buyPro() {
        FireAnalytics.sendBuyProEvents(this, "buy pro");
        mBillingService.purchase(this, PRODUCT_PRO, new BillingService.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String productId, boolean purchased) {
                // isPro follows the purchase result; a purchase also grants 50 tickets, and
                // updateMainUi then removes the banner.
                Variables.isPro = purchased;
                if (purchased) {
                    addCurrency(50, "Thank you for your support!");
                } else {
                    showToastMessage("The purchase was not completed.", false, 0);
                }
                updateMainUi();
            }
        });
    }

    public void showRewardedVideo() {
        // The ticket is granted only from the reward callback, not when the ad merely opens.
        new RewardedVideoAd().show(this, new RewardedVideoAd.Listener() {
            @Override
            public void onRewarded() {
                addCurrency(1, "Thanks for watching!");
            }
        });
    }

    public void onFavsExpanded() {
        updateMainUi();
    }

    /*
     * Views of the activity
     */
    public void initBottomPanel(boolean showPanel, boolean showNextUnlock, boolean showProgress) {
        // The consume row shares the progress flag, so both appear and hide together.
        findViewById(R.id.bottom_panel_LL).setVisibility(showPanel ? View.VISIBLE : View.GONE);
        findViewById(R.id.next_unlock_LL).setVisibility(showNextUnlock ? View.VISIBLE : View.GONE);
        findViewById(R.id.progress_bar_LL).setVisibility(showProgress ? View.VISIBLE : View.GONE);
        findViewById(R.id.consume_LL).setVisibility(showProgress ? View.VISIBLE : View.GONE);
        updateMainUi();
    }

    public void lockAppBarClosed(String title) {
        setTitle(title);
        mAppBarImage.setVisibility(View.GONE);
    }

    public void unlockAppBarOpen(String title, int drawable) {
        setTitle(title);
        mAppBarImage.setImageResource(drawable);
        mAppBarImage.setVisibility(View.VISIBLE);
    }

    /**
     * Checks only the drawer item that matches the current fragment; for screens without an item,
     * id stays 0 and every item is unchecked.
     */
    public void updateNavSelection() {
        Fragment fragment = getCurrentFragment();
        int id = 0;
        if (fragment instanceof HomeFragment) id = R.id.nav_home;
        else if (fragment instanceof FavsListFragment) id = R.id.nav_favorites;
        else if (fragment instanceof ClinicFragment) id = R.id.nav_clinic;
        else if (fragment instanceof StatsFragment) id = R.id.nav_stats;
        else if (fragment instanceof LeaderboardFragment) id = R.id.nav_leaderboard;
        else if (fragment instanceof LabFragment) id = R.id.nav_lab;
        Menu menu = mNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setChecked(menu.getItem(i).getItemId() == id);
        }
    }

    /**
     * Refreshes what depends on the user's tickets and purchases.
     */
    public void updateMainUi() {
        ((TextView) findViewById(R.id.currency_TV)).setText(String.valueOf(userHelper.getCurrency()));
        // Once the user is pro or a supporter, the banner area is hidden and the ad view
        // destroyed; initBanner runs only in onCreate, so this activity does not recreate it.
        if (Variables.isPro || Variables.isSupporter) {
            findViewById(R.id.banner_RL).setVisibility(View.GONE);
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
        }
    }

    private void initBanner() {
        RelativeLayout bannerRL = findViewById(R.id.banner_RL);
        if (Variables.isPro || Variables.isSupporter) {
            bannerRL.setVisibility(View.GONE);
            return;
        }
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(BANNER_AD_UNIT_ID);
        bannerRL.addView(mAdView);
        mAdView.setAdListener(new GoogleAdListener(mAdView, bannerRL, (TextView) findViewById(R.id.no_banner_TV)));
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Icons of the home console: bright when they have something new.
     */
    public void refreshConsole() {
        View tipIcon = findViewById(R.id.TIPICON_IV);
        // The icons are in the view tree only while the home console is shown; without the tip
        // icon the method returns before looking up the others.
        if (tipIcon == null) {
            return;
        }
        tipIcon.setAlpha(Variables.tipWasSeen ? 0.4f : 1f);
        findViewById(R.id.PRESCRIPTIONICON_IV).setAlpha(
                Variables.prescriptionReady && !Variables.prescriptionComplete ? 1f : 0.4f);
        // The message icon shows only for a non-empty developer message while notifying is
        // allowed; the alert icon shows while the default engine isn't Google's and the alert
        // hasn't been dismissed.
        findViewById(R.id.MESSAGE_IV).setVisibility(Variables.canNotifyMessage
                && MessageHelper.devNewMessage != null && !"".equals(MessageHelper.devNewMessage) ? View.VISIBLE : View.GONE);
        findViewById(R.id.ALERT_IV).setVisibility(Variables.canNotifyTTS && !Variables.ttsAlertDismissed
                && !mTtsHelper.isGoogleTtsDefault() ? View.VISIBLE : View.GONE);
    }

    /*
     * Speech
     */
    public void textToSpeech(String text) {
        mTtsHelper.initQueue(this, text);
    }

    public void interruptIfSpeaking() {
        if (mTtsHelper.isSpeaking()) {
            mTtsHelper.stopTts();
        }
    }

    public void openTtsSettings() {
        // Opening the settings counts as dismissing the speech alert, so refreshConsole hides it
        // afterwards.
        Variables.ttsAlertDismissed = true;
        Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /*
     * Messages
     */
    public void showToastMessage(String text, boolean shortDuration, int addVitamin) {
        // addCurrency passes the ticket amount as the last argument; plain messages pass 0.
        CustomToast.showToastCustom(this, text, shortDuration, addVitamin);
    }

    public void showCaseItem(View view, String key, String title, String text) {
        // Shows the title and text as one toast the first time for this key, marking it as shown
        // in the same call.
        if (Config.newInstance(this).canShowCaseThis(key, true)) {
            showToastMessage(title + " " + text, false, 0);
        }
    }

    /*
     * Sharing
     */
    public void shareApp() {
        MyApplication.getInstance().trackEvent("Engage", "share app");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The store link is built from the installed package name, not from a fixed string.
        intent.putExtra(Intent.EXTRA_TEXT, "Learn English with a pill a day: https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * Draws the whole window into a bitmap the size of the decor view, writes it as a PNG to the
     * app cache, replacing any earlier screenshot, then shares it through the FileProvider
     * authority made of the package name plus ".fileprovider".
     */
    public void takeScreenshot() {
        View root = getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            showToastMessage("Could not take the screenshot.", true, 0);
            return;
        }
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content URI of a file kept in private
        // cache.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share screenshot"));
    }

    /**
     * Favorites of the old version, kept in allPills.db, are rewarded with a ticket each, once.
     */
    private void rewardOldFavs() {
        if (Config.newInstance(this).getRewardOldFavsReceived()) {
            return;
        }
        // The database is opened only to count the old favorites and is closed before any dialog
        // appears; with no old favorites, nothing is offered.
        DBhandler dbHandler = DBhandler.getInstance(this);
        dbHandler.open();
        int oldFavs = dbHandler.getFavsCount();
        dbHandler.close();
        if (oldFavs > 0) {
            dialogHelper.receiveCurrencyForOldFavs(this, oldFavs);
        }
    }
}
