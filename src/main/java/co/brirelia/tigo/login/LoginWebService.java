/*
 * Wraps three server calls used in login order: getAuthCode, then getMSISDN with the returned
 * code, then login with the resulting phone number. Each public method stores the context and its
 * listener in fields and starts an asynchronous request. That request's callbacks go to a private
 * success or failure handler, which parses the JSON reply and calls one listener method. Because
 * all three calls share mContext, an instance should serve one request at a time; LoginActivity
 * creates a new instance for each call.
 */
package co.brirelia.tigo.login;

import android.content.Context;

import co.brirelia.tigo.R;
import co.brirelia.tigo.utils.JSONUtils;
import co.brirelia.tigo.utils.ServicesUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.HttpURLConnection;
import java.util.UUID;

import org.json.JSONObject;

public class LoginWebService {

    /**
     * Receives the auth code, or an error message to show.
     */
    public interface OnGetAuthCode {

        void onGetCode(String code);

        void onError(String message);

    }

    /**
     * Receives the phone number and the country code from the reply, or an error message.
     */
    public interface OnGetMSISDN {

        void onGetMSISDN(String msisdn, String countryISO);

        void onError(String message);

    }

    /**
     * Receives the user id, access token and first-time flag, or an error message.
     */
    public interface OnLogin {

        void onLogin(String uid, String accessToken, boolean firstTime);

        void onError(String message);

    }

    private Context mContext;
    private OnGetAuthCode mOnGetAuthCode;
    private OnGetMSISDN mOnGetMSISDN;
    private OnLogin mOnLogin;
    private String mState;

    public void getAuthCode(Context context, OnGetAuthCode listener) {

        mContext = context;
        mOnGetAuthCode = listener;

        ServicesUtils servicesUtils = new ServicesUtils();
        mState = UUID.randomUUID().toString();
        servicesUtils.tigoAuthCode(mContext, mState, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                getAuthCodeSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                getAuthCodeFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                getAuthCodeFailure(statusCode, null);
            }
        });

    }

    private void getAuthCodeSuccess(int statusCode, JSONObject response) {

        // A 302 reply is the expected result here. Its body carries either "error" with
        // "error_description", or a "code". Any other status becomes the general error.
        if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {

            String error = JSONUtils.getString(response, "error", "");
            String errorDescription = JSONUtils.getString(response, "error_description", "");
            String state = JSONUtils.getString(response, "state", "");

            // When "error" is set, the listener gets "error_description", which is empty if that
            // key is absent.
            if (!error.isEmpty()) {
                mOnGetAuthCode.onError(errorDescription);
            } else {

                String code = JSONUtils.getString(response, "code", "");

                if (!code.isEmpty() && state.equals(mState)) {
                    mOnGetAuthCode.onGetCode(code);
                } else {
                    // A 302 with neither an error nor a code for this request's state is reported
                    // as the general error.
                    String generalError = mContext.getString(R.string.general_error);
                    mOnGetAuthCode.onError(generalError);
                }

            }

        } else {
            String generalError = mContext.getString(R.string.general_error);
            mOnGetAuthCode.onError(generalError);
        }

    }

    private void getAuthCodeFailure(int statusCode, JSONObject response) {

        // A 302 that reaches a failure callback is handed to getAuthCodeSuccess, so it is parsed
        // the same way as one that arrives as a success.
        if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            getAuthCodeSuccess(statusCode, response);
        } else if (statusCode == 0 && response == null) {
            String serverError = mContext.getString(R.string.server_error);
            mOnGetAuthCode.onError(serverError);
        } else {
            String generalError = mContext.getString(R.string.general_error);
            mOnGetAuthCode.onError(generalError);
        }

    }

    public void getMSISDN(Context context, String code, OnGetMSISDN listener) {

        mContext = context;
        mOnGetMSISDN = listener;

        ServicesUtils servicesUtils = new ServicesUtils();
        // The auth code from the first call is the only input to this lookup.
        servicesUtils.tigoMSISDN(mContext, code, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                getMSISDNSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                getMSISDNFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                getMSISDNFailure(statusCode, null);
            }
        });

    }

    private void getMSISDNSuccess(int statusCode, JSONObject response) {

        if (statusCode == HttpURLConnection.HTTP_OK) {

            String msisdn = JSONUtils.getString(response, "msisdn", "");
            String country = JSONUtils.getString(response, "country", "");

            // The number is required. The country may be empty and is still passed on.
            if (!msisdn.isEmpty()) {
                mOnGetMSISDN.onGetMSISDN(msisdn, country);
            } else {
                String generalError = mContext.getString(R.string.general_error);
                mOnGetMSISDN.onError(generalError);
            }

        } else {
            String generalError = mContext.getString(R.string.general_error);
            mOnGetMSISDN.onError(generalError);
        }

    }

    private void getMSISDNFailure(int statusCode, JSONObject response) {
        // Same rule as the other failure handlers: only a status of 0 with no body counts as a
        // server error.
        if (statusCode == 0 && response == null) {
            String serverError = mContext.getString(R.string.server_error);
            mOnGetMSISDN.onError(serverError);
        } else {
            String generalError = mContext.getString(R.string.general_error);
            mOnGetMSISDN.onError(generalError);
        }
    }

    public void login(Context context, String phone, String country, String weekNumber, OnLogin listener) {

        mContext = context;
        mOnLogin = listener;

        ServicesUtils servicesUtils = new ServicesUtils();
        // phone, country and weekNumber are forwarded unchanged to the request.
        servicesUtils.login(mContext, phone, country, weekNumber, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loginSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loginFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loginFailure(statusCode, null);
            }
        });

    }

    private void loginSuccess(int statusCode, JSONObject response) {

        if (statusCode == HttpURLConnection.HTTP_OK) {

            // Missing fields fall back to empty strings and false, and the listener is still
            // called; only the status code is checked.
            String uid = JSONUtils.getString(response, "uid", "");
            String token = JSONUtils.getString(response, "accessToken", "");
            boolean firstTime = JSONUtils.getBoolean(response, "firstTime", false);

            mOnLogin.onLogin(uid, token, firstTime);

        } else {
            String generalError = mContext.getString(R.string.general_error);
            mOnLogin.onError(generalError);
        }

    }

    private void loginFailure(int statusCode, JSONObject response) {
        // A status of 0 with no body gives the server-error message, and anything else gives the
        // general error.
        if (statusCode == 0 && response == null) {
            String serverError = mContext.getString(R.string.server_error);
            mOnLogin.onError(serverError);
        } else {
            String generalError = mContext.getString(R.string.general_error);
            mOnLogin.onError(generalError);
        }
    }

}
