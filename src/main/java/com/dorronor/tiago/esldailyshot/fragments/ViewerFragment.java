/*
 * A fragment that pages through the pills in the shared MainActivity.dbList and counts a pill as
 * consumed once it has stayed on screen for a full cooldown. onCreate either resets the session or
 * restores it from Config. onCreateView binds the views and builds the ViewPager. Each page
 * selection stores the position in MainActivity.listPos and calls prepareToDisplayContent, which
 * refreshes the icons, restarts the cooldown timer and posts updateCountsUI. When the timer
 * finishes, the pill id is recorded, sessionProgress goes up, and at 15 the end-session button
 * appears. onPause stops the timer and saves the session, and onResume starts the countdown again
 * for the shown pill.
 */
package com.dorronor.tiago.esldailyshot.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronor.tiago.esldailyshot.Config;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.MyApplication;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.adapters.DepthPageTransformer;
import com.dorronor.tiago.esldailyshot.adapters.ViewerViewpagerAdapter;
import com.dorronor.tiago.esldailyshot.database.DatabaseAccess;
import com.dorronor.tiago.esldailyshot.helpers.DialogHelper;
import com.dorronor.tiago.esldailyshot.helpers.IconicsHelper;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireDatabase;
import com.dorronor.tiago.esldailyshot.models.Pillcase;

import java.util.ArrayList;

/**
 * Besides its own layout, the fragment reads and writes static state held by MainActivity (dbList,
 * listPos, favsList, todaysConsumeList, userHelper), so it shares that state with whatever else
 * uses those fields.
 */
public class ViewerFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = ViewerFragment.class.getSimpleName();

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PILLCASE_NAME = "par_pillcase_name";
    private static final String ARG_PILL_SOURCE = "par_source";

    /**
     * Values for the source argument: SOURCE_FAV keeps the saved session in newSession and changes
     * the bottom panel, while SOURCE_LEGACY makes retrieveSession restart the pillcase when the
     * list had to be reloaded.
     */
    public static final String SOURCE_LEGACY = "source_legacy";
    public static final String SOURCE_FAV = "source_fav";
    public static final String SOURCE_WEB = "source_web";
    /**
     * Set to true when the end-session button is pressed; nothing in this class sets it back to
     * false.
     */
    public static boolean shouldSendHighscores = false;
    /**
     * Static, so all instances share it: the timer's constructor and onTick set it to true and
     * onFinish sets it to false, and cancelTimerIfRunning cancels only while it is true;
     * CountDownTimer.cancel does not call onFinish, so cancelling leaves the flag unchanged.
     */
    private static boolean isRunning = false;

    private String mArgPillcaseName;
    private String mArgSource;
    /**
     * Number of pills consumed in this session, which onFinish increments; 15 is the completion
     * threshold checked in onClick, prepareToDisplayContent, updateCountsUI and onFinish.
     */
    private int sessionProgress;
    /**
     * Created once, the first time a pill can be consumed, with the cooldown length at that
     * moment, and then restarted for each later pill.
     */
    private MyCountDownTimer myCountDownTimer;
    private LinearLayout mProgressLL, mConsumeLL, mCurrencyLL;
    FloatingActionButton fab;
    private TextView mSpeakBT, mMoreBT, mUnlockBT, mNextUnlockTV, mConsumeTV, mCurrencyTV;
    RelativeLayout mCommentButtonRL;
    /**
     * Ids of the pills consumed in this session; validateConsume refuses any pill already in it,
     * so each pill counts at most once per session.
     */
    private ArrayList<String> sessionConsumeList = new ArrayList<>();
    /**
     * Posts updateCountsUI to the main thread's queue, so the counters refresh after the current
     * work finishes.
     */
    private final Handler mHandler = new Handler();
    ImageView mFavoriteBT, mCommentCountIV, mCommentIV;
    ProgressBar mCooldownProgressBar, mSeenCountProgressBar;
    private ImageView mRandomButton;
    ViewPager mViewPager;

    public ViewerFragment() {
    }

    /**
     * Puts both values in the arguments Bundle, so they are available again in onCreate when the
     * system re-creates the fragment.
     */
    public static ViewerFragment newInstance(String pillcaseName, String source) {
        ViewerFragment fragment = new ViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PILLCASE_NAME, pillcaseName);
        args.putString(ARG_PILL_SOURCE, source);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the session step below, because newSession and retrieveSession both depend
        // on mArgSource.
        if (getArguments() != null) {
            mArgPillcaseName = getArguments().getString(ARG_PILLCASE_NAME);
            mArgSource = getArguments().getString(ARG_PILL_SOURCE);
        }

        // The flag chooses between resetting the session and restoring the saved one; newSession
        // clears it, so a later onCreate restores instead.
        if (Variables.forceNewSession)
            newSession();
        else
            retrieveSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_viewer, container, false);

        fab = rootView.findViewById(R.id.viewer_fab);
        fab.setImageDrawable(IconicsHelper.getEndSessionIcon(getActivity()));
        mSpeakBT = rootView.findViewById(R.id.speak_button_tv);
        mMoreBT = rootView.findViewById(R.id.dots_btn);
        mFavoriteBT = rootView.findViewById(R.id.fav_btn);
        mUnlockBT = rootView.findViewById(R.id.unlock_btn);
        mRandomButton = rootView.findViewById(R.id.random_btn);
        mViewPager = rootView.findViewById(R.id.viewPager);
        mCommentButtonRL = rootView.findViewById(R.id.comment_btn_RL);
        mCommentCountIV = rootView.findViewById(R.id.comment_count_IV);
        mCommentIV = rootView.findViewById(R.id.comment_icon_IV);
        // These views are in the activity's layout, not in this fragment's, so they are looked up
        // through getActivity() and are shared with the activity.
        mProgressLL = getActivity().findViewById(R.id.progress_bar_LL);
        mConsumeLL = getActivity().findViewById(R.id.consume_LL);
        mCurrencyLL = getActivity().findViewById(R.id.currency_LL);
        mConsumeTV = getActivity().findViewById(R.id.consume_TV);
        mCurrencyTV = getActivity().findViewById(R.id.currency_TV);
        mCooldownProgressBar = getActivity().findViewById(R.id.consume_progress_PB);
        mSeenCountProgressBar = getActivity().findViewById(R.id.next_unlock_progress_PB);
        mNextUnlockTV = getActivity().findViewById(R.id.next_unlock_TV);

        // set drawer toolbar, navigation bar
        if(SOURCE_FAV.equals(mArgSource))
            ((MainActivity)getActivity()).initBottomPanel(true, false, false);
        else
            ((MainActivity)getActivity()).initBottomPanel(true, false, true);

        // setup onClickListeners
        mRandomButton.setOnClickListener(this);
        // The random button also gets this listener, but onClick has no case for its id, so a
        // short tap only plays the click animation.
        mSpeakBT.setOnClickListener(this);
        mMoreBT.setOnClickListener(this);
        mFavoriteBT.setOnClickListener(this);
        mCommentButtonRL.setOnClickListener(this);
        mProgressLL.setOnClickListener(this);

        // Stops any speech before switching to the end-session screen, then flags that highscores
        // should be sent.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // end session, go to end screen
                ((MainActivity) getActivity()).interruptIfSpeaking();
                ((MainActivity) getActivity()).inflateEndSessionFragment();
                shouldSendHighscores = true;
            }
        });
        // Returning false leaves the long press unconsumed, so the short-click handling can also
        // run when the finger is lifted.
        mRandomButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((MainActivity) getActivity()).showRandomPillcaseFrag();
                return false;
            }
        });

        // update appearance
        TiagoUtils.setTextSize(getActivity());
        // Needs the views bound above and MainActivity.dbList, which onCreate loads through
        // initialiseDatabase.
        setupViewPager();
        // The screen is tracked under the current pillcase's name.
        MyApplication.getInstance().trackScreenView(Pillcase.getCurrentPillcase().getName());
        ((MainActivity) getActivity()).updateNavSelection();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown is stopped so no pill is consumed while the fragment is paused, and the
        // position, progress and consumed ids are then written to Config.
        cancelTimerIfRunning();
        saveSession();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).lockAppBarClosed("English Pills");

        // When the shared list is gone, it is reloaded the same way onCreate does it, before the
        // cooldown below reads from it.
        if (MainActivity.dbList == null) {
            if (Variables.forceNewSession) {
                newSession();
                Toast.makeText(getActivity(), "onResume - new session", Toast.LENGTH_SHORT).show();
            } else {
                retrieveSession();
                Toast.makeText(getActivity(), "onResume - retrieve session", Toast.LENGTH_SHORT).show();
            }

        }
        // The countdown cancelled in onPause starts again for the pill shown
        consumePillCooldown();
    }

    @Override
    public void onClick(View v) {
        // The click animation plays for every view registered with this listener, before the
        // switch chooses the action.
        Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.button_click);
        v.startAnimation(anim);
        /**
         * Handles all button clicks
         */
        switch (v.getId()) {

            case R.id.comment_btn_RL:
                // move to comments screen
                ((MainActivity) getActivity()).inflateCommentFragment();
                break;

            case R.id.fav_btn:
                // Id of the pill shown on the current page.
                String mId = MainActivity.dbList.get(MainActivity.listPos).get_id();

                // Tapping the star toggles membership in favsList: a saved id is removed,
                // otherwise it is added while there is capacity left.
                if (MainActivity.favsList.contains(mId)) {
                    // delete favorite
                    deleteFav(mId);
                    mFavoriteBT.setImageDrawable(IconicsHelper.getStarUnchecked(getActivity()));
                } else if (MainActivity.favsList.size() < MainActivity.userHelper.getTotalFavsCapacity()) {
                    // save it as new Favorite check if user can save one more
                    if (MainActivity.favsList.size() < MainActivity.userHelper.getTotalFavsCapacity()) {
                        addFavorite(mId);
                        mFavoriteBT.setImageDrawable(IconicsHelper.getStarChecked(getActivity()));
                    }
                } else { // expand favorites list expansion
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.expandFavDialog(getActivity(), getActivity());
                }
                break;

            case R.id.speak_button_tv:
                ((MainActivity) getActivity()).textToSpeech(MainActivity.dbList.get(MainActivity.listPos).getPillA());
                break;

            case R.id.dots_btn:
                showPopUp(mMoreBT);
                break;

            case R.id.progress_bar_LL:
                String text;
                // For example, with sessionProgress at 12 the message asks for 3 more pills; at 15
                // or more it reports the session as complete.
                if (sessionProgress < 15)
                    text = "Consume " + (15 - sessionProgress) + " more pills to complete this session.";
                else
                    text = "You have completed this session. You can continue consuming pills or press the flag button to see more options.";

                ((MainActivity) getActivity()).showToastMessage(text, false, 0);
                break;
        }
    }

    private void newSession() {
        // A session opened from favorites keeps its saved position, progress and consumed ids; any
        // other source resets them to zero and empty and saves that right away.
        if (!mArgSource.equals(SOURCE_FAV)) { // if this is a new session(not from FAV_FRAGMENT)
            MainActivity.listPos = 0;
            sessionProgress = 0;
            sessionConsumeList = new ArrayList<>();
            saveSession();
        }
        // Loads MainActivity.dbList for the source before the view builds its pager from it.
        DatabaseAccess.getInstance(getActivity()).initialiseDatabase(mArgSource);
        // Cleared so that the next creation restores this session instead of resetting it again.
        Variables.forceNewSession = false;
    }

    /**
     * Each value goes to Config separately; retrieveSession reads back the position, progress and
     * consumed ids, and uses the pillcase name to reload the list.
     */
    private void saveSession() {
        // save all variables/progress
        Config.newInstance(getActivity()).setCurrentPillcaseName(mArgPillcaseName);
        Config.newInstance(getActivity()).setCurrentListPos(MainActivity.listPos);
        Config.newInstance(getActivity()).setCurrentProgress(sessionProgress);
        Config.newInstance(getActivity()).saveCurrentConsumeList(sessionConsumeList);
    }

    private void retrieveSession() {
        // retrieve all variables/progress
        MainActivity.listPos = Config.newInstance(getActivity()).getCurrentListPos();
        sessionConsumeList = Config.newInstance(getActivity()).getCurrentConsumeList();
        sessionProgress = Config.newInstance(getActivity()).getCurrentProgress();

        // The database is reloaded, using the saved pillcase name, only when the shared list is
        // missing.
        if (MainActivity.dbList == null) { // only if it was cleared from memory
            DatabaseAccess.getInstance(getActivity()).initialiseDatabase(Config.newInstance(getActivity()).getCurrentPillcaseName());
            // In a legacy session, after the reload the pillcase is started again and the position
            // goes back to 0, overriding the position restored above.
            if (mArgSource.equals(SOURCE_LEGACY)) {// legacy session
                ((MainActivity) getActivity()).startNewSession(Config.newInstance(getActivity()).getCurrentPillcaseName());
                MainActivity.listPos = 0;
            }
        }
    }

    /**
     * Cancels only while the shared flag says a countdown is running.
     */
    private void cancelTimerIfRunning() {
        if (isRunning && myCountDownTimer != null)
            myCountDownTimer.cancel();
    }

    /**
     * Does nothing when favsList is null; otherwise the id is added, a message is shown and the
     * whole list is saved through Config.
     */
    private void addFavorite(String id) {
        if (MainActivity.favsList != null) {
            // add and save
            MainActivity.favsList.add(id);
            ((MainActivity) getActivity()).showToastMessage("Favorite saved", true, 0);
            Config.newInstance(getActivity()).saveFavs();
        }
    }

    /**
     * Removes the id, shows a message and saves the updated list through Config.
     */
    private void deleteFav(String id) {
        // remove and save
        MainActivity.favsList.remove(id);
        ((MainActivity) getActivity()).showToastMessage("Favorite deleted", true, 0);
        Config.newInstance(getActivity()).saveFavs();
    }

    /**
     * The current item is set to listPos before the page listener is attached, so that first
     * selection does not reach onPageSelected, which is why prepareToDisplayContent is called
     * directly at the end.
     */
    private void setupViewPager() {
        PagerAdapter adapter = new ViewerViewpagerAdapter(getActivity(), MainActivity.dbList);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(MainActivity.listPos);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // listPos must be updated first, because prepareToDisplayContent, the favorites
                // icon and the cooldown all read the pill at that position.
                MainActivity.listPos = position;
                prepareToDisplayContent();
                ((MainActivity) getActivity()).interruptIfSpeaking();
                Log.d("meu teste", "O id é: " + MainActivity.dbList.get(MainActivity.listPos).get_id());

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        prepareToDisplayContent();
    }

    private void prepareToDisplayContent() {
        // With no pills to show, the fragment gives way to the home screen rather than indexing an
        // empty list.
        if (MainActivity.dbList == null || MainActivity.dbList.size() == 0) {
            ((MainActivity) getActivity()).inflateHomeFragment(false);
        } else {
            // refresh appearance for the new selection
            mCommentIV.setImageDrawable(IconicsHelper.getCommentsLoadingIcon(getActivity()));
            Variables.sIsFancyIdiom = false;

            // A session restored at 15 or more shows the end-session button at once;
            // showEndSessionFab then skips its animation because the button is already visible.
            if (sessionProgress >= 15)
                fab.setVisibility(View.VISIBLE);

            setupFavoritesIcon();
            consumePillCooldown();
            mHandler.post(updateCountsUI);

            // The badge stays hidden and the empty icon shows until refreshCommentCount is called
            // with a positive count for this pill.
            refreshCommentCount(0); // reset the count until the comments of this pill are checked
            FireDatabase fireDatabase = new FireDatabase();
            fireDatabase.checkForComments(getActivity());
        }
    }

    /**
     * Any count of zero or less hides the badge; a count of 3, for example, shows the badge icon
     * built for 3 and the icon for existing comments.
     */
    public void refreshCommentCount(int count){
        if (count <= 0) {
            mCommentCountIV.setVisibility(View.GONE);
            mCommentIV.setImageDrawable(IconicsHelper.getCommentsEmptyIcon(getActivity()));
        } else {
            mCommentIV.setImageDrawable(IconicsHelper.getCommentsExistIcon(getActivity()));
            mCommentCountIV.setVisibility(View.VISIBLE);
            mCommentCountIV.setImageDrawable(IconicsHelper.getCommentCountIcon(getActivity(), count));
        }
    }

    /**
     * The star is filled only when the current pill's id is in favsList.
     */
    private void setupFavoritesIcon() {
        String mId = "";
        if (MainActivity.dbList != null && MainActivity.dbList.size() > 0)
            mId = MainActivity.dbList.get(MainActivity.listPos).get_id();

        if (!MainActivity.favsList.contains(mId))
            mFavoriteBT.setImageDrawable(IconicsHelper.getStarUnchecked(getActivity()));
        else
            mFavoriteBT.setImageDrawable(IconicsHelper.getStarChecked(getActivity()));
    }

    /**
     * True only when the lists are loaded, the pillcase is not Favorites and is unlocked, and the
     * current pill was not already consumed in this session.
     */
    private boolean validateConsume() {
        if (sessionConsumeList == null || MainActivity.dbList == null || MainActivity.dbList.size() < 1)
            return false;
        else if ("Favorites".equals(Pillcase.getCurrentPillcase().getName()))
            return false; // pills can't be consumed from Favorites
        else if (!Pillcase.getCurrentPillcase().isUnlocked())
            return false;
        else
            return !sessionConsumeList.contains(MainActivity.dbList.get(MainActivity.listPos).get_id());
    }

    /**
     * The countdown ticks every 50 ms; its length comes from retrieveConsumeCooldown for the
     * user's total consumed pills, fixed when the timer is first created.
     */
    private void consumePillCooldown() {
        if (validateConsume()) {
            int interval = 50;
            int time = TiagoUtils.retrieveConsumeCooldown(MainActivity.userHelper.getTotalPillsConsumed());
            if (myCountDownTimer == null)
                myCountDownTimer = new MyCountDownTimer(time, interval);

            // The previous pill's countdown is cancelled before restarting, so its onFinish cannot
            // credit the pill that is now shown.
            cancelTimerIfRunning();
            myCountDownTimer.start();
        } else {
            // A pill that cannot be consumed shows the bar at the full cooldown value and stops
            // any countdown still running.
            mCooldownProgressBar.setProgress(TiagoUtils.retrieveConsumeCooldown(MainActivity.userHelper.getTotalPillsConsumed()));
            cancelTimerIfRunning();
        }
    }

    /**
     * Runs only while the button is hidden, so the pop-in animation, the sound and the showcase
     * happen once per visibility change.
     */
    private void showEndSessionFab() {
        if (fab.getVisibility() != View.VISIBLE) {
            Animation expandIn = AnimationUtils.loadAnimation(getActivity(), R.anim.button_pop_in);
            fab.startAnimation(expandIn);
            fab.setVisibility(View.VISIBLE);

            // The sound and the showcase wait 200 ms so they follow the start of the animation.
            new Handler().postDelayed(new Runnable() { // wait for the animation to start
                @Override
                public void run() {
                    TiagoUtils.playSound(getActivity(), R.raw.mouth_pop);
                    ((MainActivity) getActivity()).showCaseItem(fab, "showcase_endsession_fab", "Session complete!",
                            "When this button appears you can finish this session and access the quiz and other functions.");
                }
            }, 200);
        }
    }

    /**
     * Which showcase appears depends on what Config.canShowCaseThis returns for the key
     * showcase_currency: false leads to the consumed-pills counter, true to the tickets counter.
     */
    private void showCaseThisFragment() {
        if (!Config.newInstance(getActivity()).canShowCaseThis("showcase_currency", false))
            ((MainActivity) getActivity()).showCaseItem(mConsumeLL, "showcase_consumption", "Consumed pills.",
                    "These are the pills you consumed so far. The more pills you consume, the more you unlock. Your level is determined by the sum of all pills you have consumed.");
        else if (Config.newInstance(getActivity()).canShowCaseThis("showcase_currency", false))
            ((MainActivity) getActivity()).showCaseItem(mCurrencyLL, "showcase_currency", "Tickets",
                    "are the in-game currency. Use your tickets to unlock new categories and expand your favorites capacity.");
    }

    /**
     * In a locked pillcase the comment button is swapped for the unlock button, whose tap opens
     * the unlock dialog; then the next-unlock, currency and consumed counts and the session bar,
     * out of 15, are refreshed.
     */
    private final Runnable updateCountsUI = new Runnable() {
        @Override
        public void run() {
            if (Pillcase.getCurrentPillcase().isUnlocked()) {
                mUnlockBT.setVisibility(View.GONE);
                mCommentButtonRL.setVisibility(View.VISIBLE);
            } else {
                mCommentButtonRL.setVisibility(View.GONE);
                mUnlockBT.setVisibility(View.VISIBLE);
                mUnlockBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).dialogHelper.unlockPillcaseDialog(getActivity());
                    }
                });
            }

            int nextUnlock = TiagoUtils.calculateNextUnlock(Pillcase.getCurrentPillcase().getConsumeCount());

            // These activity views are null-checked because findViewById may not have found them.
            if (mNextUnlockTV != null)
                mNextUnlockTV.setText(String.valueOf(nextUnlock));

            mCurrencyTV.setText(String.valueOf(MainActivity.userHelper.getCurrency()));
            mConsumeTV.setText(String.valueOf(Pillcase.getCurrentPillcase().getConsumeCount()));

            if (mSeenCountProgressBar != null) {
                mSeenCountProgressBar.setMax(15);
                mSeenCountProgressBar.setProgress(sessionProgress);
            }
        }
    };

    /**
     * Builds a popup with four actions (web search, feedback, share screenshot, copy text), and
     * each one dismisses the popup after it runs.
     */
    private void showPopUp(View anchorView) {

        final PopupWindow popup = new PopupWindow(getActivity());
        RelativeLayout mParentLayout = getActivity().findViewById(R.id.popup_menu_parent_RL);
        View layout = getActivity().getLayoutInflater().inflate(R.layout.viewer_menu_popup, mParentLayout, false);

        TextView mSearchTV = layout.findViewById(R.id.web_search_button_TV);
        mSearchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wordToSearch = Pillcase.getCurrentPillcase().getName();
                // In Favorites the pillcase name is not a useful search term, so the current
                // pill's type is searched for instead.
                if ("Favorites".equals(wordToSearch))
                    wordToSearch = MainActivity.dbList.get(MainActivity.listPos).getType();

                ((MainActivity) getActivity()).inflateBrowserFragment(true, wordToSearch, null);
                popup.dismiss();
            }
        });

        TextView mFeedbackTV = layout.findViewById(R.id.feedback_button_TV);
        mFeedbackTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFeedbackFrag();
                popup.dismiss();
            }
        });

        TextView mShareTV = layout.findViewById(R.id.share_button_TV);
        mShareTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).takeScreenshot();
                popup.dismiss();
            }
        });

        TextView mCopyTV = layout.findViewById(R.id.copy_text_button_TV);
        mCopyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAllTextToClipboard();
                popup.dismiss();
            }
        });
        popup.setContentView(layout);

        // Set content width and height
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Closes the popup window when touch outside of it - when looses focus
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // Gives the window a background, which PopupWindow relies on for the outside-touch
        // dismissal set above.
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Show at the bottom right, relative to the button
        popup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.RIGHT, 0, anchorView.getBottom() + 100);
    }

    /**
     * Builds text of the form type, newline, pillA, then ":" and a newline with pillB, then a
     * blank line and " Example - " with the example; pillB and the example are left out when blank
     * after trimming.
     */
    private void copyAllTextToClipboard() {
        // Gets the whole string of displayed text
        String mFullText = MainActivity.dbList.get(MainActivity.listPos).getType() + "\n" +
                MainActivity.dbList.get(MainActivity.listPos).getPillA();

        String mPillB = MainActivity.dbList.get(MainActivity.listPos).getPillB().trim();

        if (!"".equals(mPillB))
            mFullText += ":\n" + mPillB;

        String mExample = MainActivity.dbList.get(MainActivity.listPos).getExample().trim();
        if (!"".equals(mExample))
            mFullText += "\n\n Example - " + mExample;

        // Get the clipboard system service
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("pill_text", mFullText);

        // Set the clipboard's primary clip
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), "Text copied to clipboard.", Toast.LENGTH_SHORT).show();
    }

    public class MyCountDownTimer extends CountDownTimer {

        /**
         * Uses the same calculation that consumePillCooldown uses for the countdown length, so the
         * bar's maximum matches the total milliseconds.
         */
        private final int maximum = TiagoUtils.retrieveConsumeCooldown(MainActivity.userHelper.getTotalPillsConsumed());

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            Log.e("MyCountDownTimer", "");

            mCooldownProgressBar.setMax(maximum);
            mCooldownProgressBar.setProgress(0);
            // The flag is set on construction, before start is called, so a later
            // cancelTimerIfRunning will cancel this timer.
            isRunning = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isRunning = true;
            // The bar fills as time passes: with a maximum of 3000 and 1000 ms left, the progress
            // is 3000 - 1000 = 2000.
            int progress = (int) millisUntilFinished;
            mCooldownProgressBar.setProgress(mCooldownProgressBar.getMax() - progress);
        }

        @Override
        public void onFinish() {
            isRunning = false;
            Log.e("MyCountDownTimer", " finished");
            mCooldownProgressBar.setProgress(maximum);

            // The session and daily lists are null-checked separately, so one being missing does
            // not stop the other from recording.
            if (sessionConsumeList != null) // validate and save interaction
                sessionConsumeList.add(MainActivity.dbList.get(MainActivity.listPos).get_id());

            if (MainActivity.todaysConsumeList != null)
                MainActivity.todaysConsumeList.add(MainActivity.dbList.get(MainActivity.listPos).get_id());

            Config.newInstance(getActivity()).addToGlobalPillConsumeList(MainActivity.dbList.get(MainActivity.listPos).get_id());
            Log.d("meu teste", "Added id: " + MainActivity.dbList.get(MainActivity.listPos).get_id());

            // For example, going from 14 to 15 shows the end-session button; below 15 a showcase
            // hint may appear instead.
            sessionProgress++;

            if (sessionProgress >= 15)
                showEndSessionFab();
            else
                showCaseThisFragment();

            ((MainActivity) getActivity()).onPillConsumed();
            // The activity is told about the consumption before the counters are refreshed on the
            // next main-thread pass.
            mHandler.post(updateCountsUI);
        }
    }
}
