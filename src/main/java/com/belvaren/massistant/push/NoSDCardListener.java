/*
 * Reacts to storage card changes on behalf of a NoSDCardPush. Mounting removes the card
 * notification, and unmounting posts a status-bar notification that opens Main with the
 * nocard_push dialog. Posting is limited by a timestamp saved in PreferenceStore under
 * "noCardLastTime" and by whether the assistant is currently free to animate or speak. Both
 * handlers use notification id 98765, which is what lets the mount handler cancel the notice that
 * the unmount handler created.
 */
package com.belvaren.massistant.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvaren.massistant.Main;
import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.engine.ValueResolver;
import com.belvaren.massistant.service.AnimationService;
import com.belvaren.massistant.service.SpeechService;
import com.belvaren.massistant.util.SdCardListener;

import java.util.Calendar;

final class NoSDCardListener implements SdCardListener {
    private NoSDCardPush owner;

    NoSDCardListener(NoSDCardPush push) {
        owner = push;
    }

    /**
     * Cancels id 98765 even when nothing was posted; cancelling a notification that is not showing
     * has no effect.
     */
    @Override
    public final void onCardMounted() {
        ((NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(98765);
    }

    @Override
    public final void onCardUnmounted() {
        AnimationService animationService = (AnimationService) owner.service.findService("animations");
        SpeechService speechService = (SpeechService) owner.service.findService("speech");
        Calendar currTime = Calendar.getInstance();
        long lastTime = PreferenceStore.of(owner.context).getLong("noCardLastTime", 0);
        // Example: a stored time of 10:00 yesterday and a current time of 11:00 today give
        // 90,000,000 ms, which is above 86,400,000, so a notice may be sent. A missing key reads
        // as 0, so the first unmount passes this check.
        long diffTime = currTime.getTimeInMillis() - lastTime;
        // notify at most once a day
        if (diffTime < 0 || diffTime >= 86400 * 1000) {
            boolean animationReady = animationService.isCurrentAnimationComplete();
            if (!animationReady) {
                // This is reached only when animationReady is false. An enabled text-to-speech
                // engine that is not the voice kind still counts as ready.
                animationReady = animationReady || !speechService.isVoiceTts() && speechService.isTtsEnabled();
            }
            if (animationReady) {
                // The timestamp is saved only when the notification is actually posted, so an
                // attempt that was skipped does not start a new one-day wait.
                PreferenceStore.of((Context) owner.context).put("noCardLastTime", Long.valueOf(Calendar.getInstance().getTimeInMillis()));
                NotificationManager notificationManager = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Ticker, title and body text come from the push's message, summary and category,
                // each passed through ValueResolver.
                String tickerText = ValueResolver.resolve(owner.context, owner.pushInfo.getMessage());
                String contentTitle = ValueResolver.resolve(owner.context, owner.pushInfo.getSummary());
                String contentText = ValueResolver.resolve(owner.context, owner.pushInfo.getCategory());
                int iconResource = R.drawable.notification_icon;
                Notification notification = new Notification(iconResource, tickerText, 0);
                Intent intent = new Intent(owner.context, Main.class);
                intent.setAction("com.belvaren.massistant.action.START_DIALOG");
                // Carries the nocard_push resource id under EXTRA_START_XML_ID, together with the
                // START_DIALOG action set above.
                intent.putExtra("EXTRA_START_XML_ID", R.raw.nocard_push);
                intent.addFlags(268435456);
                // A data URI built from the current time makes each intent distinct, so
                // PendingIntent.getActivity does not return an earlier matching PendingIntent that
                // holds old extras.
                intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
                PendingIntent contentIntent = PendingIntent.getActivity(owner.context, 0, intent, 0);
                notification.flags |= 16;
                notification.setLatestEventInfo(owner.context, contentTitle, contentText, contentIntent);
                notificationManager.notify(98765, notification);
            }
        }
    }
}
