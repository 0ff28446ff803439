/*
 * Servlet filter that makes the current request, response and servlet context available to any
 * code on the same thread while the rest of the chain runs. init stores the servlet context;
 * doFilter puts a fresh InvocationContext in a thread-local before passing the call on and clears
 * it afterwards, so getInvocationContext returns null outside a filtered call.
 */
package com.dalteria.ads.adapter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InvocationContextFilter implements Filter {

    private static final ThreadLocal contextHolder = new ThreadLocal();
        
    private ServletContext servletContext;
    
    public static InvocationContext getInvocationContext() {
        return (InvocationContext) contextHolder.get();
   }
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        this.servletContext = filterConfig.getServletContext();
    }

 
    @Override
    public void destroy() {
        this.servletContext = null;
    }

    
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        // The casts throw ClassCastException for requests or responses that are not HTTP ones.
        contextHolder.set(new InvocationContext(servletContext, (HttpServletRequest)request, (HttpServletResponse)response));
        try {
            filterChain.doFilter(request, response);
        } finally {
            // Clearing in finally, even when the chain throws, keeps a pooled thread from carrying
            // this request's context into the next request.
            contextHolder.set(null);
        }
    }
    
}
