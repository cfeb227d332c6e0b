/*
 * Lists the apps that can receive plain-text SEND intents and returns them as action labels for
 * sharing. Each resolved activity is named by its activity label, or by the resolve info label
 * when that is empty. It is kept only if ShareService.isAllowedApp accepts that name, and its
 * command is share.send.<package> with the activity class name as the argument.
 */
package com.belvaren.massistant.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.engine.ActionArg;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.DataProvider;

import java.util.ArrayList;
import java.util.List;

final class ShareTargetProvider implements DataProvider {
    private ShareService shareService;

    ShareTargetProvider(ShareService shareService) {
        this.shareService = shareService;
    }

    /**
     * The query argument is not used in building the list.
     */
    public final List getItems(String query) {
        List<ActionLabel> actionLabels = new ArrayList<>();

        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        final PackageManager pm = this.shareService.context.getPackageManager();

        for (ResolveInfo info : pm.queryIntentActivities(sendIntent, 0)) {
            ActionLabel label = new ActionLabel();

            final String title = info.activityInfo.loadLabel(pm).toString();
            final String pkgName = info.activityInfo.packageName;
            final String activityName = info.activityInfo.name;

            String name = title;
            // The fallback label is read from the ResolveInfo itself, and the allow check uses
            // whichever name is chosen here.
            if (ArrayChecks.isEmpty(name)) {
                name = info.loadLabel(pm).toString();
            }
            if (ShareService.isAllowedApp(shareService, name)) {
                // For example, package com.example.app gives the command
                // share.send.com.example.app.
                String commandName = String.format("share.send.%s", pkgName);

                label.addArg(new ActionArg(commandName, activityName));
                label.setTitle(name);
                actionLabels.add(label);
            }
        }
        // The list is empty when no app resolves the intent or when none passes the allow check.
        return actionLabels;
    }
}
