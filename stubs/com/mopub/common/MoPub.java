// Stand-in for the MoPub SDK (an ad service, not rebuilt): initialization reports completion
// afterwards on the main looper, as the SDK does.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
  private static boolean personalInformationAllowed = true;

  public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
    post(listener::onInitializationFinished);
  }

  /** Runs the SDK's report later on the main looper. */
  public static void post(Runnable report) {
    new Handler(Looper.getMainLooper()).post(report);
  }

  public static boolean canCollectPersonalInformation() {
    // Consent here is only this flag, which starts true, while the SDK also checks whether GDPR
    // applies.
    return personalInformationAllowed;
  }

  /** The user's consent: granted or revoked. */
  public static void setPersonalInformationAllowed(boolean allowed) {
    personalInformationAllowed = allowed;
  }
}
