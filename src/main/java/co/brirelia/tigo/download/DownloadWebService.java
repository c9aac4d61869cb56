/*
 * Wraps the two HTTP calls used for banners and reports their outcome through small callback
 * interfaces. The banner-list call checks the HTTP status and the body's status field, then turns
 * each entry of the active-campaigns object into a Banner whose ID is the entry's key. The picture
 * call downloads to a file and hands it back, or reports an error message chosen by whether any
 * HTTP status was received. Each call stores its context and callback in fields, so an instance
 * serves one request of each kind at a time.
 */
package co.brirelia.tigo.download;

import android.content.Context;

import co.brirelia.tigo.R;
import co.brirelia.tigo.banner.Banner;
import co.brirelia.tigo.utils.DateUtils;
import co.brirelia.tigo.utils.JSONUtils;
import co.brirelia.tigo.utils.ServicesUtils;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.HttpURLConnection;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DownloadWebService {
    private Context mContext;
    private OnGetBanners mOnGetBanners;
    private OnGetPicture mOnGetPicture;

    public void getBanners(Context context, String phone, String country, String token, OnGetBanners callback){
        mContext = context;
        mOnGetBanners = callback;

        new ServicesUtils().banners(mContext, phone, country, token, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                getBannersSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                getBannersFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                getBannersFailure(statusCode, null);
            }
        });
    }

    /**
     * Exactly one callback fires: a 200 with status "ok" gives the parsed list, which may be
     * empty; a 200 with any other status is reported as an expired session; any other code is a
     * general error.
     */
    private void getBannersSuccess(int statusCode, JSONObject response) {
        String status;
        if (statusCode == HttpURLConnection.HTTP_OK) {
            status = JSONUtils.getString(response, "status", "");

            if (status.equalsIgnoreCase("ok")) {
                JSONObject jsonBanner;
                List<Banner> banners = new ArrayList<>();

                JSONObject jCampaignsList = JSONUtils.getJSONObject(response, "campaigns_actives", null);
                if (jCampaignsList != null) {
                    Iterator<String> iter = jCampaignsList.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();
                        jsonBanner = JSONUtils.getJSONObject(jCampaignsList, key, null);

                        Banner banner = getBanner(key, jsonBanner);
                        if(banner != null) {
                            banners.add(banner);
                        }
                    }
                }
                mOnGetBanners.onSuccess(banners);
            } else {
                mOnGetBanners.onSessionExpired();
            }
        } else {
            mOnGetBanners.onError(mContext.getString(R.string.general_error));
        }
    }

    private void getBannersFailure(int statusCode, JSONObject response){
        // A status of 0 with no JSON body means no HTTP response arrived, which is reported as a
        // server error; any other failure is a general error.
        if(statusCode == 0 && response == null){
            mOnGetBanners.onError(mContext.getString(R.string.server_error));
        } else {
            mOnGetBanners.onError(mContext.getString(R.string.general_error));
        }
    }

    /**
     * Returns null when the entry is not a JSON object, which drops it from the list. Missing text
     * fields become "" and missing timestamps 0.
     */
    private Banner getBanner(String key, JSONObject jsonBanner) {
        Banner banner = null;

        if (jsonBanner != null) {
            banner = new Banner();
            banner.setId(key);

            String name = JSONUtils.getString(jsonBanner, "Name", "");
            banner.setName(name);

            String picture = JSONUtils.getString(jsonBanner, "Images", "");
            banner.setPicture(picture);

            String link = JSONUtils.getString(jsonBanner, "Url", "");
            banner.setLink(link);

            String type = JSONUtils.getString(jsonBanner, "type", "");
            banner.setType(type);

            long initMillis = JSONUtils.getLong(jsonBanner, "FechaInicioTimestamp", 0L);
            Date initDate = DateUtils.millisToDate(initMillis);
            banner.setInitDate(initDate);

            long endMillis = JSONUtils.getLong(jsonBanner, "FechaFinTimestamp", 0L);
            Date endDate = DateUtils.millisToDate(endMillis);
            banner.setEndDate(endDate);
        }

        return banner;
    }

    public void getPicture(Context context, String bannerId, String country, OnGetPicture callback){
        mContext = context;
        mOnGetPicture = callback;

        new ServicesUtils().picture(mContext, bannerId, country, new FileAsyncHttpResponseHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                mOnGetPicture.onSuccess(file);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // A status of 0 means no HTTP response arrived and is reported as a server error.
                if(statusCode == 0){
                    mOnGetPicture.onError(mContext.getString(R.string.server_error));
                } else{
                    mOnGetPicture.onError(mContext.getString(R.string.general_error));
                }
            }
        });
    }

    /**
     * For each banner-list request, exactly one of these three methods is called.
     */
    public interface OnGetBanners {
        void onSuccess(List<Banner> res);
        void onSessionExpired();
        void onError(String errorMsg);
    }

    public interface OnGetPicture {
        void onSuccess(File file);
        void onError(String errorMsg);
    }
}
