/*
 * Drives MainActivity's contacts dialog, voice search and dial pad through Robolectric, checking
 * the rows each list shows and the number each tap dials. setUp registers the providers and adds
 * three contacts before the app starts, so the activity's first contacts query already finds them.
 * Rows are compared as the strings App.rows builds, where a leading letter marks the first contact
 * under that letter. Most lists are read from whichever dialog was shown last, so each test opens
 * its dialog before reading it.
 */
package com.dranevex.callmanage;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dranevex.callmanage.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import device.DeviceData;

import static com.dranevex.callmanage.App.resolver;
import static com.dranevex.callmanage.App.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 6 to 8: the contacts list and its search, voice search, the dial pad. */
@RunWith(RobolectricTestRunner.class)
public class ContactsVoiceDialTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Device.install();
        // One name starts in lower case so the tests can show that sorting, grouping and search
        // ignore case.
        DeviceData.addContact(resolver(), "Bilal Khan", "+91 91234 56780", false);
        DeviceData.addContact(resolver(), "asha Rao", "+91 98765 43210", true);
        DeviceData.addContact(resolver(), "Anil Kumar", "+91 90000 11111", false);
        activity = App.start();
    }

    /**
     * An id of 0 means the list has no id of its own, so App.recycler finds it in the dialog
     * instead of findViewById.
     */
    private RecyclerView dialogList(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return App.laidOut(id == 0 ? App.recycler(dialog) : (RecyclerView) dialog.findViewById(id));
    }

    @Test
    public void contactsShowUnderTheirLettersAndTypingNarrowsThem() {
        Shadows.shadowOf(activity).clickMenuItem(R.id.menuContacts);
        RecyclerView list = dialogList(R.id.contactsRecyclerView);

        // "asha Rao" sorts after "Anil Kumar" and shares its A header, so letters are compared
        // without regard to case.
        assertEquals(Arrays.asList("A|Anil Kumar|+91 90000 11111", "asha Rao|+91 98765 43210",
                "B|Bilal Khan|+91 91234 56780"), rows(list));
        // Row 2 is Bilal Khan; the dialled number drops the "+91" and the spaces.
        list.getChildAt(2).findViewById(R.id.detailedLayout).performClick();
        App.assertCalled(activity, "9123456780");

        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtSearch)).setText("ra");
        // "ra" occurs only as the "Ra" in "asha Rao", so a match here shows that the search
        // ignores case. The list is fetched again because the search rebuilds its rows.
        assertEquals(Arrays.asList("asha Rao|+91 98765 43210"), rows(dialogList(R.id.contactsRecyclerView)));
    }

    @Test
    public void aContactWithNoNameOrAPhotoThatFailsShowsAndIsFound() throws Exception {
        // The nameless contact is shown by its number alone, sorted before the lettered groups and
        // given no header; Cara has an empty photo string and Dev a photo address that resolves to
        // nothing.
        DeviceData.addContact(resolver(), "", "+91 95555 00000", false, null);
        DeviceData.addContact(resolver(), "Cara Diaz", "+91 95555 11111", false, "");
        DeviceData.addContact(resolver(), "Dev Joshi", "+91 95555 22222", false, "content://com.android.contacts/none");
        Shadows.shadowOf(activity).clickMenuItem(R.id.menuContacts);
        RecyclerView list = dialogList(R.id.contactsRecyclerView);

        assertEquals(Arrays.asList("+91 95555 00000", "A|Anil Kumar|+91 90000 11111", "asha Rao|+91 98765 43210",
                "B|Bilal Khan|+91 91234 56780", "C|Cara Diaz|+91 95555 11111", "D|Dev Joshi|+91 95555 22222"), rows(list));
        // Rows 4 and 5 are Cara and Dev, the two contacts whose photos cannot be loaded.
        for (int row : new int[]{4, 5}) {
            // Photos load in the background and post back to the main looper, so each pass lays
            // the list out again before checking for a generated tile.
            Device.waitFor(() -> isTile(App.laidOut(list).getChildAt(row).findViewById(R.id.ivProfile)));
            assertTrue(isTile(list.getChildAt(row).findViewById(R.id.ivProfile)));
        }
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtSearch)).setText("9555500000");
        // The digits "9555500000" match the number stored with a plus and spaces, so the search
        // compares digits.
        assertEquals(Arrays.asList("+91 95555 00000"), rows(dialogList(R.id.contactsRecyclerView)));
    }

    /** A generated bitmap, not the default icon. */
    private static boolean isTile(ImageView photo) {
        // getCreatedFromResId returns -1 when the drawable was not loaded from a resource.
        return photo.getDrawable() instanceof BitmapDrawable && Shadows.shadowOf(photo.getDrawable()).getCreatedFromResId() == -1;
    }

    /**
     * Opens voice search, grants what it asks so that a recognizer is created, then delivers the
     * phrases as that recognizer's results.
     */
    private void say(String... phrases) {
        Shadows.shadowOf(activity).clickMenuItem(R.id.menuVoiceSearch);
        Device.allowRequests(activity);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrases)));
        Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    @Test
    public void aPhraseHeardShowsTheMatchingContactsToCall() {
        // Each phrase matches one contact: "call asha" finds asha Rao and "anil" finds Anil Kumar.
        say("call asha", "anil");
        Dialog matches = ShadowDialog.getLatestDialog();
        RecyclerView list = dialogList(0);

        // The match list shows no letter headers and orders Anil before asha.
        assertEquals(Arrays.asList("Anil Kumar|+91 90000 11111", "asha Rao|+91 98765 43210"), rows(list));
        // Tapping call on the second row dials asha Rao's number and closes the match dialog.
        list.getChildAt(1).findViewById(R.id.imgCall).performClick();
        App.assertCalled(activity, "9876543210");
        assertFalse(matches.isShowing());
    }

    @Test
    public void aPhraseMatchingNoContactIsToldSoAndEachRecognizerIsReleased() {
        // A separate controller is built so that the test can take this activity through pause,
        // stop and destroy.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        Device.allowRequests(activity);
        say("zed");
        assertEquals("No contact matches", ShadowToast.getTextOfLatestToast());
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();

        // A second search must destroy the first recognizer before it creates another.
        say("zed");
        assertTrue(Shadows.shadowOf(first).isDestroyed());
        app.pause().stop().destroy();
        // Destroying the activity releases the recognizer that is still live.
        assertTrue(Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }

    @Test
    public void digitsTypedOnThePadAreCalled() {
        Shadows.shadowOf(activity).clickMenuItem(R.id.menuDialPad);
        // The root view of the dialog's window holds every pad button, so each key can be found by
        // its text.
        View pad = ShadowDialog.getLatestDialog().findViewById(R.id.txtDialNumber).getRootView();

        // Keys are pressed in this order, so the number is built as 9, 8, 0 and then called.
        for (String key : new String[]{"9", "8", "0", "Call"}) {
            for (Button button : App.buttons(pad)) {
                if (button.getText().toString().equals(key)) {
                    button.performClick();
                }
            }
        }
        App.assertCalled(activity, "980");
    }
}
