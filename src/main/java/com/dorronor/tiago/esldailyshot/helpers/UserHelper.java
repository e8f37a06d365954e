/*
 * Keeps the user's currency, currency spent, purchased favorite slots, completed sessions and
 * level in instance fields loaded from Config by initUser. The level is derived from the per-room
 * counts that TiagoUtils.initPoints copies into Variables. Each mutator that persists a value
 * writes to Config and then calls initUser, so the fields always end up matching what is stored;
 * getters return zeros until initUser has run once.
 */
package com.dorronor.tiago.esldailyshot.helpers;

import android.content.Context;

import com.dorronor.tiago.esldailyshot.Config;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.dialogs.RateDialog;

/**
 * Helper class related to user account data and in-app currency
 */

public class UserHelper {

    private static final String TAG = UserHelper.class.getSimpleName();

    private int currencySpent;
    private int purchasedFavsCapacity;
    private int tickets;
    private int userLevel;
    private int sessionsCompleted;

    public void initUser(Context context) {
        // initPoints must run first, because the level below is computed from the Variables counts
        // it refreshes.
        TiagoUtils.initPoints(context);
        tickets = Config.newInstance(context).getCurrencyCount();
        currencySpent = Config.newInstance(context).getCurrencySpent();
        purchasedFavsCapacity = Config.newInstance(context).getPurchasedFavSlots();
        sessionsCompleted = Config.newInstance(context).getSessionsCompleted();
        userLevel = TiagoUtils.retrieveUserCurrentLevel(getTotalPillsConsumed());
    }

    public int getCurrency() {
        return tickets;
    }

    public void addCurrency(Context context, int points) {
        // The sum is stored, every field is then reloaded, and a chime plays.
        tickets += points;
        Config.newInstance(context).setCurrencyCount(tickets);
        initUser(context);
        TiagoUtils.playSound(context, R.raw.chime);
    }

    public void consumeCurrency(Context context, int points) {
        // Both new values are computed from fields loaded by the last initUser; the reload
        // afterwards picks up the stored results.
        Config.newInstance(context).setCurrencyCount(tickets - points);
        Config.newInstance(context).setCurrencySpent(currencySpent + points);
        initUser(context);
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int level) {
        // This sets the level in memory only; the next initUser recomputes it from the consumed
        // counts.
        this.userLevel = level;
    }

    /**
     * Favorites methods
     */
    public int getTotalFavsCapacity() {
        return purchasedFavsCapacity + calculateBonusFavs(userLevel);
    }

    private int calculateBonusFavs(int level) {
        // Each level above 1 adds 10 slots: at level 5 the bonus is 40, so 20 purchased slots give
        // a total of 60.
        return (level - 1) * 10;
    }

    public int getPurchasedFavCapacity() {
        return purchasedFavsCapacity;
    }

    public void setPurchasedFavCapacity(Context context, int count) {
        purchasedFavsCapacity = count;
        Config.newInstance(context).setPurchasedFavSlots(count);
    }

    /**
     * Retrieve total pills consumed
     *
     * @return consumed pills
     */
    public int getTotalPillsConsumed() {
        // Sums all seventeen per-room counts, which are current only after TiagoUtils.initPoints.
        return Variables.jokeTaken + Variables.provTaken + Variables.riddlTaken + Variables.tongTaken + Variables.idiomTaken
                + Variables.quotTaken + Variables.murphTaken + Variables.symbolTaken + Variables.adjTaken + Variables.oxymTaken
                + Variables.palinTaken + Variables.philoTaken + Variables.abbrTaken + Variables.silentTaken + Variables.phrasalTaken
                + Variables.verbTaken + Variables.foreignTaken;
    }

    public int getCurrencySpent() {
        return currencySpent;
    }

    public void setCurrencySpent(int currencySpent) {
        // Memory only; initUser reloads the stored value from Config.
        this.currencySpent = currencySpent;
    }

    public int getSessionsCompleted() {
        return sessionsCompleted;
    }

    public void incrementSessionsCompleted(Context context) {
        sessionsCompleted++;
        // The flag is first set once the third session completes, and it is set again on every
        // session after that.
        if (sessionsCompleted > 2) {
            RateDialog.canShowRatingDialog = true;
        }
        Config.newInstance(context).setSessionsCompleted(sessionsCompleted);
        initUser(context);
    }

}
