/*
 * Holds the login token, the signed-in user and several app settings (first-run and tutorial
 * flags, banner frequency and count, three content-type toggles) in one process-wide instance that
 * is mirrored in a private SharedPreferences file. The first getInstance(Context) call creates the
 * instance and loads every value from the file, and the no-argument getInstance only works after
 * that call. Each setter writes its key with apply and then updates the field, so getters read
 * from memory and never touch the file. The user is kept as a JSON string holding id, phone and
 * countryISO.
 */
package co.brirelia.tigo.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import co.brirelia.tigo.R;
import co.brirelia.tigo.user.User;
import co.brirelia.tigo.utils.JSONUtils;

import org.json.JSONObject;

public class Session {

    /**
     * These strings are the keys in the preference file, so renaming one makes values already
     * stored under the old key unreadable.
     */
    private static final String TOKEN = "Session.TOKEN";
    private static final String USER = "Session.USER";
    private static final String FIRST_TIME = "Session.FIRST_TIME";
    private static final String VIEW_TUTORIAL = "Session.VIEW_TUTORIAL";
    private static final String BANNER_FREQUENCY = "Session.BANNER_FREQUENCY";
    private static final String BANNER_COUNT = "Session.BANNER_COUNT";
    private static final String TYPE_FACTS = "Session.TYPE_FACTS";
    private static final String TYPE_FUN_FACTS = "Session.TYPE_FUN_FACTS";
    private static final String TYPE_NEWS = "Session.TYPE_NEWS";

    @SuppressLint("StaticFieldLeak")
    private static Session mInstance = null;

    /**
     * Replaced on every getInstance(Context) call, so it holds the most recently passed context,
     * which is used to open the preference file.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Context mContext;

    private String mToken;
    private User mUser;
    private boolean mFirstTime;
    private boolean mViewTutorial;
    private int mBannerFrequency;
    private int mBannerCount;
    private boolean mTypeFacts;
    private boolean mTypeFunFacts;
    private boolean mTypeNews;

    private Session() {
        init();
    }

    /**
     * These defaults match the fallbacks used when loading from the file and the values written by
     * destroy, so all three places must change together.
     */
    protected void init() {
        mToken = "";
        mUser = null;
        mFirstTime = false;
        mViewTutorial = false;
        mBannerFrequency = 1;
        mBannerCount = 0;
        mTypeFacts = true;
        mTypeFunFacts = true;
        mTypeNews = true;
    }

    /**
     * Synchronized so two first calls can't build two instances. Only the first call loads from
     * the file. Later calls swap in the new context but keep the values already in memory.
     */
    public synchronized static Session getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new Session();
            mInstance.setContext(ctx);
            mInstance.getSessionFromSharePreferences();
        }
        else {
            mInstance.setContext(ctx);
        }

        return mInstance;
    }

    private void setContext(Context context) {
        mContext = context;
    }

    /**
     * A missing key gets the same default as init. The user is rebuilt only when the stored string
     * is non-empty and parses to a JSON object, and otherwise mUser stays null. A field missing
     * from the JSON becomes an empty string.
     */
    private void getSessionFromSharePreferences() {
        SharedPreferences preferences = getSharedPreferences();

        mToken = preferences.getString(TOKEN, "");

        String userString = preferences.getString(USER, "");
        if (!userString.isEmpty()) {
            JSONObject userJson = JSONUtils.stringToJSONObject(userString);
            if (userJson != null) {
                String id = JSONUtils.getString(userJson, "id", "");
                String phone = JSONUtils.getString(userJson, "phone", "");
                String countryISO = JSONUtils.getString(userJson, "countryISO", "");

                mUser = new User();
                mUser.setId(id);
                mUser.setPhone(phone);
                mUser.setCountryISO(countryISO);
            }
        }

        mFirstTime = preferences.getBoolean(FIRST_TIME, false);
        mViewTutorial = preferences.getBoolean(VIEW_TUTORIAL, false);
        mBannerFrequency = preferences.getInt(BANNER_FREQUENCY, 1);
        mBannerCount = preferences.getInt(BANNER_COUNT, 0);
        mTypeFacts = preferences.getBoolean(TYPE_FACTS, true);
        mTypeFunFacts = preferences.getBoolean(TYPE_FUN_FACTS, true);
        mTypeNews = preferences.getBoolean(TYPE_NEWS, true);
    }

    private SharedPreferences getSharedPreferences() {
        // The file name comes from a string resource, and MODE_PRIVATE keeps the file readable
        // only by this app.
        return mContext.getSharedPreferences(mContext.getString(R.string.preference_file), Context.MODE_PRIVATE);
    }

    /**
     * Throws a RuntimeException when no getInstance(Context) call has come first, because without
     * a context nothing can be loaded.
     */
    public synchronized static Session getInstance() {
        if (mInstance == null) {
            throw new RuntimeException("Instance required context");
        }

        return mInstance;
    }

    /**
     * Goes through the setters, so each default is also written to the file with its own apply.
     * The instance itself stays in place, and isLogged becomes false because the token is empty
     * and the user is null.
     */
    public void destroy() {
        setToken("");
        setUser(null);
        setFirstTime(false);
        setViewTutorial(false);
        setBannerFrequency(1);
        setBannerCount(0);
        setTypeFacts(true);
        setTypeFunFacts(true);
        setTypeNews(true);
    }

    private void setTokenInSharePreferences(String token) {
        SharedPreferences preferences = getSharedPreferences();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TOKEN, token);
        // apply commits to memory at once and writes to disk in the background, so a process
        // killed right after may lose the write.
        editor.apply();
    }

    private void setUserInSharePreferences(User user) {
        // A null user is stored as an empty string, which the loader reads back as no user.
        String userString = "";

        if (user != null) {
            JSONObject userJson = new JSONObject();
            JSONUtils.putString(userJson, "id", user.getId());
            JSONUtils.putString(userJson, "phone", user.getPhone());
            JSONUtils.putString(userJson, "countryISO", user.getCountryISO());

            userString = JSONUtils.jsonObjectToString(userJson);
        }

        SharedPreferences preferences = getSharedPreferences();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER, userString);
        editor.apply();
    }

    private void setFirstTimeInSharePreferences(boolean firstTime) {
        SharedPreferences preferences = getSharedPreferences();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(FIRST_TIME, firstTime);
        editor.apply();
    }

    private void setViewTutorialInSharePreferences(boolean viewTutorial) {
        SharedPreferences preferences = getSharedPreferences();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(VIEW_TUTORIAL, viewTutorial);
        editor.apply();
    }

    private void setBannerFrequencyInSharePreferences(int bannerFrequency) {
        SharedPreferences preferences = getSharedPreferences();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(BANNER_FREQUENCY, bannerFrequency);
        editor.apply();
    }

    private void setBannerCountInSharePreferences(int bannerCount) {
        SharedPreferences preferences = getSharedPreferences();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(BANNER_COUNT, bannerCount);
        editor.apply();
    }

    private void setTypeFactsInSharePreferences(boolean typeFacts) {
        SharedPreferences preferences = getSharedPreferences();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TYPE_FACTS, typeFacts);
        editor.apply();
    }

    private void setTypeFunFactsInSharePreferences(boolean typeFunFacts) {
        SharedPreferences preferences = getSharedPreferences();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TYPE_FUN_FACTS, typeFunFacts);
        editor.apply();
    }

    private void setTypeNewsInSharePreferences(boolean typeNews) {
        SharedPreferences preferences = getSharedPreferences();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TYPE_NEWS, typeNews);
        editor.apply();
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        setTokenInSharePreferences(token);
        mToken = token;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        setUserInSharePreferences(user);
        mUser = user;
    }

    /**
     * Changes made directly on the object returned by getUser exist only in memory until this call
     * writes them to the file.
     */
    public void saveUser() {
        setUserInSharePreferences(mUser);
    }

    public boolean isFirstTime() {
        return mFirstTime;
    }

    public void setFirstTime(boolean firstTime) {
        setFirstTimeInSharePreferences(firstTime);
        mFirstTime = firstTime;
    }

    public boolean isViewTutorial() {
        return mViewTutorial;
    }

    public void setViewTutorial(boolean viewTutorial) {
        setViewTutorialInSharePreferences(viewTutorial);
        mViewTutorial = viewTutorial;
    }

    public int getBannerFrequency() {
        return mBannerFrequency;
    }

    public void setBannerFrequency(int bannerFrequency) {
        setBannerFrequencyInSharePreferences(bannerFrequency);
        mBannerFrequency = bannerFrequency;
    }

    public int getBannerCount() {
        return mBannerCount;
    }

    public void setBannerCount(int bannerCount) {
        setBannerCountInSharePreferences(bannerCount);
        mBannerCount = bannerCount;
    }

    public boolean isTypeFacts() {
        return mTypeFacts;
    }

    public void setTypeFacts(boolean typeFacts) {
        setTypeFactsInSharePreferences(typeFacts);
        mTypeFacts = typeFacts;
    }

    public boolean isTypeFunFacts() {
        return mTypeFunFacts;
    }

    public void setTypeFunFacts(boolean typeFunFacts) {
        setTypeFunFactsInSharePreferences(typeFunFacts);
        mTypeFunFacts = typeFunFacts;
    }

    public boolean isTypeNews() {
        return mTypeNews;
    }

    public void setTypeNews(boolean typeNews) {
        setTypeNewsInSharePreferences(typeNews);
        mTypeNews = typeNews;
    }

    /**
     * Both a non-empty token and a user are needed. For example, a stored token with an
     * unparseable user string loads mUser as null, so this returns false.
     */
    public boolean isLogged() {
        return !mToken.isEmpty() && mUser != null;
    }
}
