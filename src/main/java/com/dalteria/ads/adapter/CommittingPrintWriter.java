package com.dalteria.ads.adapter;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A {@link PrintWriter} to do the commit logic
 */
class CommittingPrintWriter extends PrintWriter
{
  /** The wrapper. */
  final ResponseWrapper wrapper;

  /**
   * Constructor.
   *
   * @param w                the wrapper
   * @param committingWriter the writer to delegate to
   */
  public CommittingPrintWriter(ResponseWrapper w, Writer committingWriter)
  {
    super(committingWriter, true);
    this.wrapper = w;
  }

  /**
   * @see PrintWriter#write(char[], int, int)
   */
  public void write(char[] buf, int off, int len)
  {
    super.write(buf, off, len);
    super.flush();
    ResponseWrapper.afterWrite(this.wrapper);
  }

  /**
   * @see PrintWriter#write(String, int, int)
   */
  public void write(String s, int off, int len)
  {
    super.write(s, off, len);
    super.flush();
    ResponseWrapper.afterWrite(this.wrapper);
  }

  /**
   * @see PrintWriter#write(int)
   */
  public void write(int c)
  {
    super.write(c);
    super.flush();
    ResponseWrapper.afterWrite(this.wrapper);
  }

  /**
   * @see PrintWriter#flush()
   */
  public void flush()
  {
    super.flush();
    this.wrapper.setCommitted(true);
  }
}
