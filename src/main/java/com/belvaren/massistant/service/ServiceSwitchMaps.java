/*
 * Lookup tables from enum ordinal to case number for switches over PrefKey and UpdateAction. Any
 * ordinal not assigned below reads as 0, which selects the default case.
 */
package com.belvaren.massistant.service;

final class ServiceSwitchMaps {

    static final int[] $SwitchMap$com$ifree$massistant$service$PrefKey = new int[PrefKey.values().length];
    static final int[] $SwitchMap$com$ifree$massistant$service$UpdateAction;

    static {
        // Each assignment is in its own try block, so a constant missing at run time
        // (NoSuchFieldError) leaves only its own slot at 0 and the other slots still filled.
        try {
            $SwitchMap$com$ifree$massistant$service$PrefKey[PrefKey.lastSelectedSkillId.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ifree$massistant$service$PrefKey[PrefKey.productInfo.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        // This table is created in the static block after the PrefKey table is filled, and it is
        // sized to every UpdateAction constant.
        $SwitchMap$com$ifree$massistant$service$UpdateAction = new int[UpdateAction.values().length];
        try {
            // installAndUpdate is case 1, downloadUpdates is 2, and getProductInfo is 3.
            $SwitchMap$com$ifree$massistant$service$UpdateAction[UpdateAction.installAndUpdate.ordinal()] = 1;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$com$ifree$massistant$service$UpdateAction[UpdateAction.downloadUpdates.ordinal()] = 2;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$ifree$massistant$service$UpdateAction[UpdateAction.getProductInfo.ordinal()] = 3;
        } catch (NoSuchFieldError e5) {
        }
    }
}
