/*
 * Animation callback that ignores every event; Task hands one shared instance to the state machine
 * it runs.
 */
package com.belvaren.massistant.skills.tasks;

import com.belvaren.massistant.animation.AnimationCallback;

import java.util.List;

final class EmptyAnimationListener implements AnimationCallback {

	@Override
  public final void onComplete() {}

	@Override
	public final void onItemsUpdated(final List items) {}

}
