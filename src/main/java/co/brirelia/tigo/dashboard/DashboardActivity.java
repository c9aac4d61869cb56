/*
 * Hosts the main screen: a view pager with five fragment pages, each shown as a tab with a custom
 * icon and title view. On creation it first launches a separate banners screen when the session
 * reports a first run. It then builds the page list, wires it to the pager and tab strip, and
 * starts the background banner download service. Selecting the levels, awards or alerts tab asks
 * that page's fragment to load its data.
 */
package co.brirelia.tigo.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import co.brirelia.tigo.R;
import co.brirelia.tigo.alerts.AlertsFragment;
import co.brirelia.tigo.awards.AwardsFragment;
import co.brirelia.tigo.bannerfakes.BannersFakesActivity;
import co.brirelia.tigo.download.DownloadService;
import co.brirelia.tigo.home.HomeFragment;
import co.brirelia.tigo.levels.LevelsFragment;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.setup.SetupFragment;
import co.brirelia.tigo.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends AppCompatActivity {

    /**
     * These positions must match the order in which pages are added in setupPages, since page
     * selection casts the adapter item by position.
     */
    private static final int PAGE_HOME = 0;
    private static final int PAGE_LEVELS = 1;
    private static final int PAGE_AWARDS = 2;
    private static final int PAGE_ALERTS = 3;
    private static final int PAGE_SETUP = 4;

    private Activity mActivity;
    private List<DashboardPage> mPages;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        // The banners screen is started before this activity's layout is set, so it opens on top
        // of the dashboard.
        if(isFirstTime()){
            startBannersFakes();
        }

        setLayout();
        init();
        startDownloadService();
    }

    private boolean isFirstTime(){
        return Session.getInstance(mActivity).isFirstTime();
    }

    private void startBannersFakes(){
        Intent intent = new Intent(mActivity, BannersFakesActivity.class);
        startActivity(intent);
    }

    private void setLayout(){
        setContentView(R.layout.dashboard_activity);
    }

    private void init(){
        setupPages();
        setupViewPager();
    }

    private void startDownloadService(){
        Intent intent = new Intent(mActivity, DownloadService.class);
        startService(intent);
    }

    private void setupPages() {
        mPages = new ArrayList<>();
        // Each page holds a single fragment instance created here, which the adapter hands back
        // for its position; this is the instance cast in viewPagerPageSelected.
        mPages.add(new DashboardPage(getString(R.string.home_title), ResourceUtils.getDrawable(mActivity, R.drawable.home_selector), HomeFragment.newInstance()));
        mPages.add(new DashboardPage(getString(R.string.levels_title), ResourceUtils.getDrawable(mActivity, R.drawable.levels_selector), LevelsFragment.newInstance()));
        mPages.add(new DashboardPage(getString(R.string.awards_title), ResourceUtils.getDrawable(mActivity, R.drawable.awards_selector), AwardsFragment.newInstance()));
        mPages.add(new DashboardPage(getString(R.string.alerts_title), ResourceUtils.getDrawable(mActivity, R.drawable.alerts_selector), AlertsFragment.newInstance()));
        mPages.add(new DashboardPage(getString(R.string.setup_title), ResourceUtils.getDrawable(mActivity, R.drawable.setup_selector), SetupFragment.newInstance()));
    }

    private void setupViewPager() {
        mViewPager = findViewById(R.id.viewPager);
        DashboardAdapter adapter = new DashboardAdapter(mActivity, getSupportFragmentManager(), mPages);
        mViewPager.setAdapter(adapter);

        mTabLayout = findViewById(R.id.tabLayout);
        // Tabs are created from the adapter's page titles, so the custom views can only be
        // attached after this call and the loop relies on one tab per page.
        mTabLayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                viewPagerPageSelected(position);
            }
        });
    }

    /**
     * Only the levels, awards and alerts pages reload on selection; home and setup do nothing
     * here, and the first page shown at start does not receive this callback.
     */
    private void viewPagerPageSelected(int position) {
        DashboardAdapter adapter = (DashboardAdapter) mViewPager.getAdapter();
        switch (position) {
            case PAGE_HOME:
                break;
            case PAGE_LEVELS:
                LevelsFragment levelsFragment = (LevelsFragment) adapter.getItem(position);
                levelsFragment.loadData();
                break;
            case PAGE_AWARDS:
                AwardsFragment awardsFragment = (AwardsFragment) adapter.getItem(position);
                awardsFragment.loadData();
                break;
            case PAGE_ALERTS:
                AlertsFragment alertsFragment = (AlertsFragment) adapter.getItem(position);
                alertsFragment.loadData();
                break;
            case PAGE_SETUP:
                break;
        }
    }
}
