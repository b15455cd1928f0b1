/*
 * Shows the favorite contacts from FetchContacts in a two-column grid and reports the scroll
 * direction to RecentMainFragment's static handler. onCreateView casts the host activity to
 * MainActivity and builds the FetchContacts helper before initView reads the favorites from it, so
 * that order must hold. The list is read once for each created view, and onResume does not reload
 * it.
 */
package com.dranevex.callmanage.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranevex.callmanage.R;
import com.dranevex.callmanage.activity.MainActivity;
import com.dranevex.callmanage.adapters.FavoriteContactsAdapter;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.models.FetchContacts;

import java.util.ArrayList;

public class FavoriteContactsFragment extends Fragment {
    private FavoriteContactsAdapter favoriteContactsAdapter;
    private MainActivity mainActivity;
    private FetchContacts fetchContacts;
    private ArrayList<Contact> favContacts;
    private RecyclerView favRecyclerView;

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
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        mainActivity = (MainActivity) getActivity();
        fetchContacts = new FetchContacts(mainActivity);
        initView(view);
        return view;
    }

    private void initView(View view) {
        favRecyclerView = view.findViewById(R.id.favRecyclerView);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mainActivity, 2);
        favRecyclerView.setLayoutManager(layoutManager);

        // This must run after fetchContacts is assigned in onCreateView, and the adapter keeps
        // this list instance.
        favContacts = fetchContacts.getFavoritesContact();
        favoriteContactsAdapter = new FavoriteContactsAdapter(mainActivity, favContacts);
        favRecyclerView.setAdapter(favoriteContactsAdapter);
        favRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds the last state this listener reported, so a message goes out only when the
            // direction flips: three downward scrolls with dy=12 send one GONE, and dy=0 sends
            // nothing.
            int visibility = View.VISIBLE;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy > 0 && visibility == View.VISIBLE) {
                    visibility = View.GONE;
                    // The message's what field carries the View constant itself, GONE or VISIBLE.
                    RecentMainFragment.handler.sendEmptyMessage(View.GONE);
                }
                else if (dy < 0 && visibility != View.VISIBLE) {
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
