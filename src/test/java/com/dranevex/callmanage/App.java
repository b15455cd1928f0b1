package com.dranevex.callmanage;

import android.content.ContentResolver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevex.callmanage.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests do as a user: start the app on the device stand-in, and read what a list shows.
 */
public class App {

    public static final long MINUTE = 60000;

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Starts the app, allowing what it asks for. */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.allowRequests(activity);
        return activity;
    }

    public static String dayOf(long millis) {
        return com.dranevex.callmanage.utils.CommonUtils.getFormattedDate(millis, "MMM dd, yyyy");
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The last activity started is a call to the number. */
    public static void assertCalled(android.app.Activity activity, String number) {
        android.content.Intent call = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(android.content.Intent.ACTION_CALL, call.getAction());
        org.junit.Assert.assertEquals("tel:" + number, call.getDataString());
    }

    /** The first list in a dialog. */
    public static RecyclerView recycler(android.app.Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), RecyclerView.class);
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static List<android.widget.Button> buttons(View view) {
        List<android.widget.Button> buttons = new ArrayList<>();
        if (view instanceof android.widget.Button) {
            buttons.add((android.widget.Button) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons.addAll(buttons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return buttons;
    }

    /** Lays the list out on a phone-sized screen so that its rows exist as views. */
    public static RecyclerView laidOut(RecyclerView list) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The texts of each row, one string a row, its text views joined by "|". */
    public static List<String> rows(RecyclerView list) {
        laidOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join("|", texts(list.getChildAt(i))));
        }
        return rows;
    }

    /** The texts that the view and those within it show, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
