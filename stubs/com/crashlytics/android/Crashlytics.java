// Stand-in for the crash-reporting kit (not rebuilt here): reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
