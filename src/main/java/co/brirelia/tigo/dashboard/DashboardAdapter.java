/*
 * Feeds the dashboard's page list to the view pager, returning each page's stored fragment and
 * title by position. It also builds the custom tab view, an icon plus title, that the activity
 * attaches to each tab.
 */
package co.brirelia.tigo.dashboard;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.brirelia.tigo.R;

import java.util.List;

public class DashboardAdapter extends FragmentStatePagerAdapter {

    Context mContext;
    List<DashboardPage> mPages;

    public DashboardAdapter(Context context, FragmentManager fm, List<DashboardPage> pages) {
        super(fm);

        this.mContext = context;
        this.mPages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        DashboardPage page = mPages.get(position);
        return page.getFragment();
    }

    @Override
    public int getCount() {
        // A null page list is reported as zero pages rather than failing.
        return (mPages != null ? mPages.size() : 0);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        DashboardPage page = mPages.get(position);
        return page.getTitle();
    }

    public View getTabView(int position) {
        DashboardPage page = mPages.get(position);
        // Inflated without a parent, so the layout's root layout parameters are not applied; the
        // tab strip sizes the view when it is set as a custom view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dashboard_tab_layout, null);
        ImageView imgBar = view.findViewById(R.id.tabBarIconImg);
        imgBar.setImageDrawable(page.getIcon());
        TextView txtTitle = view.findViewById(R.id.tabBarTitleTxt);
        txtTitle.setText(page.getTitle());
        return view;
    }
}
