package com.dalteria.ads.adapter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A request this server makes to itself: a method, a url and a body,
 * with no headers, parameters, session or user.
 */
public class RequestWrapper implements HttpServletRequest
{
  /** The scheme the request is sent with. */
  private static final String SCHEME = "http";

  /** The host the request is sent to and from. */
  private static final String HOST = "localhost";

  private static final String ADDRESS = "127.0.0.1";

  private static final int PORT = 80;

  private final String method;

  private final String requestURI;

  private final Map attributes = new HashMap();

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

  public String getCharacterEncoding()
  {
    return this.characterEncoding;
  }

  public int getContentLength()
  {
    return this.content.length;
  }

  public String getContentType()
  {
    return null;
  }

  public ServletInputStream getInputStream() throws IOException
  {
    return new DelegatingServletInputStream(new ByteArrayInputStream(this.content));
  }

  public BufferedReader getReader() throws IOException
  {
    String encoding = (this.characterEncoding == null) ? "ISO-8859-1" : this.characterEncoding;
    return new BufferedReader(new InputStreamReader(getInputStream(), encoding));
  }

  public Object getAttribute(String name)
  {
    return this.attributes.get(name);
  }

  public Enumeration getAttributeNames()
  {
    return Collections.enumeration(this.attributes.keySet());
  }

  public void setAttribute(String name, Object value)
  {
    if (value == null)
      this.attributes.remove(name);
    else
      this.attributes.put(name, value);
  }

  public void removeAttribute(String name)
  {
    this.attributes.remove(name);
  }

  public String getParameter(String name)
  {
    return null;
  }

  public Enumeration getParameterNames()
  {
    return Collections.enumeration(Collections.EMPTY_LIST);
  }

  public String[] getParameterValues(String name)
  {
    return null;
  }

  public Map getParameterMap()
  {
    return Collections.EMPTY_MAP;
  }

  public String getScheme()
  {
    return SCHEME;
  }

  public String getServerName()
  {
    return HOST;
  }

  public int getServerPort()
  {
    return PORT;
  }

  public String getRemoteAddr()
  {
    return ADDRESS;
  }

  public int getRemotePort()
  {
    return PORT;
  }

  public String getLocalName()
  {
    return HOST;
  }

  public String getLocalAddr()
  {
    return ADDRESS;
  }

  public int getLocalPort()
  {
    return PORT;
  }

  public Locale getLocale()
  {
    return Locale.getDefault();
  }

  public Enumeration getLocales()
  {
    return Collections.enumeration(Collections.singletonList(Locale.getDefault()));
  }

  public boolean isSecure()
  {
    return false;
  }

  public RequestDispatcher getRequestDispatcher(String path)
  {
    return null;
  }

  public String getRealPath(String path)
  {
    return null;
  }

  public String getAuthType()
  {
    return null;
  }

  public Cookie[] getCookies()
  {
    return null;
  }

  public long getDateHeader(String name)
  {
    return -1;
  }

  public String getHeader(String name)
  {
    return null;
  }

  public Enumeration getHeaders(String name)
  {
    return Collections.enumeration(Collections.EMPTY_LIST);
  }

  public Enumeration getHeaderNames()
  {
    return Collections.enumeration(Collections.EMPTY_LIST);
  }

  public int getIntHeader(String name)
  {
    return -1;
  }

  public String getMethod()
  {
    return this.method;
  }

  public String getPathInfo()
  {
    return this.pathInfo;
  }

  public String getPathTranslated()
  {
    return null;
  }

  public String getContextPath()
  {
    return "";
  }

  public String getServletPath()
  {
    return "";
  }

  public String getQueryString()
  {
    return null;
  }

  public String getRequestURI()
  {
    return this.requestURI;
  }

  public StringBuffer getRequestURL()
  {
    return new StringBuffer(SCHEME).append("://").append(HOST).append(':').append(PORT).append(this.requestURI);
  }

  public String getRemoteUser()
  {
    return null;
  }

  public boolean isUserInRole(String role)
  {
    return false;
  }

  public Principal getUserPrincipal()
  {
    return null;
  }

  public String getRequestedSessionId()
  {
    return null;
  }

  /**
   * There is no session for this request.
   */
  public HttpSession getSession(boolean create)
  {
    return null;
  }

  public HttpSession getSession()
  {
    return null;
  }

  public boolean isRequestedSessionIdValid()
  {
    return false;
  }

  public boolean isRequestedSessionIdFromCookie()
  {
    return false;
  }

  public boolean isRequestedSessionIdFromURL()
  {
    return false;
  }

  public boolean isRequestedSessionIdFromUrl()
  {
    return false;
  }
}
