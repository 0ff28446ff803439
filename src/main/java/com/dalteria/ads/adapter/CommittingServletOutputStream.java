package com.dalteria.ads.adapter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link ServletOutputStream} to do the commit logic.
 */
class CommittingServletOutputStream extends DelegatingServletOutputStream
{
  /** The wrapper. */
  final ResponseWrapper wrapper;

  /**
   * Constructor.
   *
   * @param w            wrapper
   * @param delegatedfos  the delegatedfos
   */
  public CommittingServletOutputStream(ResponseWrapper w,
                                       OutputStream delegatedfos)
  {
    super(delegatedfos);
    this.wrapper = w;
  }

  /**
   * @see javax.servlet.ServletOutputStream#write(int)
   */
  public void write(int c) throws IOException
  {
    super.write(c);
    super.flush();
    ResponseWrapper.afterWrite(this.wrapper);
  }

  /**
   * @see javax.servlet.ServletOutputStream#flush()
   */
  public void flush() throws IOException
  {
    super.flush();
    this.wrapper.setCommitted(true);
  }
}
