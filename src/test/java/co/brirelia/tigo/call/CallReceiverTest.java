/*
 * Drives the app's phone-call broadcast handling with real broadcasts and a fake call log, on a
 * logged session, and checks when the end of a call opens the banner deep link. Each call is a
 * chain of broadcasts: ringing or outgoing call, then off-hook, then idle. Just before idle, the
 * fake provider's single row is set, so the receiver reads it as the call that just ended. A
 * banner is expected only for an answered call that lasted long enough, whose logged number and
 * type match, whose number is not black-listed, made while logged in, and only on every Nth such
 * call, N being the session's banner frequency.
 */
package co.brirelia.tigo.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import co.brirelia.tigo.TestSupport;
import co.brirelia.tigo.banner.BannerActivity;
import co.brirelia.tigo.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
    /**
     * Call-log type codes put in the fake row, so a logged type can be made to match the call's
     * direction or not.
     */
    private static final int IN = CallLog.Calls.INCOMING_TYPE;
    private static final int OUT = CallLog.Calls.OUTGOING_TYPE;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private Session mSession;

    /** The device's call log: one newest row, set by the test. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; values are number, type,
         * duration in seconds and date in milliseconds, in the cursor's column order.
         */
        static Object[] sRow;

        @Override
        public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores projection, selection and sort order, so every query sees this one row as
            // the newest call.
            MatrixCursor cursor = new MatrixCursor(new String[] {CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                    CallLog.Calls.DURATION, CallLog.Calls.DATE});
            cursor.addRow(sRow);
            return cursor;
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        mSession = TestSupport.login();
        // Registering under the call log's authority sends resolver queries on
        // CallLog.Calls.CONTENT_URI to the fake.
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.Calls.CONTENT_URI.getAuthority());
    }

    private void send(Intent intent) {
        // sendBroadcast only queues the delivery; idling the main looper runs the receivers before
        // the next step.
        mApp.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private void state(String state, String number) {
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** One answered call; the call log then lists it as logged (number, type, seconds). */
    private Intent call(boolean incoming, String number, String logged, int type, int seconds) {
        if (incoming) {
            state(TelephonyManager.EXTRA_STATE_RINGING, number);
        } else {
            // An outgoing call starts with NEW_OUTGOING_CALL carrying the dialled number instead
            // of a ringing state.
            send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        }
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // Written between off-hook and idle, dated now, so it reads as the call that idle ends.
        CallLogProvider.sRow = new Object[] {logged, type, seconds, System.currentTimeMillis()};
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        // getNextStartedActivity also removes what it returns, so each call sees only the activity
        // its own idle started, or null.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void everyThirdLongCallOpensTheBannerScreen() {
        // With frequency 3, the 20-second incoming and the 60-second outgoing call count but open
        // nothing; the third, at 14 seconds, opens the banner and the count goes back to 0.
        mSession.setBannerFrequency(3);
        assertNull(call(true, "5550", "5550", IN, 20));
        assertNull(call(false, "5551", "5551", OUT, 60));
        Intent banner = call(true, "5550", "5550", IN, 14);

        assertEquals("publiflash://banner", banner.getDataString());
        assertEquals(BannerActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(banner, 0).activityInfo.name);
        assertEquals(0, mSession.getBannerCount());
    }

    @Test
    public void ringingCopyWithoutTheNumberDoesNotHideTheCall() {
        // With frequency 1, a ringing broadcast with no number just before the real call must not
        // stop that call from opening the banner.
        mSession.setBannerFrequency(1);
        state(TelephonyManager.EXTRA_STATE_RINGING, null);
        assertEquals("publiflash://banner", call(true, "5550", "5550", IN, 20).getDataString());
    }

    @Test
    public void unansweredShortBlackListedUnmatchedOrLoggedOutCallsOpenNothing() {
        // 13 seconds is below the length that the 14-second call above passed.
        assertNull(call(true, "5550", "5550", IN, 13));
        assertNull(call(false, "*722", "*722", OUT, 60));
        // A ringing call whose log row says outgoing does not match, and neither does a logged
        // number other than the one dialled on the next line.
        assertNull(call(true, "5550", "5550", OUT, 60));
        assertNull(call(false, "5551", "5559", OUT, 60));
        // Ringing straight to idle with no off-hook is an unanswered call, even though the log
        // shows 60 seconds.
        state(TelephonyManager.EXTRA_STATE_RINGING, "5550");
        CallLogProvider.sRow = new Object[] {"5550", IN, 60, System.currentTimeMillis()};
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // After logout even a 60-second matching call opens nothing.
        mSession.destroy();
        assertNull(call(true, "5550", "5550", IN, 60));
    }
}
