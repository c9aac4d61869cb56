/*
 * Fetches the FAQ list for the signed-in user's country and turns the JSON reply into a Faqs
 * object. getFaqs stores the context and callback in fields, derives the country from the session
 * user's ISO code, and starts the request through ServicesUtils. The HTTP handler then routes to
 * getFaqsSuccess or getFaqsFailure, and each of these reports back through exactly one of the
 * callback's two methods. The stored fields are read only inside those handlers, so getFaqs must
 * have run before any reply arrives.
 */
package co.brirelia.tigo.faqs;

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

public class FaqsWebService {
    public interface OnGetFaqs {
        public void onGetFaqs(Faqs faqs);

        public void onError(String message);
    }

    private Context mContext;
    private OnGetFaqs mOnGetFaqs;

    public void getFaqs(Context context, OnGetFaqs callback) {
        Session session;
        User user;
        String country;

        mContext = context;
        mOnGetFaqs = callback;

        session = Session.getInstance(context);
        user = session.getUser();
        country = CountryUtils.countryISOToCountry(user.getCountryISO());

        new ServicesUtils().faqs(mContext,country,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                getFaqsSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                getFaqsFailure(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                getFaqsFailure(statusCode, null);
            }
        });
    }

    private void getFaqsSuccess(int statusCode, JSONObject response) {
        JSONObject item;
        Faqs faqs;
        Faq faq;
        Iterator<String> iterator;
        String key;

        // Only exactly 200 counts as success; any other status that reaches onSuccess, such as
        // 204, is reported as the general error.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            faqs = new Faqs();
            if (response != null) {
                // Each top-level key is one FAQ: the key becomes its id and its value is read as a
                // JSON object, e.g. {"7": {"name": "...", "respuesta": "..."}} yields one Faq with
                // id 7.
                iterator = response.keys();
                while (iterator.hasNext()) {
                    key = iterator.next();
                    item = JSONUtils.getJSONObject(response, key, null);

                    faq = getFaq(key, item);
                    if (faq != null) {
                        faqs.addFaq(faq);
                    }
                }
            }
            // A 200 with a null body still delivers an empty Faqs, which the activity shows as its
            // no-info text.
            mOnGetFaqs.onGetFaqs(faqs);
        } else {
            mOnGetFaqs.onError(mContext.getString(R.string.general_error));
        }
    }

    private void getFaqsFailure(int statusCode, JSONObject response) {
        // A status of 0 with no body means the server could not be reached
        if (statusCode == 0 && response == null) {
            mOnGetFaqs.onError(mContext.getString(R.string.server_error));
        } else {
            mOnGetFaqs.onError(mContext.getString(R.string.general_error));
        }
    }

    private Faq getFaq(String id, JSONObject item) {
        Faq faq;
        String question;
        String answer;

        faq = null;
        // A null item yields null so the caller drops the entry; absent name or respuesta fields
        // fall back to empty strings.
        if (item != null) {
            faq = new Faq();
            faq.setId(id);

            question = JSONUtils.getString(item, "name", "");
            faq.setQuestion(question);

            answer = JSONUtils.getString(item, "respuesta", "");
            faq.setAnswer(answer);
        }

        return faq;
    }
}
