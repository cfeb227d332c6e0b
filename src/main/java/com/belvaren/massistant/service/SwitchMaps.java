/*
 * Lookup tables from enum ordinal to case number for switches over CommandType and
 * ProfileOperation. Any slot not set here stays 0 and falls to the default case.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.api.CommandType;
import com.belvaren.massistant.service.profile.ProfileOperation;

final class SwitchMaps {

    static final int[] $SwitchMap$com$ifree$massistant$api$ProfileRequestType = new int[CommandType.values().length];
    static final int[] $SwitchMap$com$ifree$massistant$service$profile$ProfileOperation;

    static {
        // Each assignment is in its own try block, so a constant missing at run time leaves only
        // its own slot at 0.
        try {
            // LOGIN is case 1, RETRIEVE_PROFILE is 2 and UPDATE_PROFILE is 3; any other
            // CommandType maps to 0.
            $SwitchMap$com$ifree$massistant$api$ProfileRequestType[CommandType.LOGIN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ifree$massistant$api$ProfileRequestType[CommandType.RETRIEVE_PROFILE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {}
        try {
            $SwitchMap$com$ifree$massistant$api$ProfileRequestType[CommandType.UPDATE_PROFILE.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {}
        // This table is sized to every ProfileOperation constant and filled after the CommandType
        // table.
        $SwitchMap$com$ifree$massistant$service$profile$ProfileOperation = new int[ProfileOperation.values().length];
        try {
            // create is case 1, login is 2, merge is 3 and update is 4; any other operation stays
            // 0.
            $SwitchMap$com$ifree$massistant$service$profile$ProfileOperation[ProfileOperation.create.ordinal()] = 1;
        } catch (NoSuchFieldError e4) {}
        try {
            $SwitchMap$com$ifree$massistant$service$profile$ProfileOperation[ProfileOperation.login.ordinal()] = 2;
        } catch (NoSuchFieldError e5) {}
        try {
            $SwitchMap$com$ifree$massistant$service$profile$ProfileOperation[ProfileOperation.merge.ordinal()] = 3;
        } catch (NoSuchFieldError e6) {}
        try {
            $SwitchMap$com$ifree$massistant$service$profile$ProfileOperation[ProfileOperation.update.ordinal()] = 4;
        } catch (NoSuchFieldError e7) {}
    }
}
