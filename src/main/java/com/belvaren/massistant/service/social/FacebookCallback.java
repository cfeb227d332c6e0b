/*
 * Receives the outcomes of the sign-in that FacebookService.login starts. A Bundle hands its
 * values to a new thread, and every other outcome sets loggedIn to false and wakes the thread
 * waiting on owner.lock.
 */
package com.belvaren.massistant.service.social;

import android.os.Bundle;

import com.belvaren.massistant.service.ErrorService;

final class FacebookCallback implements com.a.a.d {

  final FacebookService owner;

  Boolean loggedIn;

  FacebookCallback(FacebookService owner) {
    this.owner = owner;
    loggedIn = null;
  }

  @Override
  public void a(com.a.a.e e) {
    finish();
  }

  @Override
  public void a(com.a.a.a fbError) {
    // Only this outcome records an error key, and it records it before the waiting thread is
    // woken.
    ErrorService errors = (ErrorService) owner.service.findService("errors");
    errors.saveLastCode("nointernet");
    finish();
  }

  @Override
  public void a(Bundle values) {
    new OdnoklassnikiLoginThread(this, values).start();
  }

  @Override
  public void a() {
    finish();
  }

  private void finish() {
    loggedIn = false;
    synchronized (owner.lock) {
      owner.lock.notifyAll();
    }
  }

}
