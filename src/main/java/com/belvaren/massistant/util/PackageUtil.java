/*
 * Small package-manager checks: whether a package is installed, whether any app handles market:
 * links, and whether the companion widget package is present.
 */
package com.belvaren.massistant.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class PackageUtil {
  private static final String TAG = PackageUtil.class.getSimpleName();

  /**
   * getPackageInfo throws NameNotFoundException for an absent package, which maps to false.
   */
  private static Boolean isPackageInstalled(Context context, String packagename) {
    try {
      context.getPackageManager().getPackageInfo(packagename, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
    /* package doesn't exist */
    }

    return false;
  }

  public static boolean isMarketAvailable(Context context) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://search?q=foo"));

    List<ResolveInfo> availableApps = context.getPackageManager().queryIntentActivities(intent, 0);
    boolean result = ((null != availableApps) && (!availableApps.isEmpty())) ? true : false;

    return result;
  }

  public static String getWidgetPackageName(Context context) {
    // "<own package>.widget".
    return String.format("%s.widget", context.getPackageName());
  }

  public static boolean isWidgetInstalled(Context context) {
    String widgetPackageName = getWidgetPackageName(context);

    // AppConfig rather than AppSettings is read here, so a WIDGET_PACKAGE_NAME key overrides the
    // default in any build that carries it.
    widgetPackageName =
        AppConfig.getInstance(context).getString("WIDGET_PACKAGE_NAME", widgetPackageName);

    return isPackageInstalled(context, widgetPackageName);
  }

}
