/*
 * Terms: the link on login opens TermsActivity with the slide animation, the stub's terms load
 * into the WebView, an empty text shows the no-info text, and the toolbar back button closes it.
 */
package co.brirelia.tigo.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.TestSupport;
import co.brirelia.tigo.login.LoginActivity;
import co.brirelia.tigo.login.LoginActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

    @Before
    public void setUp() {
        // Each test begins from the state freshStart leaves. The server's data is put back in
        // tearDown.
        TestSupport.freshStart();
    }

    @After
    public void tearDown() {
        // The property is cleared before reset because reset reloads the data file named by
        // stub.data. This returns the server to its default data, so the empty terms from
        // emptyTermsShowNoInfo do not reach later tests.
        System.clearProperty("stub.data");
        StubServer.reset();
    }

    @Test
    public void termsLinkLoadsTermsAndBackCloses() throws Exception {
        LoginActivity login = LoginActivityTest.detectNumber();
        login.findViewById(R.id.termsLink).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), intent.getComponent().getClassName());
        // Both ids must match the enter and exit animations login requested for the switch to the
        // terms screen.
        assertEquals(R.anim.right_to_left_in, shadowOf(login).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.right_to_left, shadowOf(login).getPendingTransitionExitAnimationResourceId());

        // The recorded intent is replayed into a new TermsActivity by hand, because Robolectric
        // does not start the next activity itself.
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
        WebView web = terms.findViewById(R.id.webView);
        // The terms arrive asynchronously, so the WebView is read only once it has been made
        // visible.
        TestSupport.waitFor(() -> web.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Al usar la aplicación aceptas estas condiciones."));
        // When there is text, the two scroll areas take the opposite visibility from the empty
        // case below.
        assertEquals(View.VISIBLE, terms.findViewById(R.id.scrollView2).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.scrollView1).getVisibility());

        terms.findViewById(R.id.toolbarBackBtn).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void emptyTermsShowNoInfo() throws Exception {
        // This replaces the terms in the served data with no text.
        LoginActivityTest.stubData("terms", "");
        // This activity is started without the login intent, so the test covers only how the
        // activity handles the reply.
        TermsActivity terms = Robolectric.setupActivity(TermsActivity.class);
        // The wait is on the progress container hiding, not on the WebView, because in this case
        // the WebView never becomes visible.
        TestSupport.waitFor(() -> terms.findViewById(R.id.progressBarContainer).getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, terms.findViewById(R.id.noInfoTxt).getVisibility());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.scrollView1).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.webView).getVisibility());
    }
}
