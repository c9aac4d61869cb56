/*
 * Shows a swipeable three-image introduction and then hands off to the login screen. onCreate
 * inflates the layout and runs the setup steps, which build the slide list, give it to the pager
 * adapter and the indicator, and wire the two buttons. The page listener swaps which button
 * container is visible, so the continue button appears only on the last slide. Pressing it marks
 * the tutorial as seen in Session and replaces this screen with LoginActivity.
 */
package co.brirelia.tigo.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.brirelia.tigo.R;
import co.brirelia.tigo.login.LoginActivity;
import co.brirelia.tigo.session.Session;

import com.github.jrejaud.viewpagerindicator2.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends AppCompatActivity {

    private Activity mActivity;

    /**
     * Shared by the adapter and the page listener; its last index decides when the continue button
     * shows.
     */
    private List<TutorialSlide> mSlides;

    private ViewPager mViewPager;

    private ViewGroup mNextBtnContainer;
    private Button mNextBtn;

    private ViewGroup mGetIntoBtnContainer;
    private Button mGetIntoBtn;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        setLayout();
        init();
    }

    private void setLayout() {
        setContentView(R.layout.tutorial_activity);
    }

    private void init() {
        // Slides must exist before the pager is set up, because the adapter receives this list.
        setupSlides();
        setupViewPager();
        setupNextBtn();
        setupGetIntoBtn();
    }

    private void setupSlides() {
        mSlides = new ArrayList<>();

        mSlides.add(new TutorialSlide(R.drawable.slide1));
        mSlides.add(new TutorialSlide(R.drawable.slide2));
        mSlides.add(new TutorialSlide(R.drawable.slide3));

    }

    private void setupViewPager() {
        mViewPager = findViewById(R.id.viewPager);

        TutorialAdapter adapter = new TutorialAdapter(getSupportFragmentManager(), mSlides);
        mViewPager.setAdapter(adapter);

        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);

        // onPageSelected is not fired for the starting page, so both containers begin with
        // whatever visibility the layout gives them.
        mViewPager.addOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                 viewPagerOnPageSelected(position);
            }
        });
    }

    private void setupNextBtn() {
        mNextBtnContainer = findViewById(R.id.nextBtnContainer);

        mNextBtn = findViewById(R.id.nextBtn);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextBtnClick();
            }
        });
    }

    private void setupGetIntoBtn() {
        mGetIntoBtnContainer = findViewById(R.id.getIntoBtnContainer);

        mGetIntoBtn = findViewById(R.id.getIntoBtn);
        mGetIntoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getIntoBtnClick();
            }
        });
    }

    private void viewPagerOnPageSelected(int position) {
        // With three slides, position 2 shows the continue container and hides next; positions 0
        // and 1 do the reverse.
        if (position == mSlides.size() - 1) {
            mNextBtnContainer.setVisibility(View.GONE);
            mGetIntoBtnContainer.setVisibility(View.VISIBLE);
        } else {
            mNextBtnContainer.setVisibility(View.VISIBLE);
            mGetIntoBtnContainer.setVisibility(View.GONE);
        }
    }

    private void nextBtnClick() {
        int position = mViewPager.getCurrentItem();

        // ViewPager clamps setCurrentItem to the adapter range, so a press on the last page stays
        // there.
        if (position < mSlides.size()) {
            mViewPager.setCurrentItem(position + 1);
        }
    }
    private void getIntoBtnClick() {
        // The flag is saved before leaving, so the session records that the tutorial was seen.
        Session.getInstance(mActivity).setViewTutorial(true);
        startNextActivity();
    }

    private void startNextActivity() {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        startActivity(intent);
        // Must follow startActivity to apply to this transition; finish then drops the tutorial
        // from the back stack.
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left);
        finish();
    }
}
