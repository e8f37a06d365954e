/*
 * Pins the session rules to fixed tables: level, tier and cooldown arithmetic is probed one below
 * and exactly at each threshold, unlock prices and locks come from Config flags over the category
 * names in resources, and day differences are checked under a pinned time zone. The pill-selection
 * tests first set static inputs: MainActivity.todaysConsumeList, favsList, filterText,
 * FavsListFragment.selectedPillcaseFilter and the current Pillcase. They then call
 * initialiseDatabase and read what it put in MainActivity.dbList. Because those inputs are static,
 * each later query in a test still sees what earlier steps set.
 */
package com.dorronor.tiago.esldailyshot;

import android.content.Context;

import com.dorronor.tiago.esldailyshot.database.DatabaseAccess;
import com.dorronor.tiago.esldailyshot.fragments.FavsListFragment;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;
import com.dorronor.tiago.esldailyshot.models.DatabaseModel;
import com.dorronor.tiago.esldailyshot.models.Pillcase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the session jobs rest on: levels, tiers, cooldowns, prices and day counts
 * (TiagoUtils) and which pills a session gets (DatabaseAccess).
 */
public class SessionRulesTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userLevelsCooldownsAndTheLevelUpAgreeAtEveryThreshold() {
        // Pill totals at which levels 2 to 13 begin, so index i is level i + 2; for example 249 is
        // still level 1 and 250 is level 2.
        int[] thresholds = {250, 550, 1000, 1800, 3400, 6200, 11000, 19000, 32000, 52000, 80000, 115000};
        // the cooldowns the level-up dialog announces for levels 2 to 12
        int[] cooldowns = {3500, 3000, 2600, 2300, 2000, 1700, 1500, 1300, 1200, 1100, 1000};
        // With no pills the level is 1 and the cooldown 4000, above every value in the cooldown
        // table.
        assertEquals(1, TiagoUtils.retrieveUserCurrentLevel(0));
        assertEquals(4000, TiagoUtils.retrieveConsumeCooldown(0));
        for (int i = 0; i < thresholds.length; i++) {
            int level = i + 2;
            int at = thresholds[i];
            assertEquals(level - 1, TiagoUtils.retrieveUserCurrentLevel(at - 1));
            assertEquals(level, TiagoUtils.retrieveUserCurrentLevel(at));
            // checkIfReachedNewLevel gives the new level only on the exact threshold and 1 on any
            // other total, so 250 gives 2 but 251 gives 1; a total that jumps past a threshold
            // never reports it.
            assertEquals(level, TiagoUtils.checkIfReachedNewLevel(at));
            assertEquals(1, TiagoUtils.checkIfReachedNewLevel(at + 1));
            // One pill short of any threshold, one more is needed; at a threshold the count is the
            // gap to the next one, e.g. 550 − 250 = 300 at 250. The last threshold, 115000, has no
            // next one and is skipped.
            assertEquals(1, TiagoUtils.pillsToReachNewLevel(at - 1));
            if (i + 1 < thresholds.length) {
                assertEquals(thresholds[i + 1] - at, TiagoUtils.pillsToReachNewLevel(at));
            }
            // There are 11 cooldowns for 12 thresholds, so 115000 gets no cooldown check;
            // elsewhere the cooldown drops exactly at the threshold, e.g. 3500 at 250 and more
            // than that at 249.
            if (i < cooldowns.length) {
                assertEquals(cooldowns[i], TiagoUtils.retrieveConsumeCooldown(at));
                assertTrue(TiagoUtils.retrieveConsumeCooldown(at - 1) > cooldowns[i]);
            }
        }
    }

    @Test
    public void tiersUnlockFifteenPillsAtEachThresholdAndNameTheNextOne() {
        // Totals that open tiers 2 to 10; each adds 15 pills to the starting 15, so nine
        // thresholds give 15 + 9 × 15 = 150, the count still seen at 5000.
        int[] thresholds = {25, 70, 140, 240, 380, 640, 1000, 1500, 2200};
        assertEquals(15, TiagoUtils.getUnlockedCount(0));
        assertEquals(1, TiagoUtils.retrieveCurrentPillcaseLevel(0));
        // calculateNextUnlock names the next threshold above the total: 25 at 0, and the threshold
        // itself one pill below it.
        assertEquals(25, TiagoUtils.calculateNextUnlock(0));
        for (int i = 0; i < thresholds.length; i++) {
            int at = thresholds[i];
            assertEquals(at, TiagoUtils.calculateNextUnlock(at - 1));
            // As with levels, only the exact threshold reports the new tier; 24 gives 1 and 25
            // gives 2.
            assertEquals(i + 2, TiagoUtils.checkIfUnlockedNewTier(at));
            assertEquals(1, TiagoUtils.checkIfUnlockedNewTier(at - 1));
            assertEquals(i + 1, TiagoUtils.retrieveCurrentPillcaseLevel(at - 1));
            assertEquals(i + 2, TiagoUtils.retrieveCurrentPillcaseLevel(at));
            assertEquals(TiagoUtils.getUnlockedCount(at - 1) + 15, TiagoUtils.getUnlockedCount(at));
            // Past 2200 there is no higher tier to name, so the strict increase is checked only
            // below it.
            if (at < 2200) {
                assertTrue(TiagoUtils.calculateNextUnlock(at) > at);
            }
        }
        assertEquals(150, TiagoUtils.getUnlockedCount(5000));
    }

    @Test
    public void unlockPriceRisesByTenForEachUnlockAndOnlyTheTenExtrasStartLocked() {
        // Nothing unlocked yet, so the price is the base of 20.
        assertEquals(20, TiagoUtils.getNewUnlockPrice(context));
        String[] names = context.getResources().getStringArray(R.array.pillcase_list);
        List<String> locked = new ArrayList<>();
        // Collects every resource category name that counts as locked, in resource order, which
        // the list comparison below depends on.
        for (String name : names) {
            if (!TiagoUtils.isPillcaseUnlocked(context, name)) locked.add(name);
        }
        assertEquals(Arrays.asList("Opposite Adjectives", "Oxymora", "Palindromes", "Philosophy Questions",
                "Abbreviations", "Silent Letters", "Phrasal Verbs", "Irregular Verbs", "Foreign Words"), locked);
        // Study Tips is locked too, yet absent from the list above, so it is not among the
        // pillcase_list names.
        assertFalse(TiagoUtils.isPillcaseUnlocked(context, "Study Tips"));

        // Each flag goes through a fresh Config, so it has to land in shared storage for
        // TiagoUtils to see it; three unlocks make 20 + 3 × 10 = 50.
        Config.newInstance(context).setTipUnlocked(true);
        Config.newInstance(context).setOxymUnlocked(true);
        Config.newInstance(context).setForeignUnlocked(true);
        assertEquals(50, TiagoUtils.getNewUnlockPrice(context));
        assertTrue(TiagoUtils.isPillcaseUnlocked(context, "Oxymora"));
        assertTrue(TiagoUtils.isPillcaseUnlocked(context, "Foreign Words"));
        // Flags are per category: Palindromes has none set and stays locked.
        assertFalse(TiagoUtils.isPillcaseUnlocked(context, "Palindromes"));
    }

    @Test
    public void dayDifferencesCountCalendarDaysEitherWayAcrossDaylightSaving() {
        // at() builds dates in the default zone, so that zone is pinned to New York to make the
        // daylight-saving case real, and it is put back in finally so later tests keep their own
        // zone.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Calendar days, not elapsed 24-hour blocks: nearly 24 hours inside one day is 0, and
            // two minutes across midnight is 1.
            assertEquals(0, TiagoUtils.getUnsignedDiffInDays(at(2024, 0, 10, 0, 5), at(2024, 0, 10, 23, 55)));
            assertEquals(1, TiagoUtils.getUnsignedDiffInDays(at(2024, 0, 10, 23, 59), at(2024, 0, 11, 0, 1)));
            // 2024-03-10 has 23 hours there
            assertEquals(2, TiagoUtils.getUnsignedDiffInDays(at(2024, 2, 9, 12, 0), at(2024, 2, 11, 1, 0)));
            // From 9 March 12:00 to 11 March 01:00 only 36 hours pass, which is 1 whole day by
            // division, yet the answer is 2 calendar days; swapping the arguments gives the same
            // count.
            assertEquals(2, TiagoUtils.getUnsignedDiffInDays(at(2024, 2, 11, 1, 0), at(2024, 2, 9, 12, 0)));
            // 2024 is a leap year: one hour short of a full 366 days still spans 366 calendar
            // days.
            assertEquals(366, TiagoUtils.getUnsignedDiffInDays(at(2024, 0, 1, 8, 0), at(2025, 0, 1, 7, 0)));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void sessionsServeTodaysFreshPillsFirstWithinTheUnlockedTiers() {
        // Pills 3 and 23 count as seen today; for Jokes they must come last rather than be
        // dropped.
        MainActivity.todaysConsumeList.addAll(Arrays.asList("3", "23"));
        // Jokes at 30 pills: tiers up to 2, the two seen today last
        Pillcase.setCurrentPillcase(new Pillcase(1, "Jokes", 30, 135));
        // With 30 pills Jokes serves 24 rows, the final two being 3 and 23.
        DatabaseAccess.getInstance(context).initialiseDatabase("source_legacy");
        assertEquals(24, MainActivity.dbList.size());
        assertEquals(new HashSet<>(Arrays.asList("3", "23")), ids(MainActivity.dbList.subList(22, 24)));
        // a new Jokes user: tiers 0 and 1 only
        Pillcase.setCurrentPillcase(new Pillcase(1, "Jokes", 0, 135));
        // At 0 pills two rows fewer come back and 23 is among those left out, so it lies in a tier
        // that 30 pills open and 0 pills don't.
        DatabaseAccess.getInstance(context).initialiseDatabase("source_legacy");
        assertEquals(22, MainActivity.dbList.size());
        assertFalse(ids(MainActivity.dbList).contains("23"));
        // a locked category: tier 0 only, and nothing seen today
        MainActivity.todaysConsumeList.add("65");
        Pillcase locked = new Pillcase(10, "Oxymora", 0, 45);
        locked.setUnlocked(false);
        Pillcase.setCurrentPillcase(locked);
        DatabaseAccess.getInstance(context).initialiseDatabase("source_legacy");
        assertEquals(new HashSet<>(Arrays.asList("66", "67")), ids(MainActivity.dbList));
        // a name with an apostrophe
        Pillcase.setCurrentPillcase(new Pillcase(7, "Murphy's Laws", 0, 90));
        DatabaseAccess.getInstance(context).initialiseDatabase("source_legacy");
        assertEquals(5, MainActivity.dbList.size());
        assertEquals("Murphy's Laws", MainActivity.dbList.get(0).getType());
    }

    @Test
    public void favouritesQueryKeepsOnlyFavouritesMatchingTextAndCategory() {
        // Four favourite ids; with no category filter or text set, all four come back.
        MainActivity.favsList = new ArrayList<>(Arrays.asList("1", "4", "7", "65"));
        Pillcase.setCurrentPillcase(new Pillcase(0, "Favorites", 0, 0));
        DatabaseAccess.getInstance(context).initialiseDatabase("source_fav");
        assertEquals(new HashSet<>(Arrays.asList("1", "4", "7", "65")), ids(MainActivity.dbList));
        // A category filter keeps only the favourites of that category.
        FavsListFragment.selectedPillcaseFilter = "Oxymora";
        DatabaseAccess.getInstance(context).initialiseDatabase("source_fav");
        assertEquals(new HashSet<>(Arrays.asList("65")), ids(MainActivity.dbList));
        FavsListFragment.selectedPillcaseFilter = "Jokes";
        // The Jokes filter stays set, so both filters apply: only 4 is a Jokes favourite matching
        // "don't", apostrophe included.
        MainActivity.filterText = "don't";
        DatabaseAccess.getInstance(context).initialiseDatabase("source_fav");
        assertEquals(new HashSet<>(Arrays.asList("4")), ids(MainActivity.dbList));
    }

    /**
     * Builds a Date in the default zone; clear() zeroes seconds and milliseconds, and months count
     * from 0, so 2 is March.
     */
    private static java.util.Date at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTime();
    }

    /**
     * A set, so comparisons ignore the order of dbList; counts are checked on dbList itself.
     */
    private static Set<String> ids(List<DatabaseModel> pills) {
        Set<String> ids = new HashSet<>();
        for (DatabaseModel pill : pills) ids.add(pill.get_id());
        return ids;
    }
}
