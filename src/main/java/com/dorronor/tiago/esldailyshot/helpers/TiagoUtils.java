/*
 * Static helpers for card colors, storage permission, lookups in resource arrays by room number,
 * per-room consumed counts kept in SharedPreferences, level and tier tables, day differences, text
 * sizing, sound playback and unlock pricing. Room numbers run from 1 to 17, and three switch
 * tables map them to preference keys; these are the lookup switch, the key switch and initPoints,
 * and a key change must be made in each of them. The consumed counts are written to
 * SharedPreferences and then copied into the static fields of Variables by initPoints, which
 * addPointsAndSave calls after every write. setPillTextSize and setQuizQuestionSize scale
 * Variables.pillTextSize and Variables.quizTextSize, which setTextSize fills, so setTextSize has
 * to run first.
 */
package com.dorronor.tiago.esldailyshot.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.Config;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.models.Pillcase;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Custom utilities class
 */

public class TiagoUtils {

    /**
     * 86,400,000 milliseconds; the product fits in an int before it is widened to long.
     */
    private static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * Apply new card color
     *
     * @param v        target card view
     * @param newColor true for a new random color
     */
    private static Integer color_R = 251, color_G = 251, color_B = 251;

    /**
     * The values 251 act as a "no color yet" marker, so the first call always picks a color; later
     * calls reuse the stored color unless newColor is true, which keeps every card the same shade.
     * getRandomInt(215, 235) can never return 251, so the marker never comes back once it has been
     * replaced.
     */
    public static void applyCardColor(CardView v, boolean newColor) {
        if (newColor || (color_R == 251 && color_G == 251 && color_B == 251)) {
            color_R = getRandomInt(215, 235);
            color_G = getRandomInt(215, 235);
            color_B = getRandomInt(215, 235);
        }

        v.setCardBackgroundColor(Color.rgb(color_R, color_G, color_B));
    }

    /**
     * Return true if the application has permission to write to external storage, or request the permission if not
     *
     * @param mainActivity the current activity, cannot be a dialog
     * @return true if the permission has already been granted
     */
    public static boolean isStoragePermissionGranted(Activity mainActivity) {
        // Before API 23, permissions are granted at install time, so there is nothing to check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mainActivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // The request is asynchronous, so false is returned at once, with request code 1.
                // The answer arrives later in the activity's onRequestPermissionsResult, and the
                // caller has to retry after that.
                ActivityCompat.requestPermissions(mainActivity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Chek if a certain package id installed in this device
     *
     * @param c           activity context
     * @param packagename full package id
     * @return true if installed
     */
    public static boolean isPackageInstalled(Context c, String packagename) {
        PackageManager pm = c.getPackageManager();
        boolean app_installed;
        try {
            // Only whether the lookup succeeds matters; the returned info is discarded, and
            // NameNotFoundException means the package is not installed.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Return a random integer between two given values
     *
     * @param min minimum value
     * @param max maximum value
     * @return random value
     */
    public static int getRandomInt(int min, int max) {
        // Both bounds are inclusive: for 215 and 235, nextInt(21) gives 0 to 20, plus 215 gives
        // 215 to 235. If max is less than min, the bound is zero or negative and nextInt throws
        // IllegalArgumentException.
        Random random = new Random();
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Given the title of a room, get its screen number
     *
     * @param ctx context
     * @return stacked screen number
     */
    public static int getScreenNumberByName(Context ctx, String screen) {
        // The result is 1-based so it matches the room numbers used elsewhere; a name not in the
        // array gives indexOf -1, so it returns 0.
        List<String> pillcaseList = Arrays.asList(ctx.getResources().getStringArray(R.array.pillcase_list));
        Log.e("getScreenNumberByName", "contains: " + screen);
        return pillcaseList.indexOf(screen) + 1;
    }

    /**
     * Get a color code form an array list, given a certain position
     *
     * @param ctx      context
     * @param position array index
     * @return color code
     */
    public static String getColorByNumber(Context ctx, int position) {
        // position is 1-based, so position 0 reads index -1 and throws
        // ArrayIndexOutOfBoundsException.
        String[] colors = ctx.getResources().getStringArray(R.array.pillcase_colors_list);
        Log.e("getColorByNumber", colors[position - 1]);
        return colors[position - 1];
    }

    /**
     * Get maximum amount of pills for any given room
     *
     * @param ctx      context
     * @param position room number
     * @return max pill value
     */
    public static int getMaxPills(Context ctx, int position) {
        // Same 1-based indexing as getColorByNumber; room 1 reads the first entry.
        int[] max = ctx.getResources().getIntArray(R.array.pillcase_max_list);
        return max[position - 1];
    }

    /**
     * Get language code index number
     *
     * @param ctx  context
     * @param code language code
     * @return code index number in array
     */
    public static int getCodeIndex(Context ctx, String code) {
        // Unlike the room lookups, this index is 0-based and gives -1 when the code is missing. It
        // can be passed straight to getLanguageName or getLanguageCode, provided the name and code
        // arrays list languages in the same order.
        List<String> langCodes = Arrays.asList(ctx.getResources().getStringArray(R.array.translate_language_codes));
        return langCodes.indexOf(code);
    }

    /**
     * Get language name by array index
     *
     * @param ctx      context
     * @param position array index
     * @return language name
     */
    public static String getLanguageName(Context ctx, int position) {
        String[] lang_names = ctx.getResources().getStringArray(R.array.translate_language_names);
        // position is 0-based; a -1 from getCodeIndex would throw here.
        return lang_names[position];
    }

    /**
     * Get language code by array index
     *
     * @param ctx      context
     * @param position array index
     * @return language code
     */
    public static String getLanguageCode(Context ctx, int position) {
        String[] lang_code = ctx.getResources().getStringArray(R.array.translate_language_codes);
        return lang_code[position];
    }

    /**
     * Get pill consume count directly from SharedPreferences
     *
     * @param context the preferences belong to
     * @param screen  room number
     * @return consumed pills, 0 for an unknown room
     */
    public static int getPillsConsumedFromPref(Context context, int screen) {
        // Uses the same room-to-key numbering as getPillcasePrefKey; any number outside 1 to 17
        // falls through and returns 0.
        int pills = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        switch (screen) {
            case 1:
                pills = sp.getInt("jokeTaken", 0);
                break;
            case 2:
                pills = sp.getInt("provTaken", 0);
                break;
            case 3:
                pills = sp.getInt("riddlTaken", 0);
                break;
            case 4:
                pills = sp.getInt("tongTaken", 0);
                break;
            case 5:
                pills = sp.getInt("idiomTaken", 0);
                break;
            case 6:
                pills = sp.getInt("quotTaken", 0);
                break;
            case 7:
                pills = sp.getInt("murphTaken", 0);
                break;
            case 8:
                pills = sp.getInt("symbolTaken", 0);
                break;
            case 9:
                pills = sp.getInt("adjTaken", 0);
                break;
            case 10:
                pills = sp.getInt("oxymTaken", 0);
                break;
            case 11:
                pills = sp.getInt("palinTaken", 0);
                break;
            case 12:
                pills = sp.getInt("philoTaken", 0);
                break;
            case 13:
                pills = sp.getInt("abbrTaken", 0);
                break;
            case 14:
                pills = sp.getInt("silentTaken", 0);
                break;
            case 15:
                pills = sp.getInt("phrasalTaken", 0);
                break;
            case 16:
                pills = sp.getInt("irregularVerbsTaken", 0);
                break;
            case 17:
                pills = sp.getInt("foreignTaken", 0);
                break;
        }
        return pills;
    }

    /**
     * Increase points for any given room and update the value in preferences
     *
     * @param ctx         context
     * @param pointsToAdd points to be added
     */
    public static void addPointsAndSave(Context ctx, int pointsToAdd) {
        // Updates the current Pillcase's in-memory count first, then stores that same value under
        // its key. apply() writes to disk in the background but updates the in-memory preferences
        // at once, so the initPoints call that follows already sees the new value.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sp.edit();
        String selected_key = getPillcasePrefKey(Pillcase.getCurrentPillcase().getNumber());
        // getPillcasePrefKey returns an empty key for room numbers outside 1 to 17, so such rooms
        // are left unchanged.
        if (!"".equals(selected_key)) {
            Pillcase.getCurrentPillcase().setConsumeCount(Pillcase.getCurrentPillcase().getConsumeCount() + pointsToAdd);
            editor.putInt(selected_key, Pillcase.getCurrentPillcase().getConsumeCount());
            editor.apply();
            initPoints(ctx);
        }
    }

    /**
     * Init points based on stored values
     *
     * @param ctx context
     */
    public static void initPoints(Context ctx) {
        // Missing keys read as 0. The key "irregularVerbsTaken" is stored in Variables.verbTaken,
        // the only field whose name differs from its key.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        Variables.jokeTaken = sp.getInt("jokeTaken", 0);
        Variables.provTaken = sp.getInt("provTaken", 0);
        Variables.riddlTaken = sp.getInt("riddlTaken", 0);
        Variables.tongTaken = sp.getInt("tongTaken", 0);
        Variables.idiomTaken = sp.getInt("idiomTaken", 0);
        Variables.quotTaken = sp.getInt("quotTaken", 0);
        Variables.murphTaken = sp.getInt("murphTaken", 0);
        Variables.symbolTaken = sp.getInt("symbolTaken", 0);
        Variables.adjTaken = sp.getInt("adjTaken", 0);
        Variables.oxymTaken = sp.getInt("oxymTaken", 0);
        Variables.abbrTaken = sp.getInt("abbrTaken", 0);
        Variables.palinTaken = sp.getInt("palinTaken", 0);
        Variables.philoTaken = sp.getInt("philoTaken", 0);
        Variables.silentTaken = sp.getInt("silentTaken", 0);
        Variables.phrasalTaken = sp.getInt("phrasalTaken", 0);
        Variables.verbTaken = sp.getInt("irregularVerbsTaken", 0);
        Variables.foreignTaken = sp.getInt("foreignTaken", 0);
    }

    /**
     * Calculate the maximum available pills for a given room
     *
     * @param consumeCount how many pills consumed in a room
     * @return maximum pills
     */
    public static int getUnlockedCount(int consumeCount) {
        int unlocked;
        // Tiers are 15 pills apart and share thresholds with calculateNextUnlock,
        // retrieveCurrentPillcaseLevel and checkIfUnlockedNewTier; for example, 100 consumed gives
        // 45. From 2200 upward the count stays at 150.
        if (consumeCount >= 2200) {
            unlocked = 150;
        } else if (consumeCount >= 1500) {
            unlocked = 135;
        } else if (consumeCount >= 1000) {
            unlocked = 120;
        } else if (consumeCount >= 640) {
            unlocked = 105;
        } else if (consumeCount >= 380) {
            unlocked = 90;
        } else if (consumeCount >= 240) {
            unlocked = 75;
        } else if (consumeCount >= 140) {
            unlocked = 60;
        } else if (consumeCount >= 70) {
            unlocked = 45;
        } else if (consumeCount >= 25) {
            unlocked = 30;
        } else {
            unlocked = 15;
        }
        return unlocked;
    }

    /**
     * Retrieve shared preferences key based on room number
     *
     * @param pillcase room number
     * @return sp key
     */
    private static String getPillcasePrefKey(int pillcase) {
        // Rooms without a case keep the empty key; addPointsAndSave tests for it before writing.
        String pref_key = "";
        switch (pillcase) {
            case 1:
                pref_key = "jokeTaken";
                break;
            case 2:
                pref_key = "provTaken";
                break;
            case 3:
                pref_key = "riddlTaken";
                break;
            case 4:
                pref_key = "tongTaken";
                break;
            case 5:
                pref_key = "idiomTaken";
                break;
            case 6:
                pref_key = "quotTaken";
                break;
            case 7:
                pref_key = "murphTaken";
                break;
            case 8:
                pref_key = "symbolTaken";
                break;
            case 9:
                pref_key = "adjTaken";
                break;
            case 10:
                pref_key = "oxymTaken";
                break;
            case 11:
                pref_key = "palinTaken";
                break;
            case 12:
                pref_key = "philoTaken";
                break;
            case 13:
                pref_key = "abbrTaken";
                break;
            case 14:
                pref_key = "silentTaken";
                break;
            case 15:
                pref_key = "phrasalTaken";
                break;
            case 16:
                pref_key = "irregularVerbsTaken";
                break;
            case 17:
                pref_key = "foreignTaken";
                break;
        }
        return pref_key;
    }

    /**
     * Calculate the next available pill amount in a room
     *
     * @param points current amount
     * @return maximum pills
     */
    public static int calculateNextUnlock(int points) {
        // Returns the threshold just above points, using the same steps as getUnlockedCount: for
        // example, 100 gives 140, and exactly 25 gives 70 because a reached threshold counts as
        // passed. Every value from 1500 up, including those past 2200, returns 2200.
        int next;
        if (points >= 0 && points < 25) {
            next = 25;
        } else if (points >= 25 && points < 70) {
            next = 70;
        } else if (points >= 70 && points < 140) {
            next = 140;
        } else if (points >= 140 && points < 240) {
            next = 240;
        } else if (points >= 240 && points < 380) {
            next = 380;
        } else if (points >= 380 && points < 640) {
            next = 640;
        } else if (points >= 640 && points < 1000) {
            next = 1000;
        } else if (points >= 1000 && points < 1500) {
            next = 1500;
        } else {
            next = 2200;
        }
        return next;
    }

    /**
     * Convert a date to the UTC milliseconds of its midnight
     *
     * @param currentDate date to convert
     * @return milliseconds at the start of that day
     */
    private static long getDateToLong(Date currentDate) {
        // Date.UTC takes the year minus 1900, which is what getYear returns, so the local calendar
        // day is rebuilt as midnight UTC. Any time of day is dropped this way, and daylight-saving
        // shifts cannot add or remove an hour.
        return Date.UTC(currentDate.getYear(), currentDate.getMonth(), currentDate.getDate(), 0, 0, 0);
    }

    private static int getSignedDiffInDays(Date beginDate, Date endDate) {
        long beginMS = getDateToLong(beginDate);
        long endMS = getDateToLong(endDate);
        // Both values are exact UTC midnights, so their difference is a whole multiple of a day
        // and the division is exact. A time late on one day and a time early the next give 1.
        long diff = (endMS - beginMS) / (MILLISECS_PER_DAY);
        return (int) diff;
    }

    public static int getUnsignedDiffInDays(Date beginDate, Date endDate) {
        // The absolute value makes the argument order irrelevant.
        return Math.abs(getSignedDiffInDays(beginDate, endDate));
    }

    public static void setTextSize(Context ctx) {
        // Defaults to "1" when the preference has never been set.
        String textsize_pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext())
                .getString("text_size_pref", "1");
        // Any stored value other than "1" or "2" leaves pillTextSize and quizTextSize as they were.
        // getDimension returns pixels; dividing by density gives a density-independent number,
        // which TextView.setTextSize reads as sp.
        if ("1".equals(textsize_pref)) {
            Variables.pillTextSize = (int) (ctx.getResources().getDimension(R.dimen.text_size_a)
                    / ctx.getResources().getDisplayMetrics().density);
            Variables.quizTextSize = (int) (ctx.getResources().getDimension(R.dimen.text_size_b)
                    / ctx.getResources().getDisplayMetrics().density);
        } else if ("2".equals(textsize_pref)) {
            Variables.pillTextSize = (int) (ctx.getResources().getDimension(R.dimen.text_size_large_a)
                    / ctx.getResources().getDisplayMetrics().density);
            Variables.quizTextSize = (int) (ctx.getResources().getDimension(R.dimen.text_size_large_b)
                    / ctx.getResources().getDisplayMetrics().density);
        }
    }

    public static void setPillTextSize(TextView v, String text) {
        // text is read before v is checked, so text must be non-null even when v is null.
        int mLength = text.length();
        if (v != null) {
            // Room 8 is always shown at four times the base size. Otherwise shorter text is shown
            // larger: for a base of 16, a 90-character text falls in the under-100 band and gets
            // 19.2.
            if (Pillcase.getCurrentPillcase().getNumber() == 8) {
                v.setTextSize(Variables.pillTextSize * 4);
            } else if (mLength < 8) {
                v.setTextSize(Variables.pillTextSize * 1.4f);
            } else if (mLength < 80) {
                v.setTextSize(Variables.pillTextSize * 1.3f);
            } else if (mLength < 100) {
                v.setTextSize(Variables.pillTextSize * 1.2f);
            } else if (mLength < 120) {
                v.setTextSize(Variables.pillTextSize * 1.1f);
            } else {
                v.setTextSize(Variables.pillTextSize);
            }
        }
    }

    public static void setQuizQuestionSize(TextView v, String text, String pillcaseName) {

        int mLength = text.length();
        if (v != null) {
            // Unlike setPillTextSize, this chooses the large size by room name rather than number,
            // and it has fewer length bands: under 8 characters is 1.2x, under 80 is 1.1x, and the
            // rest use the base size.
            if ("Symbols".equals(pillcaseName)) {
                v.setTextSize(Variables.quizTextSize * 3);
            } else if (mLength < 8) {
                v.setTextSize(Variables.quizTextSize * 1.2f);
            } else if (mLength < 80) {
                v.setTextSize(Variables.quizTextSize * 1.1f);
            } else {
                v.setTextSize(Variables.quizTextSize);
            }
        }
    }

    public static void playSound(Context context, int sound) {
        // Each call creates its own player, so sounds can overlap. The completion listener
        // releases the player once playback ends, since nothing else keeps a reference to it.
        final MediaPlayer mp = MediaPlayer.create(context, sound);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (mp != null) {
                    mp.release();
                }
            }
        });
        mp.start();
    }

    /**
     * Level based functions
     */
    public static int checkIfReachedNewLevel(int points) {
        // Returns the new level only when points equals a threshold exactly; any other value,
        // including one that steps over a threshold (for example 249 to 251), returns 1. The
        // thresholds match retrieveUserCurrentLevel.
        switch (points) {
            case 250:
                return 2;
            case 550:
                return 3;
            case 1000:
                return 4;
            case 1800:
                return 5;
            case 3400:
                return 6;
            case 6200:
                return 7;
            case 11000:
                return 8;
            case 19000:
                return 9;
            case 32000:
                return 10;
            case 52000:
                return 11;
            case 80000:
                return 12;
            case 115000:
                return 13;
            default:
                return 1;
        }
    }

    public static int pillsToReachNewLevel(int points) {
        // Returns the distance to the next level threshold: 600 points gives 1000 - 600 = 400. The
        // top branch measures against 115000, the last threshold.
        if (points >= 80000) {
            return 115000 - points;
        } else if (points >= 52000) {
            return 80000 - points;
        } else if (points >= 32000) {
            return 52000 - points;
        } else if (points >= 19000) {
            return 32000 - points;
        } else if (points >= 11000) {
            return 19000 - points;
        } else if (points >= 6200) {
            return 11000 - points;
        } else if (points >= 3400) {
            return 6200 - points;
        } else if (points >= 1800) {
            return 3400 - points;
        } else if (points >= 1000) {
            return 1800 - points;
        } else if (points >= 550) {
            return 1000 - points;
        } else if (points >= 250) {
            return 550 - points;
        } else {
            return 250 - points;
        }
    }

    public static int retrieveUserCurrentLevel(int points) {
        // For example, 600 points is at least 550 but under 1000, so the result is level 3.
        if (points >= 115000) {
            return 13;
        } else if (points >= 80000) {
            return 12;
        } else if (points >= 52000) {
            return 11;
        } else if (points >= 32000) {
            return 10;
        } else if (points >= 19000) {
            return 9;
        } else if (points >= 11000) {
            return 8;
        } else if (points >= 6200) {
            return 7;
        } else if (points >= 3400) {
            return 6;
        } else if (points >= 1800) {
            return 5;
        } else if (points >= 1000) {
            return 4;
        } else if (points >= 550) {
            return 3;
        } else if (points >= 250) {
            return 2;
        } else {
            return 1;
        }
    }

    public static int retrieveConsumeCooldown(int points) {
        // The value steps down as the user level rises, from 4000 below 250 points to 1000 from
        // 80000 on, using the same thresholds as the levels. Level 13 has no step of its own; 600
        // points gives 3000.
        if (points >= 80000) {
            return 1000;
        } else if (points >= 52000) {
            return 1100;
        } else if (points >= 32000) {
            return 1200;
        } else if (points >= 19000) {
            return 1300;
        } else if (points >= 11000) {
            return 1500;
        } else if (points >= 6200) {
            return 1700;
        } else if (points >= 3400) {
            return 2000;
        } else if (points >= 1800) {
            return 2300;
        } else if (points >= 1000) {
            return 2600;
        } else if (points >= 550) {
            return 3000;
        } else if (points >= 250) {
            return 3500;
        } else {
            return 4000;
        }
    }

    public static int retrieveCurrentPillcaseLevel(int points) {
        // Room tier 1 to 10, on the same thresholds as getUnlockedCount, which always equals 15
        // times this level: 100 points gives tier 3 and 45 pills.
        if (points >= 2200) {
            return 10;
        } else if (points >= 1500) {
            return 9;
        } else if (points >= 1000) {
            return 8;
        } else if (points >= 640) {
            return 7;
        } else if (points >= 380) {
            return 6;
        } else if (points >= 240) {
            return 5;
        } else if (points >= 140) {
            return 4;
        } else if (points >= 70) {
            return 3;
        } else if (points >= 25) {
            return 2;
        } else {
            return 1;
        }
    }

    public static int checkIfUnlockedNewTier(int points) {
        // Like checkIfReachedNewLevel, only an exact threshold match reports the new tier; every
        // other value gives 1.
        switch (points) {
            case 25:
                return 2;
            case 70:
                return 3;
            case 140:
                return 4;
            case 240:
                return 5;
            case 380:
                return 6;
            case 640:
                return 7;
            case 1000:
                return 8;
            case 1500:
                return 9;
            case 2200:
                return 10;
            default:
                return 1;
        }
    }

    public static int getNewUnlockPrice(Context context) {
        // The price starts at 20 and adds 10 for each of the ten paid rooms already unlocked, so
        // it ranges from 20 to 120. With three rooms unlocked it is 50. Config.newInstance is
        // called again for each flag.
        int basePrice = 20;
        if (Config.newInstance(context).getTipUnlocked()) {
            basePrice += 10;
        }
        if (Config.newInstance(context).getAdjUnlocked()) {
            basePrice += 10;
        }
        if (Config.newInstance(context).getOxymUnlocked()) {
            basePrice += 10;
        }
        if (Config.newInstance(context).getPalinUnlocked()) {
            basePrice += 10;
        }
        if (Config.newInstance(context).getPhiloUnlocked()) {
            basePrice += 10;
        }
        if (Config.newInstance(context).getAbbrUnlocked()) {
            basePrice += 10;
        }
        if (Config.newInstance(context).getSilentUnlocked()) {
            basePrice += 10;
        }
        if (Config.newInstance(context).getPhrasalUnlocked()) {
            basePrice += 10;
        }
        if (Config.newInstance(context).getVerbUnlocked()) {
            basePrice += 10;
        }
        if (Config.newInstance(context).getForeignUnlocked()) {
            basePrice += 10;
        }
        return basePrice;
    }

    public static boolean isPillcaseUnlocked(Context context, String category) {
        // Starts as true, so any category not listed here is always treated as unlocked. Matching
        // is exact and case-sensitive, and a null category makes the String switch throw
        // NullPointerException.
        boolean isUnlocked = true;
        switch (category) {
            case "Study Tips":
                isUnlocked = Config.newInstance(context).getTipUnlocked();
                break;
            case "Opposite Adjectives":
                isUnlocked = Config.newInstance(context).getAdjUnlocked();
                break;
            case "Oxymora":
                isUnlocked = Config.newInstance(context).getOxymUnlocked();
                break;
            case "Palindromes":
                isUnlocked = Config.newInstance(context).getPalinUnlocked();
                break;
            case "Philosophy Questions":
                isUnlocked = Config.newInstance(context).getPhiloUnlocked();
                break;
            case "Abbreviations":
                isUnlocked = Config.newInstance(context).getAbbrUnlocked();
                break;
            case "Silent Letters":
                isUnlocked = Config.newInstance(context).getSilentUnlocked();
                break;
            case "Phrasal Verbs":
                isUnlocked = Config.newInstance(context).getPhrasalUnlocked();
                break;
            case "Irregular Verbs":
                isUnlocked = Config.newInstance(context).getVerbUnlocked();
                break;
            case "Foreign Words":
                isUnlocked = Config.newInstance(context).getForeignUnlocked();
                break;
        }
        return isUnlocked;
    }

}
