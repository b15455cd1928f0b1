/*
 * Builds a list of call-log entries, one for each distinct caller number that has at least one
 * named entry, and shows it in a two-column grid that reuses the favorites layout. onCreateView
 * creates the LogsManager, fills frequentList with initFrequentContacts, then binds it in
 * initView. That order matters: the adapter is handed frequentList and would get null if initView
 * ran first. Scrolling sends the same hide and show messages to the parent recent screen's handler
 * as the favorites grid does.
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
import com.dranevex.callhistorymanager.adapters.FrequentlyContactedAdapter;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callmanage.utils.LogsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import com.dranevex.callmanage.fragments.RecentMainFragment;

public class FrequentlyCalledFragment extends Fragment {

    private ArrayList<CallLogsData> frequentList;
    private FrequentlyContactedAdapter frequentlyContactedAdapter;
    private MainActivity mainActivity;

    private LogsManager logsManager;
    private RecyclerView freqRecyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the favorites layout, which is why the RecyclerView is found by the
        // favRecyclerView id.
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        logsManager = new LogsManager(getContext());
        mainActivity = (MainActivity) getActivity();
        // Must run before initView so the adapter receives a filled list instead of null.
        initFrequentContacts();
        initView(view);
        return view;
    }


    private void initView(View view) {
        freqRecyclerView = view.findViewById(R.id.favRecyclerView);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mainActivity, 2);
        freqRecyclerView.setLayoutManager(gridLayoutManager);


        frequentlyContactedAdapter = new FrequentlyContactedAdapter(mainActivity, frequentList);
        freqRecyclerView.setAdapter(frequentlyContactedAdapter);

        freqRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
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

    private void initFrequentContacts() {
        // An existing list is cleared rather than appended to, so repeated calls never stack
        // duplicate entries.
        if (frequentList == null) {
            frequentList = new ArrayList<>();

        } else {
            frequentList.clear();
        }
        // Requests all calls; a null result leaves frequentList empty.
        ArrayList<CallLogsData> logList = logsManager.getLogs(LogsManager.ALL_CALLS, "", true);


        // LinkedHashMap keeps numbers in first-appearance order, so the result follows the log
        // order. For example, logs for B, A, B give keys B then A with counts 2 and 1.
        LinkedHashMap<String, Integer> counterMap = new LinkedHashMap<String, Integer>();
        if (logList != null) {
            for (int i = 0; i < logList.size(); i++) {
                Calendar calendar = Calendar.getInstance();
                if (logList.get(i).getCallDate() != null) {
                    calendar.setTimeInMillis(Long.parseLong(logList.get(i).getCallDate()));
                }

                // Entries without a number are not counted, so they can never appear in the
                // result.
                if (logList.get(i).getCallerNumber() != null) {

                    if (!counterMap.containsKey(logList.get(i).getCallerNumber())) {
                        counterMap.put(logList.get(i).getCallerNumber(), 1);
                    } else {
                        Integer count = counterMap.get(logList.get(i).getCallerNumber());
                        count++;

                        counterMap.put(logList.get(i).getCallerNumber(), count);
                    }
                }
            }

            ArrayList<String> filteredNumber = new ArrayList<>();

            for (String key : counterMap.keySet()) {
                Integer count = counterMap.get(key);
                // Counts start at 1, so every counted number passes this check; the count does not
                // change the order or the selection.
                if (count >= 1) {

                    for (int i = 0; i < logList.size(); i++) {


                        // For each number, the first entry in log order that has a non-empty
                        // caller name is taken, and filteredNumber blocks a second one. For
                        // example, B with no name, B named Bob, then A named Ann gives Bob's
                        // entry, then Ann's. A number with no named entry is left out.
                        if (key != null && key.equalsIgnoreCase(logList.get(i).getCallerNumber()) && !filteredNumber.contains(logList.get(i).getCallerNumber()) && isNameExists(logList.get(i))) {
                            frequentList.add(logList.get(i));
                            filteredNumber.add(logList.get(i).getCallerNumber());
                        }
                    }
                }
            }
        }
    }

    /**
     * True only for a non-null name that is not the empty string, compared without regard to case.
     */
    private boolean isNameExists(CallLogsData log) {
        return (log.getCallerName() != null && !log.getCallerName().equalsIgnoreCase(""));
    }
}
