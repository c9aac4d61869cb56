/*
 * Phone detection and login on LoginActivity, against the stub's sign-in and API server:
 * the error panels and Retry, the detected number, the stored session and the error snackbars.
 */
package co.brirelia.tigo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.TestSupport;
import co.brirelia.tigo.dashboard.DashboardActivity;
import co.brirelia.tigo.session.Session;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Session mSession;

    @Before
    public void setUp() {
        mSession = TestSupport.freshStart();
    }

    @After
    public void tearDown() {
        // Clears the properties that stubData and loginErrorsShowSnackbar set, and reset reloads
        // the stub so the next test starts on its default data.
        System.clearProperty("stub.data");
        System.clearProperty("stub.country");
        StubServer.reset();
    }

    @Test
    public void mobileNetworkShowsDetectedNumber() throws Exception {
        LoginActivity activity = detectNumber();

        // The label is the detected number behind a fixed prefix, for example "Tu número: "
        // followed by TestSupport.PHONE.
        assertEquals("Tu número: " + TestSupport.PHONE, text(activity, R.id.phoneTxt));
        assertEquals(View.GONE, activity.findViewById(R.id.errorContainer).getVisibility());
    }

    @Test
    public void errorPanelsAndRetry() throws Exception {
        // With -1, which is no network type, opening the screen must show the connection error and
        // not the wifi one.
        TestSupport.network(-1);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertErrorPanel(activity, R.id.connectionErrorTxt, R.id.wifiErrorTxt);

        // On wifi, Retry swaps the panel to the wifi error text.
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        activity.findViewById(R.id.retryBtn).performClick();
        assertErrorPanel(activity, R.id.wifiErrorTxt, R.id.connectionErrorTxt);

        // The sign-in refuses the app's client id: a 302 carrying an error.
        stubData("client", "another-client");
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        activity.findViewById(R.id.retryBtn).performClick();
        // Detection on mobile goes to the stub asynchronously, so the test waits until the
        // progress overlay is hidden before checking the panel.
        TestSupport.waitFor(() -> activity.findViewById(R.id.progressBarContainer).getVisibility() == View.GONE);
        // A refused sign-in leaves the same wifi error panel in place.
        assertErrorPanel(activity, R.id.wifiErrorTxt, R.id.connectionErrorTxt);

        System.clearProperty("stub.data");
        // Back on the default stub data, Retry must reach the content view.
        StubServer.reset();
        activity.findViewById(R.id.retryBtn).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.contentContainer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void loginStoresSessionAndOpensDashboard() throws Exception {
        LoginActivity activity = detectNumber();
        activity.findViewById(R.id.loginBtn).performClick();
        // Login ends by finishing the activity, so that is the signal the whole flow has run.
        TestSupport.waitFor(activity::isFinishing);

        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The stub builds the user id as "u" plus the phone number.
        assertEquals("u" + TestSupport.PHONE, mSession.getUser().getId());
        assertEquals(TestSupport.PHONE, mSession.getUser().getPhone());
        // GT comes from the stub's default country, since no stub.country property is set here.
        assertEquals("GT", mSession.getUser().getCountryISO());
        assertTrue(mSession.isFirstTime());
        // Calls the stub's awards endpoint directly with the stored token; a status of ok shows
        // the token was stored as the server issued it. The "\A" delimiter reads the whole reply
        // as one token.
        String reply = new Scanner(new URL("http://127.0.0.1:" + StubServer.PORT + "/api/awards?phone="
                + TestSupport.PHONE + "&token=" + mSession.getToken()).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertEquals("ok", new JSONObject(reply).getString("status"));
    }

    @Test
    public void loginErrorsShowSnackbar() throws Exception {
        // A country the app does not know is sent as "undefined", which the server refuses.
        System.setProperty("stub.country", "mx");
        LoginActivity activity = detectNumber();

        // Without a network no request is made, so idling the main looper once is enough to show
        // the snackbar.
        TestSupport.network(-1);
        activity.findViewById(R.id.loginBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.snackbars(activity).contains(activity.getString(R.string.internet_connection_error)));

        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        activity.findViewById(R.id.loginBtn).performClick();
        TestSupport.waitFor(() -> TestSupport.snackbars(activity).contains(activity.getString(R.string.general_error)));
        // After the server refuses the login, the progress dialog must be closed and the user left
        // on the login screen, not logged in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(mSession.isLogged());
    }

    /** Opens login on a mobile network and waits until the stub's number is shown. */
    public static LoginActivity detectNumber() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Content becomes visible only once the number has been detected, and the progress overlay
        // must be gone by then.
        TestSupport.waitFor(() -> activity.findViewById(R.id.contentContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarContainer).getVisibility());
        return activity;
    }

    /** Points the stub at a copy of its data with one field changed (property stub.data) and reloads it. */
    public static void stubData(String key, Object value) throws Exception {
        // The path is relative to the working directory the tests run in.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        Path copy = Files.createTempFile("data", ".json");
        // Each call makes a new temporary copy, removed when the JVM exits.
        copy.toFile().deleteOnExit();
        // put replaces one top-level field; for example stubData("client", "another-client")
        // changes only the client id the stub accepts.
        Files.write(copy, data.put(key, value).toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.data", copy.toString());
        StubServer.reset();
    }

    /**
     * Checks that the error panel replaced the content and that exactly one of the two error
     * texts, shown, is visible while hidden is gone.
     */
    private static void assertErrorPanel(LoginActivity activity, int shown, int hidden) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contentContainer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(shown).getVisibility());
        assertEquals(View.GONE, activity.findViewById(hidden).getVisibility());
    }

    private static String text(LoginActivity activity, int id) {
        // The cast expects the id to name a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
