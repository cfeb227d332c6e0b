/*
 * Receives the outcome of the Odnoklassniki auth dialog and turns it into the result that
 * OdnoklassnikiService.login waits on. Success hands the session to an OdnoklassnikiAuthThread,
 * which fills in result later. Failure, or a cancel before success, sets result to false and wakes
 * the waiting login under the service's shared lock.
 */
package com.belvaren.massistant.service.social;

import com.belvaren.massistant.service.ErrorService;
import com.belvaren.odnoklassniki.OdnoklassnikiAuthListener;
import com.belvaren.odnoklassniki.OdnoklassnikiSession;

final class OdnoklassnikiAuthCallback implements OdnoklassnikiAuthListener {

    final OdnoklassnikiService owner;
    private Boolean loggedInFlag;
    /**
     * Stays null while login should keep waiting, because login loops until it is non-null.
     */
    Boolean result;
    private boolean noInternet;

    OdnoklassnikiAuthCallback(OdnoklassnikiService owner) {
        super();
        this.owner = owner;
        result = null;
        loggedInFlag = false;
        noInternet = false;
    }

    @Override
    public final void onSuccess(OdnoklassnikiSession credentials) {
        noInternet = false;
        loggedInFlag = true;
        new OdnoklassnikiAuthThread(this, credentials).start();
    }

    @Override
    public final void onFailure() {
        complete();
    }

    private void complete() {
        result = false;
        synchronized(owner.lock) {
            owner.lock.notifyAll();
        }
        if (noInternet) {
            final ErrorService errorService = (ErrorService) owner.service.findService("errors");
            errorService.saveLastCode("nointernet");
        }
    }

    @Override
    public final void onCancel() {
        // A cancel after onSuccess is ignored, so it cannot overwrite the outcome the auth thread
        // is about to deliver.
        if (!loggedInFlag) complete();
    }

    @Override
    public final void markNoInternet() {
        noInternet = true;
    }
}
