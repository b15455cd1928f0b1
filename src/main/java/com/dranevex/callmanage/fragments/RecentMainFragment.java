/*
 * Builds the pager of call tabs from RecentMainAdapter, gives each tab the adapter's custom view,
 * and publishes a static handler through which other code sets the tab bar's visibility.
 */
package com.dranevex.callmanage.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranevex.callmanage.R;
import com.dranevex.callmanage.adapters.RecentMainAdapter;

/**
 * The three call tabs in a pager with a tab bar. The tabs send View.GONE or View.VISIBLE to
 * handler as they scroll, and the tab bar takes that visibility.
 */
public class RecentMainFragment extends Fragment {

    /**
     * Static and replaced on each onCreateView, so it drives the latest tab bar; a message's what
     * is used directly as the visibility.
     */
    public static Handler handler;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_main, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        final TabLayout tabLayout = view.findViewById(R.id.tabLayout);

        RecentMainAdapter adapter = new RecentMainAdapter(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps every page alive: three pages give a limit of 2, so no tab is rebuilt when
        // swiping.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        tabLayout.setupWithViewPager(viewPager);
        // The custom views are set after setupWithViewPager, which creates the tabs they go into.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                tabLayout.setVisibility(msg.what);
            }
        };
        return view;
    }
}
