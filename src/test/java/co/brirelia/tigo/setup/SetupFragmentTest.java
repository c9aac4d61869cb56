/*
 * The dashboard's Setup tab of a logged session (phone, category switches, FAQ
 * button, logout dialog) and the banner frequency picked in FrequencyActivity.
 */
package co.brirelia.tigo.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.TestSupport;
import co.brirelia.tigo.dashboard.DashboardActivity;
import co.brirelia.tigo.faqs.FaqsActivity;
import co.brirelia.tigo.frequency.FrequencyActivity;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.tutorial.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetupFragmentTest {

    private Session mSession;
    private DashboardActivity mDashboard;
    /**
     * The controller is kept so a test can recreate the dashboard; openSetup sets it and
     * mDashboard.
     */
    private ActivityController<DashboardActivity> mController;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        mSession = TestSupport.login();
        // Clears the first-time flag on the session before any test opens the dashboard.
        mSession.setFirstTime(false);
    }

    /** Opens the dashboard, selects the Setup tab and returns the SetupFragment's view. */
    private View openSetup() throws Exception {
        mController = Robolectric.buildActivity(DashboardActivity.class).setup();
        mDashboard = mController.get();
        ((TabLayout) mDashboard.findViewById(R.id.tabLayout)).getTabAt(4).select();
        // setup() is called twice because it returns null until the fragment has been added, and
        // the view can come later still.
        TestSupport.waitFor(() -> setup() != null && setup().getView() != null);
        return setup().getView();
    }

    /**
     * Scans the fragment manager's fragments and returns the first SetupFragment, or null while
     * none is added.
     */
    private Fragment setup() {
        for (Fragment f : mDashboard.getSupportFragmentManager().getFragments()) {
            if (f instanceof SetupFragment) {
                return f;
            }
        }
        return null;
    }

    private SharedPreferences prefs() {
        // This is the preferences file the session writes to, so its keys, such as
        // Session.TYPE_NEWS, can be read directly.
        return mDashboard.getSharedPreferences(mDashboard.getString(R.string.preference_file), Context.MODE_PRIVATE);
    }

    private AlertDialog logoutDialog(View view) throws Exception {
        view.findViewById(R.id.logoutBtn).performClick();
        // Waits for the latest dialog to be showing, because the one returned must be the new
        // logout dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void setupShowsPhoneStoresSwitchesOpensFaqsAndLogsOut() throws Exception {
        // Only fun facts is switched off first, so the switches must read on, off, on.
        mSession.setTypeFunFacts(false);
        View view = openSetup();

        assertEquals(TestSupport.PHONE, ((TextView) view.findViewById(R.id.phoneTxt)).getText().toString());
        CompoundButton facts = view.findViewById(R.id.factsSwitch);
        CompoundButton funFacts = view.findViewById(R.id.funFactsSwitch);
        CompoundButton news = view.findViewById(R.id.newsSwitch);
        assertTrue(facts.isChecked());
        assertFalse(funFacts.isChecked());
        assertTrue(news.isChecked());
        // Each click flips a switch and the session at once: facts on to off, fun facts off to on,
        // news on to off.
        facts.performClick();
        funFacts.performClick();
        news.performClick();
        assertFalse(mSession.isTypeFacts());
        assertTrue(mSession.isTypeFunFacts());
        assertFalse(mSession.isTypeNews());
        // The default passed is true, so reading false proves the value was written to
        // preferences.
        assertFalse(prefs().getBoolean("Session.TYPE_NEWS", true));

        ShadowActivity shadow = shadowOf(mDashboard);
        view.findViewById(R.id.faqBtn).performClick();
        assertEquals(FaqsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        logoutDialog(view).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(mSession.isLogged());
        // getNextStartedActivity consumes each intent; the FAQ one is already taken, so null means
        // cancelling started nothing.
        assertEquals(null, shadow.getNextStartedActivity());

        logoutDialog(view).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(mSession.isLogged());
        assertEquals(TutorialActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(mDashboard.isFinishing());
    }

    @Test
    public void logoutDialogIsBuiltAgainWhenTheScreenIsRecreated() throws Exception {
        AlertDialog shown = logoutDialog(openSetup());
        mController.recreate();
        // After recreate, a different AlertDialog from the one shown before must be showing.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d != shown && d.isShowing()));
    }

    @Test
    public void frequencyRowsReturnOptionAndSetupStoresIt() throws Exception {
        // Five is none of the options 3, 7 or 1, and opening Setup must turn it into 1 with the
        // "always" label.
        mSession.setBannerFrequency(5);
        View view = openSetup();
        TextView label = view.findViewById(R.id.frequencyTxt);
        assertEquals(1, mSession.getBannerFrequency());
        assertEquals(mDashboard.getString(R.string.setup_banner_frequency_always), label.getText().toString());

        int[] rows = {R.id.sometimesBtn, R.id.rarelyBtn, R.id.alwaysBtn};
        // The three arrays are parallel: row i must return option i and show label i, for example
        // rarelyBtn gives 7 and the rarely label.
        int[] options = {3, 7, 1};
        int[] labels = {R.string.setup_banner_frequency_sometimes, R.string.setup_banner_frequency_rarely,
                R.string.setup_banner_frequency_always};
        for (int i = 0; i < rows.length; i++) {
            view.findViewById(R.id.frequencyBtn).performClick();
            Intent started = shadowOf(mDashboard).getNextStartedActivityForResult().intent;
            assertEquals(FrequencyActivity.class.getName(), started.getComponent().getClassName());

            // FrequencyActivity is started from the intent the dashboard sent, as the system
            // would.
            Activity frequency = Robolectric.buildActivity(FrequencyActivity.class, started).setup().get();
            frequency.findViewById(rows[i]).performClick();
            assertTrue(frequency.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(frequency).getResultCode());
            Intent result = shadowOf(frequency).getResultIntent();
            // The fallback of 0 matches none of the options, so a missing extra fails.
            assertEquals(options[i], result.getIntExtra(FrequencyActivity.OPTION, 0));

            // Passing the result back to the dashboard must reach Setup, which stores the option
            // in the session and preferences and updates the label.
            shadowOf(mDashboard).receiveResult(started, Activity.RESULT_OK, result);
            assertEquals(options[i], mSession.getBannerFrequency());
            assertEquals(options[i], prefs().getInt("Session.BANNER_FREQUENCY", 0));
            assertEquals(mDashboard.getString(labels[i]), label.getText().toString());
        }
    }
}
