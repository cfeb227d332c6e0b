/*
 * Marks a VolumeDialog as dismissing and starts its disappear animation; the animation's end
 * listener dismisses it.
 */
package com.belvaren.massistant;

final class VolumeDialogHider implements Runnable {

	private VolumeDialog dialog;

	VolumeDialogHider(VolumeDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void run() {
		dialog.dismissing = true;
		dialog.rootView.startAnimation(dialog.disappearAnimation);
	}
	
}
