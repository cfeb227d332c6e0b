package com.belvaren.massistant.flashcontrol;

import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * Every reflection failure is swallowed and treated as off, unsupported or a no-op.
 */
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
			Object object = getHardwareService();
			if (object == null) {
				return false;
			}
			// A missing method or a failed call reads as off.
			return ((Boolean) object.getClass().getMethod(methodName)
					.invoke(object)).booleanValue();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final boolean isSupported() {
		boolean flag;
		// Only API level 8 is probed. The check switches the light on, reads it back and switches
		// it off, so probing blinks it.
		if (Build.VERSION.SDK_INT == 8 && getHardwareService() != null) {
			setEnabled(true);
			flag = isEnabled();
			setEnabled(false);
		} else {
			flag = false;
		}
		return flag;
	}

	@Override
	public final void setEnabled(boolean flag) {
		String name;

		try {
			name = "setFlashlightEnabled";

			Object object;
			Class class2;
			Class aclass[];
			object = getHardwareService();
			if (object == null) {
				return;
			}
			class2 = object.getClass();
			aclass = new Class[1];
			aclass[0] = Boolean.TYPE;

			Method method = class2.getMethod(name, aclass);
			method.invoke(object, flag);
			return;
		} catch (Exception e) {
		}
	}

	// Obtains the hidden hardware service through reflection.
	private Object getHardwareService() {
		// A failed lookup leaves the field null, so the reflection is retried on the next call.
		if (hardwareService == null) {
			try {
				Class class1;
				Method method;
				IBinder ibinder;
				class1 = Class.forName("android.os.ServiceManager");
				method = class1.getMethod("getService", String.class);
				ibinder = (IBinder) method.invoke(class1, "hardware");

				class1 = Class.forName("android.os.IHardwareService$Stub");
				method = class1.getMethod("asInterface", IBinder.class);
				hardwareService = method.invoke(class1, ibinder);
			} catch (Exception e) {
			}
		}
		return hardwareService;
	}
}
