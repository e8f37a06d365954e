/*
 * Runs a once-a-day prescription: a random pillcase number, a repeat target, a count of matching
 * views, and a five-minute countdown before the prescription is marked ready. preparePrescription
 * restores these values from default shared preferences when the stored date equals today's.
 * Otherwise it rolls new values and saves them, then starts the countdown unless it has already
 * finished. Variables holds the live values and the preferences mirror them, and timerPause saves
 * the remaining time so a later start resumes from it. The context must be a MainActivity, because
 * the timer callbacks cast it.
 */
package com.dorronor.tiago.esldailyshot.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;

import com.dorronor.tiago.esldailyshot.BaseActivity;
import com.dorronor.tiago.esldailyshot.Config;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.models.Pillcase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrescriptionHelper {
	/**
	 * 300000 ms, used for a new day and whenever no saved time exists.
	 */
	private final long initialTime = 5 * 60 * 1000;//5 MINUTES
	public static String clock;
	private static final String TAG = PrescriptionHelper.class.getSimpleName();
	private static CountDownTimer timer;
	private final String dateNow;
	private final Context mCtx;

	public PrescriptionHelper(Context context) {
		// Compared verbatim with the stored last_prescription text and fixed once here, so a
		// helper kept past midnight still uses the day it was built.
		dateNow = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date());
		mCtx = context;
	}

	/**
	 * Verifies if today's prescription was already generated. In positive case, setup variables accordingly. In negative case, generate new prescription.
	 * The countdown is started only if the prescription isn't ready yet.
	 */
	public void preparePrescription() {
		SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(mCtx);
		// That check also stores today as the last day when it answers false, so a second call on
		// the same day answers true.
		if (dailyPrescriptionAvailable()) {
			Variables.prescriptionType = sp.getInt("prescriptionType", 0);
			Variables.prescriptionRepeat = sp.getInt("prescriptionRepeat", 0);
			Variables.prescriptionCount = sp.getInt("prescriptionCount", 0);
			Variables.prescriptionTimeLeft = sp.getLong("prescriptionTimeLeft", initialTime);
			Variables.prescriptionReady = sp.getBoolean("prescriptionReady", false);
			Variables.prescriptionComplete = sp.getBoolean("prescriptionComplete", false);
		} else {
			// The bounds are passed to TiagoUtils, and all six values are saved below so a
			// relaunch later today restores them instead of rolling again.
			Variables.prescriptionType = TiagoUtils.getRandomInt(1, 8);
			Variables.prescriptionRepeat = TiagoUtils.getRandomInt(15, 30);
			Variables.prescriptionCount = 0;
			Variables.prescriptionTimeLeft = initialTime;
			Variables.prescriptionReady = false;
			Variables.prescriptionComplete = false;
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("prescriptionType", Variables.prescriptionType);
			editor.putInt("prescriptionRepeat", Variables.prescriptionRepeat);
			editor.putInt("prescriptionCount", Variables.prescriptionCount);
			editor.putBoolean("prescriptionReady", Variables.prescriptionReady);
			editor.putBoolean("prescriptionComplete", Variables.prescriptionComplete);
			editor.putLong("prescriptionTimeLeft", Variables.prescriptionTimeLeft);
			editor.apply();
		}

		// A finished countdown is not restarted.
		if (!Variables.prescriptionReady) {
			timerStart();
		}
	}

	/**
	 * Saves the remaining time on shared prefs and stops the countdown.
	 */
	public void timerPause() {

		SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(mCtx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("prescriptionTimeLeft", Variables.prescriptionTimeLeft);
		editor.apply();
		if (timer != null) {
			timer.cancel();
		}
	}

	public void timerStart() {

		// Starts from the remaining time rather than five minutes, so a paused countdown resumes
		// where it stopped.
		timer = new CountDownTimer(Variables.prescriptionTimeLeft, 1000) { // adjust the milli seconds here
			@Override
			public void onTick(long milliTillFinish) {
				Variables.prescriptionTimeLeft = milliTillFinish;
				long min = milliTillFinish / (60 * 1000);
				// Example: 125000 ms gives min 2 and sec 125 - 120 = 5, which is padded to "05",
				// so clock becomes "2:05".
				long sec = (milliTillFinish / 1000) - (60 * min);
				String sec_string = Long.toString(sec);
				if (sec_string.length() == 1) {
					sec_string = "0" + sec_string;
				}

				// Matches only a tick with 59 to 60 seconds left, which is when the one-minute
				// alert is shown.
				if (min == 0 && sec == 59) {
					((BaseActivity)mCtx).showAlerterToast("Your prescription will be ready in 1 minute.", "We appreciate your patience.", "alert_prescription");
				}

				clock = Long.toString(min) + ":" + sec_string;
			}

			@Override
			public void onFinish() {
				Variables.prescriptionReady = true;
				SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(mCtx);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("prescriptionReady", Variables.prescriptionReady);
				editor.apply();

				((BaseActivity)mCtx).showAlerterToast("Your daily prescription is ready!", "Click here to open it.", "alert_prescription_ready");
				((MainActivity)mCtx).refreshConsole();
			}
		};

		timer.start();
	}

	private boolean dailyPrescriptionAvailable() {
		SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(mCtx);
		String lastPrescription = sp.getString("last_prescription", null);

		if (lastPrescription == null || !lastPrescription.equals(dateNow)) {
			System.out.println("dailyPrescriptionAvailable(): FALSE");
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("last_prescription", dateNow);
			editor.apply();
			return false;
		} else {
			System.out.println("dailyPrescriptionAvailable(): TRUE");
			return true;
		}
	}

	/**
	 * Counts a view toward today's prescription when the current pillcase number equals the
	 * prescribed type, and saves the new count. Example: with repeat 20 and count 19, the count
	 * becomes 20, one is added to Config's followed total, the complete flag is saved and the
	 * method returns true. Later matches push the count past 20 and return false.
	 */
	public boolean checkIfCompletedPrescription() {
		Pillcase currentPillcase = Pillcase.getCurrentPillcase();
		if (currentPillcase.getNumber() == Variables.prescriptionType) {
			Variables.prescriptionCount++;
			SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(mCtx);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("prescriptionCount", Variables.prescriptionCount);
			editor.apply();

			if (Variables.prescriptionCount == Variables.prescriptionRepeat) {
				Config.newInstance(mCtx).setPrescriptionsFollowed(Config.newInstance(mCtx).getPrescriptionsFollowed() + 1);
				editor.putBoolean("prescriptionComplete", true);
				editor.apply();
				return true;
			}
		}
		return false;
	}
}
