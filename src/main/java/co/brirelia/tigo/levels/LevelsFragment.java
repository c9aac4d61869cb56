/*
 * Lists every level in a swipe-to-refresh RecyclerView fed by LevelsAdapter. The first fetch
 * starts from loadData, which runs it at most once per instance, and later fetches come from the
 * swipe gesture. Each fetch clears the adapter, shows a loader and calls LevelsWebService. The
 * success and error callbacks hide the loader and either fill the list or show the no-info text
 * with an error snackbar. An expired session shows a dialog that ends the session and returns to
 * TutorialActivity.
 */
package co.brirelia.tigo.levels;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.session.SessionExpiredAlertDialog;
import co.brirelia.tigo.tutorial.TutorialActivity;
import co.brirelia.tigo.utils.ConnectionUtils;
import co.brirelia.tigo.utils.SnackbarUtils;

public class LevelsFragment extends Fragment {

    private Activity mActivity;
    /**
     * Coordinator layout of the host activity, used as the anchor for snackbars.
     */
    private ViewGroup mRootView;

    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Central progress container, shown for fetches not started by the swipe gesture.
     */
    private ViewGroup mProgressBarContainer;
    private TextView mNoInfoTxt;
    private RecyclerView mRecyclerView;
    private LevelsAdapter mAdapter;

    /**
     * Set once loadData has started a fetch. It is boxed, so it must be assigned in onCreate
     * before loadData runs.
     */
    private Boolean mLoaded;

    public static LevelsFragment newInstance() {
        return new LevelsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoaded = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levels_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mProgressBarContainer = view.findViewById(R.id.progressBarContainer);
        mNoInfoTxt = view.findViewById(R.id.noInfoTxt);
        mRecyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        mRootView = mActivity.findViewById(R.id.coordinatorLayout); // Main layout view.

        setupRefreshLayout();
        setupRecyclerView();
    }

    /**
     * Setting up refresh layout.
     */
    private void setupRefreshLayout() {
        // Swipe refresh calls getLevels directly, bypassing the mLoaded guard, so each swipe
        // starts a new request.
        mRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getLevels();
                    }
                }
        );
    }

    /**
     * Setting up levels recycler view.
     */
    private void setupRecyclerView() {
        mAdapter = new LevelsAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Getting levels from web service.
     */
    private void getLevels() {
        // When offline the snackbar is shown and a running swipe spinner is stopped, while the
        // adapter and views are left as they were.
        if (!ConnectionUtils.isConnected(mActivity)) {
            SnackbarUtils.showInternetConnectionError(mActivity, mRootView);

            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
        } else {
            // Emptied first so rows from the previous fetch are not shown while loading.
            mAdapter.clear();
            showLoader(true);

            new LevelsWebService().getLevels(mActivity, new LevelsWebService.OnGetLevels() {
                @Override
                public void onGetLevels(Levels levels) {
                    getLevelsSuccess(levels);
                }

                @Override
                public void onSessionExpired() {
                    getLevelsSessionExpired();
                }

                @Override
                public void onError(String error) {
                    getLevelsError(error);
                }
            });
        }
    }

    /**
     * Showing loader view.
     * @param show {boolean}.
     */
    private void showLoader(boolean show) {
        if (show) {
            // The swipe spinner already signals loading, so the central progress bar appears only
            // when the fetch did not come from a swipe. The list and the no-info text are hidden
            // either way.
            if (!mRefreshLayout.isRefreshing()) {
                mProgressBarContainer.setVisibility(View.VISIBLE);
            }

            mNoInfoTxt.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            // Mirrors the show branch: it stops the swipe spinner if it is running, otherwise it
            // hides the central progress bar.
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            } else {
                mProgressBarContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On getting levels success.
     * @param levels {Levels}.
     */
    private void getLevelsSuccess(Levels levels) {
        showLoader(false);
        // Cleared again, so a reply to an overlapping earlier request does not add its rows twice.
        mAdapter.clear();
        updateLevels(levels);
    }

    /**
     * On session expired getting levels.
     */
    private void getLevelsSessionExpired() {
        // Non-cancelable, so back or an outside tap cannot close it; the only way out is the
        // terminate callback.
        SessionExpiredAlertDialog dialog = new SessionExpiredAlertDialog();
        dialog.setCancelable(false);
        dialog.setCallback(
                new SessionExpiredAlertDialog.Callback() {
                    @Override
                    public void onSessionTerminate() {
                        sessionTerminate();
                    }
                }
        );
        dialog.show(mActivity);
    }

    /**
     * On user getting levels error.
     * @param error {String}.
     */
    private void getLevelsError(String error) {
        showLoader(false);
        // The list stays hidden from showLoader(true), so the no-info text takes its place.
        mNoInfoTxt.setVisibility(View.VISIBLE);
        SnackbarUtils.show(mRootView, error, Snackbar.LENGTH_LONG);
    }

    /**
     * Updating levels information.
     * @param levels {Levels}.
     */
    private void updateLevels(Levels levels) {
        // A null reply, or one with no levels, shows the no-info text. Otherwise the list becomes
        // visible and the adapter appends the reply.
        if ((levels != null) && (levels.getLevels().size() > 0)) {
            mNoInfoTxt.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.update(levels);
        } else {
            mNoInfoTxt.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Terminating session.
     */
    private void sessionTerminate() {
        // Clears the stored session, then opens TutorialActivity with CLEAR_TOP and finishes the
        // host activity so back does not return to this screen.
        Session session = Session.getInstance(mActivity);
        session.destroy();

        Intent intent = new Intent(mActivity, TutorialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * Entry point for the first load; later calls on the same instance do nothing. It uses
     * mActivity, mAdapter and the views, so it must run after onActivityCreated.
     */
    public void loadData() {
        if (!mLoaded) {
            mLoaded = true;
            getLevels();
        }
    }

}
