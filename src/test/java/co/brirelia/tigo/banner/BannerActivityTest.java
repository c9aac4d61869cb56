/*
 * Drives BannerActivity through its deep link against the stub server, on a logged session, and
 * checks three things: the events each action reports to the stub, the banner store and when the
 * screen finishes. setUp resets the stub and the session, empties the store, logs in and runs
 * DownloadService once, so the stub's banners (101, 102 and others) are stored before any screen
 * opens. Each event check counts the objects in StubServer.events() whose type and id match. The
 * tests read and change banners in the default Realm through Banner's own calls.
 */
package co.brirelia.tigo.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.TestSupport;
import co.brirelia.tigo.download.DownloadService;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.tutorial.TutorialActivity;

import io.realm.Realm;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {
    /**
     * Opened when the test instance is built; setUp empties it before each test.
     */
    private final Realm mRealm = Realm.getDefaultInstance();
    private Session mSession;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        TestSupport.clearBanners(mRealm);
        mSession = TestSupport.login();
        // handleIntent calls the service's work directly on the test thread, so the download has
        // finished before the test body starts.
        Robolectric.buildIntentService(DownloadService.class, new Intent()).create().handleIntent();
    }

    /**
     * Every screen opens through the same scheme and host; the query is "" to let the screen pick
     * a banner, or "?id=N" to ask for banner N.
     */
    private static ActivityController<BannerActivity> build(String query) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("publiflash://banner" + query));
        return Robolectric.buildActivity(BannerActivity.class, intent).setup();
    }

    private BannerActivity open(String query) {
        return build(query).get();
    }

    /** Opens the banner screen online and waits for the view's point snackbar. */
    private BannerActivity viewed(String query) throws Exception {
        // The tests take the banner_point snackbar as the sign that the screen's view report has
        // come back from the stub.
        BannerActivity activity = open(query);
        TestSupport.waitFor(() -> TestSupport.snackbars(activity).contains(activity.getString(R.string.banner_point)));
        return activity;
    }

    /**
     * Joins type and id with "/" so that both fields are compared at once. For example, events
     * view/101, view/101 and click/101 give 2 for ("view", "101").
     */
    private static int events(String type, String id) throws Exception {
        JSONArray all = new JSONArray(StubServer.events());
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            n += (all.getJSONObject(i).getString("type") + "/" + all.getJSONObject(i).getString("id")).equals(type + "/" + id) ? 1 : 0;
        }
        return n;
    }

    private static Drawable picture(Activity activity) {
        return ((ImageView) activity.findViewById(R.id.pictureImg)).getDrawable();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void showsReportsAndLikesTheBannerOfTheLink() throws Exception {
        BannerActivity activity = viewed("?id=101");
        assertEquals(1, events("view", "101"));
        assertTrue(Banner.findById("101", mRealm).isViewed());
        // Waits until a BitmapDrawable has replaced whatever was shown first, which means the
        // banner image has loaded.
        TestSupport.waitFor(() -> picture(activity) instanceof BitmapDrawable);

        click(activity, R.id.pictureImg);
        // peek leaves the started activity queued, so getNextStartedActivity on the next lines can
        // still read the link it opens.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(1, events("click", "101"));
        assertEquals("https://www.example.com/recargas", shadowOf(activity).getNextStartedActivity().getDataString());

        click(activity, R.id.likeBtn);
        TestSupport.waitFor(() -> activity.findViewById(R.id.likeResponseContainer).getVisibility() == View.VISIBLE);
        assertEquals(1, events("like", "101"));
        assertEquals(1, Banner.findById("101", mRealm).getLikes());
        assertFalse(activity.isFinishing());
        // Advances the main looper's clock by one second, which runs the delayed finish that
        // follows the like response.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void picksUnseenThenSeenBannersOfTheEnabledTypesThenTheDefault() throws Exception {
        // Setup for this test: the news type is disabled, 101 is marked seen and 102's stored
        // likes are set to -100, which must survive the unlike below.
        mSession.setTypeNews(false);
        Banner.updateViewed(true, Banner.findById("101", mRealm), mRealm);
        Banner.updateLikes(-100, Banner.findById("102", mRealm), mRealm);

        BannerActivity unseen = viewed("");
        // A banner not yet seen is reported as "unique"; with the settings above, that banner must
        // be 102.
        assertEquals(1, events("unique", "102"));
        click(unseen, R.id.noLikeBtn);
        TestSupport.waitFor(() -> unseen.findViewById(R.id.noLikeResponseContainer).getVisibility() == View.VISIBLE);
        assertEquals(1, events("unlike", "102"));
        assertEquals(-100, Banner.findById("102", mRealm).getLikes());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(unseen.isFinishing());

        BannerActivity seen = viewed("");
        // Summed over both ids so the check does not depend on which seen banner the screen picks;
        // the total of 2 covers both opens so far.
        assertEquals(2, events("view", "101") + events("view", "102"));
        click(seen, R.id.closeBtn);
        TestSupport.waitFor(seen::isFinishing);
        assertEquals(1, events("close", "101") + events("close", "102"));
        // 103 must never be picked, and seen 101 must never be reported as unique.
        assertEquals(0, events("view", "103") + events("unique", "101"));

        // With facts and fun facts also disabled, no enabled type remains, so the screen falls
        // back to the default banner and its no_publicidad picture.
        mSession.setTypeFacts(false);
        mSession.setTypeFunFacts(false);
        BannerActivity none = viewed("");
        assertEquals(1, events("view", Banner.DEFAULT_ID));
        assertEquals(R.drawable.no_publicidad, shadowOf(picture(none)).getCreatedFromResId());
        none.onBackPressed();
        TestSupport.waitFor(none::isFinishing);
        assertEquals(1, events("back", Banner.DEFAULT_ID));
    }

    /**
     * Offline, each action must show only the connection error and report nothing, while close and
     * back still finish the screen.
     */
    @Test
    public void offlineActionsShowTheConnectionErrorAndCloseJustCloses() throws Exception {
        BannerActivity activity = viewed("?id=101");
        TestSupport.network(-1);
        String offline = activity.getString(R.string.internet_connection_error);
        for (int id : new int[] {R.id.pictureImg, R.id.likeBtn, R.id.noLikeBtn}) {
            // Five seconds of looper time let the previous snackbar time out, so each round starts
            // with no snackbar shown.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertTrue(TestSupport.snackbars(activity).isEmpty());
            click(activity, id);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(Collections.singletonList(offline), TestSupport.snackbars(activity));
        }
        click(activity, R.id.closeBtn);
        assertTrue(activity.isFinishing());
        BannerActivity back = open("?id=102");
        back.onBackPressed();
        assertTrue(back.isFinishing());
        // Nothing reported after going offline reached the stub, so its total stays at the 2
        // events recorded while online.
        assertEquals(2, new JSONArray(StubServer.events()).length());

        // Back on Wi-Fi, the screen must still close on back for an id the store does not hold.
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        BannerActivity unknown = open("?id=999");
        unknown.onBackPressed();
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void refusedTokenShowsSessionExpiredDialog() throws Exception {
        // The stub refuses this token, so the screen's first request leads to the session-expired
        // dialog.
        mSession.setToken("caducado");
        BannerActivity activity = open("?id=101");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted: the logout, the start of TutorialActivity and the finish.
        ShadowLooper.idleMainLooper();
        assertFalse(mSession.isLogged());
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sessionExpiredDialogIsBuiltAgainWhenTheScreenIsRecreated() throws Exception {
        mSession.setToken("caducado");
        ActivityController<BannerActivity> controller = build("?id=101");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Recreating while the dialog is shown checks that the restored screen can still log out
        // and close.
        controller.recreate();
        // The restored dialog, then the one for the recreated screen's own view report.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).distinct().count() == 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(mSession.isLogged());
        // The OK click on the dialog of the recreated screen must finish that new instance, which
        // the controller now holds.
        assertTrue(controller.get().isFinishing());
    }
}
