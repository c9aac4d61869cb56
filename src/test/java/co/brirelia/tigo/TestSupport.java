/*
 * Shared steps of the app's tests: the stub server, a clean session, a real login through the
 * app's LoginWebService, running the main looper until loopj's replies have arrived, the network
 * state, the shown snackbars and an empty banner store.
 */
package co.brirelia.tigo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.brirelia.tigo.banner.Banner;
import co.brirelia.tigo.login.LoginWebService;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.user.User;
import co.brirelia.tigo.utils.CountryUtils;
import co.brirelia.tigo.utils.DateUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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

    /** Sets the active network to a connected one of the given ConnectivityManager type; -1 is offline. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The texts of the snackbars in the activity's window. */
    public static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Empties the process-wide banner store through the app's own Banner calls. */
    public static void clearBanners(Realm realm) {
        for (Banner banner : Banner.getAll(realm)) {
            Banner.deleteItem(banner, realm);
        }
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
