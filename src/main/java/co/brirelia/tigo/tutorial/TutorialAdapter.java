/*
 * Feeds the tutorial pager one fragment per slide, reading the list it was given without copying
 * it.
 */
package co.brirelia.tigo.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TutorialAdapter extends FragmentPagerAdapter {

    private List<TutorialSlide> mSlides;

    public TutorialAdapter(FragmentManager fm, List<TutorialSlide> slides) {
        super(fm);

        mSlides = slides;
    }

    @Override
    public Fragment getItem(int position) {
        // An index outside the list throws IndexOutOfBoundsException.
        TutorialSlide slide = mSlides.get(position);

        return TutorialFragment.newInstance(slide);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of failing.
        return mSlides != null ? mSlides.size() : 0;
    }
}
