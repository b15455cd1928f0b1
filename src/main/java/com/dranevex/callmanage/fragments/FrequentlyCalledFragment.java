/*
 * Builds a list of logged calls, one per phone number that has a caller name, and shows it in a
 * two-column grid using the favorites layout and its favRecyclerView id. onCreateView fills
 * frequentList through initFrequentContacts before initView hands that list to the adapter, so the
 * two calls must stay in that order. Entries follow the order in which numbers first appear in the
 * logs returned by LogsManager, not their call counts. Scrolling reports its direction to
 * RecentMainFragment's handler the same way as the favorites grid.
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
import com.dranevex.callmanage.adapters.FrequentlyContactedAdapter;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callmanage.utils.LogsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class FrequentlyCalledFragment extends Fragment {
    private FrequentlyContactedAdapter frequentlyContactedAdapter;
    private ArrayList<CallLogsData> frequentList;
    private LogsManager logsManager;
    private MainActivity mainActivity;
    private RecyclerView freqRecyclerView;

    public FrequentlyCalledFragment() {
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
        logsManager = new LogsManager(getContext());
        mainActivity = (MainActivity) getActivity();
        initFrequentContacts();
        initView(view);
        return view;
    }

    private void initView(View view) {
        freqRecyclerView = view.findViewById(R.id.favRecyclerView);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mainActivity, 2);
        freqRecyclerView.setLayoutManager(layoutManager);
        frequentlyContactedAdapter = new FrequentlyContactedAdapter(mainActivity, frequentList);
        freqRecyclerView.setAdapter(frequentlyContactedAdapter);
        freqRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int visibility = View.VISIBLE;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy > 0 && visibility == View.VISIBLE) {
                    visibility = View.GONE;
                    RecentMainFragment.handler.sendEmptyMessage(View.GONE);
                }
                else if (dy < 0 && visibility != View.VISIBLE) {
                    visibility = View.VISIBLE;
                    RecentMainFragment.handler.sendEmptyMessage(View.VISIBLE);
                }
            }
        });
    }

    private void initFrequentContacts() {
        // Reuses the existing list on later calls, so a list already handed to an adapter keeps
        // its identity.
        if (frequentList == null) {
            frequentList = new ArrayList<>();
        } else {
            frequentList.clear();
        }
        // 814 requests all call types
        ArrayList<CallLogsData> list = logsManager.getLogs(LogsManager.ALL_CALLS, "", true);
        // Counts calls per number, and LinkedHashMap keeps the first-seen order: logs A, B, A give
        // {A=2, B=1} in that order.
        LinkedHashMap<String, Integer> mapOfCalls = new LinkedHashMap<>();
        if (list != null) {

            for (int i = 0; i < list.size(); i++) {
                Calendar calendar = Calendar.getInstance();
                if (list.get(i).getCallDate() != null) {
                    // A non-numeric date string makes Long.parseLong throw NumberFormatException,
                    // which is not caught here.
                    calendar.setTimeInMillis(Long.parseLong(list.get(i).getCallDate()));
                }

                // Rows with a null number are not counted, so they never reach frequentList.
                if (list.get(i).getCallerNumber() != null) {
                    if (!mapOfCalls.containsKey(list.get(i).getCallerNumber())) {
                        mapOfCalls.put(list.get(i).getCallerNumber(), 1);

                    } else {
                        int callCount = mapOfCalls.get(list.get(i).getCallerNumber()) + 1;
                        mapOfCalls.put(list.get(i).getCallerNumber(), callCount);
                    }
                }

            }

            // Records the numbers already added, so each number yields at most one entry.
            ArrayList<String> arrayList = new ArrayList<>();
            for (String phoneNumber : mapOfCalls.keySet()) {
                if (mapOfCalls.get(phoneNumber) >= 1) {
                    // Picks the first row for this number whose caller name is non-empty. For
                    // example, if A's first row has no name, the next says 'Ann' and a later one
                    // says 'Ann B', the 'Ann' row is added and the later one is skipped.
                    for (int i = 0; i < list.size(); i++) {
                        if (phoneNumber != null && phoneNumber.equalsIgnoreCase(list.get(i).getCallerNumber())) {
                            if ( !arrayList.contains(list.get(i).getCallerNumber()) && isNameExists(list.get(i)) ) {
                                frequentList.add(list.get(i));
                                arrayList.add(list.get(i).getCallerNumber() );
                            }

                        }

                    }
                }
            }
        }

    }

    /**
     * True only when the caller name is non-null and not the empty string; a name made of spaces
     * still counts.
     */
    private boolean isNameExists(CallLogsData callLogsData) {
        if(callLogsData.getCallerName() != null && !callLogsData.getCallerName().equalsIgnoreCase("")) {
            return true;
        }
        return false;
    }

}
