/*
 * Update steps, which ServiceSwitchMaps maps to cases 1 through 3 in declaration order.
 */
package com.belvaren.massistant.service;

enum UpdateAction {
    installAndUpdate,
    downloadUpdates,
    getProductInfo
}
