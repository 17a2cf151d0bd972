/*
 * Accepts a file only when File.isHidden reports it not hidden; the stored adapter plays no part
 * in accept.
 */
package com.talletia.clouddisk.adapter;

import java.io.File;
import java.io.FileFilter;

final class ChooserFileFilter implements FileFilter {

	final FileChooserAdapter adapter;

	ChooserFileFilter(FileChooserAdapter fileChooserAdapter) {
		adapter = fileChooserAdapter;
	}

	@Override
	public final boolean accept(File file) {
		return !file.isHidden();
	}
}
