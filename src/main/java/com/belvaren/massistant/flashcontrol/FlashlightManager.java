/*
 * Chooses one flash back end and switches the flash through it. getController picks a back end by
 * device and board name or by probing each kind, then stores a fresh instance of that kind in the
 * volatile controller field. turnOn and turnOff skip the hardware call when the cached enabled
 * flag already matches, and isOn refreshes that flag from the controller.
 */
package com.belvaren.massistant.flashcontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.belvaren.massistant.ScreenLight;

public class FlashlightManager {

	private static final String TAG = FlashlightManager.class.getSimpleName();
	private static final String[] unsupportedDevices = { "MB526" };
	private volatile FlashController controller;
	/**
	 * Last known state; turnOn and turnOff rely on it, and isOn overwrites it with the
	 * controller's reported state.
	 */
	private boolean enabled = false;

	public static FlashlightManager getInstance() {
		return FlashlightManagerHolder.INSTANCE;
	}

	public static void openScreenLight(Activity activity) {
		Intent intent = new Intent(activity, ScreenLight.class);
		activity.startActivity(intent);
	}

	public final void turnOn() {
		if (!enabled) {
			setHardware(true);
			enabled = true;
		}
		return;
	}

	public final void turnOff() {
		if (enabled) {
			setHardware(false);
			enabled = false;
		}
		return;
	}

	public final boolean isOn() {
		if (controller == null) {
			controller = getController();
		}
		if (controller != null)
			enabled = controller.isEnabled();
		else
			enabled = false;

		return enabled;
	}

	public final boolean isSupported() {
		boolean supported = false;
		String device = Build.DEVICE;

		// A listed device reports unsupported without creating any controller.
		for (String unsupported : unsupportedDevices) {
			if (unsupported.equals(device)) {
				return supported;
			}
		}
		// May probe each back end, which can briefly switch the flash on and off.
		supported = (getController() != null);
		return supported;
	}

	/**
	 * Synchronized so two threads cannot toggle the hardware at the same time through this
	 * manager.
	 */
	private synchronized void setHardware(boolean enabled) {
		FlashController controller = getController();
		if (controller != null)
			controller.setEnabled(enabled);
		return;
	}

	private static FlashController createController(int number) {
		FlashController flashController = null;
		// Constructor exceptions yield null, and numbers outside 0 to 2 also return null.
		switch (number) {
		case 0:
			try {
				flashController = new SysfsFlashController();
			} catch (Exception e) {
			}
			break;
		case 1:
			try {
				flashController = new CameraFlashController();
			} catch (Exception e) {
			}
			break;
		case 2:
			try {
				flashController = new ServiceFlashController();
			} catch (Exception e) {
			}
			break;
		default:
		}

		return flashController;
	}

	// Picks a controller for known devices, otherwise probes each kind; the chosen kind is then created fresh.
	private FlashController getController() {
		if (controller == null) {
			// Double-checked locking: the volatile field is re-read under the class lock so only
			// one thread builds the controller.
			synchronized (FlashlightManager.class) {
				if (controller == null) {
					FlashController flashController = null;

					// Known devices get a back end without any isSupported probe.
					if (Build.VERSION.SDK_INT >= 8
							&& ("sholes".equals(Build.DEVICE)
									|| "shadow".equals(Build.BOARD) || "droid2"
									.equals(Build.BOARD)))
						flashController = new ServiceFlashController();
					else {
						if ((Build.VERSION.SDK_INT >= 7)
								&& (("U20a".equals(Build.DEVICE)) || ("E10a"
										.equals(Build.DEVICE)))) {
							flashController = new CameraFlashController();
						}
					}

					if (flashController == null) {
						// i runs to 3 and createController(3) returns null, so three kinds are
						// tried in the order sysfs, camera, service.
						for (int i = 0; i < 4; i++) {
							FlashController candidate = createController(i);
							if (candidate != null && candidate.isSupported()) {
								flashController = candidate;
								break;
							}
						}
					}

					// The probed candidate is discarded and its priority picks which class to
					// create anew. With no candidate, priority is -1, no case matches, and
					// controller stays null, so the next call probes again.
					int priority = flashController == null ? -1
							: flashController.getPriority();
					switch (priority) {
					case 2:
						controller = new SysfsFlashController();
						break;
					case 3:
						controller = new CameraFlashController();
						break;
					case 4:
						controller = new ServiceFlashController();
						break;
					}
				}
			}
		}

		return controller;
	}
}
