/*
 * Launch routing: a fresh install opens the tutorial, a logged session opens the dashboard, a
 * session that has seen the tutorial opens login; the splash finishes itself.
 */
package co.brirelia.tigo.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import co.brirelia.tigo.TestSupport;
import co.brirelia.tigo.dashboard.DashboardActivity;
import co.brirelia.tigo.login.LoginActivity;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each call to setupActivity builds a new SplashActivity, so the assertRoutesTo calls do not share
 * a splash instance.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void freshInstallOpensTutorial() {
        TestSupport.freshStart();
        assertRoutesTo(TutorialActivity.class);
    }

    @Test
    public void routesLoggedToDashboardAndTutorialSeenToLogin() throws Exception {
        TestSupport.freshStart();
        TestSupport.login();
        assertRoutesTo(DashboardActivity.class);

        // freshStart is called again before the second check, and that check expects login rather
        // than the dashboard, so it relies on freshStart undoing the earlier login. The returned
        // Session is then the one whose tutorial flag is set.
        Session session = TestSupport.freshStart();
        session.setViewTutorial(true);
        assertRoutesTo(LoginActivity.class);
    }

    private static void assertRoutesTo(Class<?> next) {
        // setupActivity runs the splash through create, start and resume, so the routing it does
        // in those callbacks has happened before the checks.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Robolectric records started intents without launching them, and getNextStartedActivity
        // takes the oldest one, so this compares the first activity the splash started. A splash
        // that starts nothing fails here with a NullPointerException, not an assertion error.
        assertEquals(next.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
