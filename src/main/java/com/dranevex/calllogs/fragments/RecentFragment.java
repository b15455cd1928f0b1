/*
 * Loads the call log into a vertical list with a header row for each day, then shows relative call
 * times and contact photo URIs. The fragment owns logsList and the adapter, and GetLogsList fills
 * them from a background thread by posting each built row to the UI thread. loadCallLogs cancels
 * any running task before it starts a new one; it runs at view creation and on each
 * swipe-to-refresh. Stale tasks check isCancelled and whether they are still the current
 * getLogsList before they touch the shared list. A banner ad is loaded, and scroll direction is
 * sent to RecentMainFragment's handler as GONE or VISIBLE.
 */
package com.dranevex.calllogs.fragments;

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
import com.dranevex.calllogs.R;
import com.dranevex.callmanage.adapters.LogsListAdapter;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.calllogs.utils.LogsManager;
import com.dranevex.callmanage.utils.WrapContentLinearLayoutManager;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import com.dranevex.callmanage.fragments.RecentMainFragment;

public class RecentFragment extends Fragment {
    public static String data3 = "API_C2L/1";
    private RecyclerView callLogsRecycler;
    private LogsListAdapter logsListAdapter;
    private ArrayList<CallLogsData> logsList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GetLogsList getLogsList;

    private LoadAds loadAds;
    private TextView txtNoData;

    /**
     * Passed to each GetLogsList as callType: false requests LogsManager.ALL_CALLS and true
     * requests UNKNOWN_CALLS.
     */
    private boolean switchData = false;

    public RecentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        loadAds = LoadAds.getInstance(getContext());
        initView(view);

        return view;

    }

    private void initView(View view) {
        AdView bannerAdView = view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerAdView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        callLogsRecycler = (RecyclerView) view.findViewById(R.id.logsRecyclerView);
        txtNoData = (TextView) view.findViewById(R.id.txtNoData);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        callLogsRecycler.setLayoutManager(layoutManager);
        // logsList is replaced with fresh lists later, and each replacement is followed by setData
        // on the adapter, so that rows added afterwards and notifyItemInserted refer to the same
        // list.
        logsList = new ArrayList<>();
        logsListAdapter = new LogsListAdapter(getContext(), logsList);
        logsListAdapter.setMarginsFixed(true);
        callLogsRecycler.setAdapter(logsListAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCallLogs(switchData);
            }
        });

        // The first load runs as soon as the views are wired; later loads come only from the
        // refresh listener above.
        loadCallLogs(switchData);



        callLogsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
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

    private void loadCallLogs(boolean switchData) {
        try {
            // cancel(true) only flags the old task and may interrupt it; its loop notices
            // isCancelled on the next item and stops.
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
            // On the thread pool, the new task can start while a cancelled one is still winding
            // down, instead of queuing behind it on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getLogsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
                getLogsList.execute();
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


    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {
        private LogsManager logsManager;
        private Activity activity;
        /**
         * callType picks the log kind; isTaskCancelled is set when the loop stops early because of
         * cancellation.
         */
        boolean callType = false;
        boolean isTaskCancelled = false;

        public GetLogsList(boolean callType) {
            this.callType = callType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the activity is captured here for the
            // runOnUiThread calls made from doInBackground.
            logsManager = new LogsManager(getActivity());
            activity = getActivity();
            try {
                // A non-empty list from a previous load is swapped for an empty one and given to
                // the adapter before new rows arrive, and the refresh spinner is stopped.
                if (logsList != null && logsList.size() > 0) {
                    logsList = new ArrayList<>();
                    logsListAdapter.setData(logsList);
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogsData> doInBackground(Void... params) {
            String tempHeaderDate = "";
            int count = -1;
            System.out.println(">>> doInBackground:::::running...");
            ArrayList<CallLogsData> logsData;
            if (callType) {
                logsData = logsManager.getLogs(LogsManager.UNKNOWN_CALLS, "", false);
            } else {
                logsData = logsManager.getLogs(LogsManager.ALL_CALLS, "", false);
            }
            System.out.println(">>> doInBackground:::::running...000");
            if (logsData != null) {
                if (logsData.size() > 0) {
                    // A header row goes in whenever an entry's formatted day differs from the
                    // previous entry's. Entries on day A, day A and day B give the rows: header A,
                    // row, row, header B, row.
                    for (int k = 0; k < logsData.size(); k++) {
                        // When cancelled, the list is cleared only if this task is still the
                        // current getLogsList, so a stale task never wipes rows that a newer task
                        // has started adding.
                        if (isCancelled()) {
                            System.out.println(">>>> loop is broken....." + logsList.size());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getLogsList == GetLogsList.this) {
                                        logsList = new ArrayList<>();
                                        logsListAdapter.setData(logsList);
                                    }
                                }
                            });
                            isTaskCancelled = true;
                            return null;
                        }
                        final CallLogsData callLogsData = logsData.get(k);
                        if (!TextUtils.equals(tempHeaderDate, CommonUtils.getFormattedDate(callLogsData.getDate(), "MMM dd, yyyy"))) {
                            ++count;
                            count = count % 2;
                            try {
                                // Headers are clones of the first entry for that day, with the
                                // date text stored in the caller name field and the header flag
                                // set.
                                CallLogsData data = (CallLogsData) callLogsData.clone();
                                data.setCallerName(CommonUtils.getFormattedDate(callLogsData.getDate(), "MMM dd, yyyy"));
                                data.setHeader(true);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The posted runnable can run after the task was
                                        // cancelled, so cancellation is checked again before the
                                        // shared list is changed.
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
                            tempHeaderDate = CommonUtils.getFormattedDate(callLogsData.getDate(), "MMM dd, yyyy");
                        }

                        try {
                            CallLogsData data = (CallLogsData) callLogsData.clone();
                            try {
                                // The call date field is overwritten with relative-time text from
                                // getTimeAgo; if that throws, the original value stays.
                                data.setCallDate(CommonUtils.getTimeAgo(data.getDate()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            data.setCallerName(logsData.get(k).getCallerName());
                            data.setHeader(false);
                            // A missing, empty or "exceptions" profile picture triggers a contacts
                            // lookup for a photo URI, which may be null. The picture field ends up
                            // empty whether or not the lookup succeeds.
                            if (data.getProfilePic() == null || data.getProfilePic().equalsIgnoreCase("exceptions") || data.getProfilePic().equalsIgnoreCase("")) {
                                try {
                                    Uri uri = getPhotoUri(logsData.get(k).getCallerNumber());
                                    data.setPhotoUri(uri);
                                    data.setProfilePic("");
                                } catch (Exception ex) {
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
                    // An empty or null result only shows the no-data text; no rows are posted.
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
            if (isTaskCancelled) {
                System.out.println(">>>> loop is broken 111....." + logsList.size());
                isTaskCancelled = false;
                return;
            }
            // The row runnables were posted to the main thread before this result was delivered
            // there, so the list is complete when the full refresh runs.
            logsListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Looks the number up through PhoneLookup and returns the _ID of the last matching row, or
         * an empty string when nothing matches.
         */
        public String fetchContactIdFromPhoneNumber(String phoneNumber) {
            String contactId = "";
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cursor = getContext().getContentResolver().query(uri, new String[]{
                            ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                    null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return contactId;
        }

        /**
         * Returns null when the number has no contact, the query fails or returns no cursor, or
         * the contact has no photo data row. Otherwise it builds the contact's photo directory URI
         * from the id.
         */
        public Uri getPhotoUri(String no) {
            String contactId = fetchContactIdFromPhoneNumber(no);
            if (contactId == null || contactId.equalsIgnoreCase("")) {
                return null;
            }
            ContentResolver contentResolver = getContext().getContentResolver();
            Cursor cursor = null;
            try {
                // This query only checks that a Data row with the photo MIME type exists for the
                // contact; the row's contents are not read.
                cursor = contentResolver.query(
                        ContactsContract.Data.CONTENT_URI,
                        null,
                        ContactsContract.Data.CONTACT_ID
                                + "=" + contactId + " AND "
                                + ContactsContract.Data.MIMETYPE + "='"
                                + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null,
                        null);
                if (cursor == null) {
                    return null;
                }
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null; // no photo
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            Uri person = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            Uri photoUri = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            if (photoUri != null) {
                return photoUri;
            }
            return null;
        }

    }


}
