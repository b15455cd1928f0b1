package com.dranevex.callmanage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranevex.callmanage.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.DeviceData;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CallsTabTest {

    @Before
    public void setUp() {
        Device.install();
    }

    @Test
    public void listsCallsUnderDayHeaders() throws Exception {
        long now = System.currentTimeMillis();
        DeviceData.addCall(RuntimeEnvironment.getApplication().getContentResolver(), "+919876543210", null, "incoming", 65, now - 60000);
        DeviceData.addCall(RuntimeEnvironment.getApplication().getContentResolver(), "+14155550100", null, "outgoing", 10, now - 3 * 86400000L);
        DeviceData.addContact(RuntimeEnvironment.getApplication().getContentResolver(), "Asha Rao", "+91 98765 43210", false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.logsRecyclerView);
        Device.waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Asha Rao", ((TextView) list.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
    }
}
