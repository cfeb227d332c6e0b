/*
 * Reads resources XML into a BackgroundInfo rooted at the working directory. Application creates
 * it and Background sets its image; tag names are compared ignoring case. The caller reads the
 * background field after parsing.
 */
package com.belvaren.massistant.animation;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class ResourcesXmlHandler extends DefaultHandler {

    private AnimationTypeSet owner;
    private String directory;
    BackgroundInfo background;

    public ResourcesXmlHandler(AnimationTypeSet owner, String directory) {
        this.owner = owner;
        this.directory = directory;
    }

    @Override
    public final void startElement(String namespaceURI, String localName, String qName, Attributes attrs) {
        if (localName == null || localName.length() == 0) {
            localName = qName;
        }

        if ("Application".equalsIgnoreCase(localName)) {
            AnimationTypeSet owner = this.owner;
            String directory = this.directory;
            this.background = new BackgroundInfo(directory);
        } else if ("Background".equalsIgnoreCase(localName)) {
            String image = attrs.getValue("image");
            this.background.setBackgroundFile(image);
        }
    }
}
