/*
 * Shows the favorite contacts in a two-column grid and reports scroll direction to
 * RecentMainFragment.handler. onCreateView inflates the layout, keeps the hosting MainActivity,
 * builds a FetchContacts on it and then calls initView. initView reads the favorites once and
 * hands that list to the adapter. A scroll listener sends View.GONE or View.VISIBLE as the message
 * code whenever the scroll direction flips.
 */
package com.dranevex.contactsandcalllogs.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranevex.contactsandcalllogs.R;
import com.dranevex.callmanage.activity.MainActivity;
import com.dranevex.contactsandcalllogs.adapters.FavoriteContactsAdapter;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.models.FetchContacts;

import java.util.ArrayList;
import com.dranevex.callmanage.fragments.RecentMainFragment;

public class FavoriteContactsFragment extends Fragment {

    private RecyclerView favRecyclerView;
    private FavoriteContactsAdapter favoriteContactsAdapter;
    private MainActivity mainActivity;
    private ArrayList<Contact> favContacts;

    private FetchContacts fetchContacts;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);

        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
        // Has to exist before initView, which reads the favorites from it straight away.
        fetchContacts = new FetchContacts(mainActivity);

        initView(view);
        return view;
    }

    private void initView(View view) {
        favRecyclerView = (RecyclerView) view.findViewById(R.id.favRecyclerView);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mainActivity, 2);
        favRecyclerView.setLayoutManager(gridLayoutManager);

        // Fetched once, when the view is built; onResume does nothing to reload it.
        favContacts = fetchContacts.getFavoritesContact();

        favoriteContactsAdapter = new FavoriteContactsAdapter(mainActivity, favContacts);
        favRecyclerView.setAdapter(favoriteContactsAdapter);

        favRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Last code sent to the handler, so only a change of direction sends a message. For
            // example, three downward events in a row send GONE once, the next upward one sends
            // VISIBLE, and a dy of zero sends nothing.
            int visibility = View.VISIBLE;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    // Scroll Down
                    if (visibility == View.VISIBLE) {
                        visibility = View.GONE;
                        RecentMainFragment.handler.sendEmptyMessage(View.GONE);
                    }
                } else if (dy < 0) {
                    // Scroll Up
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE;
                        RecentMainFragment.handler.sendEmptyMessage(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }



}
