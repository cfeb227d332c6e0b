/*
 * SAX handler that turns the index XML into AnimationTypeEntry objects with AnimationListItem
 * attachments. startElement builds the current type or list from attributes. endElement files a
 * finished type into the installed or pending map according to its element name, or attaches a
 * finished list to the open type. A type is stored at its closing tag, so its lists are attached
 * before it reaches a map. A missing required attribute raises SAXException, which ends the parse.
 */
package com.belvaren.massistant.animation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.belvaren.massistant.animation.config.AnimationListItem;
import com.belvaren.massistant.view.AnimationTypeEntry;

/**
 * Reads the format that AnimationTypeSet.save writes, storing types straight into the owner's maps.
 */
final class AnimationTypesXmlHandler extends DefaultHandler {
	private AnimationTypeSet owner;
    /**
     * Type under construction between its start and end tags; null outside them.
     */
    private AnimationTypeEntry currentType;
    private AnimationListItem currentList;

    private AnimationTypesXmlHandler(AnimationTypeSet owner) {
        this.owner = owner;
    }

    @Override
    public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        if(localName == null || localName.length() == 0) {
            localName = qName;
        }

        // Both type elements are parsed the same way; endElement decides which map they go to.
        if(!localName.equals("AnimationType") && !localName.equals("PendingAnimationType")) {
            if(localName.equals("AnimationList")) {
                String listName = atts.getValue("name");
                String countText = atts.getValue("count");
                if(listName == null) {
                    throw new SAXException("animation list must have a name");
                }

                if(countText == null) {
                    throw new SAXException("animation list must have count attribute");
                }

                int count = 0;

                try {
                    count = Integer.parseInt(countText);
                } catch (NumberFormatException e) {
                    throw new SAXException("count attribute must have an integer value");
                }

                this.currentList = new AnimationListItem(listName, count);
            } else if("Resources".equals(localName)) {
                String versionCode = atts.getValue("versionCode");
                if(this.owner.resources != null) {
                    this.owner.resources.versionCode = versionCode;
                }
            } else if("PendingResources".equals(localName)) {
                String versionCode = atts.getValue("versionCode");
                // PendingResources always creates a new staged set, even when versionCode is null.
                this.owner.pendingResources = new ResourceSet(this.owner, versionCode);
            }
        } else {
            String typeName = atts.getValue("name");
            String location = atts.getValue("location");
            String versionCode = atts.getValue("versionCode");
            String typeSize = atts.getValue("size");
            if(typeName == null) {
                throw new SAXException("animation type must have a name");
            }

            this.currentType = new AnimationTypeEntry(typeName);
            this.currentType.setVersionCode(versionCode);
            this.currentType.setSize(typeSize);
            // A missing location leaves it unset. An unknown value throws RuntimeException,
            // which also ends the parse.
            if(location != null) {
                AnimationTypeSet owner = this.owner;
                int locId = -1;
                if(location.equals("assets")) {
                    locId = 0;
                } else if(location.equals("external")) {
                    locId = 1;
                }

                if(locId == -1) {
                    throw new RuntimeException("location is not set for animation type");
                }

                this.currentType.setLocation(locId);
            }
        }

    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if(localName == null || localName.length() == 0) {
            localName = qName;
        }

        if(localName.equals("AnimationType")) {
            // A later type with the same id replaces the earlier one.
            this.owner.animationTypes.put(this.currentType.getId(), this.currentType);
            this.currentType = null;
        } else if(localName.equals("PendingAnimationType")) {
            this.owner.pendingAnimationTypes.put(this.currentType.getId(), this.currentType);
            this.currentType = null;
        } else if(localName.equals("AnimationList")) {
            // A list outside any type is dropped.
            if(this.currentType != null) {
                this.currentType.addAttachment(this.currentList);
            }

            this.currentList = null;
        }

    }

    /**
     * Constructor used by AnimationTypeSet; the byte argument is ignored.
     */
    AnimationTypesXmlHandler(AnimationTypeSet owner, byte unused) {
        this(owner);
    }
}
