/*
 * Passes download session events to the animation service's map of AnimationTypeSet objects, keyed
 * by session id. Received animation types and resources are staged as pending on the matching set.
 * Completion commits them and caches an AnimationLibrary built from the set, and a failed session
 * removes its set. When the completed session is the stored current animation id, the new library
 * also becomes current, the background and listeners are updated and an availability broadcast is
 * sent. Events for an id with no set change no set.
 */
package com.belvaren.massistant.service;

import android.content.Intent;

import com.belvaren.massistant.animation.AnimationLibrary;
import com.belvaren.massistant.animation.AnimationTypeSet;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.download.SessionCallbacks;
import com.belvaren.massistant.view.AnimationTypeEntry;

final class AnimationSessionCallback implements SessionCallbacks {

	private AnimationService service;
	
	AnimationSessionCallback(AnimationService module) {
		service = module;
	}

	@Override
	public final void onAnimationReceived(long transport, AnimationTypeEntry message, String path) {
		AnimationTypeSet set = service.configSet.get(transport);
		if (set == null) {
			String tag = AnimationService.logTag;
			Object[] messageArgs = new Object[1];
			messageArgs[0] = transport;
		} else {
			set.addPendingAnimationType(message, path);
		}
	}

	@Override
	public final void onSessionComplete(long transport) {
		// The downloading flag is cleared first, so it is reset even when no set exists for the
		// session.
		PreferenceStore.getInstance(service.context).setDownloading(false);
		long stored = service.settings.getCurrentAnimationId();
		AnimationTypeSet set = service.configSet.get(transport);
		if (set == null) {
			String tag = AnimationService.logTag;
			Object[] messageArgs = new Object[1];
			messageArgs[0] = transport;
		} else {
			// Pending types and resources are committed before either branch builds an
			// AnimationLibrary from the set.
			set.commitPending(service.context);
			if (transport == stored) {
				// завершена загрузка текущей анимации: применяем ее сразу
				service.allAnimationsPush.send();
				String background = set.getBackgroundPath();
				if (background != null) {
					service.changeBackground(background);
				}
				Intent intent = new Intent("com.belvaren.massistant.DIALOG_ANIMATIONS_AVAILABLE_ACTION");
				service.context.sendBroadcast(intent);
				service.currentAnimation = new AnimationLibrary(service.context, set, service.attributeSet);
				service.animationCache.put(transport, service.currentAnimation);
				service.notifyListeners(set);

				set.pauseBackground(service.context);
			} else {
				AnimationLibrary library = new AnimationLibrary(service.context, set, service.attributeSet);
				service.animationCache.put(transport, library);
			}
		}
	}

	@Override
	public final void onSessionFailed(long sessionId) {
		service.configSet.remove(sessionId);
	}

	@Override
	public final void onResourceDownloaded(long sessionId, String resourceURI, String filePath) {
		String tag = AnimationService.logTag;
		Object[] messageArgs = {resourceURI, "" + sessionId};
		AnimationTypeSet set = service.configSet.get(sessionId);
		if (set == null) {
			String errorTag = AnimationService.logTag;
			Object[] args = new Object[1];
			args[0] = sessionId;
		} else {
			set.addPendingResources(resourceURI, filePath);
		}
	}

}
