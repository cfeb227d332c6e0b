/*
 * Shows a full-screen white view at full window brightness and keeps the screen on; tapping the
 * view finishes the activity, and finishing opens Main.
 */
package com.belvaren.massistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Активити, устанавливающая максимальную яркость экрана телефона.
 */
public class ScreenLight extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 1.0f is the top of the window brightness range, and it overrides the system setting for
        // this window only.
        params.screenBrightness = 1.0f;
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        View flashLightView = new View(this);
        flashLightView.setBackgroundColor(0xFFFFFFFF);
        flashLightView.setOnClickListener(this);
        
        setContentView(flashLightView);
    }
    
	@Override
	public void onClick(View v) {
		finish();
	}
	
	/**
	 * Overriding finish rather than onClick means that any way this activity is closed, such as a
	 * back press, first starts Main.
	 */
	@Override
	public void finish() {
		startActivity(new Intent(this, Main.class));
		super.finish();
	}
}
