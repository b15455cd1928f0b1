// Stand-in for the desugaring runtime's helper: prints the stack trace, as the real one does.
package com.google.devtools.build.android.desugar.runtime;

public class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
