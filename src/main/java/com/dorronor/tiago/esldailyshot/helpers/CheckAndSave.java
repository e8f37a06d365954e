/*
 * Decides whether the daily tip and the daily pill are new for today, and whether this is the
 * app's first launch. The daily checks compare a stored date string from Config with today's date
 * from dateNow(), and save today's date whenever they differ. Both checks therefore change state:
 * a second call on the same day gives the opposite answer to the first. The first-launch check
 * keeps its own flag in the default SharedPreferences and clears it on the first call.
 */
package com.dorronor.tiago.esldailyshot.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorronor.tiago.esldailyshot.Config;
import com.dorronor.tiago.esldailyshot.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * WARNING: SharedPreferences are synchronous, while Editors are asynchronous methods.
 */

public class CheckAndSave {
    private static final String TAG = CheckAndSave.class.getSimpleName();

    /**
     * Today's date, read at each check, so a process alive past midnight sees the new day.
     */
    private static String dateNow() {
        return new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date());
    }

    /**
     * Returns false when the stored date is not today and saves today's date; later calls that day
     * return true. For example, if yesterday's string is stored, the first call returns false and
     * writes today's string, and the next call returns true.
     */
    public static boolean dailyTipAvailable(Context context){
        boolean available;
        String last_daily_tip;
        last_daily_tip = Config.newInstance(context).getLastDailyTip();

        // A missing or empty stored value counts the same as a different day, so the first call
        // ever also returns false.
        if (last_daily_tip == null || "".equals(last_daily_tip) || !last_daily_tip.equals(dateNow())){
            available = false;
            Config.newInstance(context).setLastDailyTip(dateNow());
        }else {
            available = true;
        }

        return available;

    }

    /**
     * Works the opposite way to dailyTipAvailable: only the first call on a new day returns true,
     * and it saves today's date so later calls that day return false.
     */
    public static boolean firstPillOfTheDay(Context context){
        boolean firstPill;
        String lastAccess = Config.newInstance(context).getLastDailyPill();

        if ("".equals(lastAccess) || !lastAccess.equals(dateNow())){
            Config.newInstance(context).setLastDailyPill(dateNow());
            firstPill = true;
        }else {
            firstPill = false;
        }

        return firstPill;
    }

    /**
     * Returns true only while the "first_launch_ever" flag is still unset (it defaults to true),
     * logs the tutorial event, then writes false so later calls return false.
     */
    public static boolean checkIfFirstLaunch(Context context){
        boolean result;

        //creating shared preferences file
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        //getting info if this is the first launch ever
        boolean firstLaunchEver = sp.getBoolean("first_launch_ever", true);

        if(firstLaunchEver){
            MyApplication
                    .getInstance()
                    .trackEvent("Tutorial", "Tutorial first launch");

            //writing false into file
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first_launch_ever", false);

            editor.putInt("latestBuildNumber", 55);

            // apply() updates the in-memory preferences at once and writes to disk later, so a
            // second call in the same process already reads false.
            editor.apply();
            result = true;
        }else {
            //do nothing and simply continue...
            result = false;
        }

        return result;
    }


}
