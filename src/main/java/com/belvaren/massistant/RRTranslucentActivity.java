/*
 * Borderless activity that reads a permissions string array from its intent and passes it, with
 * itself and a RenrenCallback, to its c instance. No result code is set here.
 */
package com.belvaren.massistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.renren.api.connect.android.c;

/**
 * Активность, использующаяся для показа обращения к Renren с целью получения прав
 * 
 */
public class RRTranslucentActivity extends Activity implements PermissionCallback {

    private final c renrenClient = new c("YOUR_RENREN_API_KEY");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        
        // The one-argument a(this) call comes before the three-argument call on the same instance.
        renrenClient.a(this);
        renrenClient.a(this, permissions, new RenrenCallback(this));
    }
}
