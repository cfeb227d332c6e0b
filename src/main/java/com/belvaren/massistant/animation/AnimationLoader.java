/*
 * Loads an animation set from an XML asset when constructed, then exposes the results through
 * read-only getters. The constructor parses the asset with SAX and an AnimationSetXmlHandler that
 * is handed this loader, which lets it reach the package-visible fields below. If opening or
 * parsing fails, the exception is swallowed, and the getters return whatever state exists at that
 * point.
 */
package com.belvaren.massistant.animation;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AnimationLoader extends Animatable {
  static final String TAG = AnimationLoader.class.getSimpleName();

  protected Map<String, AnimationInfo> animationsByName = new HashMap<String, AnimationInfo>();

  Map sequences;
  TransitionGraph transitionGraph;

  public AnimationLoader(Context context, String path) {
    super();
    InputStream stream = null;
    try {
      // The finally block closes the stream whether parsing succeeds or throws.
      stream = context.getAssets().open(path);
      SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
      XMLReader reader = parser.getXMLReader();
      reader.setContentHandler(new AnimationSetXmlHandler(this, (byte) 0));
      InputSource source = new InputSource(stream);
      reader.parse(source);
    } catch (Exception e) {
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  public final AnimationInfo getAnimation(String code) {
    // Returns null for a name that is not in the map.
    return animationsByName.get(code);
  }

  public final Map getSequences() {
    return sequences;
  }

  public final Collection<String> getAnimationNames() {
    // Returns the map's live key view, not a copy, so later changes to the map show through.
    return animationsByName != null ? animationsByName.keySet() : null;
  }

  public final TransitionGraph getTransitionGraph() {
    return transitionGraph;
  }

}
