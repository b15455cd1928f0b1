/*
 * Lists the call log vertically, with a row per call and a header row whenever the formatted day
 * changes, under a banner ad and inside a swipe-to-refresh layout. initView wires the views, gives
 * the adapter logsList and starts the first load; a swipe starts another load through
 * loadCallLogs. Each load is a GetLogsList task whose background loop posts every row to the UI
 * thread. There each row is appended to whatever list logsList points to at that moment and
 * announced with notifyItemInserted. Scrolling sends View.GONE or View.VISIBLE to
 * RecentMainFragment.handler only when the direction flips.
 */
package com.dranevex.contactsandcalllogs.fragments;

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
import com.dranevex.contactsandcalllogs.R;
import com.dranevex.callmanage.adapters.LogsListAdapter;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.contactsandcalllogs.utils.LogsManager;
import com.dranevex.callmanage.utils.WrapContentLinearLayoutManager;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import com.dranevex.callmanage.fragments.RecentMainFragment;

public class RecentFragment extends Fragment {


    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView callLogsRecycler;
    /**
     * Replaced with a new list, never cleared, when a load starts over existing rows or a
     * cancelled task resets it, and setData is called with each new list. Row runnables read this
     * field when they run, so they append to whichever list is current.
     */
    private ArrayList<CallLogsData> logsList;

    private LogsListAdapter logsListAdapter;
    private LoadAds loadAds;
    private TextView txtNoData;

    public static String data3;

    /**
     * Passed to every GetLogsList, on the first load and on each refresh. It is private and never
     * assigned in this class, so every load asks for all calls.
     */
    private boolean switchData = false;

    static {
        data3 = "A";
        data3 += "P";
        data3 += "I";
        data3 += "_";
        data3 += "C";
        data3 += "2L/1";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);

        // Must be set before initView, which loads the banner through it.
        loadAds = LoadAds.getInstance(getContext());

        initView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView(View view) {

        AdView bannerAdView = (AdView) view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerAdView);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        callLogsRecycler = (RecyclerView) view.findViewById(R.id.logsRecyclerView);
        txtNoData = (TextView) view.findViewById(R.id.txtNoData);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);

        WrapContentLinearLayoutManager verticalLinearManager = new WrapContentLinearLayoutManager(getContext());
        verticalLinearManager.setOrientation(LinearLayoutManager.VERTICAL);
        callLogsRecycler.setLayoutManager(verticalLinearManager);

        logsList = new ArrayList<>();
        logsListAdapter = new LogsListAdapter(getContext(), logsList);
        logsListAdapter.setMarginsFixed(true);
        callLogsRecycler.setAdapter(logsListAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Takes the same path as the first load; loadCallLogs cancels a running task
                // before it starts a new one.
                loadCallLogs(switchData);
            }
        });

        // The adapter already holds logsList, so rows show as they are posted instead of after the
        // whole read.
        loadCallLogs(switchData);
        callLogsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Last code sent to the handler; only a change of scroll direction posts a message.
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

    private GetLogsList getLogsList;

    /**
     * Only one GetLogsList runs at a time. The previous task is cancelled with interruption before
     * a new one is created, and a task that sees the cancel clears the list on the UI thread
     * unless the newer task has taken it over.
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

            // THREAD_POOL_EXECUTOR lets an old task and a new one run in the background at the
            // same time, which is why cancellation and the ownership test in the cancel branch
            // matter. Before Honeycomb, plain execute() is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getLogsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                getLogsList.execute();
        }
    }

    /**
     * Reads the logs on a background thread; each row is appended to logsList and announced with
     * notifyItemInserted on the UI thread, so rows show up one by one.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {

        /**
         * Both are taken in onPreExecute on the UI thread; activity is then used from the
         * background thread only to post work with runOnUiThread.
         */
        private LogsManager logsManager;
        private Activity activity;

        boolean callType = false;

        boolean isTaskCancelled = false;

        public GetLogsList(boolean callType) {
            this.callType = callType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            logsManager = new LogsManager(getActivity());
            activity = getActivity();
            try {
                // Only a non-empty list is swapped for a fresh one, so the first load keeps the
                // very list initView gave the adapter; the refresh spinner is stopped in the same
                // step.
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
        protected ArrayList<CallLogsData> doInBackground(Void... voids) {
            System.out.println(">>> doInBackground:::::running...");

            // callType true selects the unknown callers, false all calls.
            int type = LogsManager.ALL_CALLS;

            if (callType) {
                type = LogsManager.UNKNOWN_CALLS;

            } else {
                type = LogsManager.ALL_CALLS;
            }
            ArrayList<CallLogsData> logs = logsManager.getLogs(type, "", false);
            System.out.println(">>> doInBackground:::::running...000");
            if (logs != null) {
                if (logs.size() > 0) {

                    // tmpKey holds the last day seen and starts empty, so the first entry always
                    // gets a header.
                    String tmpKey = "";
                    int count = -1;
                    for (int i = 0; i < logs.size(); i++) {
                        // Checked once per entry. Rows posted just before the cancel may still be
                        // waiting on the UI thread, which is why each row runnable checks
                        // isCancelled again.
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
                        CallLogsData logsData = logs.get(i);
                        String callDate = CommonUtils.getFormattedDate(logsData.getDate(), "MMM dd, yyyy");

                        // For example, three entries where the first two share a formatted day and
                        // the third does not produce header, row, row, header, row.
                        if (!TextUtils.equals(tmpKey, callDate)) {
                            count++;
                            count = count % 2;
                            tmpKey = callDate;
                            try {
                                // The header is a clone() of the entry, with the formatted day in
                                // the caller-name field and the header flag set. If cloning
                                // throws, only that header is lost and the row still follows.
                                CallLogsData data = (CallLogsData) logsData.clone();
                                data.setCallerName(callDate);
                                data.setHeader(true);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drops the header if the task was cancelled between
                                        // posting and running.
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

                        try {
                            CallLogsData clonedData = (CallLogsData) logsData.clone();
                            try {
                                // Turns the call date into relative-time text; if getTimeAgo
                                // throws, the clone keeps its previous callDate.
                                clonedData.setCallDate(CommonUtils.getTimeAgo(clonedData.getDate()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            clonedData.setCallerName(logs.get(i).getCallerName());
                            clonedData.setHeader(false);
                            // A photo lookup runs only when profilePic is null, empty or the
                            // literal "exceptions". profilePic ends up "" whether or not a URI is
                            // found, and the URI stored may be null.
                            if (clonedData.getProfilePic() == null || clonedData.getProfilePic().equalsIgnoreCase("exceptions") || clonedData.getProfilePic().equalsIgnoreCase("")) {
                                try {
                                    Uri photoUri = getPhotoUri(logs.get(i).getCallerNumber());
                                    clonedData.setPhotoUri(photoUri);
                                    clonedData.setProfilePic("");
                                } catch (Exception e) {
                                    clonedData.setProfilePic("");
                                }
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCancelled()) {
                                        return;
                                    }
                                    logsList.add(clonedData);
                                    logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    // An empty or null result only shows the no-data text; onPostExecute still
                    // runs afterwards and stops the spinner.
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
            // Rows reach the list through runOnUiThread, so the result is always null and
            // onPostExecute ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogsData> callLogsData) {
            super.onPostExecute(callLogsData);
            if (isTaskCancelled) {
                System.out.println(">>>> loop is broken 111....." + logsList.size());
                isTaskCancelled = false;
                return;
            }

            // Every row runnable was posted to the main thread before this callback was, so
            // logsList is complete when the full refresh runs.
            logsListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }

        public Uri getPhotoUri(String phoneNumber) {
            String contactId = fetchContactIdFromPhoneNumber(phoneNumber);
            if (contactId == null || contactId.equalsIgnoreCase(""))
                return null;

            ContentResolver contentResolver = getContext().getContentResolver();
            try {
                // Selects rows of the Data table that belong to this contact and have the photo
                // MIME type; finding one is enough, and the cursor is closed on every path except
                // an exception.
                Cursor cursor =
                        contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                                ContactsContract.Data.CONTACT_ID
                                        + "=" + contactId
                                        + " AND "
                                        + ContactsContract.Data.MIMETYPE + "='"
                                        + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);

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
            Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            Uri photo = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            if (photo != null) {
                return photo;
            }

            return null;
        }

        /**
         * Looks the number up through PhoneLookup's filter URI. It returns the _ID of the last
         * matching row when several contacts share the number, and "" when none match, which
         * getPhotoUri treats as no contact.
         */
        public String fetchContactIdFromPhoneNumber(String phoneNumber) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

            Cursor cursor = getContext().getContentResolver().query(
                    uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                    null,
                    null,
                    null);

            String contactId = "";
            if (cursor.moveToFirst()) {
                do {
                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            return contactId;
        }
    }

}
