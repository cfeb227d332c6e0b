/*
 * Once the assistant service binding is up, it fills the alarm screen with the formatted message,
 * starts loading the current animation and speaks a second message aloud. If the binding drops,
 * the alarm closes with the auto-snooze action instead. The connected step stores the service on
 * the activity first, because the later lookups of the animation and speech services go through
 * that field.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.engine.ValueResolver;
import com.belvaren.massistant.service.AnimationService;
import com.belvaren.massistant.service.SpeechService;
import com.belvaren.massistant.animation.AnimationLibrary;

/**
 * После подключения к сервису показывает и проговаривает сообщение будильника.
 */
final class AlarmStateListener extends ServiceBindingCallback {

    final AlarmActivity activity;
    
    AlarmStateListener(AlarmActivity activity) {
    	super();
        this.activity = activity;
    }

    @Override
    public final void onDisconnected() {
        activity.dismissWithAction("com.belvaren.massistant.ACTION_AUTO_SNOOZE");
    }

    @Override
    public final void onConnected(AssistantServiceBinder binder) {
    	activity.service = binder.getService();
        String message = String.format(activity.getString(R.string.alarm_message), new Object[]{activity.pushName});
        message = ValueResolver.resolve(activity.service, message);
        activity.messageView.setText(message);
        AnimationService animation = (AnimationService) activity.service.findService("animations");
        AnimationLibrary library = animation.getCurrentAnimation();
        activity.girlView.post(new LoadAnimationsTask(this, animation, library));

        // сохраняем громкость и выставляем максимальную
        activity.savedMusicVolume = activity.audioManager.getStreamVolume(3);
        // The volume read just above is kept in savedMusicVolume so it can be put back later;
        // stream 3 is then raised to its own maximum, and flag 0 shows no volume UI.
        activity.audioManager.setStreamVolume(3, activity.audioManager.getStreamMaxVolume(3), 0);
        String message2 = String.format(activity.getString(R.string.alarm_message_to_speak), new Object[]{activity.pushName});
        SpeechService speechService = (SpeechService) activity.service.findService("speech");
        speechService.speak(ValueResolver.resolve(activity.service, message2));

        // The snooze and dismiss tasks are posted only after speech has been requested.
        activity.handler.post(activity.snoozeTask);
        activity.handler.post(activity.dismissTask);
    }
}
