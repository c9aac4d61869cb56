/*
 * Builds and sends the HTTP requests for an authorization server (code request, then token
 * exchange) and a JSON API whose root and endpoint paths come from string resources. Public
 * methods assemble the URL, query or body from their arguments. They pass it to private helpers
 * that create a fresh client on every call, so no connection, credential or header state is shared
 * between requests. Most calls are asynchronous and report through the caller's handler; only
 * banners and picture use the blocking client. Endpoint templates carry placeholders such as
 * {:phone}, which are filled by plain string replacement.
 */
package co.brirelia.tigo.utils;

import android.content.Context;

import co.brirelia.tigo.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicesUtils {

    /**
     * Connect timeout in milliseconds (30 s), applied to every client built here; it limits only
     * establishing the connection, not waiting for the response.
     */
    private static final int CONNECTION_TIMEOUT = 30000;

    /**
     * Used for the token exchange, whose RequestParams body is sent form-encoded.
     */
    private static final String CONTENT_TYPE_URLENCODE = "application/x-www-form-urlencoded";
    /**
     * Sent with login and the banner event bodies, which are already serialized JSON strings.
     */
    private static final String CONTENT_TYPE_JSON = "application/json";


    /**
     * First authorization step: a GET to the code endpoint with client_id, response_type=code,
     * scope=balance, state and redirect_uri as query parameters. Whatever comes back, including a
     * redirect, reaches the handler as is, because the client does not follow redirects.
     */
    public void tigoAuthCode(Context context, String state, ResponseHandlerInterface handler) {
        String url = context.getString(R.string.tigo_srv_code);

        RequestParams params = new RequestParams();
        params.put("client_id", context.getString(R.string.tigo_client));
        params.put("response_type", "code");
        params.put("scope", "balance");
        // The caller's state value comes back with the code unchanged, so the reply can be checked
        // against the request it answers.
        params.put("state", state);
        // Read from the same tigo_callback resource that tigoMSISDN sends, so both steps carry an
        // identical redirect_uri.
        params.put("redirect_uri", context.getString(R.string.tigo_callback));

        getAsync(context, url, null, params, handler);
    }

    /**
     * Creates a credential-less async client, copies any headers onto it, then issues the GET. The
     * template-based callers pass null for both headers and params, so their URL is used exactly
     * as built.
     */
    private void getAsync(Context context, String url, Map<String, String> headers, RequestParams params, ResponseHandlerInterface handler) {
        AsyncHttpClient client = getClientAsync(null, null);
        // Headers are optional; every caller here passes null, so no extra headers are added.
        if (headers != null) {
            for (String key : headers.keySet()) {
                client.addHeader(key, headers.get(key));
            }
        }
        client.get(context, url, params, handler);
    }

    /**
     * A new client is made per request. Basic auth is set only when both user name and password
     * are non-null and non-empty, so passing null, null, as the no-auth helpers do, leaves the
     * credentials unset.
     */
    private AsyncHttpClient getClientAsync(String userName, String password) {
        AsyncHttpClient client = new AsyncHttpClient();
        if (userName != null && !userName.isEmpty() && password != null && !password.isEmpty()) {
            client.setBasicAuth(userName, password);
        }
        // Redirects are not followed, so a 3xx reply and its Location header reach the handler
        // instead of the target page.
        client.setEnableRedirects(false);
        client.setConnectTimeout(CONNECTION_TIMEOUT);
        return client;
    }


    /**
     * Exchanges the authorization code: a form-encoded POST with code,
     * grant_type=authorization_code and redirect_uri, authenticated with HTTP Basic using the
     * client id as user name and the secret resource as password. If either resource is empty,
     * getClientAsync drops the credentials and the POST goes out without them.
     */
    public void tigoMSISDN(Context context, String code, ResponseHandlerInterface handler) {
        String url = context.getString(R.string.tigo_srv_token);

        String client = context.getString(R.string.tigo_client);
        String secret = context.getString(R.string.tigo_secret);

        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        params.put("redirect_uri", context.getString(R.string.tigo_callback));

        postWithBasicAuth(context, url, client, secret, null, params, CONTENT_TYPE_URLENCODE, handler);
    }

    /**
     * The only helper that hands real credentials to getClientAsync; the RequestParams overload of
     * postAsync reuses it with null, null.
     */
    private void postWithBasicAuth(Context context, String url, String userName, String password, Header[] headers, RequestParams params, String contentType, ResponseHandlerInterface handler) {
        AsyncHttpClient client = getClientAsync(userName, password);
        client.post(context, url, headers, params, contentType, handler);
    }

    /**
     * Posts phone, country and week number as JSON. The week key is WeekNr with a capital W here
     * and weekNr in the banner event bodies, and the server receives them as different keys.
     */
    public void login(Context context, String phone, String country, String weekNumber, ResponseHandlerInterface handler) {
        String url = context.getString(R.string.api_root) + context.getString(R.string.api_srv_login);

        JSONObject params = new JSONObject();
        JSONUtils.putString(params, "phone", phone);
        JSONUtils.putString(params, "country", country);
        JSONUtils.putString(params, "WeekNr", weekNumber);

        postAsync(context, url, params.toString(), CONTENT_TYPE_JSON, handler);
    }

    /**
     * The caller supplies the finished JSON string; it is wrapped in a UTF-8 StringEntity and
     * posted with the given content type and no extra headers.
     */
    private void postAsync(Context context, String url, String params, String contentType, ResponseHandlerInterface handler) {
        AsyncHttpClient client = getClientAsync(null, null);
        StringEntity entity = new StringEntity(params, "UTF-8");
        client.post(context, url, null, entity, contentType, handler);
    }

    /**
     * Runs on the blocking client, so the call returns only after the handler has run. It must not
     * be made on the main thread, where Android rejects network I/O.
     */
    public void banners(Context context, String phone, String country, String token, ResponseHandlerInterface handler) {
        String apiRoot = context.getString(R.string.api_root);
        String bannersUrl = context.getString(R.string.api_srv_banners);

        // Each placeholder is replaced wherever it occurs and values go in unencoded; for phone
        // 555 and country co, a template segment such as {:phone}/{:country} becomes 555/co. A
        // null argument makes String.replace throw NullPointerException.
        String url = (apiRoot + bannersUrl).replace("{:phone}", phone).replace("{:country}", country).replace("{:token}", token);

        getSync(context, url, null, null, handler);
    }

    /**
     * Same as getAsync but on a SyncHttpClient, which performs the request on the calling thread.
     */
    private void getSync(Context context, String url, Map<String, String> headers, RequestParams params, ResponseHandlerInterface handler) {
        SyncHttpClient client = getClientSync(null, null);
        if (headers != null) {
            for (String key : headers.keySet()) {
                client.addHeader(key, headers.get(key));
            }
        }
        client.get(context, url, params, handler);
    }

    /**
     * Blocking counterpart of getClientAsync, with the same credential, redirect and timeout
     * rules.
     */
    private SyncHttpClient getClientSync(String userName, String password) {
        SyncHttpClient client = new SyncHttpClient();
        if (userName != null && !userName.isEmpty() && password != null && !password.isEmpty()) {
            client.setBasicAuth(userName, password);
        }
        client.setEnableRedirects(false);
        client.setConnectTimeout(CONNECTION_TIMEOUT);
        return client;
    }

    /**
     * Records a banner view on the shared click endpoint. The body carries phone, country and
     * token, plus a view array holding one object with id and weekNr. When unique is true, a
     * second array named unique holds an object with only the id. For banner 7 in week 12 with
     * unique true, the body gets view [{id 7, weekNr 12}] and unique [{id 7}]; with unique false
     * the unique key is absent.
     */
    public void bannerView(Context context, String phone, String country, String bannerId, String weekNumber, boolean unique, String token, ResponseHandlerInterface handler) {
        String apiRoot = context.getString(R.string.api_root);
        String url = apiRoot + context.getString(R.string.api_srv_click);

        JSONObject params = new JSONObject();
        JSONUtils.putString(params, "phone", phone);
        JSONUtils.putString(params, "country", country);
        JSONUtils.putString(params, "token", token);

        JSONObject view = new JSONObject();
        JSONUtils.putString(view, "id", bannerId);
        JSONUtils.putString(view, "weekNr", weekNumber);

        JSONArray views = new JSONArray();
        JSONUtils.putJSONObject(views, view);
        JSONUtils.putJSONObject(params, "view", views);

        if (unique) {
            JSONObject uniqueView = new JSONObject();
            JSONUtils.putString(uniqueView, "id", bannerId);

            JSONArray uniqueViews = new JSONArray();
            JSONUtils.putJSONObject(uniqueViews, uniqueView);
            JSONUtils.putJSONObject(params, "unique", uniqueViews);
        }

        postAsync(context, url, params.toString(), CONTENT_TYPE_JSON, handler);
    }

    /**
     * Same endpoint and envelope as bannerView, with the single event under click and no unique
     * section.
     */
    public void bannerClickUrl(Context context, String phone, String country, String bannerId, String weekNumber, String token, ResponseHandlerInterface handler) {
        String apiRoot = context.getString(R.string.api_root);
        String url = apiRoot + context.getString(R.string.api_srv_click);

        JSONObject params = new JSONObject();
        JSONUtils.putString(params, "phone", phone);
        JSONUtils.putString(params, "country", country);
        JSONUtils.putString(params, "token", token);

        JSONObject click = new JSONObject();
        JSONUtils.putString(click, "id", bannerId);
        JSONUtils.putString(click, "weekNr", weekNumber);

        JSONArray clicks = new JSONArray();
        JSONUtils.putJSONObject(clicks, click);
        JSONUtils.putJSONObject(params, "click", clicks);

        postAsync(context, url, params.toString(), CONTENT_TYPE_JSON, handler);
    }

    /**
     * Like the click event, but the entry also carries day and sits under the like key.
     * bannerNoLike, bannerClose and bannerBack differ from this only in that top-level key.
     */
    public void bannerLike(Context context, String phone, String country, String bannerId, String weekNumber, String day, String token, ResponseHandlerInterface handler) {
        String apiRoot = context.getString(R.string.api_root);
        String url = apiRoot + context.getString(R.string.api_srv_click);

        JSONObject params = new JSONObject();
        JSONUtils.putString(params, "phone", phone);
        JSONUtils.putString(params, "country", country);
        JSONUtils.putString(params, "token", token);

        JSONObject like = new JSONObject();
        JSONUtils.putString(like, "id", bannerId);
        JSONUtils.putString(like, "weekNr", weekNumber);
        JSONUtils.putString(like, "day", day);

        JSONArray likes = new JSONArray();
        JSONUtils.putJSONObject(likes, like);
        JSONUtils.putJSONObject(params, "like", likes);

        postAsync(context, url, params.toString(), CONTENT_TYPE_JSON, handler);
    }

    public void bannerNoLike(Context context, String phone, String country, String bannerId, String weekNumber, String day, String token, ResponseHandlerInterface handler) {
        String apiRoot = context.getString(R.string.api_root);
        String url = apiRoot + context.getString(R.string.api_srv_click);

        JSONObject params = new JSONObject();
        JSONUtils.putString(params, "phone", phone);
        JSONUtils.putString(params, "country", country);
        JSONUtils.putString(params, "token", token);

        JSONObject nolike = new JSONObject();
        JSONUtils.putString(nolike, "id", bannerId);
        JSONUtils.putString(nolike, "weekNr", weekNumber);
        JSONUtils.putString(nolike, "day", day);

        JSONArray nolikes = new JSONArray();
        JSONUtils.putJSONObject(nolikes, nolike);
        // The key sent is unlike, not nolike.
        JSONUtils.putJSONObject(params, "unlike", nolikes);

        postAsync(context, url, params.toString(), CONTENT_TYPE_JSON, handler);
    }

    public void bannerClose(Context context, String phone, String country, String bannerId, String weekNumber, String day, String token, ResponseHandlerInterface handler) {
        String apiRoot = context.getString(R.string.api_root);
        String url = apiRoot + context.getString(R.string.api_srv_click);

        JSONObject params = new JSONObject();
        JSONUtils.putString(params, "phone", phone);
        JSONUtils.putString(params, "country", country);
        JSONUtils.putString(params, "token", token);

        JSONObject close = new JSONObject();
        JSONUtils.putString(close, "id", bannerId);
        JSONUtils.putString(close, "weekNr", weekNumber);
        JSONUtils.putString(close, "day", day);

        JSONArray closes = new JSONArray();
        JSONUtils.putJSONObject(closes, close);
        // The server tells these events apart only by this key, because all of them post to
        // api_srv_click.
        JSONUtils.putJSONObject(params, "close", closes);

        postAsync(context, url, params.toString(), CONTENT_TYPE_JSON, handler);
    }

    public void bannerBack(Context context, String phone, String country, String bannerId, String weekNumber, String day, String token, ResponseHandlerInterface handler) {
        String apiRoot = context.getString(R.string.api_root);
        String url = apiRoot + context.getString(R.string.api_srv_click);

        JSONObject params = new JSONObject();
        JSONUtils.putString(params, "phone", phone);
        JSONUtils.putString(params, "country", country);
        JSONUtils.putString(params, "token", token);

        JSONObject back = new JSONObject();
        JSONUtils.putString(back, "id", bannerId);
        JSONUtils.putString(back, "weekNr", weekNumber);
        JSONUtils.putString(back, "day", day);

        JSONArray backs = new JSONArray();
        JSONUtils.putJSONObject(backs, back);
        JSONUtils.putJSONObject(params, "back", backs);

        postAsync(context, url, params.toString(), CONTENT_TYPE_JSON, handler);
    }

    /**
     * Downloads a banner image on the blocking client; FileAsyncHttpResponseHandler stores the
     * body in a file, and the call returns once that handler has finished. Only {:id} and
     * {:country} are substituted.
     */
    public void picture(Context context, String bannerId, String country, FileAsyncHttpResponseHandler handler) {
        String apiRoot = context.getString(R.string.api_root);
        String pictureUrl = context.getString(R.string.api_srv_picture);

        String url = (apiRoot + pictureUrl).replace("{:id}", bannerId).replace("{:country}", country);

        getFileSync(url, handler);
    }

    /**
     * Unlike the other helpers, this uses the get overload without Context or params, so the URL
     * must already be complete.
     */
    private void getFileSync(String url, FileAsyncHttpResponseHandler handler) {
        SyncHttpClient client = getClientSync(null, null);
        client.get(url, handler);
    }

    public void levels(Context context, String phone, String country, String weekNumber, String token, ResponseHandlerInterface handler) {
        String apiRoot = context.getString(R.string.api_root);
        String levelsUrl = context.getString(R.string.api_srv_levels);

        // Fills four placeholders; the week one is spelled {:weeknr} in lower case.
        String url = (apiRoot + levelsUrl).replace("{:phone}", phone).replace("{:country}", country).replace("{:weeknr}", weekNumber).replace("{:token}", token);

        getAsync(context, url, null, null, handler);
    }

    public void awards(Context context, String phone, String country, String token, ResponseHandlerInterface handler) {
        String apiRoot = context.getString(R.string.api_root);
        String awardsUrl = context.getString(R.string.api_srv_awards);

        String url = (apiRoot + awardsUrl).replace("{:phone}", phone).replace("{:country}", country).replace("{:token}", token);

        getAsync(context, url, null, null, handler);
    }

    public void notifications(Context context, String phone, String country, String token, ResponseHandlerInterface handler) {
        String apiRoot = context.getString(R.string.api_root);
        String notificationsUrl = context.getString(R.string.api_srv_notifications);

        String url = (apiRoot + notificationsUrl).replace("{:phone}", phone).replace("{:country}", country).replace("{:token}", token);

        getAsync(context, url, null, null, handler);
    }

    public void notificationDelete(Context context, String phone, String country, String notificationId, String token, ResponseHandlerInterface handler) {
        String apiRoot = context.getString(R.string.api_root);
        String notificationUrl = context.getString(R.string.api_srv_notification);

        // The notification id enters the URL through {:id}, and the request is a plain GET sent
        // through getAsync.
        String url = (apiRoot + notificationUrl).replace("{:phone}", phone).replace("{:country}", country).replace("{:id}", notificationId).replace("{:token}", token);

        getAsync(context, url, null, null, handler);
    }

    /**
     * Only {:country} is filled; any other placeholder in this template would stay in the URL as
     * literal text.
     */
    public void faqs(Context context, String country, ResponseHandlerInterface handler) {

        String apiRoot = context.getString(R.string.api_root);
        String faqsUrl = context.getString(R.string.api_srv_faqs);

        String url = (apiRoot + faqsUrl).replace("{:country}", country);

        getAsync(context, url, null, null, handler);
    }

    /**
     * The terms path is appended to the API root with no substitution.
     */
    public void terms(Context context, ResponseHandlerInterface handler) {
        String apiRoot = context.getString(R.string.api_root);
        String termsUrl = context.getString(R.string.api_srv_terms);

        String url = apiRoot + termsUrl;

        getAsync(context, url, null, null, handler);
    }

    /**
     * This overload takes RequestParams and headers and forwards null credentials, so no basic
     * auth is applied. Java picks between the two postAsync overloads by their argument lists.
     */
    private void postAsync(Context context, String url, Header[] headers, RequestParams params, String contentType, ResponseHandlerInterface handler) {
        postWithBasicAuth(context, url, null, null, headers, params, contentType, handler);
    }

    /**
     * Wraps the string body as UTF-8 and sends it as a PUT with the given content type.
     */
    private void putAsync(Context context, String url, String params, String contentType, ResponseHandlerInterface handler) {
        AsyncHttpClient client = getClientAsync(null, null);
        StringEntity entity = new StringEntity(params, "UTF-8");
        client.put(context, url, null, entity, contentType, handler);
    }

    /**
     * Same wrapping as putAsync, sent as a DELETE that carries a body.
     */
    private void deleteAsync(Context context, String url, String params, String contentType, ResponseHandlerInterface handler) {
        AsyncHttpClient client = getClientAsync(null, null);
        StringEntity entity = new StringEntity(params, "UTF-8");
        client.delete(context, url, entity, contentType, handler);
    }

}
