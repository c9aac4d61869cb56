/*
 * The dashboard, its pages and session expiry on a logged session against the stub. Its
 * data.json: 7 views this week (levels start at 0, 5, 15, 30 ... 765), past weeks closed in levels
 * 3, 6, 10, 17; alerts 503, 502 (state 0), 501 (state 1).
 */
package co.brirelia.tigo.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.TestSupport;
import co.brirelia.tigo.awards.Award;
import co.brirelia.tigo.awards.Awards;
import co.brirelia.tigo.bannerfakes.BannersFakesActivity;
import co.brirelia.tigo.download.DownloadService;
import co.brirelia.tigo.levels.LevelCurrentViewHolder;
import co.brirelia.tigo.levels.Level;
import co.brirelia.tigo.levels.LevelViewHolder;
import co.brirelia.tigo.levels.Levels;
import co.brirelia.tigo.levels.LevelsAdapter;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.tutorial.TutorialActivity;
import co.brirelia.tigo.utils.DateUtils;


import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Every test starts logged in (setUp), and most open the dashboard through open(), which sets
 * mActivity for the helpers below.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private Session mSession;
    private DashboardActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        mSession = TestSupport.login();
    }

    @Test
    public void firstRunTabsBannersServiceAndPagesLoadOnce() throws Exception {
        open();
        TabLayout tabs = mActivity.findViewById(R.id.tabLayout);
        // Expected title and icon selector for each tab position 0 to 4; each tab uses a custom
        // view with a text and an image.
        int[] titles = {R.string.home_title, R.string.levels_title, R.string.awards_title, R.string.alerts_title, R.string.setup_title};
        int[] icons = {R.drawable.home_selector, R.drawable.levels_selector, R.drawable.awards_selector, R.drawable.alerts_selector, R.drawable.setup_selector};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            assertEquals(mActivity.getString(titles[i]), text(tab, R.id.tabBarTitleTxt));
            assertEquals(icons[i], shadowOf(((ImageView) tab.findViewById(R.id.tabBarIconImg)).getDrawable()).getCreatedFromResId());
        }
        // On a first run the dashboard starts the demo banner screen and DownloadService.
        assertEquals(BannersFakesActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DownloadService.class.getName(), shadowOf(mActivity).getNextStartedService().getComponent().getClassName());

        // Levels' page exists beside Home but loads when selected, and once.
        assertEquals(0, rows(pageView(1)).getAdapter().getItemCount());
        // page() selects Levels, Awards and Alerts in turn and waits for each loader to go, so
        // each must end up with rows.
        for (int position = 1; position <= 3; position++) {
            assertTrue(rows(page(position)).getAdapter().getItemCount() > 0);
        }
        // Returning to Awards must show it with the same 4 rows, one per past week in the stub's
        // data.
        pager().setCurrentItem(2);
        assertEquals(View.VISIBLE, rows(pageView(2)).getVisibility());
        assertEquals(4, rows(pageView(2)).getAdapter().getItemCount());

        mSession.setFirstTime(false);
        // With first-time cleared, a new dashboard starts no demo screen.
        assertNull(shadowOf(Robolectric.setupActivity(DashboardActivity.class)).getNextStartedActivity());
    }

    @Test
    public void homeLevelRingPrizeTopLevelAndShare() throws Exception {
        recordViews(10);
        ActivityController<DashboardActivity> controller = open();
        View home = pageView(0);
        TestSupport.waitFor(() -> text(home, R.id.pointsLeftTxt).length() > 0);
        // 17 views: level 2 (15..29), 13 left, 2 of 15 on the ring, level 2's prize of 10.
        assertHome(home, "13", 15, 2, "2", 10.0);

        // 750 more make 767 views, past 765, where the last level (17) starts: no points left
        // ("--"), a ring of 0 out of 100 and level 17's prize of 150.
        recordViews(750);
        // Pausing and resuming makes Home reload its data from the stub.
        controller.pause().resume();
        TestSupport.waitFor(() -> text(home, R.id.pointsLeftTxt).equals("--"));
        assertHome(home, "--", 100, 0, "17", 150.0);

        home.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share opens a chooser that wraps a share intent whose text holds the store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(mActivity.getString(R.string.app_store_url)));
    }

    @Test
    public void levelsCurrentRowAndSwipeReload() throws Exception {
        open();
        View page = page(1);
        RecyclerView rows = rows(page);
        // 18 rows, levels 0 to 17. With 7 views, level 1 (5 to 14) is current and uses the
        // current-row holder.
        assertEquals(18, rows.getAdapter().getItemCount());
        assertLevel(rows, 0, LevelViewHolder.class, "Nivel 0");
        assertLevel(rows, 1, LevelCurrentViewHolder.class, "Nivel 1");
        assertLevel(rows, 2, LevelViewHolder.class, "Nivel 2");

        // 10 more views make 17, so after the swipe reload the current row moves to level 2 (15 to
        // 29).
        recordViews(10);
        refresh(page);
        assertEquals(18, rows.getAdapter().getItemCount());
        assertLevel(rows, 1, LevelViewHolder.class, "Nivel 1");
        assertLevel(rows, 2, LevelCurrentViewHolder.class, "Nivel 2");

        // An adapter given a single level that is only named binds that row with the plain holder.
        Levels noCurrent = new Levels();
        Level level = new Level();
        level.setName("Nivel 0");
        noCurrent.addLevel(level);
        LevelsAdapter adapter = new LevelsAdapter();
        adapter.update(noCurrent);
        rows.setAdapter(adapter);
        settle();
        assertLevel(rows, 0, LevelViewHolder.class, "Nivel 0");
    }

    @Test
    public void levelsServerErrorNoInfoAndSnackbar() throws Exception {
        open();
        // Waits for Home first, so the only failing request is the one the Levels page makes.
        TestSupport.waitFor(() -> text(pageView(0), R.id.pointsLeftTxt).length() > 0);
        StubServer.fail("/api/levels");
        View page = page(1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.noInfoTxt).getVisibility());
        assertEquals(View.GONE, rows(page).getVisibility());
        // The failure must show the no-info text instead of the list and exactly one general_error
        // snackbar.
        assertEquals(Collections.singletonList(mActivity.getString(R.string.general_error)), TestSupport.snackbars(mActivity));
    }

    @Test
    public void awardsNewestFirstDateLevelBand() throws Exception {
        open();
        View page = page(2);
        RecyclerView rows = rows(page);
        String[] levels = {"3", "6", "10", "17"};
        // Levels 3, 6, 10 and 17 map to a gray, green, purple and fuchsia band.
        int[] bands = {R.color.gray, R.drawable.circle_shape_color_green, R.drawable.circle_shape_color_purple,
                R.drawable.circle_shape_color_fucsia};
        assertEquals(4, rows.getAdapter().getItemCount());
        List<Award> awards = ReflectionHelpers.<Awards>getField(rows.getAdapter(), "mAwards").getAwards();
        for (int i = 0; i < 4; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(levels[i], text(row, R.id.levelTxt));
            assertEquals(bands[i], shadowOf(row.findViewById(R.id.levelContainer).getBackground()).getCreatedFromResId());
            assertEquals(DateUtils.getDateFromWeekNumber(awards.get(i).getWeek()), text(row, R.id.weekTxt));
            assertTrue(text(row, R.id.messageTxt).contains("Nivel " + levels[i]));
            // Newest first: each week's number must be lower than the row above's.
            assertTrue(i == 0 || week(awards.get(i)) < week(awards.get(i - 1)));
        }

        // Binding position 0's level 3 into the holder of position 3 must reset the band to gray,
        // so a reused holder does not keep a colour from its earlier row.
        RecyclerView.ViewHolder recycled = rows.findViewHolderForAdapterPosition(3);
        rows.getAdapter().onBindViewHolder(recycled, 0);
        assertEquals(R.color.gray, shadowOf(recycled.itemView.findViewById(R.id.levelContainer).getBackground()).getCreatedFromResId());

        refresh(page);
        assertEquals(4, rows.getAdapter().getItemCount());
    }

    @Test
    public void alertsStatesAndTrashDeletesOnStub() throws Exception {
        open();
        View page = page(3);
        RecyclerView rows = rows(page);
        // Alerts 503, 502 and 501 in that order; state 0 draws the accent triangle and state 1 the
        // gray one.
        assertAlerts(rows, "Mantenimiento", "Nuevo premio", "Bienvenido");
        int[] triangles = {R.drawable.triangle_color_accent, R.drawable.triangle_color_accent, R.drawable.triangle_color_gray};
        for (int i = 0; i < 3; i++) {
            View bell = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.bellContainer);
            assertEquals(triangles[i], shadowOf(bell.getBackground()).getCreatedFromResId());
        }

        // Trash removes the row at once, and the stub's count of 2 confirms the delete; the
        // refresh then shows the same two alerts, so the delete persisted.
        trash(rows, 0);
        assertAlerts(rows, "Nuevo premio", "Bienvenido");
        TestSupport.waitFor(() -> stubAlerts() == 2);
        refresh(page);
        assertAlerts(rows, "Nuevo premio", "Bienvenido");

        trash(rows, 1);
        trash(rows, 0);
        // With no alerts left, the page shows its empty container instead of the list.
        assertAlerts(rows);
        assertEquals(View.VISIBLE, page.findViewById(R.id.noInfoContainer).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
        TestSupport.waitFor(() -> stubAlerts() == 0);
    }

    /** Home, then Levels, Awards and Alerts as selected, each shows its own dialog. */
    @Test
    public void refusedTokenSessionExpiredOkOpensTutorial() throws Exception {
        mSession.setToken("wrong");
        open();
        for (int position = 0; position <= 3; position++) {
            pager().setCurrentItem(position);
            // Each selected page adds one dialog, so after page N there are N + 1.
            int shown = position + 1;
            TestSupport.waitFor(() -> expiredDialogs().size() == shown);
        }
        for (Dialog dialog : expiredDialogs()) {
            assertEquals(mActivity.getString(R.string.session_expired), text(dialog.getWindow().getDecorView(), android.R.id.message));
            assertFalse(shadowOf(dialog).isCancelable());
            // Set again because the previous OK cleared it, so the check that each OK leaves an
            // empty token means that click did the clearing.
            mSession.setToken("wrong");
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(() -> !dialog.isShowing());
            assertEquals("", mSession.getToken());
            assertEquals(TutorialActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        }
        // After the OKs the dashboard has finished.
        assertTrue(mActivity.isFinishing());
    }

    private ActivityController<DashboardActivity> open() throws Exception {
        // setup() runs create through resume; settle then lets the first loads finish.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        mActivity = controller.get();
        settle();
        return controller;
    }

    /** Also passes frame delays, so lists lay out their rows. */
    private static void settle() throws Exception {
        // With a condition that is already true, waitFor only idles the looper once more, running
        // what is already posted.
        TestSupport.waitFor(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private ViewPager pager() {
        return mActivity.findViewById(R.id.viewPager);
    }

    /**
     * The pager keeps the pages next to the current one, so this view can exist before its page is
     * selected, as with Levels beside Home.
     */
    private View pageView(int position) {
        return ((DashboardAdapter) pager().getAdapter()).getItem(position).getView();
    }

    /** Selects a tab's page and waits until its loader is gone. */
    private View page(int position) throws Exception {
        pager().setCurrentItem(position);
        View page = pageView(position);
        // The progress container turning GONE marks the page's load as done.
        TestSupport.waitFor(() -> page.findViewById(R.id.progressBarContainer).getVisibility() == View.GONE);
        settle();
        return page;
    }

    private static RecyclerView rows(View page) {
        return page.findViewById(R.id.recyclerView);
    }

    /** Pulls to refresh as the gesture does: spinner on, then the page's listener. */
    private static void refresh(View page) throws Exception {
        SwipeRefreshLayout layout = page.findViewById(R.id.refreshLayout);
        // setRefreshing does not call the listener, so the test reads the private listener and
        // calls it, then waits for the page to turn the spinner off.
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        TestSupport.waitFor(() -> !layout.isRefreshing());
        settle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void assertHome(View home, String left, int max, int progress, String level, double prize) {
        assertEquals(left, text(home, R.id.pointsLeftTxt));
        View ring = home.findViewById(R.id.progressView);
        // Max and progress are read from the ring view's private fields, since the test has no
        // getter to read them.
        assertEquals(max, (int) ReflectionHelpers.getField(ring, "mMax"));
        assertEquals(progress, (int) ReflectionHelpers.getField(ring, "mProgress"));
        assertEquals(level, text(home, R.id.levelTxt));
        // The prize has two decimals after the currency string, so 10.0 must read as the currency
        // plus "10.00".
        assertEquals(mActivity.getString(R.string.currency) + String.format("%.2f", prize), text(home, R.id.awardTxt));
    }

    private static void assertLevel(RecyclerView rows, int position, Class<?> type, String name) {
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        assertTrue(type.isInstance(holder));
        assertEquals(name, text(holder.itemView, R.id.levelTxt));
    }

    /**
     * Turns a yyyy-ww label into year*100+week, so week 52 of one year ranks below week 1 of the
     * next.
     */
    private static int week(Award award) {
        String[] yearAndWeek = award.getWeek().split("-");
        return Integer.parseInt(yearAndWeek[0]) * 100 + Integer.parseInt(yearAndWeek[1]);
    }

    private static void assertAlerts(RecyclerView rows, String... titles) {
        assertEquals(titles.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(rows.findViewHolderForAdapterPosition(i).itemView, R.id.titleTxt));
        }
    }

    private static void trash(RecyclerView rows, int position) throws Exception {
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.trashBtn).performClick();
        settle();
    }

    /** The shown support alert dialogs (Home's progress dialog is a framework one). */
    private static List<Dialog> expiredDialogs() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, so dismissed ones drop out of the waits at 1156.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                found.add(dialog);
            }
        }
        return found;
    }

    /** Records this week's views on the stub, or counts the alerts it lists. */
    private HttpURLConnection stub(int service, String body) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Fills the service path's placeholders with the logged phone and token, and leaves the
        // country empty.
        String url = app.getString(R.string.api_root) + app.getString(service)
                .replace("{:phone}", mSession.getUser().getPhone()).replace("{:country}", "").replace("{:token}", mSession.getToken());
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            // setDoOutput makes HttpURLConnection send a POST with the body; with no body it stays
            // a GET.
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        return c;
    }

    private void recordViews(int count) throws Exception {
        JSONArray views = new JSONArray();
        for (int i = 0; i < count; i++) {
            // Each entry is one view of banner 101 in the current week, so each adds one to this
            // week's total.
            views.put(new JSONObject().put("id", "101").put("weekNr", DateUtils.getCurrentWeekNumber()));
        }
        // A 200 reply shows that the stub recorded the views.
        assertEquals(200, stub(R.string.api_srv_click, new JSONObject().put("phone", mSession.getUser().getPhone())
                .put("token", mSession.getToken()).put("view", views).toString()).getResponseCode());
    }

    private int stubAlerts() throws Exception {
        // The \A delimiter reads the whole body at once; each key of "notificacion" counts as one
        // alert.
        String reply = new Scanner(stub(R.string.api_srv_notifications, null).getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new JSONObject(reply).getJSONObject("notificacion").length();
    }
}
