package com.dranevex.callmanage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import device.DeviceData;
import dropbox.DropboxServer;

/**
 * The start (not part of the test suite): runs MainActivity on the device stand-in filled from the
 * data file -Ddata names, allowing the permissions it asks for, with the Dropbox stand-in serving on loopback (files under
 * target/dropbox), then writes the screen to -Dscreen (a PNG) and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Device.install();
        DropboxServer dropbox = new DropboxServer(0, new File("target/dropbox"));
        System.setProperty("dropbox.server", dropbox.url());
        DeviceData.load(RuntimeEnvironment.getApplication().getContentResolver(),
                System.getProperty("data", "stubs/device.json"));
        Activity activity = App.start();
        final android.support.v7.widget.RecyclerView calls = activity.findViewById(R.id.logsRecyclerView);
        final View noData = activity.findViewById(R.id.txtNoData);
        Device.waitFor(() -> calls.getAdapter().getItemCount() > 0 || noData.getVisibility() == View.VISIBLE);
        show(activity, System.getProperty("screen", "target/screen.png"));
        dropbox.stop();
    }

    /** Writes the activity's window to a PNG and prints the texts shown on it. */
    static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png + "; the texts on it:");
        for (String text : App.texts(root)) {
            System.out.println("  " + text);
        }
    }
}
