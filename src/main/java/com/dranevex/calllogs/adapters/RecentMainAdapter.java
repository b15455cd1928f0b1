/*
 * Supplies the three pages of a tabbed pager, Calls, Favorites and Frequents, creating a new
 * fragment for each page. It also builds a custom tab view with a title and a selector icon. The
 * titles and icons are parallel arrays indexed by page position.
 */
package com.dranevex.calllogs.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.calllogs.R;
import com.dranevex.calllogs.fragments.FavoriteContactsFragment;
import com.dranevex.calllogs.fragments.FrequentlyCalledFragment;
import com.dranevex.calllogs.fragments.RecentFragment;

public class RecentMainAdapter extends FragmentPagerAdapter {

    public final int PAGE_COUNT = 3;
    private final String[] mTabsTitle;
    private Activity activity;


    /**
     * Icons in the same order as mTabsTitle, so indexes 0 to 2 match the pages returned by
     * getItem.
     */
    private int[] mTabsIcons = {
            R.drawable.callhistory_selector,
            R.drawable.contact_selector,
            R.drawable.most_contact_selector


    };
    public View getTabView(int position) {
        // Inflated with no parent. Positions outside 0 to 2 run past the end of both arrays and
        // throw.
        View v = LayoutInflater.from(activity).inflate(R.layout.main_custom_tab, null);
        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(mTabsTitle[position]);
        ImageView img = (ImageView) v.findViewById(R.id.icon);
        img.setImageResource(mTabsIcons[position]);
        return v;
    }

    public RecentMainAdapter(Activity activity, FragmentManager mfragmentManager) {
        super(mfragmentManager);
        mTabsTitle = new String[]{"Calls","Favorites","Frequents"};
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment. FragmentPagerAdapter calls this only when the
        // FragmentManager does not already hold a fragment for the position.
        switch (position) {
            case 0:
                return new RecentFragment();
            case 1:
                return new FavoriteContactsFragment();
            case 2:
                return new FrequentlyCalledFragment();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabsTitle[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
