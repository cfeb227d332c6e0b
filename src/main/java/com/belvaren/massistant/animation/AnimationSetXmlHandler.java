/*
 * Parses an animation type set XML into an AnimationLoader. startElement creates the object for
 * each element and endElement files it into its parent, so the cursor fields (current type,
 * gesture, region, rects, sequence list) carry state between the two callbacks. Gesture and region
 * maps go to whichever Animatable is current: the loader inside AnimationAttributeSet, or the
 * AnimationInfo inside an AnimationType. Transitions and sequences are written straight to the
 * loader's fields. The code needs elements nested in order, for example a Rect inside an open
 * Region and a Transition after Transitions.
 */
package com.belvaren.massistant.animation;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.common.util.ArrayChecks;

final class AnimationSetXmlHandler extends DefaultHandler {
    private AnimationLoader manager;

    /**
     * Receiver of finished Gestures and Regions maps; set to the loader or the current type, and
     * cleared when an AnimationType ends.
     */
    private Animatable currentAttributeSet;
    private Region currentRegion;
    private List currentRects;
    private GestureAnimation currentGesture;
    private AnimationInfo currentType;
    private Map gestureMap;
    private Map regionMap;

    /**
     * The list of the last opened AnimationSequence; it is also the value stored in
     * manager.sequences, so adding to it fills that map entry.
     */
    private List sequenceList;

    private AnimationSetXmlHandler(AnimationLoader manager) {
        super();
        this.manager = manager;
    }

    AnimationSetXmlHandler(final AnimationLoader manager, byte unused) {
        this(manager);
    }

    @Override
    final public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        String elementName = localName;
        String qualifiedName = qName;
        if (elementName == null || elementName.length() == 0) elementName = qualifiedName;
        if (elementName.equals("AnimationAttributeSet")) {
            currentAttributeSet = manager;
        } else if (elementName.equals("AnimationType")) {
            // Attribute names differ from the setters they feed: priority goes to setSpeed,
            // neighbor to setLabel, state to setDescription and speaking to setEnabled.
            String name = attributes.getValue("name");
            String speed = attributes.getValue("priority");
            String label = attributes.getValue("neighbor");
            String description = attributes.getValue("state");
            String enabled = attributes.getValue("speaking");
            if (name == null)
                throw new SAXException("animation type must have a name");
            currentType = new AnimationInfo(name);
            currentType.setLabel(label);
            if (description != null && description.length() > 0) currentType.setDescription(description);
            // A non-numeric priority is printed and skipped, so this element sets no speed.
            if (speed != null) try {
                int priority = Integer.parseInt(speed);
                currentType.setSpeed(priority);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Boolean.valueOf gives true only for "true" in any case; a missing or other value
            // gives false.
            currentType.setEnabled(Boolean.valueOf(enabled).booleanValue());
            currentAttributeSet = currentType;
        } else if (elementName.equals("Gestures")) {
            // A fresh EnumMap per Gestures element, so gestures from an earlier block are not
            // carried over.
            gestureMap = new EnumMap(Gesture.class);
        } else if (elementName.equals("Gesture")) {
            String gesture = attributes.getValue("name");
            currentGesture = new GestureAnimation();
            // The name is matched against each constant's toString(). With no match matchedGesture
            // stays null, and endElement then leaves the gesture out of the map.
            Gesture matchedGesture = null;
            Gesture[] gestures = Gesture.values();
            for (int i = 0; i < gestures.length; i++) {
                if (gesture.equals(gestures[i].toString()))
                    matchedGesture = gestures[i];
            }
            currentGesture.setGesture(matchedGesture);
        } else if (elementName.equals("Animation")) {
            String region = attributes.getValue("region");
            String full = attributes.getValue("type");
            // Inside a Gesture the type is added under its region, or "all" when none is given;
            // outside one it goes to the open sequence list.
            if (!ArrayChecks.isEmpty(full))
                if (currentGesture != null) currentGesture.addAnimation(region == null ? "all" : region, full);
                else if (sequenceList != null) sequenceList.add(full);
            String seq = attributes.getValue("sequence");
            // A sequence attribute only has effect inside a Gesture.
            if (!ArrayChecks.isEmpty(seq) && currentGesture != null)
                currentGesture.addSequence(region == null ? "all" : region, seq);
        } else if (elementName.equals("Regions")) {
            // Maps each cell index, boxed as Integer, to its Region.
            regionMap = new HashMap();
        } else if (elementName.equals("Region")) {
            currentRegion = new Region();
            String name = attributes.getValue("name");
            currentRegion.setName(name);
            currentRects = new ArrayList();
        } else if (elementName.equals("Rect")) {
            String x = attributes.getValue("x");
            String y = attributes.getValue("y");
            String w = attributes.getValue("width");
            String h = attributes.getValue("height");
            // x, y, width and height are passed to CellRect unchanged. Integer.parseInt throws
            // NumberFormatException on a missing or non-numeric value, so such a Rect is skipped.
            try {
                int left = Integer.parseInt(x);
                int top = Integer.parseInt(y);
                int right = Integer.parseInt(w);
                int bottom = Integer.parseInt(h);
                CellRect rect = new CellRect(left, top, right, bottom);
                currentRects.add(rect);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (elementName.equals("Transitions")) {
            // A new Transitions block replaces any earlier graph; a Transition seen before any
            // graph exists is ignored.
            manager.transitionGraph = new TransitionGraph();
        } else if (elementName.equals("Transition")) {
            if (manager.transitionGraph != null) {
                String from = attributes.getValue("fromState");
                String to = attributes.getValue("toState");
                String in = attributes.getValue("inAnimation");
                String out = attributes.getValue("outAnimation");
                manager.transitionGraph.addEdge(from, to, in, out);
            }
        } else if ("AnimationSequences".equals(elementName)) {
            manager.sequences = new HashMap();
        } else if ("AnimationSequence".equals(elementName)) {
            String name = attributes.getValue("name");
            sequenceList = new ArrayList();
            // A second sequence with the same name replaces the first in the map.
            manager.sequences.put(name, sequenceList);
        }
    }

    @Override
    final public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        String elementName = localName;
        String qualifiedName = qName;
        if (elementName == null || elementName.length() == 0) elementName = qualifiedName;
        if (elementName.equals("AnimationType")) {
            // Types are keyed by name, so a later type with the same name replaces the earlier
            // one.
            manager.animationsByName.put(currentType.getName(), currentType);
            currentType = null;
            currentAttributeSet = null;
        } else if (elementName.equals("Gesture")) {
            // A gesture whose name matched no constant is dropped; for a duplicate gesture the
            // last one wins.
            if (gestureMap != null && currentGesture.getGesture() != null) {
                gestureMap.put(currentGesture.getGesture(), currentGesture);
            }
            currentGesture = null;
        } else if (elementName.equals("Gestures")) {
            if (currentAttributeSet != null)
                currentAttributeSet.setGestures(gestureMap);
        } else if (elementName.equals("Region")){
            if (currentRects != null && regionMap != null && currentRegion != null) {
                Iterator rectIterator = currentRects.iterator();
                while (rectIterator.hasNext()) {
                    CellRect rect = (CellRect) rectIterator.next();
                    // Every cell the rect covers points to this region; where regions overlap, the
                    // region closed later owns the shared cells.
                    int[] cells = rect.getCells();
                    for (int cell : cells)
                        regionMap.put(cell, currentRegion);
                }
                Region region = currentRegion;
                List rects = currentRects;
            }
        } else if (elementName.equals("Regions")) {
            // The region map is handed over only when Regions closes, and only if a receiver is
            // open.
            if (currentAttributeSet != null && regionMap != null)
                currentAttributeSet.setRegions(regionMap);
        }
    }
}
