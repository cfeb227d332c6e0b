/*
 * Receives callbacks from the Renren client during login and resolves RenrenService.login.
 * a(Bundle) hands the remaining work to a RenrenAuthThread, while the other three callbacks end
 * the login with false.
 */
package com.belvaren.massistant.service.social;

import android.os.Bundle;

import com.belvaren.massistant.service.ErrorService;

final class RenrenAuthListener implements com.renren.api.connect.android.view.j {

    final RenrenService owner;
    public Boolean result;

    RenrenAuthListener(RenrenService owner) {
        super();
        this.owner = owner;
        result = null;
    }

    @Override
    public final void a(Bundle values) {
        new RenrenAuthThread(this).start();
    }

    @Override
    public final void a(com.renren.api.connect.android.a.a error) {
        // A null error is treated as lost connectivity and saved as nointernet before finishing.
        if (error == null) {
            final ErrorService errorService = (ErrorService) owner.service.findService("errors");
            errorService.saveLastCode("nointernet");
        }
        finish();
    }

    @Override
    public final void a() {
        finish();
    }

    @Override
    public final void b(Bundle values) {
        finish();
    }

    /**
     * Also called by RenrenAuthThread on failure; notifyAll requires owner.lock to be held.
     */
    final void finish() {
        result = false;
        synchronized(owner.lock) {
            owner.lock.notifyAll();
        }
    }
}
