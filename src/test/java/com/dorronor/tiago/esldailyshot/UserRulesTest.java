/*
 * Checks PrescriptionHelper and UserHelper through the SharedPreferences that prefs() exposes and
 * the static fields of Variables. preparePrescription either rolls a new prescription or, when
 * storage shows one for today, restores it. checkIfCompletedPrescription then counts matching
 * pills against that prescription. UserHelper reads tickets, pill counts and bought slots in
 * initUser, so storage changed afterwards is seen only after another initUser call.
 */
package com.dorronor.tiago.esldailyshot;

import android.content.Context;

import com.dorronor.tiago.esldailyshot.helpers.PrescriptionHelper;
import com.dorronor.tiago.esldailyshot.helpers.UserHelper;
import com.dorronor.tiago.esldailyshot.models.Pillcase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the daily prescription and the user's tickets and favourite slots.
 */
public class UserRulesTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void prescriptionIsRolledOncePerDayWithinItsRanges() {
        Set<Integer> types = new HashSet<>();
        Set<Integer> repeats = new HashSet<>();
        for (int i = 0; i < 400; i++) {
            // Removing the stored date makes each call roll afresh; across 400 rolls there must be
            // 8 types including 1 and 8 and 16 repeat counts including 15 and 30.
            prefs().edit().remove("last_prescription").commit();
            new PrescriptionHelper(context).preparePrescription();
            types.add(Variables.prescriptionType);
            repeats.add(Variables.prescriptionRepeat);
        }
        assertEquals(8, types.size());
        assertTrue(types.contains(1) && types.contains(8));
        assertEquals(16, repeats.size());
        assertTrue(repeats.contains(15) && repeats.contains(30));

        // A later start the same day restores the day's prescription and its progress.
        int type = Variables.prescriptionType;
        int repeat = Variables.prescriptionRepeat;
        // The type is zeroed in memory, so the restored value has to come from storage, along with
        // the stored count of 4.
        prefs().edit().putInt("prescriptionCount", 4).commit();
        Variables.prescriptionType = 0;
        new PrescriptionHelper(context).preparePrescription();
        assertEquals(type, Variables.prescriptionType);
        assertEquals(repeat, Variables.prescriptionRepeat);
        assertEquals(4, Variables.prescriptionCount);

        // Another day rolls a fresh one.
        prefs().edit().putString("last_prescription", "Mon, 01 Jan 2018").commit();
        new PrescriptionHelper(context).preparePrescription();
        assertEquals(0, Variables.prescriptionCount);
    }

    @Test
    public void prescriptionCountsItsCategoryAndIsCompletedOnce() {
        PrescriptionHelper helper = new PrescriptionHelper(context);
        helper.preparePrescription();
        // Overwriting the rolled values makes the target two Proverbs pills, whatever was rolled.
        Variables.prescriptionType = 2;
        Variables.prescriptionRepeat = 2;
        Variables.prescriptionCount = 0;

        Pillcase.setCurrentPillcase(new Pillcase(1, "Jokes", 0, 10));
        // A Jokes pill does not match type 2 and leaves the count alone.
        assertFalse(helper.checkIfCompletedPrescription());
        Pillcase.setCurrentPillcase(new Pillcase(2, "Proverbs", 0, 10));
        // The first Proverbs pill counts 1 of 2 and stores it, and the second completes the
        // prescription. A third returns false, so completion is reported once and
        // prescriptionsFollowed rises only to 1.
        assertFalse(helper.checkIfCompletedPrescription());
        assertEquals(1, prefs().getInt("prescriptionCount", 0));
        assertTrue(helper.checkIfCompletedPrescription());
        assertFalse(helper.checkIfCompletedPrescription());
        assertEquals(1, prefs().getInt("prescriptionsFollowed", 0));
        assertTrue(prefs().getBoolean("prescriptionComplete", false));
    }

    @Test
    public void ticketsAreAddedAndSpentInStorage() {
        // Start with 30 tickets and 5 spent: 30 − 20 + 3 − 4 = 9 left and 5 + 20 + 4 = 29 spent,
        // both in the helper and in storage; adding does not count as spending.
        prefs().edit().putInt("currencyCount", 30).putInt("currencySpent", 5).commit();
        UserHelper user = new UserHelper();
        user.initUser(context);
        user.consumeCurrency(context, 20);
        user.addCurrency(context, 3);
        user.consumeCurrency(context, 4);
        assertEquals(9, user.getCurrency());
        assertEquals(29, user.getCurrencySpent());
        assertEquals(9, prefs().getInt("currencyCount", 0));
        assertEquals(29, prefs().getInt("currencySpent", 0));
    }

    @Test
    public void favouriteSlotsGrowWithLevelAndPurchases() {
        UserHelper user = new UserHelper();
        user.initUser(context);
        // No pills taken, so 15 slots.
        assertEquals(15, user.getTotalFavsCapacity());

        // 249 pills is still level 1; initUser has to run again to read the new count.
        prefs().edit().putInt("jokeTaken", 249).commit();
        user.initUser(context);
        assertEquals(15, user.getTotalFavsCapacity());
        // Counts add across categories: 200 + 50 = 250 reaches level 2 and 25 slots.
        prefs().edit().putInt("jokeTaken", 200).putInt("irregularVerbsTaken", 50).commit();
        user.initUser(context);
        assertEquals(25, user.getTotalFavsCapacity());
        // jokeTaken is replaced while irregularVerbsTaken keeps 50, so 1850 is level 5 and 55
        // slots, 10 more per level than the 15 at level 1.
        prefs().edit().putInt("jokeTaken", 1800).commit();
        user.initUser(context);
        assertEquals(55, user.getTotalFavsCapacity());

        // A fresh helper still sees 70, so the bought capacity is kept in storage.
        user.setPurchasedFavCapacity(context, 30);
        UserHelper reloaded = new UserHelper();
        reloaded.initUser(context);
        assertEquals(70, reloaded.getTotalFavsCapacity());
    }
}
