/*
 * Runs a full-screen, paged tutorial whose pages come from TutorialCustomAdapter in a ViewPager
 * with previous, next and skip buttons. Page swipes and the click handlers all call setButtons,
 * which posts toggleButtonsRunnable to refresh button visibility and labels from the current page.
 * Index 4 is treated as the last page and marks the tutorial completed in Variables.
 * Variables.tutorialOpen stays true from onCreate until onDestroy.
 */
package com.dorronor.tiago.esldailyshot;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dorronor.tiago.esldailyshot.adapters.TutorialCustomAdapter;

public class TutorialActivity extends BaseActivity {

    // Variables
    private ViewPager viewPager;
    private Button previous;
    private Button next;
    private Button skip;

    public interface Constant {

        String LOG = "Tutorial activity --- ";

    }

    static {

        // Runs once when the class loads, letting vector drawables from resources be used through
        // the compat layer.
        AppCompatDelegate
                .setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Variables.tutorialOpen = true;

        // The window feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tutorial_layout);

        viewPager = findViewById(R.id.viewPager);
        previous = findViewById(R.id.previous_btn);
        next = findViewById(R.id.next_btn);
        skip = findViewById(R.id.skip_btn);

        //Initialize custom adapter and assign it to the ViewPager
        PagerAdapter adapter = new TutorialCustomAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }
            @Override
            public void onPageSelected(int position)
            {
                // Keeps the buttons in step with swipes, not only with button clicks.
                setButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        System.out.println("TutorialActivity:  accessed");

    }

    ///////////////////////////////
    // OnClick methods
    ///////////////////////////////

    public void clickSkip(View v) {

        MyApplication.getInstance().trackEvent("Tutorial", "Skip button");

        // Leaves the tutorial the same way the back key would; completedTutorial is set only if
        // the last page was reached.
        super.onBackPressed();

    }

    /**
     * The position is read before moving, so closing happens on the click made while page 4 is
     * showing: from page 3 a click moves to 4 and the runnable relabels the button, and the next
     * click closes the activity.
     */
    public void clickNext(View v) {

        MyApplication.getInstance().trackEvent("Tutorial", "Next button");

        //current position of view pager buttons
        int position = viewPager.getCurrentItem();

        //set the view pager one position ahead
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        //now again check the current position of the view pager
        setButtons();

        // Close if last page
        if(position == 4) {

            super.onBackPressed();
        }

    }

    public void clickPrevious(View v) {

        //set the view pager to previous page
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        setButtons();

    }

    // Method to request layout changes through the handler
    private void setButtons() {

        // Posting defers the refresh to the main thread's queue, so it reads the page after
        // setCurrentItem has applied it.
        mHandler.post(toggleButtonsRunnable);

    }

    /**
     * Created when the activity is constructed, so it posts to that thread's looper.
     */
    private final Handler mHandler = new Handler();

    // method to check the current position
// of the view pager and setup the titles of the button accordingly
    private final Runnable toggleButtonsRunnable = new Runnable() {
        @Override
        public void run() {

            int position = viewPager.getCurrentItem();

            if(position != 0) {

                previous.setVisibility(View.VISIBLE);
            } else {

                previous.setVisibility(View.INVISIBLE);
            }

            // Index 4 is the last page: the next button becomes close, skip hides, and the
            // tutorial counts as completed.
            if(position == 4) {

                next.setText("close");
                skip.setVisibility(View.INVISIBLE);

                Variables.completedTutorial = true;

            } else {

                next.setText(">>");
                skip.setVisibility(View.VISIBLE);
            }

            // If the pager ever stands at index 5, the activity finishes.
            if(position == 5) {
                finish();
            }

        }
    };

    /////////////////////////////////////////////
    // Lifecycle
    /////////////////////////////////////////////

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the flag set in onCreate so other code no longer sees the tutorial as open.
        Variables.tutorialOpen = false;

    }

}
