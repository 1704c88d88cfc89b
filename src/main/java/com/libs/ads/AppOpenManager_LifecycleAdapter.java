/*
 * Passes process lifecycle events to AppOpenManager: ON_START goes to onStart, ON_STOP to onStop,
 * and every other event is ignored.
 */
package com.libs.ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Forwards ON_START and ON_STOP lifecycle events to the annotated methods of AppOpenManager.
 */
public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
  final AppOpenManager owner;

  AppOpenManager_LifecycleAdapter(AppOpenManager owner) {
    this.owner = owner;
  }

  @Override
  public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny,
                          MethodCallsLogger logger) {
    final boolean hasLogger = logger != null;
    if (onAny) {
      // AppOpenManager has no ON_ANY handler, so the on-any pass does nothing.
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // With a logger present, the call runs only if the logger approves onStart for call type 1.
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        owner.onStart();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onStop", 1)) {
        owner.onStop();
      }
      return;
    }
  }
}
