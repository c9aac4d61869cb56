/*
 * One dashboard tab: its title, its icon (a state selector) and the fragment it shows.
 */
package co.brirelia.tigo.dashboard;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

public class DashboardPage {

    private String mTitle;
    private Drawable mIcon;
    private Fragment mFragment;

    public DashboardPage(String title, Drawable icon, Fragment fragment) {
        mTitle = title;
        mIcon = icon;
        mFragment = fragment;
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
