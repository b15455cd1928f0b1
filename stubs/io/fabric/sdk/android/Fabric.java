// Stand-in for the crash-reporting SDK's entry point (not rebuilt here): starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
