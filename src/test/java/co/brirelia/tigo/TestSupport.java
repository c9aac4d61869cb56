/*
 * Shared steps of the app's tests: the stub server, a clean session, a real login through the
 * app's LoginWebService, and running the main looper until loopj's replies have arrived.
 */
package co.brirelia.tigo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.brirelia.tigo.login.LoginWebService;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.user.User;
import co.brirelia.tigo.utils.CountryUtils;
import co.brirelia.tigo.utils.DateUtils;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public final class TestSupport {

    public static final String PHONE = "50212345678";
    public static final String COUNTRY_ISO = "GT";

    private TestSupport() {
    }

    /** Starts the stub server, forgets what it recorded and clears the app's session. */
    public static Session freshStart() {
        StubServer.start();
        StubServer.reset();
        Session session = Session.getInstance(RuntimeEnvironment.getApplication());
        session.destroy();
        return session;
    }

    /** Runs the main looper until the condition holds; loopj posts its replies there. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs PHONE in on the stub server and stores the session as LoginActivity does. */
    public static Session login() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Session session = Session.getInstance(context);
        final boolean[] done = {false};
        new LoginWebService().login(context, PHONE, CountryUtils.countryISOToCountry(COUNTRY_ISO),
                DateUtils.getCurrentWeekNumber(), new LoginWebService.OnLogin() {
                    @Override
                    public void onLogin(String uid, String accessToken, boolean firstTime) {
                        User user = new User();
                        user.setId(uid);
                        user.setPhone(PHONE);
                        user.setCountryISO(COUNTRY_ISO);
                        session.setToken(accessToken);
                        session.setFirstTime(firstTime);
                        session.setUser(user);
                        done[0] = true;
                    }

                    @Override
                    public void onError(String message) {
                        throw new AssertionError(message);
                    }
                });
        waitFor(() -> done[0]);
        return session;
    }
}
