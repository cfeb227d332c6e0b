/*
 * Builds ThemeConfig objects from streamed SAX events, keeping only the builder for the latest
 * Theme and the list of finished configs. Icon names become drawables by reading a static field of
 * DrawableIds and loading that resource id.
 */
package com.belvaren.massistant.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.belvaren.massistant.DrawableIds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one theme per Theme element. Dialog elements attach to the most recently
 * opened Theme. Elements are matched by localName, or by qName when the parser leaves it empty.
 */
public final class ThemeXmlHandler extends DefaultHandler {

	private ThemeBuilder currentTheme;
	private List themes = new ArrayList();
	private final Context context;

	public ThemeXmlHandler(Context context) {
		this.context = context;
	}

	public final List getThemes() {
		return themes;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		localName = "".equals(localName) ? qName : localName;
		if ("Theme".equals(localName)) {
			String title = attributes.getValue("title");
			String text = attributes.getValue("text");
			String icon = attributes.getValue("icon");
			String type = attributes.getValue("type");
			String dialog = attributes.getValue("rootDialog");
			String weight = attributes.getValue("weight");
			float weightValue = 1f;
			if(weight != null) {
				// A malformed weight throws NumberFormatException, which ends the parse.
				weightValue = Float.parseFloat(weight);
			}
			// The type attribute must name a constant exactly: a missing one throws
			// NullPointerException and an unknown one throws IllegalArgumentException.
			ThemeType themeType = ThemeType.valueOf(type);
			Drawable iconDrawable = resolveIcon(icon);

			currentTheme = new ThemeBuilder().setRootDialog(dialog).setType(themeType).setText(text).setTitle(title).setIcon(iconDrawable).setWeight(weightValue);
			// Only a present attribute overrides the default; parseBoolean is true only for "true"
			// in any letter case, so "yes" hides the theme.
			if(attributes.getIndex("visible") >= 0) {
				String visibleStr = attributes.getValue("visible"); 
				boolean visible = Boolean.parseBoolean(visibleStr);
				currentTheme.setVisible(visible);
			}
			if(attributes.getIndex("service") >= 0) {
				String service = attributes.getValue("service");
				currentTheme.setService(service);
			}
		} else if ("Dialog".equals(localName)) {
			String name = attributes.getValue("name");
			// Needs a Theme opened earlier in the document; before that, currentTheme is null.
			currentTheme.addDialog(name);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		localName = "".equals(localName) ? qName : localName;
		if ("Theme".equals(localName)) {
			// The builder is not reset here, so it stays in place until the next Theme start tag
			// replaces it.
			ThemeConfig theme = currentTheme.build();
			themes.add(theme);
		}
	}

	// Looks up the drawable resource id by field name; unknown names yield no icon.
	private Drawable resolveIcon(String icon) {
		Drawable drawable = null;
		try {
			// getField sees only public fields; a null name throws NullPointerException, which
			// none of the catches below handle.
			Field field = DrawableIds.class.getField(icon);
			Integer resId = (Integer) field.get(null);
			drawable = context.getResources().getDrawable(resId.intValue());
		} catch(SecurityException e) {

		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		return drawable;
	}

}
