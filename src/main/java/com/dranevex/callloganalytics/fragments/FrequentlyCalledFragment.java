/*
 * Builds a two-column grid of called numbers that have a caller name, from the full call log.
 * initFrequentContacts reads the logs through LogsManager and counts calls per number in a
 * LinkedHashMap. It then keeps one named log entry per distinct number, in the order each number
 * first appears. onCreateView runs this before initView, which wraps the finished list in
 * FrequentlyContactedAdapter. The scroll listener sends the same GONE/VISIBLE direction messages
 * to RecentMainFragment.handler as the favorites grid.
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
import com.dranevex.callloganalytics.adapters.FrequentlyContactedAdapter;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callloganalytics.utils.LogsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import com.dranevex.callmanage.fragments.RecentMainFragment;

public class FrequentlyCalledFragment extends Fragment {

    private RecyclerView freqRecyclerView;
    private FrequentlyContactedAdapter frequentlyContactedAdapter;
    private ArrayList<CallLogsData> frequentList;
    private LogsManager logsManager;
    private MainActivity mainActivity;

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
        // Reuses the favorites layout, so the grid is found under the favRecyclerView id in
        // initView.
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        logsManager = new LogsManager(getContext());
        mainActivity = (MainActivity) getActivity();
        // Must run before initView: the adapter is built with frequentList, and this call is what
        // creates that list.
        initFrequentContacts();
        initView(view);

        return view;
    }

    private void initView(View view) {

        freqRecyclerView = view.findViewById(R.id.favRecyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(mainActivity, 2);
        freqRecyclerView.setLayoutManager(layoutManager);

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

    /**
     * Reuses frequentList if it already exists, so the adapter keeps the same list object, and
     * clears it before refilling. A null log list leaves it empty.
     */
    private void initFrequentContacts()
    {
        if (frequentList == null) {
            frequentList = new ArrayList<>();
        }
        else
        {
            frequentList.clear();
        }

        // Requests every call type with an empty second argument. Every row below comes from this
        // one list.
        ArrayList<CallLogsData> tempLogList = logsManager.getLogs(LogsManager.ALL_CALLS, "", true);

        // A LinkedHashMap keeps the keys in the order each number first appears in the logs, and
        // the output list follows that order. The counts are not used to sort it.
        Map<String, Integer> contactNumberMap = new LinkedHashMap<String, Integer>();

        if (tempLogList != null)
        {

            for(int i=0; i<tempLogList.size(); i++){

                Calendar cal = Calendar.getInstance();
                if(tempLogList.get(i).getCallDate() !=null)
                {
                    cal.setTimeInMillis(Long.parseLong(tempLogList.get(i).getCallDate()));
                }


                // Entries with no number are neither counted nor listed.
                if (tempLogList.get(i).getCallerNumber() != null)
                {
                    // Example: numbers A, B, A in the logs give the map {A=2, B=1}, with A first.
                    if (!contactNumberMap.containsKey(tempLogList.get(i).getCallerNumber())) {
                        contactNumberMap.put(tempLogList.get(i).getCallerNumber(), 1);
                    } else {
                        Integer integer = contactNumberMap.get(tempLogList.get(i).getCallerNumber());
                        Integer newInt = integer + 1;
                        contactNumberMap.put(tempLogList.get(i).getCallerNumber(), newInt);
                    }
                }

            }

            // Holds the numbers already added, so each number yields at most one entry even though
            // the inner loop scans every log row for it.
            ArrayList<String> addedNumber = new ArrayList<>();

            Set<String> keySet = contactNumberMap.keySet();
            for (String searchedNumber : keySet)
            {
                // Every key was put with a count of at least 1, so this passes for each counted
                // number.
                if (contactNumberMap.get(searchedNumber) >= 1)
                {
                    for (int j = 0; j < tempLogList.size(); j++) {

                        if (searchedNumber != null) {
                            // Matching ignores case. Only the first matching entry that also has a
                            // name is added. If the first A entry has no name but a later A entry
                            // does, the later one is used.
                            if (searchedNumber.equalsIgnoreCase(tempLogList.get(j).getCallerNumber()) && !addedNumber.contains(tempLogList.get(j).getCallerNumber())) {

                                if(isNameExists(tempLogList.get(j))) {
                                    frequentList.add(tempLogList.get(j));
                                    addedNumber.add(tempLogList.get(j).getCallerNumber());
                                }
                            }

                        }
                    }
                }
            }


        }

    }
    /**
     * True only when the caller name is non-null and not empty. Numbers whose every log entry
     * lacks a name never appear in the grid.
     */
    private boolean isNameExists(CallLogsData item)
    {
        boolean isNameExists = false;
        if (item.getCallerName() != null && !item.getCallerName().equalsIgnoreCase(""))
            isNameExists = true;

        return isNameExists;
    }


}
