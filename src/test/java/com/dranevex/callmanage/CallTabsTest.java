/*
 * Runs the app under Robolectric with three contacts, only one of them starred, and checks what
 * the Calls, Favorites and Frequents tabs and the profile screen show and do. Call-log entries are
 * added through DeviceData before the activity starts, and the times are set relative to now.
 * Because the call log loads off the main thread, the helpers wait for rows, reach each tab's list
 * through the fragment tree, and drive pull-to-refresh through SwipeRefreshLayout's private
 * listener. Other checks cover the permission flow, ending a load after the activity is destroyed,
 * the tab bar hiding on scroll, and the call intents.
 */
package com.dranevex.callmanage;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dranevex.callmanage.activity.MainActivity;
import com.dranevex.callmanage.activity.UserProfileActivity;
import com.dranevex.callmanage.fragments.FavoriteContactsFragment;
import com.dranevex.callmanage.fragments.FrequentlyCalledFragment;
import com.dranevex.callmanage.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import device.DeviceData;

import static com.dranevex.callmanage.App.MINUTE;
import static com.dranevex.callmanage.App.resolver;
import static com.dranevex.callmanage.App.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1 to 5 and 9: the start, the three call tabs, a contact's profile and calling. */
@RunWith(RobolectricTestRunner.class)
public class CallTabsTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own now.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        // The three numbers are in international, dashed US and national 0-prefixed forms, so
        // matching has to work across formats.
        Device.install();
        DeviceData.addContact(resolver(), "Asha Rao", "+91 98765 43210", true);
        DeviceData.addContact(resolver(), "Chen Wei", "+1 415-555-0100", false);
        DeviceData.addContact(resolver(), "Divya Menon", "099887 76655", false);
    }

    /**
     * Returns once the load has produced rows or shown the no-data text, either of which means the
     * load ended.
     */
    private RecyclerView callsList(MainActivity activity) throws InterruptedException {
        final RecyclerView list = activity.findViewById(R.id.logsRecyclerView);
        final View noData = activity.findViewById(R.id.txtNoData);
        Device.waitFor(() -> list.getAdapter().getItemCount() > 0 || noData.getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Both tabs use the favRecyclerView id, so the fragment type is what picks the tab; an
     * AssertionError is raised when none matches.
     */
    private RecyclerView tab(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.favRecyclerView);
            }
        }
        throw new AssertionError(type + " is not shown");
    }

    @Test
    public void callsTabListsTheCallLogUnderDayHeadersAndNamesKnownCallers() throws Exception {
        // Asha's number is given in "+91" form and in 0-prefixed national form; both fold into one
        // caller row.
        DeviceData.addCall(resolver(), "+919876543210", null, "incoming", 65, now - 5 * MINUTE);
        DeviceData.addCall(resolver(), "09876543210", null, "missed", 0, now - 6 * MINUTE);
        DeviceData.addCall(resolver(), "+14155550100", null, "outgoing", 10, now - 3 * 1440 * MINUTE);

        List<String> rows = rows(callsList(App.start()));

        // Two day headers and two caller rows: the missed call adds "(2)" to Asha's row, whose
        // time is the latest call, 5 minutes ago.
        assertEquals(4, rows.size());
        assertEquals(App.dayOf(now), rows.get(0));
        assertEquals("Asha Rao (2)|5 minutes ago", rows.get(1));
        assertEquals(App.dayOf(now - 3 * 1440 * MINUTE), rows.get(2));
        assertEquals("Chen Wei|3 days ago", rows.get(3));
    }

    /** Pulls the calls list to refresh, and returns once the new load is posting its rows. */
    private void refreshUntilLoading(MainActivity activity) throws Exception {
        View swipe = activity.findViewById(R.id.swipe_refresh);
        // The private listener is read by reflection so onRefresh can run without a touch gesture.
        java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Runs the queued main-thread work before waiting.
        looper.idle();
        long end = System.currentTimeMillis() + 10000;
        // Spins until the new load posts work to the main looper, or gives up quietly after 10
        // seconds.
        while (looper.isIdle() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
    }

    private RecyclerView loaded150Calls(MainActivity activity) throws Exception {
        for (int i = 0; i < 150; i++) {
            // 150 distinct numbers, one second apart, give 150 rows plus one day header: 151.
            DeviceData.addCall(resolver(), "+9198765" + (10000 + i), null, "incoming", 65, now - i * 1000);
        }
        // The activity was built without App.start, so the load begins only once requests are
        // allowed here.
        Device.allowRequests(activity);
        RecyclerView list = callsList(activity);
        Device.waitFor(() -> list.getAdapter().getItemCount() == 151);
        return list;
    }

    @Test
    public void pullingToRefreshWhileTheLogLoadsShowsEachCallOnce() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = loaded150Calls(activity);

        // Two refreshes back to back while a load is posting. Every number is distinct, so a
        // repeated row text can only mean a call shown twice.
        refreshUntilLoading(activity);
        refreshUntilLoading(activity);
        // Gives late posts from the interrupted loads time to land before counting.
        Thread.sleep(300);
        Device.waitFor(() -> list.getAdapter().getItemCount() == 151);

        List<String> rows = rows(list);
        assertEquals(151, list.getAdapter().getItemCount());
        assertEquals(rows.size(), new java.util.HashSet<>(rows).size());
    }

    /** A call log whose background reads wait until the test lets them go on. */
    public static class HeldCallLog extends device.CallLogProvider {
        /**
         * Static with a count of 1, so once released it stays open for later queries.
         */
        static final java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only reads off the main thread wait; reads on the main thread pass straight through.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.query(uri, projection, selection, args, order);
        }
    }

    @Test
    public void leavingTheAppWhileTheLogLoadsLetsTheLoadEndQuietly() throws Exception {
        // Registered under the "call_log" authority before the activity is built, so its first
        // load is held.
        Robolectric.setupContentProvider(HeldCallLog.class, "call_log");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        Device.allowRequests(app.get());
        List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Captures exceptions from other threads; the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            // The activity is destroyed while its read is held, then the read is released and
            // given 500 ms to end.
            app.pause().stop().destroy();
            HeldCallLog.held.countDown();
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Arrays.asList(), thrown);
    }

    @Test
    public void callsTabSaysNoDataWithAnEmptyCallLog() throws Exception {
        MainActivity activity = App.start();
        RecyclerView list = callsList(activity);

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoData).getVisibility());
    }

    @Test
    public void theTabsLoadOnceTheUserAllowsReadingCallsAndContacts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before anything is allowed there is no list, and READ_CALL_LOG is the only permission
        // asked for first.
        assertEquals(null, activity.findViewById(R.id.logsRecyclerView));
        assertEquals(Arrays.asList(android.Manifest.permission.READ_CALL_LOG),
                Arrays.asList(Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        Device.allowRequests(activity);
        assertTrue(activity.findViewById(R.id.logsRecyclerView) != null);
        assertTrue(PreferenceManager.width > 0 && PreferenceManager.height > 0);
    }

    @Test
    public void favoritesTabShowsTheStarredContacts() {
        List<String> rows = rows(tab(App.start(), FavoriteContactsFragment.class));

        // A row reads initial, name and the menu glyph.
        assertEquals(Arrays.asList("A|Asha Rao|⋮"), rows);
    }

    @Test
    public void frequentsTabShowsLastMonthsCallersWithAName() {
        // A call from a number with no contact and a call 40 days back from Divya's number are
        // left out, leaving Chen then Asha in the order of their calls.
        DeviceData.addCall(resolver(), "+14155550100", null, "outgoing", 10, now - 2 * MINUTE);
        DeviceData.addCall(resolver(), "+917700112233", null, "incoming", 10, now - 3 * MINUTE);
        DeviceData.addCall(resolver(), "+919876543210", null, "incoming", 65, now - 4 * MINUTE);
        DeviceData.addCall(resolver(), "+919988776655", null, "incoming", 65, now - 40 * 1440 * MINUTE);

        List<String> rows = rows(tab(App.start(), FrequentlyCalledFragment.class));

        assertEquals(Arrays.asList("C|Chen Wei|⋮", "A|Asha Rao|⋮"), rows);
    }

    @Test
    public void aContactWithABlankNameShowsItsNumberInFavoritesAndFrequents() {
        // A name of only spaces sorts before "Asha" and is shown as the national number, with its
        // first digit in place of the initial.
        DeviceData.addContact(resolver(), "  ", "+44 20 7946 0000", true);
        DeviceData.addCall(resolver(), "+442079460000", null, "incoming", 10, now - 2 * MINUTE);
        MainActivity activity = App.start();

        assertEquals(Arrays.asList("2|2079460000|⋮", "A|Asha Rao|⋮"), rows(tab(activity, FavoriteContactsFragment.class)));
        assertEquals(Arrays.asList("2|2079460000|⋮"), rows(tab(activity, FrequentlyCalledFragment.class)));
    }

    @Test
    public void tappingACallOpensTheProfileWithThatNumbersCalls() throws Exception {
        // Asha's calls use two number forms with Chen's call between them; row 0 is the day
        // header, so child 1 is Asha's row.
        DeviceData.addCall(resolver(), "+919876543210", null, "incoming", 65, now - 5 * MINUTE);
        DeviceData.addCall(resolver(), "+14155550100", null, "outgoing", 10, now - 7 * MINUTE);
        DeviceData.addCall(resolver(), "09876543210", null, "outgoing", 0, now - 2 * 1440 * MINUTE);
        MainActivity activity = App.start();
        RecyclerView list = App.laidOut(callsList(activity));

        list.getChildAt(1).performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, opened).setup().get();

        assertEquals("Asha Rao", App.text(profile, R.id.txtName));
        // The profile shows the number as stored on the contact, not the call log's form.
        assertEquals("+91 98765 43210", App.text(profile, R.id.txtNumber));
        List<String> calls = rows(profile.findViewById(R.id.logsRecyclerView));
        assertEquals(2, calls.size());
        // 65 seconds shows as "1m 5s" and 0 seconds as "0 Sec", each after the national number.
        assertTrue(calls.get(0), calls.get(0).endsWith("|9876543210|1m 5s"));
        assertTrue(calls.get(1), calls.get(1).endsWith("|9876543210|0 Sec"));
    }

    @Test
    public void everyListOpensTheProfileOfItsContact() throws Exception {
        DeviceData.addCall(resolver(), "+919876543210", null, "incoming", 65, now - 5 * MINUTE);
        MainActivity activity = App.start();
        // Each tab's first row opens the profile through its menu view.
        View[] openers = {
                App.laidOut(tab(activity, FavoriteContactsFragment.class)).getChildAt(0).findViewById(R.id.txtOptionMenu),
                App.laidOut(tab(activity, FrequentlyCalledFragment.class)).getChildAt(0).findViewById(R.id.txtOptionMenu)};
        for (View opener : openers) {
            opener.performClick();
            Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
            UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, opened).setup().get();
            assertEquals("Asha Rao", App.text(profile, R.id.txtName));
            assertEquals(1, rows(profile.findViewById(R.id.logsRecyclerView)).size());
        }
    }

    @Test
    public void theTabBarHidesWhileAListScrollsDown() throws Exception {
        // 30 calls one minute apart fill more than a phone-sized screen, so the list can scroll.
        for (int i = 0; i < 30; i++) {
            DeviceData.addCall(resolver(), "+9198765432" + (10 + i), null, "incoming", 65, now - i * MINUTE);
        }
        MainActivity activity = App.start();
        RecyclerView list = App.laidOut(callsList(activity));
        Device.waitFor(() -> list.getAdapter().getItemCount() == 31);
        // Laid out again once all 31 rows have arrived.
        App.laidOut(list);
        View tabBar = activity.findViewById(R.id.tabLayout);

        // Scrolling down hides the bar as GONE, and a shorter scroll back up shows it again.
        list.scrollBy(0, 300);
        Device.waitFor(() -> tabBar.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, tabBar.getVisibility());
        list.scrollBy(0, -100);
        Device.waitFor(() -> tabBar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tabBar.getVisibility());
    }

    @Test
    public void everyCallActionCallsTheNumber() throws Exception {
        DeviceData.addCall(resolver(), "+919876543210", null, "incoming", 65, now - 5 * MINUTE);
        MainActivity activity = App.start();
        RecyclerView calls = App.laidOut(callsList(activity));
        RecyclerView favorites = App.laidOut(tab(activity, FavoriteContactsFragment.class));
        RecyclerView frequents = App.laidOut(tab(activity, FrequentlyCalledFragment.class));

        // Each action calls the national digits "9876543210", without the country code.
        calls.getChildAt(1).findViewById(R.id.imgCall).performClick();
        App.assertCalled(activity, "9876543210");
        favorites.getChildAt(0).findViewById(R.id.fakeClickView).performClick();
        App.assertCalled(activity, "9876543210");
        frequents.getChildAt(0).findViewById(R.id.fakeClickView).performClick();
        App.assertCalled(activity, "9876543210");
    }
}
