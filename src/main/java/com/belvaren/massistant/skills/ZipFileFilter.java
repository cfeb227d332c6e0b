package com.belvaren.massistant.skills;

import java.io.File;
import java.io.FileFilter;

final class ZipFileFilter implements FileFilter {
	@Override
	public final boolean accept(File file) {
		// matches() tests the whole name, case-sensitively. "a.zip" passes, while ".zip" and
		// "a.ZIP" do not.
		return file.getName().matches(".+\\.zip"); // check if it's a zip file
	}
}
