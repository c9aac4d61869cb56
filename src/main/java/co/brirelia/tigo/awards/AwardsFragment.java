/*
 * Shows the user's awards in a pull-to-refresh list. Views are looked up in onViewCreated, then
 * onActivityCreated takes the activity and the root layout for snackbars and builds the adapter;
 * loadData, which runs the first fetch only once, and swipe refreshes both depend on that setup
 * having finished. Each fetch checks connectivity, clears the list, shows a loader and calls
 * AwardsWebService, whose callbacks lead to the list, the no-info panel with a snackbar, or a
 * session-expired dialog that logs out and returns to the tutorial.
 */
package co.brirelia.tigo.awards;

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

public class AwardsFragment extends Fragment
{
    private Activity mActivity;
    private ViewGroup mRootView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ViewGroup mProgressBarContainer;
    private ViewGroup mNoInfoContainer;
    private AwardsAdapter mAdapter;
    private Boolean mLoaded;

    public static AwardsFragment newInstance()
    {
        return new AwardsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reset in each onCreate, so a re-created fragment fetches again on its next loadData
        // call.
        mLoaded = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.awards_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mProgressBarContainer = view.findViewById(R.id.progressBarContainer);
        mNoInfoContainer = view.findViewById(R.id.noInfoContainer);
        mRecyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // Snackbars are anchored to this activity-level coordinator layout rather than to the
        // fragment's own views.
        mRootView = mActivity.findViewById(R.id.coordinatorLayout);
        setupRefreshLayout();
        setupRecyclerView();
    }

    private void setupRefreshLayout()
    {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getAwards();
            }
        });
    }

    private void setupRecyclerView()
    {
        mAdapter = new AwardsAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void getAwards()
    {
        // Offline, the current rows stay as they are; only the swipe spinner is stopped so it does
        // not keep spinning with no request running.
        if (!ConnectionUtils.isConnected(mActivity))
        {
            SnackbarUtils.showInternetConnectionError(mActivity, mRootView);
            if (mRefreshLayout.isRefreshing())
            {
                mRefreshLayout.setRefreshing(false);
            }
        }
        else
        {
            // Clearing before the request makes stale rows disappear while the reply is pending.
            mAdapter.clear();
            showLoader(true);
            // A new service object per request, since the service keeps the callback of its latest
            // call in fields.
            new AwardsWebService().getAwards(mActivity, new AwardsWebService.OnGetAwards()
            {
                @Override
                public void onGetAwards(Awards awards)
                {
                    getAwardsSuccess(awards);
                }

                @Override
                public void onSessionExpired()
                {
                    getAwardsSessionExpired();
                }

                @Override
                public void onError(String message)
                {
                    getAwardsError(message);
                }
            });
        }
    }

    private void showLoader(boolean show)
    {
        if (show)
        {
            // When the fetch came from a swipe, its own spinner is the loader, so the central
            // progress bar is shown only for loadData fetches.
            if (!mRefreshLayout.isRefreshing())
            {
                mProgressBarContainer.setVisibility(View.VISIBLE);
            }
            mNoInfoContainer.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }
        else
        {
            // Mirrors the show branch: stops the swipe spinner if one is active, otherwise hides
            // the progress bar that was shown in its place.
            if (mRefreshLayout.isRefreshing())
            {
                mRefreshLayout.setRefreshing(false);
            }
            else
            {
                mProgressBarContainer.setVisibility(View.GONE);
            }
        }
    }

    private void getAwardsSuccess(Awards awards)
    {
        showLoader(false);
        // Cleared again, so a reply to an overlapping earlier request does not add its rows twice.
        mAdapter.clear();
        updateAwards(awards);
    }

    private void getAwardsSessionExpired()
    {
        SessionExpiredAlertDialog alertDialog = new SessionExpiredAlertDialog();
        alertDialog.setCancelable(false);
        alertDialog.setCallback(new SessionExpiredAlertDialog.Callback()
        {
            @Override
            public void onSessionTerminate()
            {
                sessionTerminate();
            }
        });
        alertDialog.show(mActivity);
    }

    private void getAwardsError(String message)
    {
        showLoader(false);
        // The recycler was already hidden by showLoader(true), so on error only the no-info panel
        // and the message remain visible.
        mNoInfoContainer.setVisibility(View.VISIBLE);
        SnackbarUtils.show(mRootView, message, Snackbar.LENGTH_LONG);
    }

    private void updateAwards(Awards awards)
    {
        // An empty result, including a reply without an awards object, shows the no-info panel
        // instead of a blank list.
        if (awards != null && awards.getAwards().size() > 0)
        {
            mNoInfoContainer.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.update(awards);
        }
        else
        {
            mNoInfoContainer.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    private void sessionTerminate()
    {
        Session session = Session.getInstance(mActivity);
        session.destroy();
        Intent intent = new Intent(mActivity, TutorialActivity.class);
        // The session is destroyed before the tutorial opens, and finishing this activity removes
        // the awards screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    public void loadData()
    {
        if (!mLoaded)
        {
            mLoaded = true;
            getAwards();
        }
    }
}
