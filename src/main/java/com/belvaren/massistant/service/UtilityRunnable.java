/*
 * Runs one poll step: if the utility service has an observer, it builds an action and executes it
 * with the service's status listener. A null action calls the observer's onStop instead.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.command.Action;

final class UtilityRunnable implements Runnable {
    private UtilityService utilityService;
    UtilityRunnable(UtilityService utilityService) {
        this.utilityService = utilityService;
    }

    public final void run() {
        // With no observer nothing runs, and this step schedules no further poll.
        if (this.utilityService.callback != null) {
            Action action = this.utilityService.createAction();
            if (action == null) {
                this.utilityService.callback.onStop();
                return;
            } else {
                action.execute2(null, this.utilityService.statusListener);
                return;
            }
        }

    }
}
