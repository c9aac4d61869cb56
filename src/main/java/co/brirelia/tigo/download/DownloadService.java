/*
 * Runs as an intent service, so each start handles its work on a background worker thread. When
 * the device is online and the user logged in, it fetches the active banner list for the user's
 * phone and country. On success it syncs the local Realm store: existing banners are updated, new
 * ones inserted, banners no longer listed are deleted along with their image files, and every
 * banner not yet downloaded has its picture fetched. Images live in a private folder named after
 * the banner ID, and a banner is marked downloaded only after its file is copied there.
 */
package co.brirelia.tigo.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.brirelia.tigo.banner.Banner;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.user.User;
import co.brirelia.tigo.utils.ConnectionUtils;
import co.brirelia.tigo.utils.CountryUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class DownloadService extends IntentService {
    private static final String TAG = DownloadService.class.getName();

    /**
     * Passed to getDir, which holds each banner image as its ID plus ".jpg".
     */
    public static final String BANNERS_FOLDER = "banners";

    private Context mContext;

    public DownloadService() {
        super(DownloadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mContext = getApplicationContext();
        getBanners();
    }

    private void getBanners() {
        if(ConnectionUtils.isConnected(mContext)) {
            Session session = Session.getInstance(mContext);

            if (session.isLogged()) {
                User user = session.getUser();
                String country = CountryUtils.countryISOToCountry(user.getCountryISO());

                new DownloadWebService().getBanners(mContext, user.getPhone(), country, session.getToken(), new DownloadWebService.OnGetBanners() {
                    @Override
                    public void onSuccess(List<Banner> res) {
                        getBannersSuccess(res);
                    }

                    @Override
                    public void onSessionExpired() {
                        getBannersSessionExpired();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        getBannersError(errorMsg);
                    }
                });
            }
        }
    }

    /**
     * Upsert runs before the delete pass, and the pending-download pass runs last so it only sees
     * banners still listed by the server.
     */
    private void getBannersSuccess(List<Banner> banners){
        Realm realm = Realm.getDefaultInstance();

        updatingBannersInStore(banners, realm);
        deletingUnUsedBanners(banners, realm);
        downloadPendingBanners(realm);

        realm.close();
    }

    /**
     * An expired session is deliberately ignored; nothing is logged and the store is left
     * unchanged.
     */
    private void getBannersSessionExpired(){
    }

    private void getBannersError(String errorMsg){
        Log.e(TAG, errorMsg);
    }

    private void updatingBannersInStore(List<Banner> banners, Realm realm ){
        for(Banner xBanner : banners){
            Banner rBanner = Banner.findById(xBanner.getId(), realm);
            if(rBanner != null){
                Banner.updateItem(rBanner, xBanner, realm);
            } else{
                Banner.insertItem(xBanner, realm);
            }
        }
    }

    private void deletingUnUsedBanners(List<Banner> banners, Realm realm){
        RealmResults<Banner> rBanners = Banner.getAll(realm);

        for(Banner rBanner : rBanners){
            boolean found = false;
            for(Banner xBanner : banners){
                // IDs are compared ignoring case, so a stored banner whose ID differs only in
                // letter case from a server ID is kept.
                if(rBanner.getId().equalsIgnoreCase(xBanner.getId())){
                    found = true;
                    break;
                }
            }
            if(!found){
                if(rBanner.isDownloaded()) {
                    File dir = getDir(BANNERS_FOLDER, MODE_PRIVATE);
                    File file = new File(dir, rBanner.getId() + ".jpg");
                    // The image file is only removed when its resolved path stays inside the
                    // banners folder; the Realm record is deleted either way.
                    if(isInsideDir(dir, file) && file.exists()) {
                        file.delete();
                    }
                }

                Banner.deleteItem(rBanner, realm);
            }
        }
    }

    private void downloadPendingBanners(Realm realm){
        Session session = Session.getInstance(mContext);
        User user = session.getUser();
        String country = CountryUtils.countryISOToCountry(user.getCountryISO());

        // Banners whose file copy failed earlier stay unmarked, so they are fetched again on the
        // next run of this service.
        RealmResults<Banner> rBanners = Banner.getAllNoDownloaded(realm);

        for(final Banner rBanner : rBanners) {
            new DownloadWebService().getPicture(mContext, rBanner.getId(), country, new DownloadWebService.OnGetPicture() {
                @Override
                public void onSuccess(File res) {
                    storePicture(res, rBanner, realm);
                }

                @Override
                public void onError(String errorMsg) {
                    Log.e(TAG, errorMsg);
                }
            });
        }
    }

    private void storePicture(File file, Banner rBanner, Realm realm){
        File dir = getDir(BANNERS_FOLDER, MODE_PRIVATE);
        File newFile = new File(dir, rBanner.getId() + ".jpg");
        // The file name comes from the banner ID, so an ID that resolves outside the banners
        // folder is skipped and never marked downloaded.
        if (!isInsideDir(dir, newFile)) {
            return;
        }

        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(newFile)) {

            // Copies the fetched file in 1 KB chunks into the banners folder.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // On a copy error the banner is not marked downloaded.
            return;
        }

        Banner.updateDownloaded(true, rBanner, realm);
    }

    /**
     * Compares canonical paths with a trailing separator on the folder. For example, with base
     * "/x/banners/" the path "/x/banners2/a.jpg" does not match, although a plain prefix test on
     * "/x/banners" would. Any failure to resolve a path counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            // Any failure to resolve a path counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
