/*
 * Finishes a sign-in on its own thread. The loadProfile result becomes callback.finish and the
 * profile is saved, while an exception sets false and skips the save. finally always wakes the
 * owner's login lock.
 */
package com.belvaren.massistant.service.social;

final class LoginThread extends Thread {

  private LoginCallback callback;

  private String userId;

  private String token;

  LoginThread(LoginCallback callback, String id, String token) {
    super();
    this.callback = callback;
    this.userId = id;
    this.token = token;
  }

  @Override
  public void run() {
    try {
      callback.finish = callback.owner.loadProfile();
      callback.owner.saveProfile(userId, token);
    } catch (Exception e) {
      callback.finish = false;
    } finally {
      callback.owner.notifyLoginLock();
    }
  }
}
