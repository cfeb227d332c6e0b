/*
 * Borderless activity that hands the intent's permissions string array and activity_code integer,
 * together with itself and a FacebookCallback, to method a of its b instance.
 */
package com.belvaren.massistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.a.a.b;

/**
 * Активность, использующаяся для показа обращения к Facebook с целью получения прав
 * 
 */
public class FBTranslucentActivity extends Activity implements PermissionCallback {

    private final b facebookClient = new b("YOUR_FACEBOOK_APP_ID");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        // Without a permissions extra the activity finishes at once and returns result code 42 to
        // its caller.
        if (permissions == null) {
            setResult(42);
            finish();
            return;
        }
        // Defaults to 0 when the extra is absent.
        int activityCode = getIntent().getIntExtra("activity_code", 0);
        
        facebookClient.a(this, permissions, activityCode, new FacebookCallback(this));
    }
}
