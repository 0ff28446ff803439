package com.dalteria.index;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class SpellCheckManager {

	private static SpellCheckManager instance;

	public static synchronized SpellCheckManager getInstance() {
		if (instance == null) {
			instance = new SpellCheckManager();
		}
		return instance;
	}

	// Empties the collection's spell-check index: the folder that holds it is removed
	public void clearSpellIndex(Collection collection) {
		// Removes the spell folder of this collection under the base folder, for example
		// "collection3". A missing folder or a failed delete raises nothing.
		FileUtils.deleteQuietly(new File(CollectionManager.getRealBasePath() + File.separator + "spell" + File.separator + collection.getFileName()));
	}
}
