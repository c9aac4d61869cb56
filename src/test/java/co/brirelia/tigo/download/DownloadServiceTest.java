/*
 * Runs DownloadService synchronously against the stub server and checks how the stored banners and
 * their image files follow the server's campaigns across two syncs. The first sync must insert all
 * three stub banners, mark each downloaded and write a non-empty image for each. Changing one
 * campaign and removing another on the stub, then syncing again, must rename the first, keep it
 * downloaded, and drop the second's record and file. setUp clears stored banners and resolves the
 * private banner folder before each test.
 */
package co.brirelia.tigo.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import co.brirelia.tigo.TestSupport;
import co.brirelia.tigo.banner.Banner;

import io.realm.Realm;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * JUnit builds a new test object per test method, so each test gets its own Realm instance.
     */
    private final Realm mRealm = Realm.getDefaultInstance();
    private File mDir;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        TestSupport.clearBanners(mRealm);
        mDir = RuntimeEnvironment.getApplication().getDir(DownloadService.BANNERS_FOLDER, Context.MODE_PRIVATE);
    }

    private void runService() {
        // handleIntent runs the service's work on the test thread, so the sync has finished before
        // the next assertion runs.
        Robolectric.buildIntentService(DownloadService.class, new Intent()).create().handleIntent();
    }

    @Test
    public void syncInsertsUpdatesDeletesAndDownloads() throws Exception {
        TestSupport.login();
        runService();

        assertEquals(3, Banner.getAll(mRealm).size());
        for (String id : new String[] {"101", "102", "103"}) {
            Banner b = Banner.findById(id, mRealm);
            assertTrue(id, b.isDownloaded());
            // A length above zero shows that image bytes were written, not just an empty file
            // created.
            assertTrue(id, new File(mDir, id + ".jpg").length() > 0);
        }

        StubServer.putCampaign("101", "{\"Name\": \"Otro nombre\"}");
        StubServer.removeCampaign("102");
        runService();

        assertEquals("Otro nombre", Banner.findById("101", mRealm).getName());
        // Updating the name must not reset the downloaded flag of a banner whose image is already
        // on disk.
        assertTrue(Banner.findById("101", mRealm).isDownloaded());
        assertNull(Banner.findById("102", mRealm));
        assertFalse(new File(mDir, "102.jpg").exists());
        assertEquals(2, Banner.getAll(mRealm).size());
    }
}
