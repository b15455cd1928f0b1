/*
 * Shows the call log as a vertical list with a banner ad, pull-to-refresh and a date header
 * wherever the formatted day changes, and sends the same scroll messages to the parent recent
 * screen. Every load goes through loadCallLogs, which cancels any running GetLogsList task and
 * starts a new one. The task reads the logs in the background and posts each header and row to the
 * UI thread, where it is added to the shared logsList and the adapter is told of that one insert.
 * The getLogsList field marks the current task, so a cancelled task clears the list only while it
 * is still the current one. switchData chooses between unknown calls and all calls.
 */
package com.dranevex.callhistorymanager.fragments;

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
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevex.callmanage.Advertize.LoadAds;
import com.dranevex.callhistorymanager.R;
import com.dranevex.callmanage.adapters.LogsListAdapter;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.LogsManager;
import com.dranevex.callmanage.utils.WrapContentLinearLayoutManager;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import com.dranevex.callmanage.fragments.RecentMainFragment;

public class RecentFragment extends Fragment {

  public static String data3 = "API_C2L/1";
  private ArrayList<CallLogsData> logsList;
  private LogsListAdapter logsListAdapter;
  private RecyclerView callLogsRecycler;
  private TextView txtNoData;
  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Passed to every load: true requests LogsManager.UNKNOWN_CALLS, false requests ALL_CALLS.
   * Nothing in this class sets it to true.
   */
  private boolean switchData = false;
  private LoadAds loadAds;
  /**
   * The task for the latest load; runnables compare against it on the UI thread to tell whether
   * their task is still current.
   */
  private GetLogsList getLogsList;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_recent, container, false);
    // Obtained before initView, which uses it to load the banner.
    loadAds = LoadAds.getInstance(getContext());
    initView(view);
    return view;
  }


  private void initView(View view) {

    AdView adView = view.findViewById(R.id.bannerAdView);
    loadAds.LoadBanner(adView);

    swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
    callLogsRecycler = view.findViewById(R.id.logsRecyclerView);
    txtNoData = view.findViewById(R.id.txtNoData);
    swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);

    WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
    callLogsRecycler.setLayoutManager(linearLayoutManager);
    // Starts empty; the task replaces it or adds to it, and the adapter is handed each replacement
    // through setData.
    logsList = new ArrayList<>();
    logsListAdapter = new LogsListAdapter(getContext(), logsList);
    logsListAdapter.setMarginsFixed(true);
    callLogsRecycler.setAdapter(logsListAdapter);

    // A pull-to-refresh starts a fresh load with the current switchData, which cancels any load
    // still running.
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadCallLogs( switchData);
      }
    });

    // The first load starts only after the adapter and views exist, because the task's UI-thread
    // code touches them.
    loadCallLogs( switchData);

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

  private void loadCallLogs( boolean callType) {

    try {
      // Only one task should fill the list at a time. A cancelled task checks isCancelled on each
      // entry, and its posted runnables check it again before adding anything. Exceptions thrown
      // while cancelling are printed and ignored.
      if (getLogsList != null && !getLogsList.isCancelled()) {
        getLogsList.cancel(true);
        System.out.println(">>> cancelled task.....");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    System.out.println(">>> Starting task....load contacts.....");
    getLogsList = new RecentFragment.GetLogsList(callType);
    if (getLogsList != null) {
      // From HONEYCOMB on, execute() runs tasks one at a time on a serial executor; the thread
      // pool lets this load start without waiting behind other tasks.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        getLogsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        getLogsList.execute();
      }
    }

  }

  public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {

    boolean callType = false;
    private Activity activity;
    private LogsManager logsManager;
    /**
     * Set on the background thread when the loop stops because of a cancel; onPostExecute reads it
     * and resets it.
     */
    boolean isTaskCancelled=false;

    public GetLogsList(boolean callType) {
      this.callType = callType;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      // onPreExecute runs on the UI thread; the activity is kept here so doInBackground can post
      // runnables to it.
      logsManager = new LogsManager(getActivity());
      activity = getActivity();

      try {
        // A non-empty list is swapped for a new empty one and handed to the adapter, so rows from
        // an earlier load disappear before new ones arrive, and the spinner stops. An empty list
        // is left as it is.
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

      ArrayList<CallLogsData> callLogsList = logsManager.getLogs(callType ? LogsManager.UNKNOWN_CALLS : LogsManager.ALL_CALLS, "", false);


      System.out.println(">>> doInBackground:::::running...000");


      if (callLogsList != null) {
        if (callLogsList.size() > 0) {
          // Holds the previous entry's day text, so the first entry gets a header unless its
          // formatted date is itself empty.
          String tempDateString = "";
          // Counts headers modulo 2: the first header turns -1 into 0, then later headers give 1,
          // 0, 1.
          int position = -1;
          for (int i = 0; i < callLogsList.size(); i++) {
            // Checked once per entry. On cancel the displayed list is emptied unless a newer load
            // has taken it over, and isTaskCancelled tells onPostExecute to skip its final refresh.
            if (this.isCancelled()) {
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
              break;

            } else {

              CallLogsData data = callLogsList.get(i);
              String dateInString = CommonUtils.getFormattedDate(data.getDate(), "MMM dd, yyyy");

              // Entries are handled in getLogs order, and a header is added whenever the day text
              // differs from the previous entry's. For example, Mar 03, Mar 03, Mar 02 yield
              // header, row, row, header, row.
              if (!TextUtils.equals(tempDateString, dateInString)) {
                tempDateString = dateInString;
                position++;
                position = position % 2;

                try {
                  // The header is a clone of the day's first entry, with its name replaced by the
                  // date text and the header flag set. A failed clone skips only the header.
                  CallLogsData logsData = (CallLogsData) data.clone();
                  logsData.setCallerName(tempDateString);
                  logsData.setHeader(true);
                  // The list and adapter change only on the UI thread. A runnable that runs after
                  // its task was cancelled adds nothing.
                  activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      if (isCancelled()) {
                        return;
                      }
                      logsList.add(logsData);
                      logsListAdapter.notifyItemInserted(logsList.size() - 1);
                      swipeRefreshLayout.setRefreshing(false);
                    }
                  });
                } catch (Exception e) {
                  e.printStackTrace();
                }

              }
              try {
                CallLogsData logsData = (CallLogsData) data.clone();

                try {
                  // The row's call date becomes relative time text; if formatting throws, the
                  // cloned value is kept.
                  logsData.setCallDate(CommonUtils.getTimeAgo(logsData.getDate()));
                } catch (Exception e) {
                  e.printStackTrace();
                }
                logsData.setCallerName(callLogsList.get(i).getCallerName());
                logsData.setHeader(false);

                // When there is no usable profile picture (null, empty, or the text "exceptions"),
                // the contact photo URI is looked up by number and the picture is set to empty. If
                // the lookup throws, only the picture is cleared.
                if (logsData.getProfilePic() == null || logsData.getProfilePic().equalsIgnoreCase("exceptions") || logsData.getProfilePic().equalsIgnoreCase("")) {
                  try {
                    logsData.setPhotoUri(getPhotoUri(callLogsList.get(i).getCallerNumber()));
                    logsData.setProfilePic("");
                  } catch (Exception ex) {
                    logsData.setProfilePic("");
                  }
                }
                activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    if (isCancelled()) {
                      return;
                    }
                    logsList.add(logsData);
                    logsListAdapter.notifyItemInserted(logsList.size() - 1);
                    swipeRefreshLayout.setRefreshing(false);

                  }
                });

              } catch (Exception e) {
                e.printStackTrace();
              }

            }
          }

        } else {
          // An empty or null result only shows the no-data text; the list stays as onPreExecute
          // left it.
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

      // The result is always null, because rows are delivered through the posted runnables
      // instead.
      return null;
    }

    @Override
    protected void onPostExecute(ArrayList<CallLogsData> callLogsList) {
      super.onPostExecute(callLogsList);

      // After a cancelled loop the flag is reset and nothing is refreshed. Otherwise a full
      // adapter refresh follows the per-item inserts, and the spinner stops.
      if(isTaskCancelled){
        System.out.println(">>>> loop is broken 111....." + logsList.size());
        isTaskCancelled=false;

      }else{
        logsListAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
      }

    }


    /**
     * Returns the contact's photo directory URI only when the number maps to a contact id and that
     * contact has a photo data row. Otherwise it returns null, and also on query errors.
     */
    public Uri getPhotoUri(String phoneNumber) {
      String contactId = fetchContactIdFromPhoneNumber(phoneNumber);

      if (contactId != null && !contactId.equalsIgnoreCase("")) {
        ContentResolver contentResolver = getContext().getContentResolver();
        Uri photoUri = null;
        try {
          // Checks only whether any data row of the photo MIME type exists for this contact; the
          // row's contents are not read.
          Cursor cursor = contentResolver
                  .query(
                          ContactsContract.Data.CONTENT_URI,
                          null,
                          ContactsContract.Data.CONTACT_ID
                                  + "="
                                  + contactId
                                  + " AND "
                                  + ContactsContract.Data.MIMETYPE
                                  + "='"
                                  + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                  + "'", null, null);
          if (cursor != null) {
            if (!cursor.moveToFirst()) {
              cursor.close();
              return null; // no photo
            }
            cursor.close();
          } else {
            return null; // error in cursor process
          }

        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
        // The URI is built from the contact id: the contacts content URI, then the id, then the
        // photo directory.
        photoUri = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        Uri imageUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);


        if (imageUri != null) {
          return imageUri;
        } else {
          return null;
        }
      }

      return null;
    }

    /**
     * Looks up the number through PhoneLookup. When several contacts match, the loop keeps the id
     * from the last row; with no match it returns the empty string, which getPhotoUri treats as no
     * contact.
     */
    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
      Uri uri = Uri.withAppendedPath(
              ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
              Uri.encode(phoneNumber)
      );

      Cursor cursor = getContext().getContentResolver().query(
              uri,
              new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
              null,
              null,
              null
      );

      String contactId = "";
      if (cursor.moveToFirst()) {
        do {
          contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
        } while (cursor.moveToNext());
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
