/*
 * Fetches the signed-in user's level table and turns the JSON reply into a Levels object for an
 * OnGetLevels listener. getLevels reads the phone, country and token from the Session and starts
 * an asynchronous request. It stores the context and listener in fields that the response
 * callbacks use later, so a second call on the same instance replaces the listener of the first.
 * getLevelsSuccess parses a reply, getLevelsFailure picks an error message, and getLevel converts
 * a single entry.
 */
package co.brirelia.tigo.levels;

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
import java.util.Iterator;

import org.json.JSONObject;

public class LevelsWebService {

    /**
     * Every response ends in a call to one of these three methods.
     */
    public interface OnGetLevels {

        void onGetLevels(Levels levels);

        void onError(String message);

        void onSessionExpired();

    }

    private Context mContext;
    private OnGetLevels mOnGetLevels;

    public void getLevels(Context context, OnGetLevels listener) {

        mContext = context;
        mOnGetLevels = listener;

        // Expects the session to hold a user; LoginActivity stores its phone and country ISO after
        // a successful login.
        Session session = Session.getInstance(mContext);

        User user = session.getUser();

        String userPhone = user.getPhone();
        String countryISO = user.getCountryISO();
        // The server gets the country converted from the stored ISO code and the current week
        // number, along with the phone and token.
        String country = CountryUtils.countryISOToCountry(countryISO);
        String weekNumber = DateUtils.getCurrentWeekNumber();
        String token = session.getToken();

        ServicesUtils servicesUtils = new ServicesUtils();
        servicesUtils.levels(mContext, userPhone, country, weekNumber, token, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                getLevelsSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                getLevelsFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                getLevelsFailure(statusCode, null);
            }
        });

    }

    private void getLevelsSuccess(int statusCode, JSONObject response) {

        // Only HTTP 200 is parsed; any other success code becomes the general error.
        if (statusCode == HttpURLConnection.HTTP_OK) {

            String status = JSONUtils.getString(response, "status", "");

            // Any status other than "ok" (in any case) is reported as an expired session rather
            // than an error, including a missing status that defaults to the empty string.
            if (status.equalsIgnoreCase("ok")) {

                Levels levels = new Levels();

                JSONObject jsonLevels = JSONUtils.getJSONObject(response, "levels", null);

                if (jsonLevels != null) {

                    // Each key of the "levels" object is a level id. The entries come in the JSON
                    // object's key order, not by rank, so the list is sorted once all of them are
                    // added.
                    Iterator<String> iterator = jsonLevels.keys();

                    while (iterator.hasNext()) {

                        String key = iterator.next();
                        JSONObject jsonLevel = JSONUtils.getJSONObject(jsonLevels, key, null);
                        Level level = getLevel(key, jsonLevel);

                        // An entry whose value is not a JSON object makes getLevel return null and
                        // is skipped.
                        if (level != null) {
                            levels.addLevel(level);
                        }

                    }

                    levels.sortLevels();

                }

                String current = JSONUtils.getString(response, "current", "");

                if (!current.isEmpty()) {

                    // The "current" id is mapped to its position in the sorted list, so this has
                    // to run after sortLevels. An id with no match gives null and leaves the
                    // current level unset.
                    Integer currentPosition = levels.getLevelPosition(current);

                    if (currentPosition != null) {
                        levels.setCurrent(currentPosition);
                    }

                }

                // A missing views count defaults to 0.
                int views = JSONUtils.getInt(response, "views", 0);
                levels.setViews(views);

                mOnGetLevels.onGetLevels(levels);

            } else {
                mOnGetLevels.onSessionExpired();
            }

        } else {
            String generalError = mContext.getString(R.string.general_error);
            mOnGetLevels.onError(generalError);
        }

    }

    private void getLevelsFailure(int statusCode, JSONObject response) {
        // A status of 0 with no JSON body gives the server-error message. Every other failure,
        // including one with a JSON error body, gives the general error.
        if (statusCode == 0 && response == null) {
            String serverError = mContext.getString(R.string.server_error);
            mOnGetLevels.onError(serverError);
        } else {
            String generalError = mContext.getString(R.string.general_error);
            mOnGetLevels.onError(generalError);
        }
    }

    /**
     * Uses the map key as the level id and 0 or the empty string for absent fields. Returns null
     * only when the entry is null.
     */
    private Level getLevel(String key, JSONObject jsonLevel) {

        Level level = null;

        if (jsonLevel != null) {

            level = new Level();
            level.setId(key);

            int code = JSONUtils.getInt(jsonLevel, "code", 0);
            level.setCode(code);

            String name = JSONUtils.getString(jsonLevel, "name", "");
            level.setName(name);

            int minImpressions = JSONUtils.getInt(jsonLevel, "min_impressions", 0);
            level.setMinImpressions(minImpressions);

            int maxImpressions = JSONUtils.getInt(jsonLevel, "max_impressions", 0);
            level.setMaxImpressions(maxImpressions);

            // The numeric prize is read from the "price" key, while the "prize" key supplies the
            // award text.
            double prize = JSONUtils.getDouble(jsonLevel, "price", 0);
            level.setPrize(prize);

            String award = JSONUtils.getString(jsonLevel, "prize", "");
            level.setAward(award);

        }

        return level;
    }

}
