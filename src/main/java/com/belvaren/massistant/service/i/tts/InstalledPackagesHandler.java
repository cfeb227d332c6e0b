package com.belvaren.massistant.service.i.tts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a map from package name to a list of file paths from Packages/Package/File elements.
 */
final class InstalledPackagesHandler extends DefaultHandler{

    InstalledPackagesHandler() {
    }

    public final Map getPackages() {
        return packages;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes){
        // Package must appear inside Packages and File inside a Package, or the put/add hits a
        // null field. A repeated package name replaces the earlier list.
        // a parser that is not namespace aware gives the name as qName only
        if(localName == null || localName.length() == 0) {
            localName = qName;
        }
        if("Packages".equals(localName)) {
            packages = new HashMap();
            return;
        }
        if("Package".equals(localName)) {
            currentFiles = new ArrayList();
            String packageName = attributes.getValue("name");
            packages.put(packageName, currentFiles);
            return;
        }
        if("File".equals(localName)) {
            String fileName = attributes.getValue("path");
            currentFiles.add(fileName);
        }
    }

    private List currentFiles;
    private Map packages;
}
