/*
 * Typed getters and setters over the app's default SharedPreferences file, one key per setting,
 * grouped into unlocked categories, ticket counters, last daily dates, rewards, browser choices,
 * the session in progress and favorites. Every instance wraps the same preference file, so
 * instances made anywhere see the same values; each write goes through apply, which updates the
 * in-memory values at once and saves to disk in the background. Lists are kept as a JSON array
 * string under one key: getList decodes a fresh ArrayList and putList rewrites the whole array, so
 * callers change a list by reading, editing and saving it.
 */
package com.dorronor.tiago.esldailyshot;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored user state, all in the default SharedPreferences file, which TiagoUtils, CheckAndSave,
 * PrescriptionHelper and DailyTipHelper also read directly.
 */
public class Config {

    private static final String TAG = Config.class.getSimpleName();

    // Also written directly by CheckAndSave.checkIfFirstLaunch, so a fresh install skips the
    // changelog.
    private static final String KEY_INSTALLED_VERSION = "latestBuildNumber";

    /**
     * Keys of the per-category unlock flags read by the getters below; each reads false until its
     * setter stores true.
     */
    private static final String KEY_TIP_UNLOCKED = "tipUnlocked";
    private static final String KEY_ADJ_UNLOCKED = "adjUnlocked";
    private static final String KEY_OXYM_UNLOCKED = "oxymUnlocked";
    private static final String KEY_PALIN_UNLOCKED = "palinUnlocked";
    private static final String KEY_PHILO_UNLOCKED = "philoUnlocked";
    private static final String KEY_ABBR_UNLOCKED = "abbrUnlocked";
    private static final String KEY_SILENT_UNLOCKED = "silentUnlocked";
    private static final String KEY_PHRASAL_UNLOCKED = "phrasalUnlocked";
    private static final String KEY_VERB_UNLOCKED = "verbUnlocked";
    private static final String KEY_FOREIGN_UNLOCKED = "foreignUnlocked";

    /**
     * Integer counters; their getters return 0 when nothing is stored, except the fav slots, which
     * fall back to DEFAULT_FAV_SLOTS.
     */
    private static final String KEY_CURRENCY_COUNT = "currencyCount";
    private static final String KEY_CURRENCY_SPENT = "currencySpent";
    private static final String KEY_PURCHASED_FAV_SLOTS = "purchasedFavSlots";
    private static final String KEY_SESSIONS_COMPLETED = "sessionsCompleted";
    private static final String KEY_PRESCRIPTIONS_FOLLOWED = "prescriptionsFollowed";
    private static final String KEY_QUIZ_ATTEMPTS = "quizAttempts";
    private static final String KEY_QUIZ_CORRECT = "quizCorrect";

    private static final String KEY_LAST_DAILY_TIP = "last_daily_tip";
    private static final String KEY_LAST_DAILY_PILL = "last_daily_pill";

    /**
     * The promo codes are a JSON list, the other two are one-time booleans.
     */
    private static final String KEY_PROMO_CODES = "consumedPromoCodes";
    private static final String KEY_REWARDED_BY_DEV = "rewardedByDev";
    private static final String KEY_REWARD_OLD_FAVS = "rewardOldFavsReceived";

    private static final String KEY_TRANSLATE_LANG = "translateLang";
    private static final String KEY_WEB_SOURCE = "webSource";

    /**
     * Keys of the session in progress; the two consume lists are stored as JSON arrays through
     * putList.
     */
    private static final String KEY_CURRENT_PILLCASE = "currentPillcaseName";
    private static final String KEY_CURRENT_LIST_POS = "currentListPos";
    private static final String KEY_CURRENT_PROGRESS = "currentProgress";
    private static final String KEY_CURRENT_CONSUME_LIST = "currentConsumeList";
    private static final String KEY_GLOBAL_CONSUME_LIST = "globalPillConsumeList";

    private static final String KEY_FAVS = "favsList";

    // Slots everyone has before buying more; each level above 1 adds 10 more (UserHelper).
    private static final int DEFAULT_FAV_SLOTS = 15;

    /**
     * Resolved once in the constructor; every getter and setter reads or writes this one
     * preference file.
     */
    private final SharedPreferences mPrefs;

    /**
     * Private so callers go through newInstance; each call builds a new lightweight wrapper, while
     * the platform hands back the same cached preferences object.
     */
    private Config(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Config newInstance(Context context) {
        return new Config(context);
    }

    /**
     * Each put helper opens its own editor and applies it, so a caller setting several keys starts
     * several separate background writes.
     */
    private void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    private void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    /**
     * Returns a new list on every call, so edits to it are not stored until passed back through
     * putList. A missing key gives an empty list, and a stored value that is not a JSON array is
     * logged and also gives an empty list.
     */
    private ArrayList<String> getList(String key) {
        ArrayList<String> list = new ArrayList<>();
        String stored = mPrefs.getString(key, null);
        if (stored == null) return list;
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "getList " + key, e);
        }
        return list;
    }

    /**
     * A null list is stored as "[]", so a later getList returns an empty list.
     */
    private void putList(String key, List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String item : list) {
                array.put(item);
            }
        }
        putString(key, array.toString());
    }

    // Version shown in the changelog
    public int getInstalledVersion() {
        // 0 until a version has been stored.
        return mPrefs.getInt(KEY_INSTALLED_VERSION, 0);
    }

    public void setInstalledVersion(int version) {
        putInt(KEY_INSTALLED_VERSION, version);
    }

    // Unlocked categories
    public boolean getTipUnlocked() {
        // Reads false until setTipUnlocked(true); the other category flags below follow the same
        // pattern with their own keys.
        return mPrefs.getBoolean(KEY_TIP_UNLOCKED, false);
    }

    public void setTipUnlocked(boolean unlocked) {
        putBoolean(KEY_TIP_UNLOCKED, unlocked);
    }

    public boolean getAdjUnlocked() {
        return mPrefs.getBoolean(KEY_ADJ_UNLOCKED, false);
    }

    public void setAdjUnlocked(boolean unlocked) {
        putBoolean(KEY_ADJ_UNLOCKED, unlocked);
    }

    public boolean getOxymUnlocked() {
        return mPrefs.getBoolean(KEY_OXYM_UNLOCKED, false);
    }

    public void setOxymUnlocked(boolean unlocked) {
        putBoolean(KEY_OXYM_UNLOCKED, unlocked);
    }

    public boolean getPalinUnlocked() {
        return mPrefs.getBoolean(KEY_PALIN_UNLOCKED, false);
    }

    public void setPalinUnlocked(boolean unlocked) {
        putBoolean(KEY_PALIN_UNLOCKED, unlocked);
    }

    public boolean getPhiloUnlocked() {
        return mPrefs.getBoolean(KEY_PHILO_UNLOCKED, false);
    }

    public void setPhiloUnlocked(boolean unlocked) {
        putBoolean(KEY_PHILO_UNLOCKED, unlocked);
    }

    public boolean getAbbrUnlocked() {
        return mPrefs.getBoolean(KEY_ABBR_UNLOCKED, false);
    }

    public void setAbbrUnlocked(boolean unlocked) {
        putBoolean(KEY_ABBR_UNLOCKED, unlocked);
    }

    public boolean getSilentUnlocked() {
        return mPrefs.getBoolean(KEY_SILENT_UNLOCKED, false);
    }

    public void setSilentUnlocked(boolean unlocked) {
        putBoolean(KEY_SILENT_UNLOCKED, unlocked);
    }

    public boolean getPhrasalUnlocked() {
        return mPrefs.getBoolean(KEY_PHRASAL_UNLOCKED, false);
    }

    public void setPhrasalUnlocked(boolean unlocked) {
        putBoolean(KEY_PHRASAL_UNLOCKED, unlocked);
    }

    public boolean getVerbUnlocked() {
        return mPrefs.getBoolean(KEY_VERB_UNLOCKED, false);
    }

    public void setVerbUnlocked(boolean unlocked) {
        putBoolean(KEY_VERB_UNLOCKED, unlocked);
    }

    public boolean getForeignUnlocked() {
        return mPrefs.getBoolean(KEY_FOREIGN_UNLOCKED, false);
    }

    public void setForeignUnlocked(boolean unlocked) {
        putBoolean(KEY_FOREIGN_UNLOCKED, unlocked);
    }

    // Currency and counters
    public int getCurrencyCount() {
        // Current ticket balance; 0 on a fresh install.
        return mPrefs.getInt(KEY_CURRENCY_COUNT, 0);
    }

    public void setCurrencyCount(int count) {
        putInt(KEY_CURRENCY_COUNT, count);
    }

    /**
     * Stored independently of the balance; neither setter changes the other value.
     */
    public int getCurrencySpent() {
        return mPrefs.getInt(KEY_CURRENCY_SPENT, 0);
    }

    public void setCurrencySpent(int spent) {
        putInt(KEY_CURRENCY_SPENT, spent);
    }

    public int getPurchasedFavSlots() {
        // Defaults to DEFAULT_FAV_SLOTS, so a user who never bought slots reads 15, not 0.
        return mPrefs.getInt(KEY_PURCHASED_FAV_SLOTS, DEFAULT_FAV_SLOTS);
    }

    public void setPurchasedFavSlots(int slots) {
        putInt(KEY_PURCHASED_FAV_SLOTS, slots);
    }

    public int getSessionsCompleted() {
        return mPrefs.getInt(KEY_SESSIONS_COMPLETED, 0);
    }

    public void setSessionsCompleted(int sessions) {
        putInt(KEY_SESSIONS_COMPLETED, sessions);
    }

    public int getPrescriptionsFollowed() {
        return mPrefs.getInt(KEY_PRESCRIPTIONS_FOLLOWED, 0);
    }

    public void setPrescriptionsFollowed(int count) {
        putInt(KEY_PRESCRIPTIONS_FOLLOWED, count);
    }

    /**
     * Attempts and correct answers are separate counters; a ratio such as 3 correct out of 4
     * attempts is left to the caller, who must handle 0 attempts before dividing.
     */
    public int getQuizAttempts() {
        return mPrefs.getInt(KEY_QUIZ_ATTEMPTS, 0);
    }

    public void setQuizAttempts(int count) {
        putInt(KEY_QUIZ_ATTEMPTS, count);
    }

    public int getQuizCorrect() {
        return mPrefs.getInt(KEY_QUIZ_CORRECT, 0);
    }

    public void setQuizCorrect(int count) {
        putInt(KEY_QUIZ_CORRECT, count);
    }

    // Dates, in CheckAndSave's format; "" when never set
    public String getLastDailyTip() {
        return mPrefs.getString(KEY_LAST_DAILY_TIP, "");
    }

    public void setLastDailyTip(String date) {
        putString(KEY_LAST_DAILY_TIP, date);
    }

    public String getLastDailyPill() {
        return mPrefs.getString(KEY_LAST_DAILY_PILL, "");
    }

    public void setLastDailyPill(String date) {
        putString(KEY_LAST_DAILY_PILL, date);
    }

    // Rewards
    public boolean isPromoCodeConsumed(String code) {
        // Decodes the whole stored list on each call; the match is exact and case-sensitive, since
        // List.contains uses equals.
        return getList(KEY_PROMO_CODES).contains(code);
    }

    /**
     * Adds the code only when absent, so each code is stored once and redeeming it again writes
     * nothing.
     */
    public void setConsumedPromoCode(String code) {
        ArrayList<String> codes = getList(KEY_PROMO_CODES);
        if (!codes.contains(code)) {
            codes.add(code);
            putList(KEY_PROMO_CODES, codes);
        }
    }

    public boolean getRewardedByDev() {
        return mPrefs.getBoolean(KEY_REWARDED_BY_DEV, false);
    }

    public void setRewardedByDev(boolean rewarded) {
        putBoolean(KEY_REWARDED_BY_DEV, rewarded);
    }

    public boolean getRewardOldFavsReceived() {
        return mPrefs.getBoolean(KEY_REWARD_OLD_FAVS, false);
    }

    public void setRewardOldFavsReceived(boolean received) {
        putBoolean(KEY_REWARD_OLD_FAVS, received);
    }

    // Browser; "" means no language chosen yet
    public String getTranslateLang() {
        return mPrefs.getString(KEY_TRANSLATE_LANG, "");
    }

    public void setTranslateLang(String langCode) {
        putString(KEY_TRANSLATE_LANG, langCode);
    }

    public String getWebSource() {
        // Falls back to "wiki" when no source has been chosen.
        return mPrefs.getString(KEY_WEB_SOURCE, "wiki");
    }

    public void setWebSource(String source) {
        putString(KEY_WEB_SOURCE, source);
    }

    // Session in progress
    public String getCurrentPillcaseName() {
        // "" when no session has been saved.
        return mPrefs.getString(KEY_CURRENT_PILLCASE, "");
    }

    public void setCurrentPillcaseName(String name) {
        putString(KEY_CURRENT_PILLCASE, name);
    }

    /**
     * 0, the first position, when never stored.
     */
    public int getCurrentListPos() {
        return mPrefs.getInt(KEY_CURRENT_LIST_POS, 0);
    }

    public void setCurrentListPos(int pos) {
        putInt(KEY_CURRENT_LIST_POS, pos);
    }

    public int getCurrentProgress() {
        return mPrefs.getInt(KEY_CURRENT_PROGRESS, 0);
    }

    public void setCurrentProgress(int progress) {
        putInt(KEY_CURRENT_PROGRESS, progress);
    }

    public ArrayList<String> getCurrentConsumeList() {
        // Decoded afresh from JSON; empty when no session list is stored.
        return getList(KEY_CURRENT_CONSUME_LIST);
    }

    /**
     * Replaces the stored list as a whole; passing null stores an empty array.
     */
    public void saveCurrentConsumeList(ArrayList<String> list) {
        putList(KEY_CURRENT_CONSUME_LIST, list);
    }

    // Every pill id ever consumed, each once
    public ArrayList<String> getGlobalPillConsumeList() {
        return getList(KEY_GLOBAL_CONSUME_LIST);
    }

    /**
     * The contains check is what keeps repeats out; each new id reads and rewrites the whole
     * array, so the cost grows with the list.
     */
    public void addToGlobalPillConsumeList(String id) {
        ArrayList<String> list = getList(KEY_GLOBAL_CONSUME_LIST);
        if (!list.contains(id)) {
            list.add(id);
            putList(KEY_GLOBAL_CONSUME_LIST, list);
        }
    }

    // Favorites: pill ids
    public ArrayList<String> getFavs() {
        // Returns a decoded copy; saveFavs writes MainActivity.favsList, not this list, so edits
        // to the result must go into favsList before saving.
        return getList(KEY_FAVS);
    }

    public void saveFavs() {
        // Persists MainActivity's static favorites list exactly as it is at the moment of the
        // call.
        putList(KEY_FAVS, MainActivity.favsList);
    }

    /**
     * True while the showcase tip of this key has not been shown yet. markAsShown records it as
     * shown, so later calls return false.
     */
    public boolean canShowCaseThis(String key, boolean markAsShown) {
        // The key lives in the same preference file as the settings, so it must not match any KEY_
        // constant above. For example, a new key reads false, so canShow is true; with markAsShown
        // true it is stored as true and the next call returns false, while passing false only
        // checks and records nothing.
        boolean canShow = !mPrefs.getBoolean(key, false);
        if (canShow && markAsShown) {
            putBoolean(key, true);
        }
        return canShow;
    }
}
