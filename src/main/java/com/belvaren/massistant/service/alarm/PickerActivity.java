package com.belvaren.massistant.service.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvaren.massistant.Main;

/**
 * Base class for the picker activities. If the picker was launched from Main, Main is started again on finish
 */
public class PickerActivity extends Activity {

	private boolean launchedFromMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate, so subclasses must call super.onCreate for finish to relaunch Main.
		launchedFromMain =
			getIntent().getBooleanExtra("launched_from_main", false);
	}

	@Override
	public void finish() {
		// Main is started before finishing, so the user returns to it.
		if (launchedFromMain)
			startActivity(new Intent(this, Main.class));
		super.finish();
	}
}
