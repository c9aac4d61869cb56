/*
 * Walks the three-picture demo banner screen, which works with no network. A like or a dislike
 * shows its response, then one second of main-looper time later the next picture. The session's
 * first-time flag stays set while the screen is open and is cleared when the user leaves it with
 * back. A second launch checks that close moves on to the next picture.
 */
package co.brirelia.tigo.bannerfakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.TestSupport;
import co.brirelia.tigo.session.Session;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BannersFakesActivityTest {

    /**
     * Returns the drawable resource id that Robolectric's shadow recorded for the picture now
     * shown.
     */
    private static int picture(BannersFakesActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.pictureImg)).getDrawable()).getCreatedFromResId();
    }

    private static boolean shown(BannersFakesActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void threePicturesThenFirstTimeCleared() {
        Session session = TestSupport.freshStart();
        session.setFirstTime(true);
        BannersFakesActivity activity = Robolectric.setupActivity(BannersFakesActivity.class);
        assertEquals(R.drawable.vision1, picture(activity));

        activity.findViewById(R.id.likeBtn).performClick();
        assertTrue(shown(activity, R.id.likeResponseContainer));
        assertFalse(shown(activity, R.id.likeNoLikeContainer));
        // One second of looper time hides the response and moves to vision2.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.drawable.vision2, picture(activity));
        assertFalse(shown(activity, R.id.likeResponseContainer));

        activity.findViewById(R.id.noLikeBtn).performClick();
        assertTrue(shown(activity, R.id.noLikeResponseContainer));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.drawable.vision3, picture(activity));
        // After the dislike on the last picture, the like and dislike buttons are shown again
        // instead of the screen finishing.
        assertTrue(shown(activity, R.id.likeNoLikeContainer));
        assertTrue(session.isFirstTime());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back both finishes the screen and clears the first-time flag.
        assertFalse(session.isFirstTime());

        BannersFakesActivity again = Robolectric.setupActivity(BannersFakesActivity.class);
        again.findViewById(R.id.closeBtn).performClick();
        // On a new screen, close moves from vision1 to vision2 instead of finishing.
        assertEquals(R.drawable.vision2, picture(again));
    }
}
