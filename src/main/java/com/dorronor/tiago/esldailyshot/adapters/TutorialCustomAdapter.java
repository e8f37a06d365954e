/*
 * Builds the tutorial pager's pages from four parallel arrays, all indexed by page position.
 * instantiateItem inflates a fresh page for each request. It fills the page with that position's
 * background colour, image, title, text and a "n / total" counter, adds it to the container and
 * returns the page itself as its key. isViewFromObject relies on that identity, and destroyItem
 * removes the same view. getCount reads only TITLES.
 */
package com.dorronor.tiago.esldailyshot.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.R;

/**
 * The five tutorial pages. TutorialActivity treats position 4 as the last one.
 */
public class TutorialCustomAdapter extends PagerAdapter {

    /**
     * TITLES alone sets the page count, but TEXTS, IMAGES and COLORS are read at the same index.
     * An entry added here therefore needs a matching entry in each of the others, or
     * instantiateItem throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] TITLES = {
            "Welcome",
            "Pick a category",
            "Consume pills",
            "Earn tickets",
            "Join the community"
    };

    private static final String[] TEXTS = {
            "Take a daily shot of English: jokes, idioms, proverbs, riddles and much more, one short pill at a time.",
            "The home screen shows your categories. Each one tells how many pills you have seen and how many you have unlocked.",
            "Read a pill and stay on it for a moment so it counts. Listen to it, save it to your favorites, and finish a session after 15 pills.",
            "Level up, answer quizzes and follow your daily prescription to earn tickets. Spend them in the Clinic to unlock new categories.",
            "Comment on pills, post suggestions in the Laboratory and climb the leaderboard. Have fun!"
    };

    private static final int[] IMAGES = {
            R.drawable.img_icon_hub,
            R.drawable.img_icon_jokes,
            R.drawable.img_icon_quick_pron,
            R.drawable.ic_ticket_black,
            R.drawable.img_icon_prompt
    };

    /**
     * Hex strings that Color.parseColor parses every time a page is instantiated; a malformed one
     * throws IllegalArgumentException.
     */
    private static final String[] COLORS = {"#3F51B5", "#00897B", "#8E24AA", "#E65100", "#1E88E5"};

    private final LayoutInflater mLayoutInflater;

    public TutorialCustomAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because addView below attaches the page once it is filled.
        View page = mLayoutInflater.inflate(R.layout.item_tutorial_custom, container, false);

        page.setBackgroundColor(Color.parseColor(COLORS[position]));
        ((ImageView) page.findViewById(R.id.tutorial_image_IV)).setImageResource(IMAGES[position]);
        ((TextView) page.findViewById(R.id.tutorial_title_TV)).setText(TITLES[position]);
        ((TextView) page.findViewById(R.id.tutorial_text_TV)).setText(TEXTS[position]);
        ((TextView) page.findViewById(R.id.tutorial_page_TV)).setText((position + 1) + " / " + getCount());

        // The page is both added to the container and returned as the key object, which is why
        // isViewFromObject can compare by identity. Example: position 0 of 5 pages shows the
        // counter "1 / 5".
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
