/*
 * Shows the favorite contacts in a two-column grid and tells the parent recent screen, through its
 * static handler, when to hide or show as the user scrolls. In onCreateView the hosting activity
 * is cast to MainActivity and a FetchContacts is built from it. initView then loads the favorites
 * once and binds them to the adapter. The list is read only when the view is created; onResume
 * does not reload it.
 */
package com.dranevex.callhistorymanager.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranevex.callhistorymanager.R;
import com.dranevex.callmanage.activity.MainActivity;
import com.dranevex.callhistorymanager.adapters.FavoriteContactsAdapter;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.models.FetchContacts;

import java.util.ArrayList;
import com.dranevex.callmanage.fragments.RecentMainFragment;

public class FavoriteContactsFragment extends Fragment {


    /**
     * Created in onCreateView before initView runs, because initView reads favorites through it.
     */
    private FetchContacts fetchContacts;
    private ArrayList<Contact> favContacts;
    private FavoriteContactsAdapter favoriteContactsAdapter;
    private MainActivity mainActivity;
    private RecyclerView favRecyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) getActivity();
        fetchContacts = new FetchContacts(mainActivity);
        initView(view);
        return view;
    }

    private void initView(View view) {
        favRecyclerView = view.findViewById(R.id.favRecyclerView);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mainActivity, 2);
        favRecyclerView.setLayoutManager(gridLayoutManager);

        // The favorites are read once here and passed to the adapter; nothing in this fragment
        // refreshes them later.
        favContacts = fetchContacts.getFavoritesContact();
        favoriteContactsAdapter = new FavoriteContactsAdapter(mainActivity, favContacts);
        favRecyclerView.setAdapter(favoriteContactsAdapter);

        favRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds the last state sent, so each change of scroll direction sends one message
            // instead of one per scroll event.
            int visibility = View.VISIBLE;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy scrolls toward the end of the list and sends GONE once; negative dy
                // sends VISIBLE once; zero dy changes nothing. The message's what field carries
                // the View visibility constant.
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
