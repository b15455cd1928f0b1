/*
 * Shows the favourite contacts in a two-column grid and reports scroll direction to
 * RecentMainFragment's shared handler. onCreateView inflates the layout, takes the host as
 * MainActivity and builds a FetchContacts from it before initView runs, because initView uses
 * both. initView loads the favourites once, hands them to the adapter and attaches a scroll
 * listener that sends View.GONE or View.VISIBLE as the message code.
 */
package com.dranevex.calllogs.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranevex.calllogs.R;
import com.dranevex.callmanage.activity.MainActivity;
import com.dranevex.calllogs.adapters.FavoriteContactsAdapter;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.models.FetchContacts;

import java.util.ArrayList;
import com.dranevex.callmanage.fragments.RecentMainFragment;

public class FavoriteContactsFragment extends Fragment{
    private RecyclerView favRecyclerView;
    private FetchContacts fetchContacts;
    private FavoriteContactsAdapter favoriteContactsAdapter;
    private ArrayList<Contact> favContacts;
    private MainActivity mainActivity;


    public FavoriteContactsFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        // The cast throws ClassCastException if the host activity is not a MainActivity;
        // mainActivity must be set here because initView and FetchContacts both use it.
        mainActivity = (MainActivity) getActivity();
        fetchContacts = new FetchContacts(mainActivity);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view)
    {
        favRecyclerView = (RecyclerView) view.findViewById(R.id.favRecyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(mainActivity, 2);
        favRecyclerView.setLayoutManager(layoutManager);
        // The favourites are read only when the view is created; onResume does not reload them, so
        // changes appear only when the view is rebuilt.
        favContacts = fetchContacts.getFavoritesContact();
        favoriteContactsAdapter = new FavoriteContactsAdapter(mainActivity, favContacts);
        favRecyclerView.setAdapter(favoriteContactsAdapter);
        favRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Each listener keeps its own flag, so a message goes out only when the direction
            // flips: the first downward scroll sends GONE, later downward scrolls send nothing,
            // and the next upward scroll sends VISIBLE.
            int visibilityStatus = View.VISIBLE;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0 && visibilityStatus == View.VISIBLE) {
                    visibilityStatus = View.GONE;
                    RecentMainFragment.handler.sendEmptyMessage(View.GONE);
                } else if (dy < 0 && visibilityStatus != View.VISIBLE) {
                    visibilityStatus = View.VISIBLE;
                    RecentMainFragment.handler.sendEmptyMessage(View.VISIBLE);
                }
            }
        });
    }

}
