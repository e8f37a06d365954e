package com.dorronor.tiago.esldailyshot.adapters;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages leaving to the right fade and shrink into the background while the next one slides in
 * over them.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // off-screen to the left
            view.setAlpha(0f);

        } else if (position <= 0) { // the left page moves as usual
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);

        } else if (position <= 1) { // the right page fades out and shrinks in place
            view.setAlpha(1 - position);
            // Counteract the default slide
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else { // off-screen to the right
            view.setAlpha(0f);
        }
    }
}
