/*
 * Celebrates a level-up by playing a clapping sound and showing a motivational title, a "level
 * reached" line and level-specific text. Reward rows are then revealed one at a time through a
 * Handler, each delay longer than the one before, and a pop sound plays with each row. The last
 * row adds currency and sets animationFinished, which is what lets the back key and outside
 * touches close the dialog. Any reward rows still queued are dropped in onDestroyView.
 */
package com.dorronor.tiago.esldailyshot.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.helpers.TextHelper;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewLevelFragmentDialog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewLevelFragmentDialog extends AppCompatDialogFragment {

    private static final String TAG = NewLevelFragmentDialog.class.getSimpleName();

    private static final String ARG_USER_LEVEL = "user_level";

    private RelativeLayout mContainer;
    private TextView mTitleTV;
    private TextView mMessageTV1;
    private TextView mMessageTV2;
    private LinearLayout mRewardsLL;

    /**
     * Gates both dismissal paths; it is set only by the final reward, the one whose addTicket flag
     * is true.
     */
    private boolean animationFinished = false;

    private int mArgUserLevel;

    private final int initialInterval = 500;
    /**
     * Starts at 1000 ms in the constructor. Each getIncreasingInterval call adds 500 first, so the
     * first reward is scheduled at 1500 ms.
     */
    private int interval;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the posted runnables run on that thread.
     */
    private final Handler mHandler = new Handler();

    public NewLevelFragmentDialog() {
        this.interval = 1000;
    }

    /**
     * Keeping the level in the arguments Bundle lets it survive the fragment being recreated.
     */
    public static NewLevelFragmentDialog newInstance(int user_level) {
        NewLevelFragmentDialog fragment = new NewLevelFragmentDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_LEVEL, user_level);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        if (getArguments() != null) {
            mArgUserLevel = getArguments().getInt(ARG_USER_LEVEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_new_level, container);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside touches cannot close the dialog until the last reward turns this back on.
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Keys are swallowed until the reward animation has finished
                boolean consumed = true;
                // Only the back key's release closes the dialog, and only after the animation;
                // that case returns false, while every other key event still returns true.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP) && animationFinished) {
                    getDialog().dismiss();
                    consumed = false;
                }

                return consumed;
            }
        });

        mTitleTV = rootView.findViewById(R.id.new_level_title_TV);
        mTitleTV.setTypeface(MainActivity.titleFont2);

        mMessageTV1 = rootView.findViewById(R.id.new_level_messageTV1);
        mMessageTV2 = rootView.findViewById(R.id.new_level_messageTV2);

        mRewardsLL = rootView.findViewById(R.id.new_level_bonus_LL);

        displayContent();

        return rootView;
    }

    private void displayContent() {

        TiagoUtils.playSound(getActivity(), R.raw.clapping);

        mTitleTV.setText(TextHelper.getMotivationalWords(getActivity()));

        // The level shown here is read from MainActivity.userHelper at display time.
        int levelReached = MainActivity.userHelper.getUserLevel();
        String message1Text = "You have reached level " + levelReached + "!";
        mMessageTV1.setText(message1Text);

        mMessageTV2.setText(TextHelper.getNewLevelText(levelReached));

        displayRewards(levelReached);
    }

    /**
     * Each call adds 500 ms before returning. For level 2 the four rewards land at 1500, 2000,
     * 2500 and 3000 ms. For level 5 there are three, at 1500, 2000 and 2500 ms.
     */
    private int getIncreasingInterval() {
        interval = interval + 500;
        Log.d(TAG, "getIncreasingInterval() " + interval);
        return interval;
    }

    /**
     * All delays are counted from now and each is larger than the last, so the rows appear in the
     * order they are added. A level with no case, such as 1 or 13, still gets the last two
     * rewards.
     */
    private void displayRewards(int level) {
        switch (level) {
            case 2:
                addReward("Cooldown reduced to 3,5s", getIncreasingInterval(), false);
                addReward("You can now answer a quiz every time you complete a session and earn tickets", getIncreasingInterval(), false);
                break;
            case 3:
                addReward("Cooldown reduced to 3s", getIncreasingInterval(), false);
                addReward("You can now post suggestions in the Laboratory", getIncreasingInterval(), false);
                break;
            case 4:
                addReward("Cooldown reduced to 2,6s", getIncreasingInterval(), false);
                addReward("You can now submit your scores and compete to be a top patient in the Leaderboard", getIncreasingInterval(), false);
                break;
            case 5:
                addReward("Cooldown reduced to 2,3s", getIncreasingInterval(), false);
                break;
            case 6:
                addReward("Cooldown reduced to 2s", getIncreasingInterval(), false);
                break;
            case 7:
                addReward("Cooldown reduced to 1.7s", getIncreasingInterval(), false);
                break;
            case 8:
                addReward("Cooldown reduced to 1.5s", getIncreasingInterval(), false);
                break;
            case 9:
                addReward("Cooldown reduced to 1.3s", getIncreasingInterval(), false);
                break;
            case 10:
                addReward("Cooldown reduced to 1.2s", getIncreasingInterval(), false);
                break;
            case 11:
                addReward("Cooldown reduced to 1.1s", getIncreasingInterval(), false);
                break;
            case 12:
                addReward("Cooldown reduced to 1s", getIncreasingInterval(), false);
                break;

        }

        addReward("Earned 10 favorite slots", getIncreasingInterval(), false);
        // Only this reward passes true, so it alone grants currency and ends the animation.
        addReward("Earned " + level + " vitamins", getIncreasingInterval(), true);
    }

    /**
     * The interval parameter hides the field of the same name; this method only uses the value
     * passed in.
     */
    private void addReward(final String text, final int interval, final boolean addTicket) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                TiagoUtils.playSound(getActivity(), R.raw.mouth_pop);

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View childLayout = inflater.inflate(R.layout.include_newlevel_reward, mRewardsLL, false);

                TextView tv = childLayout.findViewById(R.id.dialog_line_TV);
                tv.setText("e " + text);

                SpannableString sb = new SpannableString(tv.getText());
                IconicsDrawable d = new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_check)
                        .color(getResources().getColor(R.color.btn4dark)).sizeDp(15);
                // The span covers index 0 to 1, so the first character of the text is drawn as a
                // 15dp check icon tinted btn4dark.
                sb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(sb);

                mRewardsLL.addView(childLayout);

                if (addTicket) {

                    ((MainActivity) getActivity()).addCurrency(MainActivity.userHelper.getUserLevel(), "You deserved it!");

                    NewLevelFragmentDialog.this.animationFinished = true;
                    NewLevelFragmentDialog.this.getDialog().setCanceledOnTouchOutside(true);

                }
            }
        }, interval);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Rewards still pending are not added to a dialog that is gone
        mHandler.removeCallbacksAndMessages(null);
    }

}
