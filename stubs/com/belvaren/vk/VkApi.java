package com.belvaren.vk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belvaren.auth.AuthListener;

/**
 * Stands in for VkApi, the maker's VK client (sign-in page and API calls). VK can't be reached
 * here: a sign-in is reported cancelled, later on the main thread, as a user closing the page
 * would; every API call fails with VkException, and no session can be restored.
 */
public class VkApi {

    public VkApi(String appId) {
    }

    public void authorize(Activity activity, final AuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    public void setCredentials(VkCredentials credentials) {
    }

    public void clearSession() {
    }

    public VkCredentials restoreSession(String cookies) {
        return null;
    }

    public String callMethod(String method, Bundle params) throws VkException {
        throw new VkException("VK is not reachable: " + method);
    }
}
