/*
 * Controls the flash by writing a brightness level to a fixed sysfs file and reading it back.
 * isSupported writes on, checks the value read back and writes off, so a successful probe leaves
 * the flash off.
 */
package com.belvaren.massistant.flashcontrol;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class SysfsFlashController implements FlashController {
	private static final String TAG = SysfsFlashController.class
			.getSimpleName();
	private File brightnessFile;

	public SysfsFlashController() {
		String path = "/sys/devices/platform/flashlight.0/leds/flashlight/brightness";
		this.brightnessFile = new File(path);
	}

	@Override
	public final boolean isEnabled() {
		String brightness = readBrightness();
		// Any non-empty value other than "0" counts as on; a failed read gives null and so off.
		return brightness != null && brightness.length() > 0
				&& !"0".equals(brightness);
	}

	@Override
	public final void setEnabled(boolean enabled) {
		String value;
		if (enabled) {
			value = "126";
		} else {
			value = "0";
		}

		writeBrightness(value);
	}

	private String readBrightness() {
		String valueText = null;
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(brightnessFile));
			// An empty file makes readLine return null, and the resulting exception is caught, so
			// the result stays null.
			valueText = reader.readLine().trim();
		} catch (Exception e) {
			if (reader != null)
				try {
					reader.close();
				} catch (Exception closeException) {
				}
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (Exception closeException) {
				}

		}

		return valueText;
	}

	/**
	 * Returns true only when the write completed without an exception; the writer is closed in
	 * finally.
	 */
	private boolean writeBrightness(String value) {

		boolean written = false;
		FileWriter fileWriter = null;

		try {
			fileWriter = new FileWriter(brightnessFile);
			fileWriter.write(value);
			written = true;
		} catch (Exception e) {
			if (fileWriter != null)
				try {
					fileWriter.close();
				} catch (Exception closeException) {
				}
		} finally {
			if (fileWriter != null)
				try {
					fileWriter.close();
				} catch (Exception closeException) {
				}
		}
		return written;
	}

	@Override
	public final boolean isSupported() {

		// Without the file, no probe write happens.
		boolean supported = brightnessFile.exists();

		if (supported) {
			setEnabled(true);
			supported = isEnabled();
			setEnabled(false);
		}

		String msg = "isSupported: " + supported;
		return supported;
	}

	@Override
	public final int getPriority() {
		return 2;
	}
}
