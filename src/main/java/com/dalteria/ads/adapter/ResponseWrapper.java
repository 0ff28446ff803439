package com.dalteria.ads.adapter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Wraps a response, such as the one of the {@link InvocationContext}, so that its
 * writer and stream pass every write straight through and keep the commit state.
 */
public class ResponseWrapper extends HttpServletResponseWrapper
{
  /** Whether the response is committed. */
  private boolean committed;

  /**
   * Constructor.
   *
   * @param response the response to wrap
   */
  public ResponseWrapper(HttpServletResponse response)
  {
    super(response);
  }

  /**
   * @see javax.servlet.ServletResponse#getOutputStream()
   */
  public ServletOutputStream getOutputStream() throws IOException
  {
    // Each call wraps the wrapped response's stream in a new committing stream.
    return new CommittingServletOutputStream(this, super.getOutputStream());
  }

  /**
   * @see javax.servlet.ServletResponse#getWriter()
   */
  public PrintWriter getWriter() throws IOException
  {
    // Each call wraps the wrapped response's writer in a new committing writer.
    return new CommittingPrintWriter(this, super.getWriter());
  }

  public void setCommitted(boolean committed)
  {
    this.committed = committed;
  }

  /**
   * @see javax.servlet.ServletResponse#isCommitted()
   */
  public boolean isCommitted()
  {
    // Answers this wrapper's own flag; the wrapped response's state only reaches it through
    // afterWrite or setCommitted.
    return this.committed;
  }

  /**
   * Called after each write, which has been flushed to the wrapped response:
   * the wrapper is committed once the wrapped response is.
   *
   * @param wrapper the wrapper written to
   */
  static void afterWrite(ResponseWrapper wrapper)
  {
    // Only ever sets the flag to true, so afterWrite never uncommits a wrapper.
    if (wrapper.getResponse().isCommitted())
      wrapper.setCommitted(true);
  }
}
