/*
 * Regexes for the three command forms, each shaped "[mapping]=verb(\"url\"...)". remote and
 * remotepost also take a bracketed argument list, and the URL group excludes newlines, commas and
 * '^'.
 */
package com.belvaren.massistant.remoting;

import java.util.regex.Pattern;

public final class RemotePatterns {
		public static final Pattern remotePattern = Pattern.compile(
				"\\[([^\\n]+)\\]=remote\\(\"([^\\n^,]+)\",[ ]*\\[([^\\n]+)\\]\\)");

		public static final Pattern remoteGetPattern = Pattern.compile(
				"\\[([^\\n]*)\\]=remoteget\\(\"([^\\n^,]+)\"\\)");

		public static final Pattern remotePostPattern = Pattern.compile(
			"\\[([^\\n]*)\\]=remotepost\\(\"([^\\n^,]+)\",[ ]*\\[([^\\n]+)\\]\\)");
}
