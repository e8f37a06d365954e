/*
 * Launches MainActivity as a device would and prints what its home screen shows. A first launch
 * must start TutorialActivity, and a later launch must show HomeFragment with the grid's first
 * cell naming the first entry of pillcase_list. The visible non-empty texts outside the grid are
 * then printed, followed by one line per category giving its name, seen count and unlock text.
 */
package com.dorronor.tiago.esldailyshot;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.fragments.HomeFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device does and prints what its screen shows. The README's start command
 * runs this class alone: mvn -B -q test -Dtest=LaunchApp
 */
public class LaunchApp extends AppTestBase {

    @Test
    public void firstLaunchOpensTheTutorialAndALaterOneTheHomeScreen() {
        MainActivity first = launch(true);
        // The first launch should have started exactly this tutorial intent.
        Intent tutorial = shadowOf(first).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        MainActivity activity = launch(false);
        assertTrue(currentFragment(activity) instanceof HomeFragment);
        RecyclerView grid = activity.findViewById(R.id.home_categories_RV);
        String[] categories = activity.getResources().getStringArray(R.array.pillcase_list);
        assertEquals(categories[0], ((TextView) grid.getChildAt(0).findViewById(R.id.categoryTV)).getText().toString());

        System.out.println("== " + activity.getTitle() + " ==");
        for (TextView view : texts(activity.getWindow().getDecorView())) {
            // Texts inside the grid are skipped here so that categories appear only in the list
            // printed below.
            if (view.isShown() && view.getText().length() > 0 && !texts(grid).contains(view)) {
                System.out.println(view.getText());
            }
        }
        System.out.println("-- categories (seen, unlocked) --");
        // The loop stops one before getItemCount, so the adapter's last position is not printed.
        // Each row is scrolled to and idled so that its holder is bound.
        for (int i = 0; i < grid.getAdapter().getItemCount() - 1; i++) {
            grid.scrollToPosition(i);
            idle();
            View row = grid.findViewHolderForAdapterPosition(i).itemView;
            System.out.println(((TextView) row.findViewById(R.id.categoryTV)).getText() + " ("
                    + ((TextView) row.findViewById(R.id.seen1TV)).getText() + ", "
                    + ((TextView) row.findViewById(R.id.unlock1TV)).getText() + ")");
        }
    }
}
