/*
 * Launches an app screen from its input. A ComponentName starts that exact activity, while a
 * String is taken as a package name whose first launcher activity is looked up through the
 * PackageManager and started. Launch failures are caught and dropped, other input types do
 * nothing, and the callback is never used.
 */
package com.belvaren.massistant.command;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.belvaren.massistant.service.social.ActionCallback;

import java.util.Iterator;
import java.util.List;

/**
 * Launch component if it is a package name or activity name.
 * 
 * 
 */
public class OpenWindowAction implements Action {
	private static final String TAG = OpenWindowAction.class.getSimpleName();
	private final Context context;

	public OpenWindowAction(Context context) {
		this.context = context;
	}

	@Override
	public final void execute2(Object input, ActionCallback callback) {
		if (input instanceof ComponentName) {
			// launch activity
			final ComponentName component = (ComponentName) input;
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.setComponent(component);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				String message = "Activity not found, " + component.toString();
			}
		} else if (input instanceof String) {
			// package name supplied
			String packageName = (String) input;
			Intent intent = new Intent();
			intent.setPackage(packageName);
			intent.addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			// Lists the package's MAIN/LAUNCHER activities; only the first one is pinned as the
			// target class.
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
			if (list != null) {
				Iterator<ResolveInfo> i = list.iterator();
				// select first activity to launch
				if (i.hasNext()) {
					final ResolveInfo resolveInfo = (ResolveInfo) i.next();
					intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				}
			} else {
				String message = String.format("Cannot resolve application '%s' activities", packageName);
			}
			// If no activity was found, the intent still names only the package and is started
			// anyway; any ActivityNotFoundException from that is swallowed.
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				String message = String.format("Application '%s' not found", packageName);
			}
		}
	}

}
