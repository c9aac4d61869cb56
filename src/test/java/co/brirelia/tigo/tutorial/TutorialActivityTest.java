/*
 * Tutorial: three slides, Next moves one page, the last page swaps Next for the get-into
 * button, which stores that the tutorial was seen and opens login.
 */
package co.brirelia.tigo.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import co.brirelia.tigo.R;
import co.brirelia.tigo.TestSupport;
import co.brirelia.tigo.login.LoginActivity;
import co.brirelia.tigo.session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void nextWalksSlidesAndGetIntoOpensLogin() {
        // The Session is kept so the test can check after the last click that get-into stored the
        // seen flag on it.
        Session session = TestSupport.freshStart();
        TutorialActivity activity = Robolectric.setupActivity(TutorialActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        View next = activity.findViewById(R.id.nextBtnContainer);
        View getInto = activity.findViewById(R.id.getIntoBtnContainer);
        // Three pages gives indexes 0 to 2, so two Next clicks reach the last page.
        assertEquals(3, pager.getAdapter().getCount());
        // This reads the indicator's private mViewPager field by reflection to prove it was bound
        // to this pager. The check breaks if that field is renamed.
        assertEquals(pager, ReflectionHelpers.getField(activity.findViewById(R.id.indicator), "mViewPager"));

        activity.findViewById(R.id.nextBtn).performClick();
        // On page 1 of 0..2 the pager is not yet on its last page, so Next stays shown and
        // get-into stays hidden.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.GONE, getInto.getVisibility());

        activity.findViewById(R.id.nextBtn).performClick();
        // On index 2, the last page, the two buttons swap visibility.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, getInto.getVisibility());

        activity.findViewById(R.id.getIntoBtn).performClick();
        assertTrue(session.isViewTutorial());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
