/*
 * Builds the profile of one number from its intent extras: it loads that number's calls from
 * LogsManager, then looks for a matching contact to name it and take its country code. The number
 * is formatted with that code and shown, the calls are listed by UserDetailCallAdapter, and the
 * call icon dials the number as it came in the extras.
 */
package com.dranevex.callmanage.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranevex.callmanage.R;
import com.dranevex.callmanage.adapters.UserDetailCallAdapter;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.models.FetchContacts;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.LogsManager;
import com.dranevex.callmanage.utils.Utils;

import java.util.ArrayList;

/**
 * One contact or caller: the name, the number in international form and the calls with that
 * number. The lists open it with the extras "From" ("Contact" with a "contactID", or "CallHistory"),
 * "contactNumber" and "position".
 */
public class UserProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // Any "From" other than "Contact" matches the contact by number instead of by contactID.
        boolean fromContacts = "Contact".equals(getIntent().getStringExtra("From"));
        String contactID = getIntent().getStringExtra("contactID");
        final String number = getIntent().getStringExtra("contactNumber");

        ArrayList<CallLogsData> calls = new LogsManager(this).getLogs(LogsManager.PERTICULAR_NUMBER_CALLS, number, false);

        String name = null;
        // The first call's country code is used when no contact matches; with no calls and no
        // contact it stays null.
        String countryCode = calls.isEmpty() ? null : calls.get(0).getCountryCode();
        for (Contact contact : new FetchContacts(this).getContacts()) {
            // The first matching contact wins and its name and country code replace the call's; a
            // number match needs the exact same string.
            if (fromContacts ? contact.getContactID().equals(contactID) : contact.getPhoneNumber().equals(number)) {
                name = contact.getDisplayName();
                countryCode = contact.getCountryCode();
                break;
            }
        }

        // Without a contact name, the formatted number serves as the name too.
        String formattedNumber = new Utils(this).getFormattedPhoneNumber(number, countryCode);
        ((TextView) findViewById(R.id.txtName)).setText(name != null ? name : formattedNumber);
        ((TextView) findViewById(R.id.txtNumber)).setText(formattedNumber);
        findViewById(R.id.imgCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    CommonUtils.makeCall(UserProfileActivity.this, number);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        RecyclerView recyclerView = findViewById(R.id.logsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new UserDetailCallAdapter(this, calls));
    }
}
