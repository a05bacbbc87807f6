/*
 * Stand-in for the desugar runtime's ThrowableExtension, which no reachable registry serves.
 * Only the member that the app calls: it prints the stack trace, as the original does.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
