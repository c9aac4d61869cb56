/*
 * Shows the terms and conditions text fetched from the server inside a WebView. onCreate sets the
 * layout, binds the views and toolbar, then requests the text through TermsWebService; with no
 * connection it shows only a snackbar. The visibility of two scroll containers, a progress bar, a
 * no-info text and the WebView is switched like a small state machine: loading, empty or failed,
 * and loaded. Back navigation, from the system button or the toolbar, uses a left-to-right slide.
 */
package co.brirelia.tigo.terms;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.utils.ConnectionUtils;
import co.brirelia.tigo.utils.SnackbarUtils;

public class TermsActivity extends AppCompatActivity {
    private Activity mActivity;
    private ViewGroup mRootView;
    private ViewGroup mScrollView1;
    private ViewGroup mProgressBarContainer;
    private TextView mNoInfoTxt;
    private ViewGroup mScrollView2;
    private WebView mWebView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super so the transition applies to the finish that onBackPressed triggers.
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        setLayout();

        init();
        // Must follow init because getTerms and its callbacks use mRootView and the other views
        // bound there.
        getTerms();
    }

    private void setLayout() {
        setContentView(R.layout.terms_activity);
    }

    private void init() {
        setupToolbar();

        mRootView = findViewById(R.id.coordinatorLayout);
        mScrollView1 = findViewById(R.id.scrollView1);
        mProgressBarContainer = findViewById(R.id.progressBarContainer);
        mNoInfoTxt = findViewById(R.id.noInfoTxt);
        mScrollView2 = findViewById(R.id.scrollView2);
        mWebView = findViewById(R.id.webView);
    }

    private void getTerms() {
        // When offline, no request is sent and the loader is never shown, so the views keep their
        // layout defaults.
        if (!ConnectionUtils.isConnected(mActivity)) {
            SnackbarUtils.showInternetConnectionError(mActivity, mRootView);
        } else {
            showLoader(true);

            // A new service object is made per request; its callbacks arrive later and update this
            // activity's views.
            new TermsWebService().getTerms(mActivity, new TermsWebService.OnGetTerms() {
                @Override
                public void onGetTerms(String termsStr) {
                    getTermsSuccess(termsStr);
                }

                @Override
                public void onError(String error) {
                    getTermsError(error);
                }
            });
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called; the
        // built-in title is hidden so the custom title text shows instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ViewGroup toolbarBackBtn = findViewById(R.id.toolbarBackBtn);

        toolbarBackBtn.setVisibility(View.VISIBLE);

        ViewGroup toolbarTitleContainer = findViewById(R.id.toolbarTitleContainer);
        TextView toolbarTitleTxt = findViewById(R.id.toolbarTitleTxt);

        toolbarTitleContainer.setVisibility(View.VISIBLE);
        toolbarTitleTxt.setText(R.string.terms_title);

        toolbarBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarBackBtnClick();
            }
        });
    }

    /**
     * Showing resets every view to the loading state, while hiding removes only the progress bar
     * and leaves the caller to choose what else is visible.
     */
    private void showLoader(boolean show) {
        if (show) {
            mScrollView1.setVisibility(View.VISIBLE);
            mProgressBarContainer.setVisibility(View.VISIBLE);
            mNoInfoTxt.setVisibility(View.GONE);
            mScrollView2.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
        } else {
            mProgressBarContainer.setVisibility(View.GONE);
        }
    }

    private void getTermsSuccess(String terms) {
        showLoader(false);
        updateTerms(terms);
    }

    private void getTermsError(String error) {
        showLoader(false);
        // On error the no-info text appears inside the first scroll container, which the loading
        // state already made visible.
        mNoInfoTxt.setVisibility(View.VISIBLE);
        SnackbarUtils.show(mRootView, error, Snackbar.LENGTH_LONG);
    }

    private void toolbarBackBtnClick() {
        finish();

        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right);
    }

    private void updateTerms(String terms) {
        // The service passes an empty string when the response lacks the text, so an empty value
        // is shown as no information rather than as a blank page.
        if (terms.isEmpty()) {
            mScrollView1.setVisibility(View.VISIBLE);
            mNoInfoTxt.setVisibility(View.VISIBLE);
            mScrollView2.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
        } else {
            // The server text is placed as the body of a fixed HTML page that adds side padding
            // and a colour for bold text.
            String baseHtml = "<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n    <meta charset=\"UTF-8\">\n    <title>Publiflash - Terminos y Condiciones</title>\n<style>\nbody {\n   padding: 0 16px;\n}\nb {\n   color: #002a6e;\n}</style></head>\n<body>\n" + terms + "\n</body>\n</html>";

            // Loaded as is in UTF-8, so a "#" or "%" in the page is text, not part of a URL.
            mWebView.loadDataWithBaseURL(null, baseHtml, "text/html", "UTF-8", null);

            mScrollView1.setVisibility(View.GONE);
            mNoInfoTxt.setVisibility(View.GONE);
            mScrollView2.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }
}
