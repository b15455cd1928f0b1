package com.dranevex.callmanage.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import com.dranevex.callmanage.adapters.EmojiContactsAdapter;
import com.dranevex.callmanage.adapters.MatchesResultAdapter;
import com.dranevex.callmanage.adapters.SearchContactsAdapter;
import com.dranevex.callmanage.fragments.RecentMainFragment;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.models.FetchContacts;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.LogsManager;
import com.dranevex.callmanage.utils.Permission;
import com.dranevex.callmanage.utils.PlaySound;
import com.dranevex.callmanage.utils.PreferenceManager;
import com.dranevex.callmanage.utils.RatingDialogue;
import com.dranevex.callmanage.utils.SpeechInputManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's screen: once the call log and the contacts may be read, the three call tabs. Its menu
 * opens the contacts, voice search, the dial pad and the call statistics. Leaving it asks for a
 * rating until the app is rated.
 */
public class MainActivity extends AppCompatActivity {

    private static final int REQUEST_RECORD_AUDIO = 201;

    private Permission permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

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
        if (permission.isCALL_LOG_ReadPermissionGranted() && permission.isCONTACT_READPermissionGranted()) {
            new FetchContacts(this).getContacts();
            if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new RecentMainFragment())
                        .commit();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_RECORD_AUDIO) {
                startVoiceSearch();
            } else {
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
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    startVoiceSearch();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                }
                return true;
            case R.id.menuDialPad:
                showDialPad();
                return true;
            case R.id.menuStatistics:
                pickStatisticsPeriod();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (PreferenceManager.isRated()) {
            super.onBackPressed();
        } else {
            new RatingDialogue(this).displayRatingDialogue();
        }
    }

    /**
     * One of LogsManager's periods, then the counts of each type of call in it and the talk time.
     */
    private void pickStatisticsPeriod() {
        final String[] names = {"All time", "Today", "Yesterday", "This week", "This month", "Last month",
                "Last 24 hours", "Last 7 days", "Last 30 days"};
        final int[] periods = {LogsManager.ALL_TIME, LogsManager.TODAY, LogsManager.YESTERDAY, LogsManager.THIS_WEEK,
                LogsManager.THIS_MONTH, LogsManager.LAST_MONTH, LogsManager.LAST_24_HOURS, LogsManager.LAST_7_DAYS,
                LogsManager.LAST_30_DAYS};
        new android.app.AlertDialog.Builder(this).setTitle("Call statistics").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogsManager logsManager = new LogsManager(MainActivity.this);
                logsManager.getLogStatstics(LogsManager.ALL_CALLS, periods[which]);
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
        return seconds > 0 ? LogsManager.getDurationBreakdown(seconds * 1000) : "0s";
    }

    /**
     * The contacts under their letters; typing narrows them to those whose name or number holds
     * the text. Tapping a contact's details calls it.
     */
    private void showContacts() {
        View view = getLayoutInflater().inflate(R.layout.contacts_dialog, null);
        final RecyclerView list = view.findViewById(R.id.contactsRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        final ArrayList<Contact> contacts = new FetchContacts(this).getContacts();
        final EmojiContactsAdapter allContacts = new EmojiContactsAdapter(this, contacts);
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
                String query = text.toString().trim().toLowerCase();
                if (query.isEmpty()) {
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
        SpeechInputManager speechInputManager = new SpeechInputManager(this);
        speechInputManager.setSpeechResultListener(new SpeechInputManager.SpeechResultListener() {
            @Override
            public void onResult(ArrayList<String> phrases) {
                ArrayList<Contact> matches = new ArrayList<>();
                for (Contact contact : new FetchContacts(MainActivity.this).getContacts()) {
                    String name = contact.getDisplayName().toLowerCase();
                    List<String> nameWords = Arrays.asList(name.split("\\s+"));
                    for (String phrase : phrases == null ? new ArrayList<String>() : phrases) {
                        phrase = phrase.trim().toLowerCase();
                        boolean wordOfName = false;
                        for (String word : phrase.split("\\s+")) {
                            wordOfName |= nameWords.contains(word);
                        }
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
        final View view = getLayoutInflater().inflate(R.layout.dial_pad, null);
        final TextView number = view.findViewById(R.id.txtDialNumber);
        final PlaySound playSound = new PlaySound(this);
        LinearLayout row = null;
        for (int i = 0; i < 12; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(this);
                ((LinearLayout) view).addView(row);
            }
            Button key = new Button(this);
            row.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            if (i == 9) {
                key.setVisibility(View.INVISIBLE);
            } else if (i == 11) {
                key.setText("Call");
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.makeCall(MainActivity.this, number.getText().toString());
                    }
                });
            } else {
                final int digit = i == 10 ? 0 : i + 1;
                key.setText(String.valueOf(digit));
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
