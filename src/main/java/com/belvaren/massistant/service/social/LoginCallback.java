/*
 * Listens for the result of a VkontakteService sign-in. Cancel and error set finish to false and
 * wake the owner's login lock, and error also saves nointernet. Authorization saves the session
 * and leaves the result and the wake-up to a LoginThread.
 */
package com.belvaren.massistant.service.social;

import com.belvaren.auth.AuthListener;
import com.belvaren.auth.AuthSession;
import com.belvaren.massistant.service.ErrorService;

final class LoginCallback implements AuthListener {

  final VkontakteService owner;

  Boolean finish;

  LoginCallback(VkontakteService owner) {
    this.owner = owner;
    finish = null;
  }

  @Override
  public void onCancel() {
    done();
  }

  @Override
  public void onAuthorized(AuthSession session) {
    owner.saveSession(session);
    new LoginThread(this, session.getUserId(), session.getToken()).start();
  }

  @Override
  public void onError(int error) {
    ErrorService errors = (ErrorService) owner.service.findService("errors");
    errors.saveLastCode("nointernet");
    done();
  }

  private void done() {
    finish = false;
    owner.notifyLoginLock();
  }
}
