/*
 * Builds a grid of numbers taken from the call log, one entry per number that has a caller name,
 * and reports scroll direction to RecentMainFragment.handler. onCreateView creates the
 * LogsManager, fills frequentList through initFrequentContacts, and only then calls initView,
 * which gives that list to the adapter. It reuses the favorites layout and its favRecyclerView id.
 * The scroll listener sends View.GONE or View.VISIBLE as a message code only when the direction
 * flips.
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
import com.dranevex.contactsandcalllogs.adapters.FrequentlyContactedAdapter;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.contactsandcalllogs.utils.LogsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Set;
import com.dranevex.callmanage.fragments.RecentMainFragment;

public class FrequentlyCalledFragment extends Fragment {

    private RecyclerView freqRecyclerView;
    private FrequentlyContactedAdapter frequentlyContactedAdapter;
    private MainActivity mainActivity;

    private LogsManager logsManager;
    private ArrayList<CallLogsData> frequentList;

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

        logsManager = new LogsManager(getContext());
        mainActivity = (MainActivity) getActivity();
        // Must come before initView: the adapter is built from frequentList, which is still null
        // on a fresh fragment until this runs.
        initFrequentContacts();
        initView(view);
        return view;
    }

    private void initView(View view) {
        freqRecyclerView = (RecyclerView) view.findViewById(R.id.favRecyclerView);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mainActivity, 2);
        freqRecyclerView.setLayoutManager(gridLayoutManager);

        frequentlyContactedAdapter = new FrequentlyContactedAdapter(mainActivity, frequentList);
        freqRecyclerView.setAdapter(frequentlyContactedAdapter);

        freqRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Remembers the last code sent, so a run of scrolls in one direction posts a single
            // message; a dy of zero sends nothing.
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

    /**
     * Works in two passes: it counts calls per number, then picks one log entry per number. An
     * existing list is cleared and refilled in place rather than replaced.
     */
    private void initFrequentContacts() {
        if (frequentList == null) {
            frequentList = new ArrayList<>();
        } else {
            frequentList.clear();
        }
        ArrayList<CallLogsData> logsList = logsManager.getLogs(LogsManager.ALL_CALLS, "", true);
        // LinkedHashMap keeps numbers in the order they first appear in logsList, and that order,
        // not the call count, becomes the grid order. For example, numbers A, B, A, C give A=2,
        // B=1, C=1, iterated as A, B, C.
        LinkedHashMap<String, Integer> contactCountMap = new LinkedHashMap<>();
        if (logsList != null) {
            for (int i = 0; i < logsList.size(); i++) {
                Calendar calendar = Calendar.getInstance();
                if (logsList.get(i).getCallDate() != null) {
                    calendar.setTimeInMillis(Long.parseLong(logsList.get(i).getCallDate()));
                }
                // Entries with a null number are left out of both the counting and the selection.
                if (logsList.get(i).getCallerNumber() != null) {
                    if (!contactCountMap.containsKey(logsList.get(i).getCallerNumber())) {
                        contactCountMap.put(logsList.get(i).getCallerNumber(), 1);
                    } else {
                        int value = contactCountMap.get(logsList.get(i).getCallerNumber());
                        ++value;
                        contactCountMap.put(logsList.get(i).getCallerNumber(), value);
                    }
                }
            }

            ArrayList<String> mobileNumbers = new ArrayList<>();
            Set<String> contactNumberSet = contactCountMap.keySet();
            for (String contactNumber : contactNumberSet) {
                // Every key was stored with a count of at least 1, so this test admits all
                // numbers.
                if (contactCountMap.get(contactNumber) >= 1) {
                    // Scans the whole log for each number and takes the first entry that has a
                    // non-empty name; mobileNumbers then blocks further entries for that number.
                    // An unnamed entry is skipped, so a later named entry for the same number can
                    // still be picked, and a number with no named entry is dropped. For example,
                    // if B's only entry has no name, the grid holds A then C.
                    for (int j = 0; j < logsList.size(); j++) {
                        if (contactNumber != null && contactNumber.equalsIgnoreCase(logsList.get(j).getCallerNumber()) && !mobileNumbers.contains(logsList.get(j).getCallerNumber())) {
                            if (isNameExists(logsList.get(j))) {
                                frequentList.add(logsList.get(j));
                                mobileNumbers.add(logsList.get(j).getCallerNumber());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only for a non-null, non-empty name; comparing to "" while ignoring case is
     * simply an emptiness check.
     */
    private boolean isNameExists(CallLogsData contact) {
        boolean flag = false;
        if (contact.getCallerName() != null && !contact.getCallerName().equalsIgnoreCase("")) {
            flag = true;
        }
        return flag;
    }
}
