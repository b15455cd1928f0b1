/*
 * Shows the user's favorite contacts in a two-column grid inside the host MainActivity. When the
 * view is created, onCreateView keeps the activity and builds a FetchContacts from it, then
 * initView reads the favorites once and hands them to FavoriteContactsAdapter. A scroll listener
 * posts View.GONE or View.VISIBLE to RecentMainFragment.handler when the scroll direction changes.
 */
package com.dranevex.callloganalytics.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranevex.callloganalytics.R;
import com.dranevex.callmanage.activity.MainActivity;
import com.dranevex.callloganalytics.adapters.FavoriteContactsAdapter;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.models.FetchContacts;

import java.util.ArrayList;
import com.dranevex.callmanage.fragments.RecentMainFragment;

public class FavoriteContactsFragment extends Fragment {

    private MainActivity mainActivity;
    private RecyclerView favRecyclerView;
    private ArrayList<Contact> favContacts;
    private FetchContacts fetchContacts;
    private FavoriteContactsAdapter favoriteContactsAdapter;

    public FavoriteContactsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        // The cast requires the host to be MainActivity, or it throws ClassCastException. The
        // activity must be stored before initView runs, because initView uses it for the layout
        // manager, the FetchContacts lookup and the adapter.
        mainActivity = (MainActivity) getActivity();
        fetchContacts = new FetchContacts(mainActivity);

        initView(view);

        return view;
    }

    private void initView(View view) {

        favRecyclerView = view.findViewById(R.id.favRecyclerView);
        // The second argument is the span count, so the grid has two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(mainActivity, 2);
        favRecyclerView.setLayoutManager(layoutManager);

        // The favorites are read only here, when the view is created. onResume does not reload
        // them, so a later change to favorites shows only once the view is created again.
        favContacts = fetchContacts.getFavoritesContact();

        favoriteContactsAdapter = new FavoriteContactsAdapter(mainActivity,favContacts);
        favRecyclerView.setAdapter(favoriteContactsAdapter);

        // A message is posted only when the direction changes, so a long scroll sends one message
        // rather than one per frame. A dy of zero sends nothing.
        favRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The listener's own record of the last state it sent. It starts at VISIBLE, so the
            // first downward scroll sends GONE and the first upward scroll sends nothing.
            int visibility = View.VISIBLE;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0 && visibility == View.VISIBLE) {
                    visibility = View.GONE;
                    RecentMainFragment.handler.sendEmptyMessage(View.GONE);
                } else if (dy < 0 && visibility != View.VISIBLE) {
                    visibility = View.VISIBLE;
                    RecentMainFragment.handler.sendEmptyMessage(View.VISIBLE);
                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
