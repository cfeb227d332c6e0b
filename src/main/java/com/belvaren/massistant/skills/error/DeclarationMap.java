/*
 * Maps declaration names to declarations and rates availability. An absent name is MISSING; a
 * declared level of 5 gives EXISTS for request 5 and EXISTS_IN_LATER_API for request 4.
 */
package com.belvaren.massistant.skills.error;

import java.util.HashMap;

public final class DeclarationMap extends HashMap {

    public final Availability availabilityOf(String name, int apiLevel) {
        if (!containsKey(name)) {
            return Availability.MISSING;
        } else {
            return ((ApiDeclaration)get(name)).getApiLevel() > apiLevel ? Availability.EXISTS_IN_LATER_API
                    : Availability.EXISTS;
        }
    }

}
