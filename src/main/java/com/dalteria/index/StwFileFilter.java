/*
 * Matching ignores case, so "words.STW" is accepted while "words.stw.bak" is not.
 */
package com.dalteria.index;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts stop-word list files (.stw).
 */
public class StwFileFilter implements FilenameFilter {

	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(".stw");
	}
}
