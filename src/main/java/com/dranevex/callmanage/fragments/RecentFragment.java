/*
 * Lists call logs in a vertical list with a date header row before each new day, loading them with
 * an AsyncTask that posts each row to the UI thread as soon as it is built. Pull-to-refresh and
 * the first view creation both go through loadCallLogs, which cancels the task stored in
 * getLogsList before starting a new one. That field is how a task's callbacks tell whether they
 * still belong to the current load. logsList and logsListAdapter are shared between the fragment
 * and the task and are touched only from UI-thread code. A banner ad is loaded into the layout,
 * and scroll direction is reported to RecentMainFragment's handler as in the other tabs.
 */
package com.dranevex.callmanage.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevex.callmanage.Advertize.LoadAds;
import com.dranevex.callmanage.R;
import com.dranevex.callmanage.adapters.LogsListAdapter;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.LogsManager;
import com.dranevex.callmanage.utils.WrapContentLinearLayoutManager;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class RecentFragment extends Fragment {
    public static String data3 = "API_C2L/1";
    private RecyclerView callLogsRecycler;
    private LogsListAdapter logsListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<CallLogsData> logsList;
    /**
     * Holds the most recently started load, which the cancellation runnable compares by identity.
     */
    private GetLogsList getLogsList;
    /**
     * Stays false in this class, so every load requests ALL_CALLS rather than UNKNOWN_CALLS.
     */
    private boolean switchData = false;
    private LoadAds loadAds;
    private TextView txtNoData;

    public RecentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        // Must be set before initView, which loads the banner through it.
        loadAds = LoadAds.getInstance(getContext());
        initView(view);
        return view;
    }

    private void initView(View view) {
        AdView adView = (AdView) view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(adView);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        callLogsRecycler = view.findViewById(R.id.logsRecyclerView);
        txtNoData = view.findViewById(R.id.txtNoData);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        callLogsRecycler.setLayoutManager(manager);

        logsList = new ArrayList<>();
        // The adapter starts with this list, and each later load swaps in a new list through
        // setData, so code must read the logsList field rather than keep its own reference.
        logsListAdapter = new LogsListAdapter(getContext(), logsList);
        logsListAdapter.setMarginsFixed(true);
        callLogsRecycler.setAdapter(logsListAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCallLogs(switchData);
            }
        });
        // Starts the first load as soon as the view is built; later loads come only from
        // pull-to-refresh.
        loadCallLogs(switchData);
        callLogsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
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

    /**
     * Cancels any unfinished task with interruption, then starts a new one carrying the given
     * call-type flag. The old task only notices at its next row through isCancelled, so a few of
     * its rows may still be posted; those runnables check isCancelled and drop them.
     */
    private void loadCallLogs(boolean switchData) {
        try {
            if (getLogsList != null && !getLogsList.isCancelled()) {
                getLogsList.cancel(true);
                System.out.println(">>> cancelled task.....");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(">>> Starting task....load contacts.....");
        getLogsList = new GetLogsList(switchData);
        if (getLogsList != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Runs on the shared thread pool, so an old task and a new one can overlap briefly
                // instead of queueing one after the other.
                getLogsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                getLogsList.execute();
            }
        }
    }

    /**
     * Reads the logs on the background thread; each row is added to the shared logsList and
     * notified to the adapter on the UI thread. The returned value is always null.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {
        private LogsManager logsManager;
        private Activity activity;
        /**
         * True selects UNKNOWN_CALLS in doInBackground, and false selects ALL_CALLS.
         */
        boolean callType = false;
        /**
         * Set on the background thread when the loop stops early, and read in onPostExecute.
         */
        boolean isTaskCancelled = false;

        public GetLogsList(boolean callType) {
            this.callType = callType;
        }

        /**
         * Runs on the UI thread before the load, so it captures the activity and LogsManager that
         * the background thread needs, then empties the visible list. A null or empty list is left
         * as it is. A non-empty one is replaced, which drops the rows of a previous load and stops
         * the refresh spinner.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            logsManager = new LogsManager(getActivity());
            activity = getActivity();
            try {
                if (logsList != null && logsList.size() > 0) {
                    logsList = new ArrayList<CallLogsData>();
                    logsListAdapter.setData(logsList);
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogsData> doInBackground(Void... voids) {
            System.out.println(">>> doInBackground:::::running...");
            // 671 requests missed calls only, 814 all call types
            ArrayList<CallLogsData> arrayList = logsManager.getLogs(callType ? LogsManager.UNKNOWN_CALLS : LogsManager.ALL_CALLS, "", false);

            System.out.println(">>> doInBackground:::::running...000");
            // A null or empty result only shows the no-data text and adds no rows.
            if (arrayList != null) {
                if (arrayList.size() > 0) {
                    // tempDate holds the previous row's day, so a header is inserted each time the
                    // formatted day changes. Rows from one day share a single header only if
                    // getLogs returns them next to each other.
                    String tempDate = "";
                    int temColorIndex = -1;
                    for (int i = 0; i < arrayList.size(); i++) {
                        // On cancellation the list is reset on the UI thread unless a newer load
                        // has taken it over, and the flag tells onPostExecute to skip its refresh.
                        if (isCancelled()) {
                            System.out.println(">>>> loop is broken....." + logsList.size());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getLogsList == GetLogsList.this) {
                                        logsList = new ArrayList<CallLogsData>();
                                        logsListAdapter.setData(logsList);
                                    }

                                }
                            });
                            isTaskCancelled = true;
                            return null;
                        }
                        CallLogsData callLogsData = arrayList.get(i);
                        // For example, two calls on the same day both format to the same 'MMM dd,
                        // yyyy' text, so only the first of them gets a header.
                        String formattedDate = CommonUtils.getFormattedDate(callLogsData.getDate(), "MMM dd, yyyy");
                        if (!TextUtils.equals(tempDate, formattedDate)) {

                            temColorIndex++;
                            temColorIndex = temColorIndex % 2;
                            try {
                                // The header is a separate copy whose caller name holds the date
                                // text and whose header flag is set; the original row is cloned
                                // again below for the call entry.
                                CallLogsData data = (CallLogsData) callLogsData.clone();
                                data.setCallerName(formattedDate);
                                data.setHeader(true);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A runnable posted before cancellation can still run
                                        // afterwards, and this check keeps rows of a cancelled
                                        // load out of a list that a newer load may now own.
                                        if (isCancelled()) {
                                            return;
                                        }
                                        // Posted runnables run in the order they were posted, so
                                        // each header lands directly before its day's rows.
                                        logsList.add(data);
                                        logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            tempDate = formattedDate;

                        }
                        try {
                            CallLogsData data = (CallLogsData) callLogsData.clone();
                            try {
                                // Replaces the copy's call date with relative text; if formatting
                                // throws, the cloned date is kept.
                                data.setCallDate(CommonUtils.getTimeAgo(data.getDate()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            data.setCallerName(arrayList.get(i).getCallerName());
                            data.setHeader(false);
                            // A missing, empty or 'exceptions' picture triggers a contact photo
                            // lookup by number. If the lookup throws, the picture is set to empty
                            // and the photo URI is left as cloned.
                            if (data.getProfilePic() == null || data.getProfilePic().equalsIgnoreCase("exceptions") || data.getProfilePic().equalsIgnoreCase("")) {
                                try {
                                    data.setPhotoUri(getPhotoUri(arrayList.get(i).getCallerNumber()));
                                    data.setProfilePic("");
                                } catch (Exception e) {
                                    data.setProfilePic("");
                                }

                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCancelled()) {
                                        return;
                                    }
                                    logsList.add(data);
                                    logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtNoData.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                });
            }
            return null;

        }

        @Override
        protected void onPostExecute(ArrayList<CallLogsData> result) {
            super.onPostExecute(result);
            // The cancellation branch has already stopped the loop, so no full refresh is done
            // here.
            if (isTaskCancelled) {
                System.out.println(">>>> loop is broken 111....." + logsList.size());
                isTaskCancelled = false;
                return;
            }
            // Runs after the per-row runnables, which were posted to the UI thread earlier, and
            // redraws the whole list once more.
            logsListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);

        }
        /**
         * Returns the contact's photo directory URI only when the contacts Data table holds a
         * photo row for the contact matched by this number, and null otherwise. The photo itself
         * is not read, because the query only checks that such a row exists.
         */
        public Uri getPhotoUri(String phoneNumber) {
            String contactId = this.fetchContactIdFromPhoneNumber(phoneNumber);
            if(contactId != null && !contactId.equalsIgnoreCase("")) {
                ContentResolver contentResolver = getContext().getContentResolver();

                try {
                    Cursor cursor = contentResolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            null,
                            "contact_id=" +
                                    contactId + " AND "+ ContactsContract.Data.MIMETYPE + "='" + ContactsContract
                                    .CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                            null,
                            null);
                    if (cursor == null) {
                        return null;
                    }
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return null;
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                // For example, contact id 42 gives the Contacts URI for 42 with the photo
                // directory appended.
                final Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
                Uri pPhoto = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                if (pPhoto != null) {
                    return pPhoto;
                }
            }
            return null;
        }

        /**
         * Looks the number up through PhoneLookup and returns the _ID of the last matching row, or
         * an empty string when nothing matches. A null cursor would throw here, and the try block
         * around getPhotoUri in doInBackground catches it.
         */
        public String fetchContactIdFromPhoneNumber(String phoneNumber) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = getContext().getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,ContactsContract.PhoneLookup._ID },
                    null,
                    null,
                    null);

            String contactId = "";
            if(cursor.moveToFirst()) {
                do {
                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                }while (cursor.moveToNext());
            }

            cursor.close();
            return contactId;

        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
