/*
 * Declares what an index built on a Lucene Directory offers: creating, deleting, saving, clearing,
 * loading or reloading from a stream, handing out an IndexWriter, and change detection.
 */
package com.dalteria.index;

import java.io.IOException;
import java.io.InputStream;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;

public interface SBIndex
{
	Directory create();

	void delete() throws IOException;

	void save();
	
	void clear() throws IOException;
	
	void load(InputStream in);
	
	void reload(InputStream in);

	IndexWriter getIndexWriterHandle(boolean create, boolean close);

	Directory getDirectory();
	
	public boolean isModified () throws IOException;

}
