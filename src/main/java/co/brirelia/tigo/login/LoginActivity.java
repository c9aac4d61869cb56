/*
 * Screen that gets the user's phone number from the server and then logs the user in. Each
 * onResume runs getPhoneNumber. With no connection or on Wi-Fi it shows the matching error panel.
 * Otherwise it requests an auth code, exchanges it for the phone number and country, and shows the
 * number with the login button. The login button sends that number, the country and the week to
 * the server. On success the token, first-time flag and user are saved to the Session, and the
 * dashboard replaces this screen. mMSISDN and mCountryISO carry the number from the first phase to
 * the second.
 */
package co.brirelia.tigo.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.dashboard.DashboardActivity;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.terms.TermsActivity;
import co.brirelia.tigo.user.User;
import co.brirelia.tigo.utils.ConnectionUtils;
import co.brirelia.tigo.utils.CountryUtils;
import co.brirelia.tigo.utils.DateUtils;
import co.brirelia.tigo.utils.ProgressDialogUtils;
import co.brirelia.tigo.utils.SnackbarUtils;

public class LoginActivity extends AppCompatActivity {

    private final static String TAG = LoginActivity.class.getName();

    /**
     * Kept so the anonymous listeners and web-service callbacks can pass this activity as a
     * Context.
     */
    private Activity mActivity;

    private ViewGroup mRootView;

    private ViewGroup mProgressBarContainer;
    private ViewGroup mContentContainer;
    private ViewGroup mErrorContainer;

    /**
     * Set when a login request starts and dismissed when it ends; showProgressDialog(false) needs
     * it to have been shown first.
     */
    private ProgressDialog mProgressDialog;

    private TextView mPhoneTxt;
    private TextView mTermsLink;
    private Button mLoginBtn;

    private TextView mConnectionErrorTxt;
    private TextView mWifiErrorTxt;
    private Button mRetryBtn;

    /**
     * Phone number and upper-cased country ISO from the number lookup. Both stay null until that
     * lookup succeeds, and login() reads them.
     */
    private String mMSISDN;
    private String mCountryISO;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setLayout();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the phone lookup repeats each time and not only
        // on first creation.
        getPhoneNumber();
    }

    /*
     * Initialization
     * */

    private void setLayout() {
        setContentView(R.layout.login_activity);
    }

    private void init() {

        // Views are looked up after setLayout has inflated the layout. The root view is fetched
        // first because the snackbars attach to it.
        setupCoordinatorLayout();

        setupProgressBar();
        setupContentContainer();
        setupPhoneTxt();
        setupTermsLink();
        setupLoginBtn();

        setupErrorContainer();
        setupConnectionErrorTxt();
        setupWifiErrorTxt();
        setupRetryBtn();

    }

    private void setupCoordinatorLayout() {
        mRootView = findViewById(R.id.coordinatorLayout);
    }

    private void setupProgressBar() {
        mProgressBarContainer = findViewById(R.id.progressBarContainer);
    }

    private void setupContentContainer() {
        mContentContainer = findViewById(R.id.contentContainer);
    }

    private void setupPhoneTxt() {
        mPhoneTxt = findViewById(R.id.phoneTxt);
    }

    private void setupTermsLink() {

        mTermsLink = findViewById(R.id.termsLink);

        mTermsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsLinkClick();
            }
        });

    }

    private void setupLoginBtn() {
        mLoginBtn = findViewById(R.id.loginBtn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginBtnClick();
            }
        });
    }

    private void setupErrorContainer() {
        mErrorContainer = findViewById(R.id.errorContainer);
    }

    private void setupConnectionErrorTxt() {
        mConnectionErrorTxt = findViewById(R.id.connectionErrorTxt);
    }

    private void setupWifiErrorTxt() {
        mWifiErrorTxt = findViewById(R.id.wifiErrorTxt);
    }

    private void setupRetryBtn() {
        mRetryBtn = findViewById(R.id.retryBtn);
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryBtnClick();
            }
        });
    }

    /*
    * User actions listeners
    * */

    private void termsLinkClick() {

        Intent termsIntent = new Intent(mActivity, TermsActivity.class);
        startActivity(termsIntent);

        // Slides the terms screen in from the right.
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left);

    }

    private void loginBtnClick() {
        login();
    }

    /*
     * Login
     * */

    private void login() {

        // Checked again at login time because the connection may have dropped after the number was
        // shown. The error appears as a snackbar and leaves the content visible.
        if (!ConnectionUtils.isConnected(mActivity)) {
            SnackbarUtils.showInternetConnectionError(mActivity, mRootView);
        } else {

            showProgressDialog(true);

            // The stored ISO code is converted for the request, and the current week number goes
            // with it, the same pair that LevelsWebService sends later.
            String country = CountryUtils.countryISOToCountry(mCountryISO);
            String weekNumber = DateUtils.getCurrentWeekNumber();

            LoginWebService loginWebService = new LoginWebService();
            loginWebService.login(mActivity, mMSISDN, country, weekNumber, new LoginWebService.OnLogin() {
                @Override
                public void onLogin(String uid, String accessToken, boolean firstTime) {
                    loginAccess(uid, accessToken, firstTime);
                }

                @Override
                public void onError(String message) {
                    loginOnError(message);
                }
            });

        }

    }

    private void loginAccess(String uid, String accessToken, boolean firstTime) {

        showProgressDialog(false);

        Session session = Session.getInstance(mActivity);
        session.setToken(accessToken);
        session.setFirstTime(firstTime);

        // A user already in the session is reused and updated; a new one is created only when none
        // is stored.
        User user = session.getUser();

        if (user == null) {
            user = new User();
        }

        user.setId(uid);
        user.setPhone(mMSISDN);
        user.setCountryISO(mCountryISO);

        // Writes the user back to the session after its id, phone and country are set.
        session.setUser(user);

        startNextActivity();

    }

    private void loginOnError(String message) {
        showProgressDialog(false);
        // Closes the progress dialog before showing the server's message, so the user can press
        // the login button again.
        SnackbarUtils.show(mRootView, message, Snackbar.LENGTH_LONG);
    }

    private void showProgressDialog(boolean show) {

        if (show) {
            mProgressDialog = ProgressDialogUtils.show(mActivity);
        } else {
            mProgressDialog.dismiss();
        }

    }

    /*
     * Get phone number
     * */

    private void retryBtnClick() {
        getPhoneNumber();
    }

    private void startNextActivity() {

        Intent dashboardIntent = new Intent(mActivity, DashboardActivity.class);
        startActivity(dashboardIntent);

        // finish removes this screen, so going back from the dashboard does not return to login.
        finish();

    }

    private void getPhoneNumber() {

        // Showing the progress bar hides the content and error panels; each branch below hides the
        // bar again before showing its own panel.
        showProgressBar(true);

        if (!ConnectionUtils.isConnected(mActivity)) {
            showProgressBar(false);
            showConnectionError();
        } else if (ConnectionUtils.useWifi(mActivity)) {
            showProgressBar(false);
            showWifiError();
        } else {

            LoginWebService loginWebService = new LoginWebService();
            // First of two chained requests. The auth code from this call goes to loginGetCode,
            // which requests the phone number.
            loginWebService.getAuthCode(mActivity, new LoginWebService.OnGetAuthCode() {
                @Override
                public void onGetCode(String code) {
                    loginGetCode(code);
                }

                @Override
                public void onError(String message) {
                    loginError(message);
                }
            });

        }

    }

    private void showProgressBar(boolean show) {

        if (show) {
            mProgressBarContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
            mErrorContainer.setVisibility(View.GONE);
        } else {
            // Hiding only the bar leaves the content and error panels hidden until the caller
            // shows one of them.
            mProgressBarContainer.setVisibility(View.GONE);
        }

    }

    private void showConnectionError() {
        mErrorContainer.setVisibility(View.VISIBLE);
        mConnectionErrorTxt.setVisibility(View.VISIBLE);
        mWifiErrorTxt.setVisibility(View.GONE);
    }

    private void showWifiError() {
        mErrorContainer.setVisibility(View.VISIBLE);
        mConnectionErrorTxt.setVisibility(View.GONE);
        mWifiErrorTxt.setVisibility(View.VISIBLE);
    }

    private void loginGetCode(String code) {

        LoginWebService loginWebService = new LoginWebService();
        loginWebService.getMSISDN(mActivity, code, new LoginWebService.OnGetMSISDN() {
            @Override
            public void onGetMSISDN(String msisdn, String countryISO) {
                loginGetMSISDN(msisdn, countryISO);
            }

            @Override
            public void onError(String message) {
                loginError(message);
            }
        });

    }

    private void loginGetMSISDN(String msisdn, String countryISO) {

        mMSISDN = msisdn;
        // Upper-cased so the stored ISO code is consistent, for example "co" becomes "CO".
        // countryISO must not be null here.
        mCountryISO = countryISO.toUpperCase();

        String phone = getString(R.string.login_phone);
        // Replaces the {:phone} placeholder in the string resource with the number.
        phone = phone.replace("{:phone}", mMSISDN);
        mPhoneTxt.setText(phone);

        showProgressBar(false);
        // The content panel, with the login button, becomes visible only here, after a number has
        // been received.
        mContentContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Any failure of the auth-code or number lookup is logged and shown with the Wi-Fi error
     * panel. The retry button runs getPhoneNumber again.
     */
    private void loginError(String message) {
        Log.e(TAG, message);
        showProgressBar(false);
        showWifiError();
    }

}
