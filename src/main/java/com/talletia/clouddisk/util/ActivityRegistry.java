package com.talletia.clouddisk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, so that exit can finish all of them.
 */
public final class ActivityRegistry
{
  /**
   * Guarded by the class lock; every method is synchronized.
   */
  private static final List<Activity> activities = new ArrayList<Activity>();

  public static synchronized void register(Activity activity)
  {
    activities.add(activity);
  }

  public static synchronized void unregister(Activity activity)
  {
    activities.remove(activity);
  }

  public static synchronized void finishAll()
  {
    // A copy, as a finishing activity unregisters itself.
    for (Activity activity : new ArrayList<Activity>(activities))
      activity.finish();
    // Clears after finishing, dropping entries whose unregister has not run yet.
    activities.clear();
  }
}
