/*
 * A SAX handler that builds a map from animation type name to its list of AnimationReplacement
 * entries. For example, <AnimationType name="idle"> containing one AnimationList yields {"idle":
 * [that entry]}. Elements must be nested in order: the ReplacementTable creates the map,
 * AnimationType adds a list, and AnimationList appends to the latest list.
 */
package com.belvaren.massistant.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ReplacementTableHandler extends DefaultHandler {
  private List<AnimationReplacement> currentList;

  private Map<String, List<AnimationReplacement>> animationTable;

  @Override
  public final void startElement(String uri, String localName, String name,
      Attributes attributes) {
    // Parsers without namespace support leave localName empty, so the qualified name is used
    // instead.
    if (localName == null || localName.length() == 0) {
      localName = name;
    }
    if ("ReplacementTable".equals(localName)) {
      // A second ReplacementTable element discards everything collected so far.
      animationTable = new HashMap<String, List<AnimationReplacement>>();
    } else if ("AnimationType".equals(localName)) {
      String typeName = attributes.getValue("name");
      currentList = new ArrayList<AnimationReplacement>();
      // A repeated type name replaces the earlier list, and missing attributes come through as
      // null.
      animationTable.put(typeName, currentList);
    } else if ("AnimationList".equals(localName)) {
      String animationName = attributes.getValue("name");
      String replacerType = attributes.getValue("replacerType");
      String replacerName = attributes.getValue("replacerList");
      AnimationReplacement replacement = new AnimationReplacement(animationName,replacerType,replacerName);
      // Needs a preceding AnimationType; otherwise currentList is null here. getAnimationTable
      // likewise returns null until a ReplacementTable has been read.
      currentList.add(replacement);
    }
  }

  public final Map<String, List<AnimationReplacement>> getAnimationTable() {
    return animationTable;
  }
}
