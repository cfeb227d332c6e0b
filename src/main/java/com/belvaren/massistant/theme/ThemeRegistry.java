/*
 * A process-wide holder of themes parsed from XML, with an index from dialog name to theme. load
 * runs ThemeXmlHandler over a stream, stores the resulting list and rebuilds the index, and
 * getTheme reads that index.
 */
package com.belvaren.massistant.theme;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class ThemeRegistry {

	/**
	 * The holder class is initialised on the first getInstance call, so creation is lazy and made
	 * thread-safe by JVM class initialisation.
	 */
	private static final class InstanceHolder {
		static final ThemeRegistry INSTANCE = new ThemeRegistry();
	}

	public static ThemeRegistry getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private List themes;
	private Map themesByName;

	private ThemeRegistry() {
	}

	public final List getThemes() {
		return themes;
	}

	public final void load(Context context, InputStream in) throws IOException, ParserConfigurationException,
	SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		ThemeXmlHandler handler = new ThemeXmlHandler(context);
		try {
			parser.parse(in, handler);
		} finally {
			// Closes the stream even when parsing throws.
			in.close();
		}

		themes = handler.getThemes();
		if (themes != null && !themes.isEmpty()) {
			themesByName = new HashMap();
			for (ThemeConfig theme : (List<ThemeConfig>) themes) {
				// A dialog name that appears in several themes maps to the last theme parsed.
				for (String name : (Set<String>) theme.getDialogs()) {
					themesByName.put(name, theme);
				}
			}
		}
	}

	public final ThemeConfig getTheme(String name) {
		// Returns null until a load has produced themes, and also for any unknown name.
		return themesByName != null && !themesByName.isEmpty() ? (ThemeConfig) themesByName.get(name) : null;
	}
}
