/*
 * Fetches the current user's awards over HTTP and turns the outcome into one of three OnGetAwards
 * callbacks. getAwards reads the phone, country and token from the session and stores the context
 * and callback in fields that the response handlers then use, so a second call on the same
 * instance would replace them. A 200 reply with status "ok" is parsed into sorted awards, any
 * other status is reported as an expired session, and non-200 replies and failures become
 * localized error messages.
 */
package co.brirelia.tigo.awards;

import android.content.Context;

import co.brirelia.tigo.R;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.user.User;
import co.brirelia.tigo.utils.CountryUtils;
import co.brirelia.tigo.utils.JSONUtils;
import co.brirelia.tigo.utils.ServicesUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.HttpURLConnection;
import java.util.Iterator;

import org.json.JSONObject;

public class AwardsWebService
{
    private Context mContext;
    private OnGetAwards mOnGetAwards;

    public void getAwards(Context context, OnGetAwards callback)
    {
        mContext = context;
        mOnGetAwards = callback;
        final Session session = Session.getInstance(context);
        final User user = session.getUser();
        final String phone = user.getPhone();
        final String country = CountryUtils.countryISOToCountry(user.getCountryISO());
        final String token = session.getToken();
        ServicesUtils servicesUtils = new ServicesUtils();
        servicesUtils.awards(mContext, phone, country, token, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                getAwardsSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                getAwardsFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // Failures with a non-JSON body are passed on with a null response, so they go
                // through the same status checks as JSON failures.
                getAwardsFailure(statusCode, null);
            }
        });
    }

    private void getAwardsSuccess(int statusCode, JSONObject response)
    {
        if (statusCode == HttpURLConnection.HTTP_OK)
        {
            // A missing status defaults to "", which is not "ok" and so is treated as an expired
            // session.
            String status = JSONUtils.getString(response, "status", "");
            if (status.equalsIgnoreCase("ok"))
            {
                Awards awards = new Awards();
                // Awards come as an object keyed by week
                JSONObject jsonAwards = JSONUtils.getJSONObject(response, "awards", null);
                if (jsonAwards != null)
                {
                    Iterator<String> iterator = jsonAwards.keys();
                    while (iterator.hasNext())
                    {
                        String key = iterator.next();
                        JSONObject item = JSONUtils.getJSONObject(jsonAwards, key, null);
                        Award award = getAward(key, item);
                        if (award != null)
                        {
                            awards.addAward(award);
                        }
                    }
                    // JSONObject key iteration order is unspecified, so sorting fixes the display
                    // order; it runs only when the awards object exists.
                    awards.sortAwards();
                }
                mOnGetAwards.onGetAwards(awards);
            }
            else
            {
                mOnGetAwards.onSessionExpired();
            }
        }
        else
        {
            mOnGetAwards.onError(mContext.getString(R.string.general_error));
        }
    }

    private void getAwardsFailure(int statusCode, JSONObject response)
    {
        // Only a zero status with no JSON body yields server_error; a 500 with a JSON body, or any
        // other non-zero status, gets general_error.
        if (statusCode == 0 && response == null)
        {
            mOnGetAwards.onError(mContext.getString(R.string.server_error));
        }
        else
        {
            mOnGetAwards.onError(mContext.getString(R.string.general_error));
        }
    }

    /**
     * Builds an award from one map entry: the key becomes the week, and missing level or message
     * fields become empty strings; a null item yields null, which the caller skips.
     */
    private Award getAward(String id, JSONObject item)
    {
        Award award = null;
        if (item != null)
        {
            award = new Award();
            award.setWeek(id);
            String name = JSONUtils.getString(item, "level", "");
            award.setName(name);
            String message = JSONUtils.getString(item, "message", "");
            award.setMessage(message);
        }
        return award;
    }

    public interface OnGetAwards
    {
        void onGetAwards(Awards awards);
        void onSessionExpired();
        void onError(String message);
    }
}
