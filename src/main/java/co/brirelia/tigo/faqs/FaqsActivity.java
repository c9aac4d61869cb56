/*
 * Shows the FAQ screen: onCreate inflates the layout, wires the toolbar and RecyclerView, then
 * requests the list through FaqsWebService. The request's callback returns to getFaqsSuccess or
 * getFaqsError, which hide the progress container and choose between the list and the no-info
 * text. The adapter created in setupRecyclerView is shared state that getFaqs clears and
 * updateFaqs fills, so it must exist before the first request. Both ways back close the screen
 * with the same left-to-right animation.
 */
package co.brirelia.tigo.faqs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.utils.ConnectionUtils;
import co.brirelia.tigo.utils.SnackbarUtils;

public class FaqsActivity extends AppCompatActivity {
    private Activity mActivity;
    private RecyclerView mRecyclerView;
    private ViewGroup mRootView;
    private ViewGroup mProgressBarContainer;
    private TextView mNoInfoTxt;

    private FaqsAdapter mAdapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        // Order matters: the content view must be set before init looks up views, and init creates
        // mAdapter, which getFaqs uses right away.
        setLayout();
        init();
        getFaqs();
    }

    private void setLayout() {
        setContentView(R.layout.faqs_activity);
    }

    private void init() {
        setupToolbar();

        mRootView = findViewById(R.id.coordinatorLayout);
        mProgressBarContainer = findViewById(R.id.progressBarContainer);
        mNoInfoTxt = findViewById(R.id.noInfoTxt);

        setupRecyclerView();
    }

    private void getFaqs() {
        // Without a connection only a snackbar is shown; the loader, list and no-info text keep
        // the visibility the layout gave them.
        if (!ConnectionUtils.isConnected(mActivity)) {
            SnackbarUtils.showInternetConnectionError(mActivity, mRootView);
        } else {
            // Clearing first is needed because FaqsAdapter.update appends rather than replaces.
            mAdapter.clear();
            showLoader(true);

            FaqsWebService faqsWebService = new FaqsWebService();
            faqsWebService.getFaqs(mActivity, new FaqsWebService.OnGetFaqs() {
                @Override
                public void onGetFaqs(Faqs faqs) {
                    getFaqsSuccess(faqs);
                }

                @Override
                public void onError(String message) {
                    getFaqsError(message);
                }
            });
        }
    }

    private void setupToolbar() {
        ViewGroup toolbarBackBtn;
        ViewGroup toolbarTitleContainer;
        TextView toolbarTitleTxt;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the title is shown through the custom
        // toolbarTitleTxt instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbarBackBtn = findViewById(R.id.toolbarBackBtn);
        toolbarBackBtn.setVisibility(View.VISIBLE);

        toolbarTitleContainer = findViewById(R.id.toolbarTitleContainer);
        toolbarTitleTxt = findViewById(R.id.toolbarTitleTxt);
        toolbarTitleContainer.setVisibility(View.VISIBLE);
        toolbarTitleTxt.setText(R.string.faq_title);

        toolbarBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarBackBtnClick();
            }
        });
    }

    private void setupRecyclerView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mAdapter = new FaqsAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Showing hides both the no-info text and the list; hiding only removes the progress
     * container, leaving the caller to choose which of the other two to reveal.
     */
    private void showLoader(boolean show) {
        if (show) {
            mProgressBarContainer.setVisibility(View.VISIBLE);
            mNoInfoTxt.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mProgressBarContainer.setVisibility(View.GONE);
        }
    }

    private void getFaqsSuccess(Faqs faqs) {
        showLoader(false);
        updateFaqs(faqs);
    }

    private void getFaqsError(String message) {
        showLoader(false);
        mNoInfoTxt.setVisibility(View.VISIBLE);
        SnackbarUtils.show(mRootView, message, Snackbar.LENGTH_LONG);
    }

    /**
     * Same exit animation as onBackPressed, so the toolbar back button and the system back button
     * look alike.
     */
    private void toolbarBackBtnClick() {
        finish();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right);
    }

    private void updateFaqs(Faqs faqs) {
        // A null result or one with zero items, e.g. a response body of {}, shows the no-info text
        // instead of an empty list.
        if (faqs != null && faqs.getFaqs().size() > 0) {
            mNoInfoTxt.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.update(faqs);
        } else {
            mNoInfoTxt.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }
}
