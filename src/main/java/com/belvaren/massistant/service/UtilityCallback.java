/*
 * Result callback in a polling loop. Each result is converted to a string and given to the utility
 * service's observer; a true check resets the service, and otherwise the poll runnable is posted
 * again after 5000 ms.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.command.ResultCallback;

final class UtilityCallback extends ResultCallback {
    private UtilityService utilityService;

    UtilityCallback(UtilityService utilityService) {
        this.utilityService = utilityService;
    }

    public final void onResult(Object object) {
        // With no observer the result is dropped and nothing more is scheduled.
        if (this.utilityService.callback != null) {
            String value = String.valueOf(object);
            if (this.utilityService.callback.onCheck(value)) {
                this.utilityService.reset();
            } else if (this.utilityService.handler != null) {
                this.utilityService.handler.postDelayed(this.utilityService.pollRunnable, 5000L);
            }
        }
    }
}
