package com.dorronor.tiago.esldailyshot.models;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.dorronor.tiago.esldailyshot.MyApplication;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;

/**
 * A category (room) of pills. number is its 1-based place in R.array.pillcase_list; the one in
 * use is held in a static field.
 */
public class Pillcase {

    private static Pillcase sCurrentPillcase;

    private final int mNumber;
    private final String mName;
    private final int mMaxPills;
    private int mConsumeCount;
    private boolean mUnlocked = true;

    public Pillcase(int number, String name, int consumeCount, int maxPills) {
        mNumber = number;
        mName = name;
        mConsumeCount = consumeCount;
        mMaxPills = maxPills;
    }

    public static Pillcase getCurrentPillcase() {
        return sCurrentPillcase;
    }

    public static void setCurrentPillcase(Pillcase pillcase) {
        sCurrentPillcase = pillcase;
    }

    public int getNumber() {
        return mNumber;
    }

    public String getName() {
        return mName;
    }

    public int getConsumeCount() {
        return mConsumeCount;
    }

    public void setConsumeCount(int consumeCount) {
        mConsumeCount = consumeCount;
    }

    public boolean isUnlocked() {
        return mUnlocked;
    }

    public void setUnlocked(boolean unlocked) {
        mUnlocked = unlocked;
    }

    public int getMaxPills() {
        return mMaxPills;
    }

    /**
     * Colour code ("#RRGGBB") from R.array.pillcase_colors_list; a number outside the list (e.g.
     * Favorites) gets the primary colour.
     */
    public String getColor() {
        Context context = MyApplication.getInstance();
        int count = context.getResources().getStringArray(R.array.pillcase_colors_list).length;
        if (mNumber >= 1 && mNumber <= count) {
            return TiagoUtils.getColorByNumber(context, mNumber);
        }
        return String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(context, R.color.primary));
    }

    /**
     * One line for the statistics screen, e.g. "Jokes: 40 pills (level 3)".
     */
    public String getStatistics() {
        return mName + ": " + mConsumeCount + " pills (level "
                + TiagoUtils.retrieveCurrentPillcaseLevel(mConsumeCount) + ")";
    }
}
