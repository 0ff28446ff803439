/*
 * Bundles the servlet context, request and response of one filtered call so code further down the
 * same thread can reach them through InvocationContextFilter.getInvocationContext. The fields have
 * no setters, so an instance stays as constructed.
 */
package com.dalteria.ads.adapter;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InvocationContext {

    private ServletContext servletContext;
    
    private HttpServletRequest httpRequest;
    
    private HttpServletResponse httpResponse;
   
    public InvocationContext(ServletContext servletContext, HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
        this.servletContext = servletContext;
        this.httpRequest = httpRequest;
        this.httpResponse = httpResponse;
    }

    
    public ServletContext getServletContext() {
        return servletContext;
    }
    

    public HttpServletRequest getHttpRequest() {
        return httpRequest;
    }
    

    public HttpServletResponse getHttpResponse() {
        return httpResponse;
    }
      
}
