/*
 * Fetches the terms text over HTTP through ServicesUtils and reduces every outcome to one callback
 * call: onGetTerms with the text, which may be empty, or onError with a localized message. The
 * context and callback are kept in fields because the JSON handler replies later, so one instance
 * should serve one request at a time.
 */
package co.brirelia.tigo.terms;

import android.content.Context;

import co.brirelia.tigo.R;
import co.brirelia.tigo.utils.ServicesUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class TermsWebService {
    private Context mContext;
    private OnGetTerms mOnGetTerms;

    public void getTerms(Context context, OnGetTerms callback) {
        mContext = context;
        mOnGetTerms = callback;

        ServicesUtils servicesUtils = new ServicesUtils();

        servicesUtils.terms(mContext, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                getTermsSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                getTermsFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A non-JSON failure body is passed on as null, so it is classed like a missing
                // JSON error body.
                getTermsFailure(statusCode, null);
            }
        });
    }

    private void getTermsSuccess(int statusCode, JSONObject response) {
        if (statusCode == HttpURLConnection.HTTP_OK) {
            String terms = "";

            if (response != null) {
                // A missing texto key and a null body both yield an empty string, which the caller
                // shows as no information.
                terms = response.optString("texto", "");
            }

            mOnGetTerms.onGetTerms(terms);
        } else {
            mOnGetTerms.onError(mContext.getString(R.string.general_error));
        }
    }

    private void getTermsFailure(int statusCode, JSONObject errorResponse) {
        // Status 0 with no body is taken as no server response and gets the server error message;
        // every other failure gets the general one.
        if (statusCode == 0 && errorResponse == null) {
            mOnGetTerms.onError(mContext.getString(R.string.server_error));
        } else {
            mOnGetTerms.onError(mContext.getString(R.string.general_error));
        }
    }

    public interface OnGetTerms {
        void onGetTerms(String terms);

        void onError(String error);
    }
}
