package com.dalteria.ads.adapter;

/**
 * A request this server makes to itself: a method, a url and a body,
 * with no headers, parameters, session or user.
 */
public class RequestWrapper
{
  /** The scheme the request is sent with. */
  private static final String SCHEME = "http";

  /** The host the request is sent to and from. */
  private static final String HOST = "localhost";

  private final String method;

  private final String requestURI;

  /**
   * Starts as an empty array, so a request with no body has zero bytes rather than null.
   */
  private byte[] content = new byte[0];

  private String characterEncoding;

  private String pathInfo;

  /**
   * Constructor.
   *
   * @param method the HTTP method
   * @param url    the request uri
   */
  public RequestWrapper(String method, String url)
  {
    this.method = method;
    this.requestURI = url;
  }

  public void setContent(byte[] content)
  {
    // Keeps the caller's array, not a copy, so later changes to it show in the request.
    this.content = content;
  }

  public void setCharacterEncoding(String characterEncoding)
  {
    this.characterEncoding = characterEncoding;
  }

  public void setPathInfo(String pathInfo)
  {
    this.pathInfo = pathInfo;
  }

  /**
   * Answers the scheme, which the caller puts in front of the host.
   */
  public String getProtocol()
  {
    return SCHEME;
  }

  public String getRemoteHost()
  {
    return HOST;
  }
}
