package com.dorronor.tiago.esldailyshot.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.Variables;

import java.util.HashMap;
import java.util.Locale;

public class TTSHelper {
	public static final String LOCALE_US = "US";
	public static final String LOCALE_UK = "UK";
	public static String sTtsLocale;
	private static final float sTtsPitch = 1f;
	private static boolean sIsTtsLoaded = false;
	/**
	 * Stays 0 until setSpeechRate() runs. Call that before init() or initQueue() so a real rate
	 * reaches the engine.
	 */
	private static float sTtsSpeechRate = 0;
	private TextToSpeech mTts = null;
	/**
	 * Runs asynchronously after the engine binds. Language, pitch and rate are applied, and
	 * sIsTtsLoaded set, only on SUCCESS, so initQueue() speaks nothing until then.
	 */
	private final TextToSpeech.OnInitListener onInitListener = new TextToSpeech.OnInitListener() {
		@Override
		public void onInit(final int status) {
			if (status == TextToSpeech.SUCCESS) {
				updateTextToSpeech();
			} else {
				Log.e("error", "Initialization Failed!");
			}
		}
	};

	public void init(final Context context) {

		try {
			mTts = new TextToSpeech(context, onInitListener);
			sIsTtsLoaded = false;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The TTS engine has been initialized. Set the initialized language at the
	 * user request.
	 */
	public void updateTextToSpeech() {

		// A null or unrecognised locale falls back to US English.
		if (LOCALE_US.equals(sTtsLocale)) {
			mTts.setLanguage(Locale.US);
		} else if (LOCALE_UK.equals(sTtsLocale)) {
			mTts.setLanguage(Locale.UK);
		} else {
			mTts.setLanguage(Locale.US);
		}
		mTts.setPitch(sTtsPitch);
		mTts.setSpeechRate(sTtsSpeechRate);
		sIsTtsLoaded = true;
	}

	public void shutDown() {
		// Requires init() to have created the engine; until then mTts is null, here and in
		// isSpeaking() and stopTts().
		mTts.shutdown();
	}

	/**
	 * @return true if audio is being played.
	 */
	public boolean isSpeaking() {
		return mTts.isSpeaking();
	}

	/**
	 * Interrupts the current utterance (whether played or rendered to file) and
	 * discards other utterances in the queue.
	 */
	public void stopTts() {
		mTts.stop();
	}

	/**
	 * Speaks the text, replacing any queued utterances, then checks the volume.
	 */
	public void initQueue(Context ctx, final String text) {

		if (sIsTtsLoaded) {
			// Reapplied on every call so that a rate changed through setSpeechRate() takes effect
			// without re-initialising.
			mTts.setSpeechRate(sTtsSpeechRate);
			mTts.setPitch(sTtsPitch);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ttsGreater21(text);
			} else {
				ttsUnder20(text);
			}
			checkVolume(ctx);
		}
	}

	@SuppressWarnings("deprecation")
	private void ttsUnder20(String text) {
		HashMap<String, String> map = new HashMap<>();
		map.put("utteranceId", "MessageId");
		mTts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void ttsGreater21(String text) {
		// Every utterance from this instance gets the same id.
		String utteranceId = this.hashCode() + "";
		mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
	}

	/**
	 * Tells whether the current TTS engine (TTS engine) is Google's.
	 *
	 * @return true if it is.
	 */
	public boolean isGoogleTtsDefault() {
		boolean isDefault = false;
		try {
			String engine = mTts.getDefaultEngine();
			isDefault = "com.google.android.tts".equals(engine);
		} catch (Exception ignored) {
		}
		return isDefault;
	}

	public static void setSpeechRate(Context ctx) {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		// A missing preference means "3" (0.9). A value outside "1" to "5" leaves the previous
		// rate unchanged.
		String speed_pref = defaultSharedPreferences.getString("speed_pref", "3");

		switch (speed_pref) {
			case "1":
				sTtsSpeechRate = 0.5f;
				break;
			case "2":
				sTtsSpeechRate = 0.7f;
				break;
			case "3":
				sTtsSpeechRate = 0.9f;
				break;
			case "4":
				sTtsSpeechRate = 1.1f;
				break;
			case "5":
				sTtsSpeechRate = 1.3f;
				break;
		}
	}

	/**
	 * Check if the volume is higher than a threshold and, if it's not: if auto-volume is enabled properly adjust the volume, if it's not: display tip to
	 * increase the volume. Otherwise: display tip on how to stop the audio.
	 */
	private void checkVolume(Context ctx) {
		// ctx must be a MainActivity for the toast casts below.
		AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// With max 15 the threshold is 1.5, so volume 0 or 1 counts as low. Auto-volume then sets
		// (int)(15 * 0.7) = 10.
		if (currentVolume <= maxVolume * 0.1f) {
			if (Variables.sAutoVolume) {
				int seventyVolume = (int) (maxVolume * 0.7f);
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, seventyVolume, 0);
				((MainActivity)ctx).showToastMessage("Low volume detected, automatically adjusted to 70%.\n(you can disable this function in settings)", true, 0);
			} else {
				showTipAutoVolume(ctx);
			}
		} else {
			showTipStopSpeaking(ctx);
		}
	}

	private void showTipStopSpeaking(Context ctx) {
		// Each tip shows once, then its flag stays false. The stop tip takes priority over the
		// other-fields tip.
		if (Variables.canShowTipStopSpeaking) {
			((MainActivity) ctx).showToastMessage("Press \"back\" to interrupt the audio.", true, 0);
			Variables.canShowTipStopSpeaking = false;
		} else if (Variables.canShowTipHearOtherFields) {
			((MainActivity) ctx).showToastMessage("To hear the other fields click directly on them.", true, 0);
			Variables.canShowTipHearOtherFields = false;
		}
	}

	private void showTipAutoVolume(Context ctx) {
		if (Variables.canShowTipAutoVolume) {
			((MainActivity) ctx).showToastMessage("Please turn the volume up.\n(you can enable auto-volume in settings)", true, 0);
			Variables.canShowTipAutoVolume = false;
		}
	}
}
