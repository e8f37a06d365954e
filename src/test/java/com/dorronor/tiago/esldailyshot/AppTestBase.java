/*
 * Base for tests that launch the app's launcher activity in Robolectric after putting static state
 * back to its starting values. resetAppState runs before each test and clears singletons and
 * app-wide flags through reflection. launch builds the activity and keeps its controller for
 * lifecycle steps. Most helpers first drain the main looper with idle, so posted work and database
 * listeners finish before a test looks at views or values. The text helpers walk the view tree
 * depth first to find TextViews by their shown text.
 */
package com.dorronor.tiago.esldailyshot;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.database.DBhandler;
import com.dorronor.tiago.esldailyshot.database.DatabaseAccess;
import com.dorronor.tiago.esldailyshot.dialogs.QuizFragmentDialog;
import com.dorronor.tiago.esldailyshot.dialogs.RateDialog;
import com.dorronor.tiago.esldailyshot.fragments.FavsListFragment;
import com.dorronor.tiago.esldailyshot.fragments.HomeFragment;
import com.dorronor.tiago.esldailyshot.fragments.ViewerFragment;
import com.dorronor.tiago.esldailyshot.helpers.MessageHelper;
import com.dorronor.tiago.esldailyshot.models.Pillcase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import billing.BillingService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a device does, from the manifest's launcher intent, with the static
 * state of an earlier test cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The launched activity's lifecycle, to leave and come back to the app. */
    protected ActivityController<MainActivity> controller;

    /**
     * Static fields can outlive a single test, so each one the app keeps is reset here; otherwise
     * a singleton or flag left by one test would change the next.
     */
    @Before
    public void resetAppState() throws Exception {
        // Clearing these singletons makes the next getInstance build a new one for this test's
        // application; the fields are private, so setStatic reaches them by name.
        setStatic(DatabaseAccess.class, "instance", null);
        setStatic(DBhandler.class, "instance", null);
        setStatic(FirebaseDatabase.class, "sInstance", null);
        setStatic(FirebaseAuth.class, "sInstance", null);
        setStatic(Pillcase.class, "sCurrentPillcase", null);
        // Replaced with an empty map rather than null, so the cache starts empty.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        MainActivity.listPos = 0;
        MainActivity.dbList = null;
        MainActivity.favsList = new ArrayList<>();
        MainActivity.todaysConsumeList = new ArrayList<>();
        MainActivity.tipsList = null;
        MainActivity.quizList = null;
        MainActivity.filterText = "";
        MainActivity.sHidePillcaseIntro = false;
        Variables.isPro = false;
        Variables.isSupporter = false;
        Variables.forceNewSession = false;
        Variables.tipWasSeen = false;
        Variables.prescriptionReady = false;
        Variables.prescriptionComplete = false;
        Variables.currentUserID = "";
        Variables.currentUserReputation = 0;
        Variables.ttsAlertDismissed = false;
        HomeFragment.buttonWasClicked = false;
        FavsListFragment.selectedPillcaseFilter = "";
        ViewerFragment.shouldSendHighscores = false;
        RateDialog.canShowRatingDialog = false;
        QuizFragmentDialog.globalCountCorrect = -1;
        QuizFragmentDialog.globalCountIncorrect = -1;
        MessageHelper.devNewMessage = "";
        MessageHelper.devActionConsumed = true;
        // The pro purchase is marked as not owned, so no test starts as a pro user.
        BillingService.setPurchasedForTest(MainActivity.PRODUCT_PRO, false);
        // The app's short sounds play as on a device (Robolectric has no media unless told of it).
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // The same empty MediaInfo is returned for every data source, so any sound the app
                // loads is known to the shadow player.
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
    }

    /**
     * The field is static, so set gets a null target; setAccessible allows private fields. A
     * renamed or missing field throws NoSuchFieldException, and the test fails in setup.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The default preferences of the test application, the store the launch settings below are
     * written to.
     */
    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Launches the app's launcher activity; a later launch skips the tutorial. */
    protected MainActivity launch(boolean firstLaunch) {
        // commit writes synchronously, so both values are in place before the activity is built.
        if (!firstLaunch) {
            prefs().edit().putBoolean("first_launch_ever", false).putInt("latestBuildNumber", 55).commit();
        }
        // The launcher activity is found the way a device finds it, by asking the package manager;
        // get(0) throws if nothing answers the launcher intent.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // The intent is given an explicit class, so the activity is built from this intent with
        // its launcher action and category.
        launcher.setClassName(RuntimeEnvironment.getApplication(), name);
        // setup runs the activity through create, start, post-create and resume and makes it
        // visible; the controller is kept so tests can pause and resume it.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        // Runs the tasks that are due now on the main looper; tasks posted with a delay stay
        // queued until the clock is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value at a place of the in-memory database, once its listeners have been served. */
    protected static Object read(Query query) {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals; the callback stores the snapshot's value in it.
        final Object[] value = new Object[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener is served on the main looper, so it has run once idle returns; if it never
        // fires, for example when onCancelled is called instead, the result stays null.
        idle();
        return value[0];
    }

    protected Fragment currentFragment(MainActivity activity) {
        idle();
        // Idles first so a pending fragment transaction is committed before the container is
        // queried.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The category names on the home grid, its footer left out. */
    protected List<String> homeCategories(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.home_categories_RV);
        List<String> names = new ArrayList<>();
        // The last adapter item is skipped because it is the footer. Each position is scrolled to
        // and laid out first, because findViewHolderForAdapterPosition returns null for a position
        // that has no bound view.
        for (int i = 0; i < grid.getAdapter().getItemCount() - 1; i++) {
            grid.scrollToPosition(i);
            idle();
            names.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.categoryTV)).getText().toString());
        }
        return names;
    }

    protected Dialog latestDialog() {
        idle();
        // Idles first so a dialog posted by a click exists before the shadow is asked for the
        // latest one.
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the first visible view under root whose text is the given one. */
    protected void clickText(View root, String text) {
        // A missing view fails the test with an AssertionError naming the text instead of throwing
        // a NullPointerException.
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view with text " + text);
        }
        view.performClick();
        idle();
    }

    protected View findText(View root, String text) {
        // texts lists views in depth-first, parent-before-child order, so the first match is the
        // first in tree order.
        for (TextView view : texts(root)) {
            // isShown requires the view and all its ancestors to be visible; contentEquals
            // compares against any CharSequence, styled text included.
            if (view.isShown() && text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    protected List<TextView> texts(View root) {
        List<TextView> result = new ArrayList<>();
        collect(root, result);
        return result;
    }

    /**
     * A ViewGroup that is not a TextView is only descended into; each TextView is added before its
     * own children.
     */
    private void collect(View view, List<TextView> result) {
        if (view instanceof TextView) {
            result.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }
}
