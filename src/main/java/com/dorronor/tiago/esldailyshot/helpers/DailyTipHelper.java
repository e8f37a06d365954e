/*
 * Fills the static daily-tip fields in Variables, either by restoring today's tip from the default
 * SharedPreferences or by choosing a new one from MainActivity.tipsList and saving it. The choice
 * depends on CheckAndSave.dailyTipAvailable, which also records today's date. As a result, the
 * first call of a day creates a tip, and later calls that day restore it.
 */
package com.dorronor.tiago.esldailyshot.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.database.DatabaseAccess;

public class DailyTipHelper {
    private static final String TAG = DailyTipHelper.class.getSimpleName();

    private final Context context;

    public DailyTipHelper(Context context) {
        this.context = context;
    }

    /**
     * Must run before anything reads the Variables tip fields; it sets all of them on both
     * branches.
     */
    public void prepareDailyTip(){
        DatabaseAccess.getInstance(context).getTips();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Is true only when today's date was already stored, meaning a tip was created earlier
        // today; each fallback string is used only if its key was never written.
        if (CheckAndSave.dailyTipAvailable(context)){
            Variables.dailyTipTitle = sp.getString("dailyTip","ooops! something went wrong.");
            Variables.dailyTipText = sp.getString("dailyTip2","ooops! something went wrong.");
            Variables.dailyTipType = sp.getString("dailyTipTitle","ooops! something went wrong.");
            // Restores whether today's tip has been seen, defaulting to unseen.
            Variables.tipWasSeen = sp.getBoolean("tipWasSeen",false);
        }else {
            this.createNewTip();
        }
    }

    /**
     * Needs MainActivity.tipsList to hold at least two entries, or get(1) throws
     * IndexOutOfBoundsException.
     */
    private void createNewTip(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        DatabaseAccess.getInstance(context).getTips();
        //get the tip at index 1 of the list
        Variables.dailyTipTitle = MainActivity.tipsList.get(1).getTitle();
        Variables.dailyTipText = MainActivity.tipsList.get(1).getTip();
        // The stored keys are older than these names: "dailyTip" holds the title, "dailyTip2" the tip
        // text and "dailyTipTitle" the type. prepareDailyTip reads them back under the same keys.
        Variables.dailyTipType = MainActivity.tipsList.get(1).getType();

        //updating shared preferences
        editor.putString("dailyTip", Variables.dailyTipTitle);
        editor.putString("dailyTip2", Variables.dailyTipText);
        editor.putString("dailyTipTitle", Variables.dailyTipType);
        // Each new tip starts as unseen; the flag is stored beside the tip fields so that
        // prepareDailyTip can restore it later the same day.
        editor.putBoolean("tipWasSeen", false);
        editor.apply();
    }
}
