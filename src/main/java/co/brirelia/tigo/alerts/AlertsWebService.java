/*
 * Wraps the two notification calls made through ServicesUtils: fetching the user's alerts and
 * deleting one by id. Each public method stores its context and listener in fields and builds the
 * request from the session's phone number, country name and token. The async HTTP handler's
 * callbacks go to private success and failure methods, which call the listener. A 200 reply with
 * status "ok" counts as success, any other status is reported as an expired session, and non-200
 * or failed requests become error messages. A second call on the same instance replaces the
 * listener that the first call's reply will use.
 */
package co.brirelia.tigo.alerts;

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
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class AlertsWebService {

    private Context mContext;
    private OnGetAlerts mOnGetAlerts;
    private OnDeleteAlert mOnDeleteAlert;

    public void getAlerts(Context context, OnGetAlerts listener) {
        mContext = context;
        mOnGetAlerts = listener;

        // Needs a logged-in session, because the returned user is dereferenced without a null
        // check.
        Session session     = Session.getInstance(context);
        User user           = session.getUser();
        String userNumber   = user.getPhone();
        String userCountry  = CountryUtils.countryISOToCountry(user.getCountryISO());
        String token        = session.getToken();

        ServicesUtils servicesUtils = new ServicesUtils();
        servicesUtils.notifications(mContext, userNumber, userCountry, token, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                getAlertsSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                getAlertsFailure(statusCode, errorResponse);
            }

            // The two onFailure overloads cover error bodies that parsed as JSON and those that
            // did not; this one passes null, so the failure is classified as having no body.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                getAlertsFailure(statusCode, null);
            }
        });
    }

    private void getAlertsSuccess(int statusCode, JSONObject response) {
        if (statusCode == HttpURLConnection.HTTP_OK) {
            String status = JSONUtils.getString(response, "status", "");

            // The comparison ignores case. A missing status becomes the empty default and is
            // therefore reported as an expired session.
            if (status.equalsIgnoreCase("ok")) {
                Alerts alerts = new Alerts();
                JSONObject notifications = JSONUtils.getJSONObject(response, "notificacion", null);

                if (notifications != null) {
                    // Each key of the notificacion object is used as the alert id and its value
                    // holds the alert's fields; values that are not objects give a null alert and
                    // are skipped.
                    Iterator<String> keys = notifications.keys();

                    while (keys.hasNext()) {
                        String  key     = keys.next();
                        JSONObject obj  = JSONUtils.getJSONObject(notifications, key, null);
                        Alert alert     = getAlert(key, obj);

                        if (alert != null) {
                            alerts.addAlert(alert);
                        }
                    }

                    // The order of JSONObject keys is not meaningful, so the list is sorted here,
                    // descending by Alert.compareTo.
                    alerts.sortAlerts();
                }

                // A reply with status ok but no notificacion object still reports success, with an
                // empty Alerts.
                mOnGetAlerts.onGetAlerts(alerts);
            } else {
                mOnGetAlerts.onSessionExpired();
            }
        } else {
            mOnGetAlerts.onError(mContext.getString(R.string.general_error));
        }
    }

    private void getAlertsFailure(int statusCode, JSONObject errorResponse) {
        // Status 0 with no parsed body gets the server-error message; any other failure gets the
        // general one.
        if (statusCode == 0 && errorResponse == null) {
            mOnGetAlerts.onError(mContext.getString(R.string.server_error));
        } else {
            mOnGetAlerts.onError(mContext.getString(R.string.general_error));
        }
    }

    private Alert getAlert(String id, JSONObject jsonObject) {
        Alert alert = null;

        if (jsonObject != null) {
            alert = new Alert();
            alert.setId(id);

            String notificationName = JSONUtils.getString(jsonObject, "Name", "");
            alert.setTitle(notificationName);

            String text = JSONUtils.getString(jsonObject, "text", "");
            alert.setText(text);

            // Missing fields fall back to defaults: an empty title and text, state 0 (which
            // AlertViewHolder shows with the accent triangle), and a creation time of 0 passed to
            // millisToDate.
            int state = JSONUtils.getInt(jsonObject, "state", 0);
            alert.setState(state);

            long creationDate       = JSONUtils.getLong(jsonObject, "creationDate", 0L);
            Date date               = DateUtils.millisToDate(creationDate);
            alert.setCreated(date);
        }

        return alert;
    }

    /**
     * Builds the request the same way as getAlerts, plus the notification id; the reply reaches
     * the caller only through the listener, and the caller does not wait for it.
     */
    public void deleteAlert(Context context, String notificationId, OnDeleteAlert listener) {
        mContext = context;
        mOnDeleteAlert = listener;

        Session session     = Session.getInstance(context);
        User user           = session.getUser();
        String userNumber   = user.getPhone();
        String userCountry  = CountryUtils.countryISOToCountry(user.getCountryISO());
        String token        = session.getToken();

        ServicesUtils servicesUtils = new ServicesUtils();
        servicesUtils.notificationDelete(mContext, userNumber, userCountry, notificationId, token, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                deleteAlertSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                deleteAlertFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                deleteAlertFailure(statusCode, null);
            }
        });
    }

    /**
     * Same rules as getAlertsSuccess: status ok calls onDeleteAlert, any other status calls
     * onSessionExpired, and a non-200 code calls onError.
     */
    private void deleteAlertSuccess(int statusCode, JSONObject response) {
        if (statusCode == HttpURLConnection.HTTP_OK) {
            String status = JSONUtils.getString(response, "status", "");

            if (status.equalsIgnoreCase("ok")) {
                mOnDeleteAlert.onDeleteAlert();
            } else {
                mOnDeleteAlert.onSessionExpired();
            }
        } else {
            mOnDeleteAlert.onError(mContext.getString(R.string.general_error));
        }
    }

    private void deleteAlertFailure(int statusCode, JSONObject errorResponse) {
        if (statusCode == 0 && errorResponse == null) {
            mOnDeleteAlert.onError(mContext.getString(R.string.server_error));
        } else {
            mOnDeleteAlert.onError(mContext.getString(R.string.general_error));
        }
    }

    public interface OnGetAlerts {

        void onGetAlerts(Alerts alerts);

        void onSessionExpired();

        void onError(String message);

    }

    public interface OnDeleteAlert {

        void onDeleteAlert();

        void onSessionExpired();

        void onError(String message);

    }

}
