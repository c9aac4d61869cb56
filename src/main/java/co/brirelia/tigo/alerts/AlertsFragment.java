/*
 * Shows the user's alerts in a swipe-to-refresh list. Views are looked up in onViewCreated, and
 * the adapter and delete handling are wired in onActivityCreated. loadData makes the first fetch
 * only once; after that, pull-to-refresh fetches again. A fetch clears the list and shows a
 * loader, and the AlertsWebService callbacks then either fill the list, show the empty container
 * with an error, or open a session-expired dialog whose confirmation destroys the session and
 * opens the tutorial screen. A deleted row disappears at once, without waiting for the server's
 * reply.
 */
package co.brirelia.tigo.alerts;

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

import co.brirelia.tigo.R;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.session.SessionExpiredAlertDialog;
import co.brirelia.tigo.tutorial.TutorialActivity;
import co.brirelia.tigo.utils.ConnectionUtils;
import co.brirelia.tigo.utils.SnackbarUtils;

public class AlertsFragment extends Fragment {

    private ViewGroup mRootView;
    private ViewGroup mProgressBarContainer;
    private ViewGroup mNoInfoContainer;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;

    private AlertsAdapter mAdapter;
    private Activity mActivity;

    /**
     * Makes loadData fetch only on its first call; onCreate resets it to false, so a recreated
     * fragment loads again.
     */
    private Boolean mLoaded;

    public static AlertsFragment newInstance() {
        return new AlertsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoaded = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alerts_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRefreshLayout          = view.findViewById(R.id.refreshLayout);
        mProgressBarContainer   = view.findViewById(R.id.progressBarContainer);
        mNoInfoContainer        = view.findViewById(R.id.noInfoContainer);
        mRecyclerView           = view.findViewById(R.id.recyclerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        // Snackbars from this fragment anchor to the activity's coordinator layout, not to the
        // fragment's own view.
        mRootView = mActivity.findViewById(R.id.coordinatorLayout);

        // Both setups use the views found in onViewCreated and the activity stored above, so they
        // must run after both.
        setupRefreshLayout();
        setupRecyclerView();
    }

    private void setupRefreshLayout() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAlerts();
            }
        });
    }

    private void setupRecyclerView() {
        mAdapter                = new AlertsAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(layoutManager);

        AlertsItemDeleteClickSupport.addTo(mRecyclerView).setOnItemClickListener(new AlertsItemDeleteClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                itemDeleteClick(position, v);
            }
        });
    }

    private void itemDeleteClick(int position, View view) {
        // When offline, no row is removed and only the connection error snackbar is shown.
        if (!ConnectionUtils.isConnected(mActivity)) {
            SnackbarUtils.showInternetConnectionError(mActivity, mRootView);
        } else {
            // The id is read before removeItem below, which would shift the positions of the rows
            // that follow.
            String alertId = mAdapter.getItem(position).getId();

            AlertsWebService alertsWebService = new AlertsWebService();
            alertsWebService.deleteAlert(mActivity, alertId, new AlertsWebService.OnDeleteAlert() {
                @Override
                public void onDeleteAlert() {
                    // Nothing to do, we only made the deletion call
                }

                @Override
                public void onSessionExpired() {
                    getAlertsSessionExpired();
                }

                @Override
                public void onError(String message) {
                    SnackbarUtils.show(mRootView, message, Snackbar.LENGTH_LONG);
                }
            });

            // The removal does not wait for the server: the row is gone even if the delete later
            // fails, and only a snackbar reports the failure. showInfo then swaps in the empty
            // container if the last row was deleted.
            mAdapter.removeItem(position);
            showInfo(mAdapter.getItemCount());
        }
    }

    /**
     * Requires onActivityCreated to have run, because getAlerts uses mActivity, the adapter and
     * the refresh layout.
     */
    public void loadData() {
        if (!mLoaded) {
            mLoaded = true;
            getAlerts();
        }
    }

    private void getAlerts() {
        if (!ConnectionUtils.isConnected(mActivity)) {
            SnackbarUtils.showInternetConnectionError(mActivity, mRootView);

            // Stops a pull-to-refresh spinner, since no request is made that would stop it later.
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
        } else {
            // The old rows disappear while loading; getAlertsSuccess clears a second time before
            // adding the new ones.
            mAdapter.clear();
            showLoader(true);

            AlertsWebService alertsWebService = new AlertsWebService();
            alertsWebService.getAlerts(mActivity, new AlertsWebService.OnGetAlerts() {
                @Override
                public void onGetAlerts(Alerts alerts) {
                    getAlertsSuccess(alerts);
                }

                @Override
                public void onSessionExpired() {
                    getAlertsSessionExpired();
                }

                @Override
                public void onError(String message) {
                    getAlertsError(message);
                }
            });
        }
    }

    /**
     * The centred progress bar appears only when no swipe spinner is running. Hiding stops
     * whichever of the two is active. Hiding does not make the list visible again; showInfo does
     * that.
     */
    private void showLoader(boolean show) {
        if (show) {
            if (!mRefreshLayout.isRefreshing()) {
                mProgressBarContainer.setVisibility(View.VISIBLE);
            }

            mNoInfoContainer.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            } else {
                mProgressBarContainer.setVisibility(View.GONE);
            }
        }
    }

    private void getAlertsSuccess(Alerts alerts) {
        showLoader(false);
        // Cleared again, so a reply to an overlapping earlier request does not add its rows twice.
        mAdapter.clear();
        updateAlerts(alerts);
    }

    /**
     * Shared by the fetch and delete paths. The dialog cannot be cancelled, and its terminate
     * callback ends the session through sessionTerminate.
     */
    private void getAlertsSessionExpired() {
        SessionExpiredAlertDialog alertDialog = new SessionExpiredAlertDialog();
        alertDialog.setCancelable(false);
        alertDialog.setCallback(new SessionExpiredAlertDialog.Callback() {
            @Override
            public void onSessionTerminate() {
                sessionTerminate();
            }
        });
        alertDialog.show(mActivity);
    }

    /**
     * The list stays GONE from showLoader(true), so only the empty container and the snackbar are
     * visible.
     */
    private void getAlertsError(String message) {
        showLoader(false);
        mNoInfoContainer.setVisibility(View.VISIBLE);
        SnackbarUtils.show(mRootView, message, Snackbar.LENGTH_LONG);
    }

    /**
     * Example: a null or empty Alerts gives size 0, so the empty container shows and the adapter
     * is left alone; three alerts give size 3, so the list shows and the three are appended.
     */
    private void updateAlerts(Alerts alerts) {
        int size = 0;

        if (alerts != null && alerts.getAlerts().size() > 0) {
            size = alerts.getAlerts().size();
        }

        showInfo(size);

        if (size != 0) {
            mAdapter.update(alerts);
        }
    }

    private void sessionTerminate() {
        Session session = Session.getInstance(mActivity);
        session.destroy();

        Intent intent = new Intent(mActivity, TutorialActivity.class);
        // CLEAR_TOP removes any activities above an existing tutorial instance in the task; finish
        // then closes the current host activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * Switches between the empty container and the list; a size of zero or less counts as empty.
     */
    private void showInfo(int size) {
        if (size <= 0) {
            mNoInfoContainer.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mNoInfoContainer.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

}
