/*
 * Shows the call tabs in its container once reading the call log and the contacts is permitted,
 * asking for each missing permission in turn and resuming from onRequestPermissionsResult. Menu
 * items open dialogs built in code: a searchable contact list, voice search over contact names, a
 * dial pad, and call counts for a picked period from LogsManager. Backup turns the call log into a
 * JSON file and hands it to ServiceManager. Listing and download replies come back through
 * dropboxHandler, which shows the backups and inserts a picked one into the call log. Contact and
 * dial pad calls go through CommonUtils.makeCall.
 */
package com.dranevex.callmanage.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevex.callmanage.R;
import com.dranevex.callmanage.adapters.DropBoxFileSelectionAdapter;
import com.dranevex.callmanage.adapters.EmojiContactsAdapter;
import com.dranevex.callmanage.adapters.MatchesResultAdapter;
import com.dranevex.callmanage.adapters.SearchContactsAdapter;
import com.dranevex.callmanage.fragments.RecentMainFragment;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.models.DropBoxFileData;
import com.dranevex.callmanage.models.FetchContacts;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.LogsManager;
import com.dranevex.callmanage.utils.Permission;
import com.dranevex.callmanage.utils.PlaySound;
import com.dranevex.callmanage.utils.PreferenceManager;
import com.dranevex.callmanage.utils.RatingDialogue;
import com.dranevex.callmanage.utils.ServiceManager;
import com.dranevex.callmanage.utils.SpeechInputManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The app's screen: once the call log and the contacts may be read, the three call tabs. Its menu
 * opens the contacts, voice search, the dial pad, the call statistics, and the backup of the call
 * log to Dropbox and its restore. Leaving it asks for a rating until the app is rated.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request codes for the permissions asked through isGranted; onRequestPermissionsResult tells
     * the answers apart by them.
     */
    private static final int REQUEST_RECORD_AUDIO = 201;
    private static final int REQUEST_CALL_PHONE = 202;

    /**
     * Checks the call log and contacts permissions; created in onCreate before loadWhenPermitted
     * first uses it.
     */
    private Permission permission;
    /**
     * The current speech recognizer, kept so that a new voice search and onDestroy can release it.
     */
    private SpeechInputManager speechInputManager;

    /**
     * The replies of Dropbox, by ServiceManager's codes: 1001 upload, 1002 list, 1003 download. A
     * refused or failed request ("false : ..." or "Exception: ...") is told to the user.
     */
    private final Handler dropboxHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so the toasts and dialogs below are made on the UI thread
        // whichever thread posts the reply.
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast to String, so every message sent here must carry the reply text.
            String reply = (String) msg.obj;
            // The failure check runs before any parsing, so an error reply is shown as text and
            // never reaches the JSON code below.
            if (reply.startsWith("false : ") || reply.startsWith("Exception: ")) {
                Toast.makeText(MainActivity.this, "Dropbox refused the request: " + reply, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                if (msg.what == 1001) {
                    Toast.makeText(MainActivity.this, "Call log backed up", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 1002) {
                    // The listing is a JSON object whose "entries" array may hold both files and
                    // folders; showBackups keeps only the files.
                    showBackups(new JSONObject(reply).getJSONArray("entries"));
                } else if (msg.what == 1003) {
                    // A downloaded backup is the JSON array that backup wrote, one object per
                    // call.
                    restoreCalls(new JSONArray(reply));
                }
            } catch (JSONException e) {
                Toast.makeText(MainActivity.this, "Dropbox's reply was not understood", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The screen size goes into PreferenceManager's static fields before any tab is created,
        // so code that reads them later sees this display's pixels.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        PreferenceManager.width = metrics.widthPixels;
        PreferenceManager.height = metrics.heightPixels;

        permission = new Permission(this);
        loadWhenPermitted();
    }

    /**
     * Asks for one missing permission at a time; onRequestPermissionsResult comes back here.
     */
    private void loadWhenPermitted() {
        // Nothing loads until both reads are granted; && stops at the first missing one, so only
        // that permission is checked on each pass.
        if (permission.isCALL_LOG_ReadPermissionGranted() && permission.isCONTACT_READPermissionGranted()) {
            new FetchContacts(this).getContacts();
            // The tabs are added only to an empty container, so running this again after another
            // permission answer, or after a recreation that restored the fragment, keeps the tabs
            // already shown.
            if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new RecentMainFragment())
                        .commit();
            }
            // Calls need CALL_PHONE; without it CommonUtils.makeCall fails and its callers log
            // that.
            isGranted(Manifest.permission.CALL_PHONE, REQUEST_CALL_PHONE);
        }
    }

    /**
     * True when the permission is held; otherwise asks for it, and the answer comes to
     * onRequestPermissionsResult with the code.
     */
    private boolean isGranted(String name, int requestCode) {
        if (ActivityCompat.checkSelfPermission(this, name) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Only one permission is asked per request, which is why onRequestPermissionsResult reads
        // just grantResults[0].
        ActivityCompat.requestPermissions(this, new String[]{name}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request (empty results) does nothing further: the tabs stay
        // unloaded, and voice search or restore waits until its menu item is chosen again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_RECORD_AUDIO) {
                startVoiceSearch();
            } else if (requestCode == Permission.REQUEST_CODE_WRITE_CALL_LOG_ASK_PERMISSIONS) {
                // The write permission was asked for a restore, so granting it goes straight on to
                // listing the backups.
                ServiceManager.getAllFilesList(dropboxHandler);
            } else if (requestCode != REQUEST_CALL_PHONE) {
                // Any other granted code reruns the load, which then checks the next missing
                // permission or shows the tabs; a granted CALL_PHONE needs nothing more.
                loadWhenPermitted();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuContacts:
                showContacts();
                return true;
            case R.id.menuVoiceSearch:
                // When RECORD_AUDIO is missing, isGranted asks for it and the search starts from
                // onRequestPermissionsResult instead.
                if (isGranted(Manifest.permission.RECORD_AUDIO, REQUEST_RECORD_AUDIO)) {
                    startVoiceSearch();
                }
                return true;
            case R.id.menuDialPad:
                showDialPad();
                return true;
            case R.id.menuStatistics:
                pickStatisticsPeriod();
                return true;
            case R.id.menuBackup:
                backup();
                return true;
            case R.id.menuRestore:
                // Without the write permission nothing is listed here; onRequestPermissionsResult
                // lists the backups once a request with Permission's write-call-log code is
                // granted.
                if (permission.isCALL_LOG_WRITEPermissionGranted()) {
                    ServiceManager.getAllFilesList(dropboxHandler);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Until the app is rated, back shows the rating dialog in place of leaving, so the
        // activity is not finished here.
        if (PreferenceManager.isRated()) {
            super.onBackPressed();
        } else {
            new RatingDialogue(this).displayRatingDialogue();
        }
    }

    @Override
    protected void onDestroy() {
        // The recognizer exists only after a voice search, hence the null check.
        if (speechInputManager != null) {
            speechInputManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * One of LogsManager's periods, then the counts of each type of call in it and the talk time.
     */
    private void pickStatisticsPeriod() {
        // names and periods are parallel arrays indexed by the tapped row: row 3 shows "This week"
        // and asks LogsManager for THIS_WEEK, so a new period must be added to both at the same
        // position.
        final String[] names = {"All time", "Today", "Yesterday", "This week", "This month", "Last month",
                "Last 24 hours", "Last 7 days", "Last 30 days"};
        final int[] periods = {LogsManager.ALL_TIME, LogsManager.TODAY, LogsManager.YESTERDAY, LogsManager.THIS_WEEK,
                LogsManager.THIS_MONTH, LogsManager.LAST_MONTH, LogsManager.LAST_24_HOURS, LogsManager.LAST_7_DAYS,
                LogsManager.LAST_30_DAYS};
        new android.app.AlertDialog.Builder(this).setTitle("Call statistics").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new LogsManager for each pick; getLogStatstics fills the count and time fields
                // read right after, over all call types.
                LogsManager logsManager = new LogsManager(MainActivity.this);
                logsManager.getLogStatstics(LogsManager.ALL_CALLS, periods[which]);
                // UnusedCallsCount is the count shown as Rejected.
                String statistics = "Incoming: " + logsManager.IncomingCallsCount
                        + "\nOutgoing: " + logsManager.OutgoingCallsCount
                        + "\nMissed: " + logsManager.MissedCallsCount
                        + "\nRejected: " + logsManager.UnusedCallsCount
                        + "\nIncoming time: " + talkTime(logsManager.IncomingTime)
                        + "\nOutgoing time: " + talkTime(logsManager.OutgoingTime);
                new android.app.AlertDialog.Builder(MainActivity.this).setTitle(names[which])
                        .setMessage(statistics).setPositiveButton("OK", null).show();
            }
        }).show();
    }

    /** The call log's seconds as "1h 2m 5s". */
    private static String talkTime(long seconds) {
        // The call log keeps seconds and getDurationBreakdown takes milliseconds, so 3725 s is
        // passed as 3725000; zero or less is shown as "0s" without calling it.
        return seconds > 0 ? LogsManager.getDurationBreakdown(seconds * 1000) : "0s";
    }

    /**
     * Writes the call log to a JSON file, one object a call with the call log's columns, and
     * uploads it to Dropbox.
     */
    private void backup() {
        JSONArray calls = new JSONArray();
        // Only these five columns are queried, so they become the keys of each backed-up call and
        // the columns a restore inserts.
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.CACHED_NAME}, null, null, null);
        // The file goes to the cache directory with the backup's time to the second in its name,
        // so backups taken in different seconds get different files.
        File file = new File(getCacheDir(), "CallLogs_" + CommonUtils.getFormattedDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".json");
        try {
            while (cursor.moveToNext()) {
                JSONObject call = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Integer columns are stored as longs so that restoreCalls puts them back as
                    // numbers, the rest as strings; Android's JSONObject drops a key whose value
                    // is null, so a call with no cached name has no such key.
                    call.put(cursor.getColumnName(i), cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER ? cursor.getLong(i) : cursor.getString(i));
                }
                calls.put(call);
            }
            FileOutputStream out = new FileOutputStream(file);
            out.write(calls.toString().getBytes("UTF-8"));
            out.close();
        } catch (JSONException | IOException e) {
            // A failed write returns before the upload, so nothing is sent; finally still closes
            // the cursor.
            Toast.makeText(this, "The backup could not be written", Toast.LENGTH_LONG).show();
            return;
        } finally {
            cursor.close();
        }
        // The upload starts only after the file is written and closed; its reply arrives at
        // dropboxHandler with code 1001.
        ServiceManager.createFile(dropboxHandler, file);
    }

    /** The backups in Dropbox, to pick one and restore it. */
    private void showBackups(JSONArray entries) throws JSONException {
        final ArrayList<DropBoxFileData> files = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            // Only entries tagged "file" are offered; folders and other tags in the listing are
            // skipped.
            if ("file".equals(entry.optString(".tag"))) {
                files.add(new DropBoxFileData(entry.getString("name"), entry.getString("path_display")));
            }
        }
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps the tapped row in selectedPosition, which the Restore button reads.
        final DropBoxFileSelectionAdapter adapter = new DropBoxFileSelectionAdapter(this, files);
        list.setAdapter(adapter);
        new AlertDialog.Builder(this).setTitle(files.isEmpty() ? "No backups" : "Restore a backup").setView(list)
                .setPositiveButton("Restore", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no backups the dialog still opens, titled "No backups", and Restore
                        // does nothing.
                        if (!files.isEmpty()) {
                            // The download's reply comes to dropboxHandler as code 1003 and goes
                            // on to restoreCalls.
                            ServiceManager.downloadFile(dropboxHandler, files.get(adapter.selectedPosition).getFilePath());
                        }
                    }
                }).show();
    }

    /** Writes a backup's calls to the call log, then shows the Calls tab again. */
    private void restoreCalls(JSONArray calls) throws JSONException {
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            ContentValues values = new ContentValues();
            // Each key of the backed-up object becomes the call log column of the same name.
            for (Iterator<String> keys = call.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = call.get(key);
                // JSON numbers go back as longs and other values as strings; a JSON null is left
                // out of the values.
                if (value instanceof Number) {
                    values.put(key, ((Number) value).longValue());
                } else if (value != JSONObject.NULL) {
                    values.put(key, value.toString());
                }
            }
            // Every call of the backup is inserted and nothing here looks for calls already in the
            // log, so restoring the same backup twice adds each call twice.
            getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        }
        Toast.makeText(this, calls.length() + " calls restored", Toast.LENGTH_SHORT).show();
        // A new RecentMainFragment replaces the old one so the tabs read the call log again, now
        // holding the restored calls.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new RecentMainFragment()).commit();
    }

    /**
     * The contacts under their letters; typing narrows them to those whose name or number holds
     * the text. Tapping a contact's details calls it.
     */
    private void showContacts() {
        View view = getLayoutInflater().inflate(R.layout.contacts_dialog, null);
        final RecyclerView list = view.findViewById(R.id.contactsRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The contacts are fetched once when the dialog opens; every search filters this same
        // list.
        final ArrayList<Contact> contacts = new FetchContacts(this).getContacts();
        final EmojiContactsAdapter allContacts = new EmojiContactsAdapter(this, contacts);
        // Only the full list's adapter gets this call listener; search results are shown through
        // SearchContactsAdapter.
        allContacts.setItemClickListener(new EmojiContactsAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(String photo, String number, String name, int position) {
                CommonUtils.makeCall(MainActivity.this, number);
            }
        });
        list.setAdapter(allContacts);
        ((EditText) view.findViewById(R.id.txtSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // The query is trimmed and lower-cased: " ANN " becomes "ann" and finds "Joanna";
                // numbers are matched as stored, so "98" finds any number containing 98.
                String query = text.toString().trim().toLowerCase();
                if (query.isEmpty()) {
                    // An empty query puts back the full adapter, with its call listener, rather
                    // than building a new one.
                    list.setAdapter(allContacts);
                    return;
                }
                ArrayList<Contact> found = new ArrayList<>();
                for (Contact contact : contacts) {
                    if (contact.getDisplayName().toLowerCase().contains(query) || contact.getPhoneNumber().contains(query)) {
                        found.add(contact);
                    }
                }
                list.setAdapter(new SearchContactsAdapter(MainActivity.this, found));
            }
        });
        new AlertDialog.Builder(this).setView(view).show();
    }

    /**
     * Listens for a name; the contacts whose name holds a phrase heard, or one of its words, are
     * shown to call.
     */
    private void startVoiceSearch() {
        // Only one recognizer is kept: the previous one is destroyed before a new one is made.
        if (speechInputManager != null) {
            speechInputManager.destroy();
        }
        speechInputManager = new SpeechInputManager(this);
        speechInputManager.setSpeechResultListener(new SpeechInputManager.SpeechResultListener() {
            @Override
            public void onResult(ArrayList<String> phrases) {
                ArrayList<Contact> matches = new ArrayList<>();
                // The contacts are fetched again for each result, so matches reflect the contacts
                // at that moment.
                for (Contact contact : new FetchContacts(MainActivity.this).getContacts()) {
                    String name = contact.getDisplayName().toLowerCase();
                    // A contact matches a phrase when its lower-cased name contains the whole
                    // phrase or one of the phrase's words equals one of the name's words: "call
                    // john" matches "John Smith" through "john", and "john sm" through
                    // containment.
                    List<String> nameWords = Arrays.asList(name.split("\\s+"));
                    // A null result list counts as no phrases, which ends in the "No contact
                    // matches" toast.
                    for (String phrase : phrases == null ? new ArrayList<String>() : phrases) {
                        phrase = phrase.trim().toLowerCase();
                        boolean wordOfName = false;
                        for (String word : phrase.split("\\s+")) {
                            wordOfName |= nameWords.contains(word);
                        }
                        // Empty phrases are skipped, and the contains check keeps a contact
                        // matched by several phrases from being listed twice.
                        if (!phrase.isEmpty() && (name.contains(phrase) || wordOfName) && !matches.contains(contact)) {
                            matches.add(contact);
                        }
                    }
                }
                if (matches.isEmpty()) {
                    Toast.makeText(MainActivity.this, "No contact matches", Toast.LENGTH_SHORT).show();
                    return;
                }
                RecyclerView list = new RecyclerView(MainActivity.this);
                list.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                // The dialog is created before the adapter so the adapter can be handed it; it is
                // shown only after the list has its adapter.
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setTitle("Matches").setView(list).create();
                list.setAdapter(new MatchesResultAdapter(MainActivity.this, matches, dialog));
                dialog.show();
            }
        });
        speechInputManager.startRecordingSpeech();
    }

    /**
     * Ten digits, each playing its tone and adding to the number shown, and a button that calls
     * it. The tones are released when the pad closes.
     */
    private void showDialPad() {
        // The dial_pad layout's root must be a LinearLayout, since the key rows are added to it
        // through a cast.
        final View view = getLayoutInflater().inflate(R.layout.dial_pad, null);
        final TextView number = view.findViewById(R.id.txtDialNumber);
        // One PlaySound is shared by all keys of this pad.
        final PlaySound playSound = new PlaySound(this);
        LinearLayout row = null;
        // Twelve slots fill four rows of three; a new row is made at each multiple of three, so
        // row is set before the first key is added, and slot 4 lands in the second row showing 5.
        for (int i = 0; i < 12; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(this);
                ((LinearLayout) view).addView(row);
            }
            Button key = new Button(this);
            // Width 0 with weight 1 gives each key an equal third of the row.
            row.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // Slot 9 is an invisible key that still takes its space, so 0 sits under 8 and Call
            // under 9.
            if (i == 9) {
                key.setVisibility(View.INVISIBLE);
            } else if (i == 11) {
                key.setText("Call");
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dials whatever text is shown at the moment of the tap.
                        CommonUtils.makeCall(MainActivity.this, number.getText().toString());
                    }
                });
            } else {
                // Slots 0 to 8 show i + 1, that is 1 to 9, and slot 10 shows 0.
                final int digit = i == 10 ? 0 : i + 1;
                key.setText(String.valueOf(digit));
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The digit's tone plays and the digit is appended to the number that the
                        // Call key dials.
                        playSound.playSound(digit);
                        number.append(String.valueOf(digit));
                    }
                });
            }
        }
        new AlertDialog.Builder(this).setView(view).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                playSound.cleanUpIfEnd();
            }
        }).show();
    }
}
