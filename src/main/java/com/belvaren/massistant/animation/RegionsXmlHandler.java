/*
 * Builds a map from cell id to Region out of regions XML. Regions starts a new map, each Region
 * starts a named region with an empty rectangle list, and each Rect adds a CellRect. When a Region
 * closes, every cell of its rectangles is mapped to it. The caller reads the finished map from the
 * regions field after parsing.
 */
package com.belvaren.massistant.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class RegionsXmlHandler extends DefaultHandler {

    private Region currentRegion;
    /**
     * Rectangles of the region that is open; replaced with a new list at each Region start.
     */
    private List rects;
    /**
     * Stays null unless a Regions element appears, and endElement stores nothing while it is null.
     */
    HashMap regions;

    private RegionsXmlHandler() {
    }

    RegionsXmlHandler(byte unused) {
        this();
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        String xName;
        String xValue;
        String yName;
        String yValue;
        String widthName;
        String widthValue;
        String attrName;
        String attrValue;
        if(localName == null || localName.length() == 0) localName = qName;
        if(localName.equals("Regions")) {
            this.regions = new HashMap();
        } else if(localName.equals("Region")) {
            this.currentRegion = new Region();
            attrName = "name";
            attrValue = attributes.getValue(attrName);
            this.currentRegion.setName(attrValue);
            this.rects = new ArrayList();
        } else if(localName.equals("Rect")) {
            xName = "x";
            xValue = attributes.getValue(xName);
            yName = "y";
            yValue = attributes.getValue(yName);
            widthName = "width";
            widthValue = attributes.getValue(widthName);
            attrName = "height";
            attrValue = attributes.getValue(attrName);
            // A Rect with a missing or non-numeric attribute is skipped and parsing goes on; a
            // missing value reaches parseInt as null and fails the same way.
            try {
                int x = Integer.parseInt(xValue);
                int y = Integer.parseInt(yValue);
                int width = Integer.parseInt(widthValue);
                int height = Integer.parseInt(attrValue);
                CellRect rect = new CellRect(x, y, width, height);
                this.rects.add(rect);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String qName) {
        if(localName == null || localName.length() == 0) localName = qName;
        // Nothing is stored unless a map, a rectangle list and an open region all exist.
        if(localName.equals("Region") && this.rects != null && this.regions != null && this.currentRegion != null) {
            Iterator rectIterator = this.rects.iterator();

            // Each cell returned by getCells maps to this region as an Integer key. A later region
            // with the same id replaces the earlier one.
            while(rectIterator.hasNext()) {
                int[] cells = ((CellRect) rectIterator.next()).getCells();
                int[] ids = cells;
                int count = cells.length;

                for(int index = 0; index < count; ++index) {
                    int id = ids[index];
                    this.regions.put(id, this.currentRegion);
                }
            }

            Region region = this.currentRegion;
            List regionRects = this.rects;
        }
    }
}
