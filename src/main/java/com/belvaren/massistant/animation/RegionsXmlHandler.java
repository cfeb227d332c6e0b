package com.belvaren.massistant.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class RegionsXmlHandler extends DefaultHandler {

    private Region currentRegion;
    private List rects;
    HashMap regions;

    private RegionsXmlHandler() {
    }

    RegionsXmlHandler(byte unused) {
        this();
    }

    /**
     * Rect elements must sit inside a Region, since rects is created there. Each needs integer x,
     * y, width and height. A missing or non-integer value skips that Rect with a stack trace
     * instead of failing the parse.
     */
    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name;
        String value;
        String name2;
        String value2;
        String name3;
        String value3;
        String name4;
        String value4;
        if(localName == null || localName.length() == 0) localName = qName;
        if(localName.equals("Regions")) {
            this.regions = new HashMap();
        } else if(localName.equals("Region")) {
            this.currentRegion = new Region();
            name4 = "name";
            value4 = attributes.getValue(name4);
            this.currentRegion.setName(value4);
            this.rects = new ArrayList();
        } else if(localName.equals("Rect")) {
            name = "x";
            value = attributes.getValue(name);
            name2 = "y";
            value2 = attributes.getValue(name2);
            name3 = "width";
            value3 = attributes.getValue(name3);
            name4 = "height";
            value4 = attributes.getValue(name4);
            try {
                int x = Integer.parseInt(value);
                int y = Integer.parseInt(value2);
                int width = Integer.parseInt(value3);
                int height = Integer.parseInt(value4);
                Rect2 rect = new Rect2(x, y, width, height);
                this.rects.add(rect);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String qName) {
        if(localName == null || localName.length() == 0) localName = qName;
        // Nothing is stored unless a Regions element came first.
        if(localName.equals("Region") && this.rects != null && this.regions != null && this.currentRegion != null) {
            Iterator itr = this.rects.iterator();

            // Each cell returned by getCells maps to this region as an Integer key. A later region
            // with the same id replaces the earlier one.
            while(itr.hasNext()) {
                int[] intArr = ((Rect2) itr.next()).getCells();
                int[] ids = intArr;
                int count = intArr.length;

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
