package com.dalteria.ads.adapter;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

/**
 * Simple delegate for ServletOutputStream
 */
public class DelegatingServletOutputStream extends ServletOutputStream
{

	// =======================================================================
	// Fields
	// =======================================================================
	 /**
	   * The target stream.
	   */
	  private final OutputStream target;

	  // =======================================================================
	  // Constructors
	  // =======================================================================

	  /**
	   * Constructor.
	   *
	   * @param targetStream the target stream
	   */
	  public DelegatingServletOutputStream(OutputStream targetStream)
	  {
	    this.target = targetStream;
	  }

	  /**
	   * Return the target stream (never <code>null</code>).
	   *
	   * @return the target stream (never <code>null</code>)
	   */
	  public final OutputStream getTargetStream()
	  {
	    return this.target;
	  }

	  // =======================================================================
	  // Methods
	  // =======================================================================

	  /**
	   * @see java.io.OutputStream#write(int)
	   */
	  public void write(int i) throws IOException
	  {
	    this.target.write(i);
	  }


	  /**
	   * @see java.io.OutputStream#flush()
	   */
	  public void flush() throws IOException
	  {
	    super.flush();
	    this.target.flush();
	  }


	  /**
	   * @see java.io.OutputStream#close()
	   */
	  public void close() throws IOException
	  {
	    super.close();
	    this.target.close();
	  }
}
