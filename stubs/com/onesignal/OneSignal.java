// Stand-in for the push-notification SDK (not rebuilt here): subscribes to nothing.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void setSubscription(boolean enable) {
    }

    public static class Builder {
        public void init() {
        }
    }
}
