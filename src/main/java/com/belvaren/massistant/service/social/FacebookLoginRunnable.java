/*
 * Lets FacebookService.login post its sign-in call onto the UI thread. run passes the stored
 * activity, the service's permissions and the callback to service.api.a.
 */
package com.belvaren.massistant.service.social;

import android.app.Activity;

final class FacebookLoginRunnable implements Runnable {

  private FacebookService service;

  private Activity activity;

  private FacebookCallback callback;

  FacebookLoginRunnable(FacebookService service, Activity activity, FacebookCallback callback) {
    this.service = service;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void run() {
    service.api.a(activity, service.permissions, callback);
  }
}
