/*
 * Borderless activity that, on creation, clears window dimming and the title, then calls authorize
 * on a VkApi built from an app-ID string, passing itself and a VkCallback; it reads no intent
 * extras.
 */
package com.belvaren.massistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.belvaren.vk.VkApi;

/**
 * Активность, использующаяся для показа обращения к VK с целью получения прав
 * 
 */
public class VKTranslucentActivity extends Activity implements PermissionCallback {

    private final VkApi vkClient = new VkApi("YOUR_VK_APP_ID");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        vkClient.authorize(this, new VkCallback(this));
    }
}
