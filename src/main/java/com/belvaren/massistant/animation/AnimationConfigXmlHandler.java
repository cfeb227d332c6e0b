/*
 * Rebuilds an AnimationConfigStore's map from its index XML: the root AnimationConfigSet element
 * clears the map, and each Configuration element opens the set file named by its path attribute
 * and puts it under its id. Only start tags matter.
 */
package com.belvaren.massistant.animation;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class AnimationConfigXmlHandler extends DefaultHandler {
    private AnimationConfigStore owner;
    private long currentId = -1;

    private AnimationConfigXmlHandler(AnimationConfigStore owner) {
        super();
        this.owner = owner;
    }

    AnimationConfigXmlHandler(final AnimationConfigStore owner, byte b) {
        this(owner);
    }

    @Override
    final public void startElement(String s, String me, String name, Attributes attributes) {
        // Non-namespace-aware parsers leave localName empty, so the qualified name is used
        // instead.
        if (me == null || me.length() == 0) {
            me = name;
        }
        if ("AnimationConfigSet".equals(me)) {
            owner.configurations.clear();
        } else if ("Configuration".equals(me)) {
            String cid = attributes.getValue("ConfigurationId");
            try {
                currentId = Long.parseLong(cid);
            } catch (NumberFormatException nfe) {
            }
            // An id of -1 is never loaded, and a set that openFromFile returns as null is left out
            // of the map.
            if (currentId != -1) {
                String file = attributes.getValue("AnimationTypeSetPath");
                AnimationTypeSet library = AnimationTypeSet.openFromFile(owner.context, file, owner.getAnimationDir(currentId), "spoony", owner.resourceProvider.getResourceSet((Context) owner.context));
                if (library != null) {
                    owner.configurations.put(currentId, library);
                }
            }
        }
    }
}
