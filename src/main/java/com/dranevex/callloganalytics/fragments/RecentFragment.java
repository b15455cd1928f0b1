/*
 * Lists recent calls, grouped under a header row for each day, with pull-to-refresh and a banner
 * ad. initView builds the list and adapter and wires the refresh listener and scroll listener. It
 * then calls loadCallLogs, which cancels any running GetLogsList task and starts a new one. The
 * task reads the logs in the background and posts each header and entry row to the UI thread.
 * There each row is appended to logsList and the adapter is told about the insert. logsList and
 * the current task are shared between the UI thread and the background task. The cancel checks and
 * the task-identity check keep an old load from writing into a newer one's list.
 */
package com.dranevex.callloganalytics.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.dranevex.callloganalytics.R;
import com.dranevex.callmanage.adapters.LogsListAdapter;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callloganalytics.utils.LogsManager;
import com.dranevex.callmanage.utils.WrapContentLinearLayoutManager;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import com.dranevex.callmanage.fragments.RecentMainFragment;

public class RecentFragment extends Fragment {

    private RecyclerView callLogsRecycler;
    /**
     * Read and appended to on the UI thread, and reassigned by onPreExecute and by cancel cleanup.
     * It is always handed to the adapter through setData, so the adapter and this field point at
     * the same list.
     */
    private ArrayList<CallLogsData> logsList;
    private LogsListAdapter logsListAdapter;
    /**
     * The most recently started load. loadCallLogs cancels it before replacing it, and cancel
     * cleanup compares against it to tell whether a newer load has taken over.
     */
    private GetLogsList getLogsList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtNoData;
    public static String data3 = "API_C2L/1";
    /**
     * Never reassigned in this class, so each load requests LogsManager.ALL_CALLS rather than
     * UNKNOWN_CALLS.
     */
    private boolean switchData = false;

    private LoadAds loadAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        loadAds = LoadAds.getInstance(getContext());
        initView(view);

        return view;
    }

    private void initView(View view) {

        AdView ad = (AdView) view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(ad);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        callLogsRecycler = view.findViewById(R.id.logsRecyclerView);
        txtNoData = view.findViewById(R.id.txtNoData);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.swipe_color1, R.color.swipe_color2
        );

        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        callLogsRecycler.setLayoutManager(linearLayoutManager);
        logsList = new ArrayList<>();
        // The adapter starts with the same empty list that the load task later fills one row at a
        // time.
        logsListAdapter = new LogsListAdapter(getContext(), logsList);
        logsListAdapter.setMarginsFixed(true);
        callLogsRecycler.setAdapter(logsListAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh starts a fresh load, which cancels any load still running.
                loadCallLogs(switchData);
            }
        });

        // The first load starts as soon as the view is built, before the scroll listener is added.
        loadCallLogs(switchData);

        // Sends the same direction-change messages as the other list fragments: View.GONE when
        // scrolling down, View.VISIBLE when scrolling up, once per change.
        callLogsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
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
     * Cancels the current task if one is running, then starts a new one. cancel(true) may
     * interrupt the old background thread. The old task's queued UI updates check isCancelled and
     * drop their rows.
     */
    private void loadCallLogs(boolean callType) {

        try {

            if ((getLogsList != null) && !getLogsList.isCancelled()) {
                getLogsList.cancel(true);
                System.out.println(">>> cancelled task.....");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println(">>> Starting task....load contacts.....");
        getLogsList = new GetLogsList(callType);

        if (getLogsList != null) {
            // From API 11 the task runs on the thread pool, so a cancelled old task and the new
            // one can be running at once. The getLogsList identity check in cancel cleanup relies
            // on this.
            if (android.os.Build.VERSION.SDK_INT >= 11)
                getLogsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                getLogsList.execute();
        }
    }

    /**
     * Loads logs in the background. Each row is appended to logsList and announced to the adapter
     * on the UI thread.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {

        /**
         * Created in onPreExecute on the UI thread and used by doInBackground, which runs after
         * it.
         */
        private LogsManager logsManager;
        private Activity activity;
        boolean callType = false;
        /**
         * Set only on the background thread when the loop stops for a cancel, and read in
         * onPostExecute.
         */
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
                // A refresh replaces a non-empty list with a new empty one rather than clearing
                // it. Rows the old task still has queued then cannot reach the new list. They also
                // return early because that task is cancelled.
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
        protected ArrayList<CallLogsData> doInBackground(Void... arg0) {

            System.out.println(">>> doInBackground:::::running...");
            // The third argument here is false, while the frequent-calls grid passes true. The
            // result is used only to build rows, and the task itself returns null.
            ArrayList<CallLogsData> tempList = logsManager.getLogs(callType ? LogsManager.UNKNOWN_CALLS : LogsManager.ALL_CALLS, "", false);

            System.out.println(">>> doInBackground:::::running...000");
            if (tempList != null) {
                if (tempList.size() > 0) {
                    // Flips between 0 and 1 at each new day.
                    int toggle = -1;
                    // Starts empty, so the first entry always differs from it and gets a header
                    // row.
                    String tempDate = "";
                    for (int i = 0; i < tempList.size(); i++) {

                        // Checked on every row so cancel(true) takes effect mid-list. The shown
                        // list is cleared unless a newer load has taken it over, and onPostExecute
                        // skips its refresh.
                        if (isCancelled()) {
                            System.out.println(">>>> loop is broken....." + logsList.size());

                            activity.runOnUiThread(new Runnable() {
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

                        CallLogsData calllogs = tempList.get(i);

                        String dateString = CommonUtils.getFormattedDate(calllogs
                                .getDate(), "MMM dd, yyyy");
                        // a new day starts: insert a date header row before its entries
                        if (!TextUtils.equals(tempDate, dateString)) {
                            tempDate = dateString;
                            toggle++;
                            toggle = toggle % 2;
                            try {
                                // The header is a clone of the day's first entry. Its caller name
                                // is replaced by the formatted date and it is marked as a header,
                                // so the original entry is not changed.
                                calllogs = (CallLogsData) tempList.get(i).clone();

                                calllogs.setCallerName(dateString);
                                calllogs.setHeader(true);
                                final CallLogsData row = calllogs;

                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Checked again on the UI thread, because the task may be
                                        // cancelled between posting this runnable and its running.
                                        if (isCancelled()) {
                                            return;
                                        }
                                        logsList.add(row);
                                        logsListAdapter
                                                .notifyItemInserted(logsList.size() - 1);
                                        // The spinner stops as soon as the first row lands rather
                                        // than waiting for the whole load.
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            // A second clone becomes the entry row itself. Its call date is
                            // replaced by a relative time from getDate, and if that formatting
                            // throws, the cloned value is kept.
                            calllogs = (CallLogsData) tempList.get(i).clone();

                            try {
                                calllogs
                                        .setCallDate(CommonUtils.getTimeAgo(calllogs.getDate()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            calllogs.setCallerName(tempList.get(i)
                                    .getCallerName());

                            calllogs.setHeader(false);
                            // A photo lookup is made only when the profile picture is null, empty
                            // or the text "exceptions". Any failure, including one from the
                            // contact-id lookup, leaves the photo URI unset and the profile
                            // picture empty.
                            if (calllogs.getProfilePic() == null
                                    || calllogs.getProfilePic().equalsIgnoreCase(
                                    "exceptions")
                                    || calllogs.getProfilePic().equalsIgnoreCase("")) {
                                try {
                                    Uri uri = getPhotoUri(tempList.get(i).getCallerNumber());
                                    calllogs.setPhotoUri(uri);
                                    calllogs.setProfilePic("");
                                } catch (Exception e) {
                                    calllogs.setProfilePic("");
                                }
                            }
                            final CallLogsData row = calllogs;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCancelled()) {
                                        return;
                                    }
                                    logsList.add(row);
                                    logsListAdapter.notifyItemInserted(logsList.size()-1);
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // An empty log list and a null one both show the no-data text.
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

            // A cancelled run has already stopped inside the loop, so the final refresh is
            // skipped and the flag is reset.
            if (isTaskCancelled) {
                System.out.println(">>>> loop is broken 111....." + logsList.size());

                isTaskCancelled = false;
                return;
            }
            // Rebinds everything after the row-by-row inserts, and stops the spinner even when no
            // row was added, as with empty logs.
            logsListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);

        }

        /**
         * Returns a URI only when the number maps to a contact that has a photo row in the Data
         * table. A missing contact id, an empty or null cursor, or a query error all give null.
         */
        public Uri getPhotoUri(String phone)
        {
            String contactId = fetchContactIdFromPhoneNumber(phone);

            if (contactId == null || contactId.equalsIgnoreCase(""))
            {
                return null;
            }


            ContentResolver contentResolver = getContext().getContentResolver();

            try {
                // The selection limits rows to this contact id and the photo MIME type. The rows
                // are only checked for existence and are not read.
                Cursor cursor = contentResolver
                        .query(ContactsContract.Data.CONTENT_URI,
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
                    return null;
                }
                cursor.close();


            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

            // Builds the contact's photo URI by appending the contact id to Contacts.CONTENT_URI
            // and then the photo directory. parseLong expects the numeric id returned by the phone
            // lookup.
            Uri uri =  Uri.withAppendedPath(ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)),
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            if (uri != null)
            {
                return uri;
            }
            else
            {
                return null;
            }
        }
        /**
         * Looks up the number through PhoneLookup with the number URI-encoded. Returns "" when
         * nothing matches. When several contacts match, the loop keeps the _ID of the last row.
         */
        public String fetchContactIdFromPhoneNumber( String phone )
        {
            Uri uri = Uri.withAppendedPath( ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode( phone ) );
            Cursor cursor = getContext().getContentResolver().query( uri,
                    new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                    null, null, null );

            String contactId = "";
            if( cursor.moveToFirst() )
            {
                do{
                    contactId = cursor.getString(cursor.getColumnIndex( ContactsContract.PhoneLookup._ID ));
                }while( cursor.moveToNext() );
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
