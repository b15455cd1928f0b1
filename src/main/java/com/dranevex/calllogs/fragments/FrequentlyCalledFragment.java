/*
 * Picks one named call-log entry per distinct caller number and shows them in a two-column grid,
 * reusing the favourites layout and its RecyclerView id. onCreateView creates the LogsManager,
 * then initFrequentContacts fills frequentList from all call logs, and only then does initView
 * hand that list to the adapter. Numbers keep the order in which they first appear in the logs,
 * because the counts live in a LinkedHashMap. Scrolling sends the same GONE or VISIBLE messages to
 * RecentMainFragment's handler as the other list fragments.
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
import com.dranevex.calllogs.adapters.FrequentlyContactedAdapter;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.calllogs.utils.LogsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import com.dranevex.callmanage.fragments.RecentMainFragment;

public class FrequentlyCalledFragment extends Fragment {

    private RecyclerView freqRecyclerView;
    private ArrayList<CallLogsData> frequentList;
    private LogsManager logsManager;
    private MainActivity mainActivity;
    private FrequentlyContactedAdapter frequentlyContactedAdapter;

    public FrequentlyCalledFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        logsManager = new LogsManager(getContext());
        mainActivity = (MainActivity) getActivity();
        // This must run before initView, since the adapter is built around frequentList and the
        // list is not refreshed afterwards.
        initFrequentContacts();
        initView(view);

        return view;
    }

    private void initView(View view)
    {
        freqRecyclerView = (RecyclerView) view.findViewById(R.id.favRecyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(mainActivity, 2);
        freqRecyclerView.setLayoutManager(layoutManager);
        frequentlyContactedAdapter = new FrequentlyContactedAdapter(mainActivity, frequentList);
        freqRecyclerView.setAdapter(frequentlyContactedAdapter);
        freqRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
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

    private void initFrequentContacts()
    {
        // When the fragment rebuilds its view, the old list object is kept and emptied instead of
        // being replaced. If getLogs returns null, the list stays empty.
        if(frequentList==null)
            frequentList = new ArrayList<>();
        else
            frequentList.clear();
        ArrayList<CallLogsData> dataArrayList = logsManager.getLogs(LogsManager.ALL_CALLS, "", true);
        Map<String, Integer> totalCount = new LinkedHashMap<>();
        int count = 0;
        //fetch how many times all numbers repeated
        if (dataArrayList != null) {
            // First pass: count the log entries per non-null caller number. The first sighting
            // stores 1, and each later one adds 1.
            for (int i = 0; i < dataArrayList.size(); i++) {
                final Calendar cal = Calendar.getInstance();
                if (dataArrayList.get(i).getCallDate() != null)
                    cal.setTimeInMillis(Long.parseLong(dataArrayList.get(i).getCallDate()));
                if (dataArrayList.get(i).getCallerNumber() != null) {
                    if (!totalCount.containsKey(dataArrayList.get(i).getCallerNumber()))
                        totalCount.put(dataArrayList.get(i).getCallerNumber(), 1);
                    else {
                        count = totalCount.get(dataArrayList.get(i).getCallerNumber());
                        count++;
                        totalCount.put(dataArrayList.get(i).getCallerNumber(), count);
                    }
                }
            }
            //Keep one log entry per repeated number that has a caller name
            ArrayList<String> frequentNumbers = new ArrayList<>();
            for (String key : totalCount.keySet()) {
                // Every stored count is at least 1, so each counted number goes on to the scan of
                // the full log list below.
                if (totalCount.get(key) >= 1) {
                    for (int j = 0; j < dataArrayList.size(); j++) {
                        if (key != null && key.equalsIgnoreCase(dataArrayList.get(j).getCallerNumber())) {
                            // frequentNumbers makes sure each number is added only once, taking
                            // the first entry for it that has a name. For example, logs [A without
                            // a name, B named Bob, A named Ann] give counts A:2 and B:1 and the
                            // result [A's Ann entry, B's Bob entry]. A number whose entries all
                            // lack a name is left out.
                            if (!frequentNumbers.contains(dataArrayList.get(j).getCallerNumber()) && isNameExists(dataArrayList.get(j))) {
                                frequentList.add(dataArrayList.get(j));
                                frequentNumbers.add(dataArrayList.get(j).getCallerNumber());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false only for a null or empty caller name, so a name made of spaces still counts as
     * present.
     */
    private boolean isNameExists(CallLogsData logsData) {
        boolean isNameExists = true;
        if (logsData.getCallerName() == null || logsData.getCallerName().equalsIgnoreCase("")) {
            isNameExists = false;
        }
        return isNameExists;
    }

}
