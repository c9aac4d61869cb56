/*
 * FaqsActivity lists the stub's questions and answers for the user's country; none gives the
 * no-info text, a server error the no-info text and a snackbar; the toolbar back button finishes.
 */
package co.brirelia.tigo.faqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.TestSupport;
import co.brirelia.tigo.session.Session;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FaqsActivityTest {

    private Session mSession;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        // The logged session is kept so the second test can change the user's country before
        // opening the screen.
        mSession = TestSupport.login();
    }

    /** Opens the FAQ screen and runs the looper until the loader is gone. */
    private FaqsActivity open() throws Exception {
        FaqsActivity activity = Robolectric.setupActivity(FaqsActivity.class);
        View loader = activity.findViewById(R.id.progressBarContainer);
        TestSupport.waitFor(() -> loader.getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Returns null when the view is missing or not visible, so a hidden question or answer fails
     * the text comparison rather than passing on stale text.
     */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void listsTheCountrysFaqsAndToolbarBackFinishes() throws Exception {
        FaqsActivity activity = open();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.noInfoTxt).getVisibility());
        // The pairs are listed in the order the list shows them, and row i is checked against
        // entry i.
        String[][] expected = {
            {"¿Cómo gano puntos?", "Cada anuncio que ves después de una llamada suma un punto."},
            {"¿Cuándo recibo mi premio?", "Al cerrar la semana se acredita el premio del nivel que alcanzaste."},
            {"¿Puedo elegir qué anuncios veo?", "Sí, en Configuración activa o desactiva cada categoría."}};
        assertEquals(expected.length, list.getAdapter().getItemCount());
        // Matching the child count to the item count shows every row is laid out at once, so
        // getChildAt(i) is adapter position i.
        assertEquals(expected.length, list.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.questionTxt));
            assertEquals(expected[i][1], text(row, R.id.answerTxt));
        }

        activity.findViewById(R.id.toolbarBackBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noFaqsOrServerErrorShowNoInfo() throws Exception {
        // The user is saved with the country PY, which must give an empty list from the stub: the
        // test expects the no-info text and no snackbar.
        mSession.getUser().setCountryISO("PY");
        mSession.saveUser();
        FaqsActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noInfoTxt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        // An empty answer is not an error, so no snackbar may appear.
        assertTrue(TestSupport.snackbars(activity).isEmpty());

        // Switches back to the country that has questions, so the no-info text that follows can
        // come only from the failed request.
        mSession.getUser().setCountryISO(TestSupport.COUNTRY_ISO);
        StubServer.fail("/api/faqs");
        activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noInfoTxt).getVisibility());
        // Comparing with a one-element list shows exactly one snackbar, carrying the general error
        // text.
        assertEquals(Collections.singletonList(activity.getString(R.string.general_error)), TestSupport.snackbars(activity));
    }
}
