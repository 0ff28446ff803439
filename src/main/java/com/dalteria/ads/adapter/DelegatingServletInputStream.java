package com.dalteria.ads.adapter;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

/**
 * Simple delegate for ServletInputStream
 */
public class DelegatingServletInputStream extends ServletInputStream
{

   // =======================================================================
   // Fields
   // =======================================================================
	/**
	 * The source stream.
	 */
	private final InputStream source;
	
	// =======================================================================
	// Constructors
	// =======================================================================

	/**
	 * Constructor.
	 *
	 * @param sourceStream the source stream
	 */
	public DelegatingServletInputStream(InputStream sourceStream)
	{
		this.source = sourceStream;
	}


	/**
	 * Return the source stream (never <code>null</code>).
	 *
	 * @return the source stream (never <code>null</code>)
	 */
	public final InputStream getSourceStream()
	{
		return this.source;
	}
	
	// =======================================================================
	// Methods
	// =======================================================================

	/**
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException
	{
		return this.source.read();
	}


	/**
	 * @see java.io.InputStream#close()
	 */
	public void close() throws IOException
	{
		super.close();
		this.source.close();
	}
}
