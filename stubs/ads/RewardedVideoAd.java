/*
 * Stand-in for a rewarded video ad network. It plays nothing and reports the video as watched at
 * once, so the app's reward path runs.
 */
package ads;

import android.app.Activity;
import android.util.Log;

public class RewardedVideoAd {

    public interface Listener {
        void onRewarded();
    }

    public void show(Activity activity, Listener listener) {
        Log.d("RewardedVideoAd", "no video to play; reporting it watched");
        listener.onRewarded();
    }
}
