/*
 * Forwards process lifecycle events to AppOpenManager. Only ON_START is acted on, by calling
 * onStart, and dispatches flagged onAny are ignored.
 */
package com.ralbelio.textingstories;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager manager;

    AppOpenManager_LifecycleAdapter(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                                        boolean onAny, MethodCallsLogger methodCallsLogger) {
        boolean hasLogger = methodCallsLogger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // With a logger, onStart runs only when the logger approves this name and call type;
            // without one, it always runs.
            if (!hasLogger || methodCallsLogger.approveCall("onStart", 1)) {
                manager.onStart();
            }
            return;
        }
    }
}
