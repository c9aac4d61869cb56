/*
 * Sends banner interactions (view, click-through URL, like, dislike, close, back) to the server
 * and reports each outcome to the caller through an OnSetClick listener. Every public method
 * follows the same path: it stores the context and listener in fields, gathers the phone, country
 * value, week number and token from the Session, and starts a request through ServicesUtils with a
 * JSON response handler. All handlers share setClickSuccess and setClickFailure, which turn the
 * HTTP status and body into exactly one listener call. Because the handlers read the shared fields
 * when the response arrives, each request should finish before the next is started on the same
 * instance.
 */
package co.brirelia.tigo.banner;

import android.content.Context;

import co.brirelia.tigo.R;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.user.User;
import co.brirelia.tigo.utils.CountryUtils;
import co.brirelia.tigo.utils.DateUtils;
import co.brirelia.tigo.utils.JSONUtils;
import co.brirelia.tigo.utils.ServicesUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * One instance can issue any of the banner requests, but it holds a single context and listener at
 * a time.
 */
public class BannerWebService {

    /**
     * Listener for the most recent request. Every public method overwrites it, so a response still
     * pending from an earlier call is delivered to whichever listener was set last.
     */
    private OnSetClick mOnSetClick;
    /**
     * Used only to resolve error message strings in the response callbacks, so it must stay valid
     * until the request completes.
     */
    private Context mContext;

    /**
     * Records a banner view. It is the only call that forwards the forStats flag and the only one
     * besides setClickUrl that sends no day value.
     */
    public void setView(Context context, String bannerId, boolean forStats, OnSetClick onSetClick) {
        mContext = context;
        mOnSetClick = onSetClick;

        Session session = Session.getInstance(context);
        User user = session.getUser();

        String phone = user.getPhone();
        String countryISO = user.getCountryISO();
        // The country ISO code from the stored user is converted to the country name the
        // request carries.
        String country = CountryUtils.countryISOToCountry(countryISO);
        String currentWeek = DateUtils.getCurrentWeekNumber();
        String token = session.getToken();

        ServicesUtils servicesUtils = new ServicesUtils();
        // The three callbacks cover a parsed JSON success, a failure with a JSON body, and a
        // failure whose body is plain text. The text case passes null so the failure mapping
        // treats it as having no JSON body.
        servicesUtils.bannerView(mContext, phone, country, bannerId, currentWeek, forStats, token, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                setClickSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                setClickFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                setClickFailure(statusCode, null);
            }
        });
    }

    /**
     * Maps an HTTP success to one listener call. For example, status 200 with {"status":"OK"}
     * calls onSetClick because the comparison ignores case, while 200 with {"status":"error"}
     * calls onSessionExpired. Any other success code, such as 204, reports the general error.
     */
    private void setClickSuccess(int statusCode, JSONObject response) {
        if (statusCode == HttpURLConnection.HTTP_OK) {
            // The empty-string fallback means a body without "status" also takes the
            // onSessionExpired branch.
            String status = JSONUtils.getString(response, "status", "");
            if (status.equalsIgnoreCase("ok")) {
                mOnSetClick.onSetClick();
            } else {
                mOnSetClick.onSessionExpired();
            }
        } else {
            mOnSetClick.onError(mContext.getString(R.string.general_error));
        }
    }

    /**
     * Only status 0 together with a null body selects server_error. For example, a text-body
     * failure with status 0 gets server_error, and a 500 with a JSON body gets general_error.
     */
    private void setClickFailure(int statusCode, JSONObject errorResponse) {
        if (statusCode == 0 && errorResponse == null) {
            mOnSetClick.onError(mContext.getString(R.string.server_error));
        } else {
            mOnSetClick.onError(mContext.getString(R.string.general_error));
        }
    }

    /**
     * Reports a click-through on the banner. Its handling matches setView except that no forStats
     * flag is sent.
     */
    public void setClickUrl(Context context, String bannerId, OnSetClick onSetClick) {
        mContext = context;
        mOnSetClick = onSetClick;

        Session session = Session.getInstance(context);
        User user = session.getUser();

        String phone = user.getPhone();
        String countryISO = user.getCountryISO();
        String country = CountryUtils.countryISOToCountry(countryISO);
        String currentWeek = DateUtils.getCurrentWeekNumber();
        String token = session.getToken();

        ServicesUtils servicesUtils = new ServicesUtils();
        servicesUtils.bannerClickUrl(mContext, phone, country, bannerId, currentWeek, token, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                setClickSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                setClickFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                setClickFailure(statusCode, null);
            }
        });
    }

    /**
     * The like, dislike, close and back requests differ only in the ServicesUtils method called.
     * Each also sends the current day alongside the week number.
     */
    public void setLike(Context context, String bannerId, OnSetClick onSetClick) {
        mContext = context;
        mOnSetClick = onSetClick;

        Session session = Session.getInstance(context);
        User user = session.getUser();

        String phone = user.getPhone();
        String countryISO = user.getCountryISO();
        String country = CountryUtils.countryISOToCountry(countryISO);
        String currentWeek = DateUtils.getCurrentWeekNumber();
        // The day is read separately from the week, so a request made exactly at a date boundary
        // could pair values from different days.
        String currentDay = DateUtils.getCurrentDay();
        String token = session.getToken();

        ServicesUtils servicesUtils = new ServicesUtils();
        servicesUtils.bannerLike(mContext, phone, country, bannerId, currentWeek, currentDay, token, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                setClickSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                setClickFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                setClickFailure(statusCode, null);
            }
        });
    }

    public void setNoLike(Context context, String bannerId, OnSetClick onSetClick) {
        mContext = context;
        mOnSetClick = onSetClick;

        Session session = Session.getInstance(context);
        User user = session.getUser();

        String phone = user.getPhone();
        String countryISO = user.getCountryISO();
        String country = CountryUtils.countryISOToCountry(countryISO);
        String currentWeek = DateUtils.getCurrentWeekNumber();
        String currentDay = DateUtils.getCurrentDay();
        String token = session.getToken();

        ServicesUtils servicesUtils = new ServicesUtils();
        servicesUtils.bannerNoLike(mContext, phone, country, bannerId, currentWeek, currentDay, token, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                setClickSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                setClickFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                setClickFailure(statusCode, null);
            }
        });
    }

    public void setClose(Context context, String bannerId, OnSetClick onSetClick) {
        mContext = context;
        mOnSetClick = onSetClick;

        Session session = Session.getInstance(context);
        User user = session.getUser();

        String phone = user.getPhone();
        String countryISO = user.getCountryISO();
        String country = CountryUtils.countryISOToCountry(countryISO);
        String currentWeek = DateUtils.getCurrentWeekNumber();
        String currentDay = DateUtils.getCurrentDay();
        String token = session.getToken();

        ServicesUtils servicesUtils = new ServicesUtils();
        servicesUtils.bannerClose(mContext, phone, country, bannerId, currentWeek, currentDay, token, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                setClickSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                setClickFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                setClickFailure(statusCode, null);
            }
        });
    }

    public void setBack(Context context, String bannerId, OnSetClick onSetClick) {
        mContext = context;
        mOnSetClick = onSetClick;

        Session session = Session.getInstance(context);
        User user = session.getUser();

        String phone = user.getPhone();
        String countryISO = user.getCountryISO();
        String country = CountryUtils.countryISOToCountry(countryISO);
        String currentWeek = DateUtils.getCurrentWeekNumber();
        String currentDay = DateUtils.getCurrentDay();
        String token = session.getToken();

        ServicesUtils servicesUtils = new ServicesUtils();
        servicesUtils.bannerBack(mContext, phone, country, bannerId, currentWeek, currentDay, token, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                setClickSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                setClickFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                setClickFailure(statusCode, null);
            }
        });
    }

    /**
     * Callback contract: exactly one of these methods is invoked per completed request, and
     * onError receives text that is already localized.
     */
    public interface OnSetClick {
        void onSetClick();

        void onSessionExpired();

        void onError(String message);
    }
}
