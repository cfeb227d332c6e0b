/*
 * Controls the flash through the platform's hidden hardware service, reached by reflection and
 * cached in a field. Reading and setting the light call getFlashlightEnabled and
 * setFlashlightEnabled on that service, and any failure is swallowed, giving false or no change.
 */
package com.belvaren.massistant.flashcontrol;

import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.Method;

public class ServiceFlashController implements FlashController {
	private static final String TAG = ServiceFlashController.class
			.getSimpleName();
	private Object hardwareService;

	@Override
	public final int getPriority() {
		return 4;
	}

	@Override
	public final boolean isEnabled() {
		try {
			String methodName = "getFlashlightEnabled";
			Object service = getHardwareService();
			if (service == null) {
				return false;
			}
			return ((Boolean) service.getClass().getMethod(methodName)
					.invoke(service)).booleanValue();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final boolean isSupported() {
		boolean supported;
		// Only API level 8 qualifies; the probe turns the flash on, reads it back, then turns it
		// off.
		if (Build.VERSION.SDK_INT == 8 && getHardwareService() != null) {
			setEnabled(true);
			supported = isEnabled();
			setEnabled(false);
		} else {
			supported = false;
		}
		return supported;
	}

	@Override
	public final void setEnabled(boolean enabled) {
		String methodName;

		try {
			methodName = "setFlashlightEnabled";

			Object service;
			Class serviceClass;
			Class parameterTypes[];
			service = getHardwareService();
			if (service == null) {
				return;
			}
			serviceClass = service.getClass();
			parameterTypes = new Class[1];
			parameterTypes[0] = Boolean.TYPE;

			Method method = serviceClass.getMethod(methodName, parameterTypes);
			// The boolean is autoboxed and matched to the primitive boolean parameter.
			method.invoke(service, enabled);
			return;
		} catch (Exception e) {
		}
	}

	// Obtains the hidden hardware service through reflection.
	private Object getHardwareService() {
		// A failed lookup leaves the field null, so each later call tries again.
		if (hardwareService == null) {
			try {
				Class reflectedClass;
				Method method;
				IBinder binder;
				reflectedClass = Class.forName("android.os.ServiceManager");
				method = reflectedClass.getMethod("getService", String.class);
				// getService is static, so the class object passed as receiver is ignored.
				binder = (IBinder) method.invoke(reflectedClass, "hardware");

				reflectedClass = Class.forName("android.os.IHardwareService$Stub");
				method = reflectedClass.getMethod("asInterface", IBinder.class);
				hardwareService = method.invoke(reflectedClass, binder);
			} catch (Exception e) {
			}
		}
		return hardwareService;
	}
}
