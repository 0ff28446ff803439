/*
 * Posts a request body to an address on the same server over HTTP and returns the response body as
 * a string. send builds a RequestWrapper from the stored url and body, then assembles an absolute
 * address from the wrapper's protocol, its remote host and a port read from AdServlet or
 * ClientServlet, and posts the body with the commons HttpClient. AdServlet's port field is filled
 * in by its doGet, so its value is whatever the last request it handled arrived on.
 */
package com.dalteria.ads.adapter;

import com.dalteria.ads.adverts.AdServlet;
import com.dalteria.ads.client.ClientServlet;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;

public class DalteriaRestRequest {
   /**
    * Shared static switch that MultiValue also reads; when it is zero, send picks the port by the
    * fallback below and MultiValue takes its ordinary paths.
    */
   public static int guard;
    private String url;
    private String body;
    public static final String ENCODING = "UTF-8";
    /**
     * Table built once at class load; send uses entries 0 to 2 to build the request and the target
     * address.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Each character is XORed with a key chosen by its position modulo 5, cycling through five
        // fixed keys, and each result is interned.
        String[] encoded = { "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 33;
                        break;
                    case 1:
                        key = 57;
                        break;
                    case 2:
                        key = 102;
                        break;
                    case 3:
                        key = 112;
                        break;
                    default:
                        key = 90;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * send takes substring(9) of url and calls getBytes on body, so url needs at least nine
     * characters and body must not be null.
     */
    public DalteriaRestRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public String send() throws IOException {
        InvocationContext ic = InvocationContextFilter.getInvocationContext();
        RequestWrapper req = new RequestWrapper(strings[0], this.url);
        req.setContent(this.body.getBytes(ENCODING));
        req.setCharacterEncoding(ENCODING);
        // Path info is everything after the first nine characters of url; a url shorter than nine
        // characters throws StringIndexOutOfBoundsException here.
        req.setPathInfo(this.url.substring(9));
        HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));
        StringBuilder builder = new StringBuilder().append(req.getProtocol()).append(strings[1]).append(req.getRemoteHost()).append(":");
        String port = AdServlet.SERVERPORT_STRING;
        if(guard == 0) {
           // falls back to the client servlet's port when the ad servlet has none
           if(port != null && !port.trim().equals("")) {
              port = AdServlet.SERVERPORT_STRING;
           } else {
              port = ClientServlet.SERVERPORT_STRING;
           }
        }

        // For example, with port 8080 the address is the protocol, strings[1], the remote host,
        // ":8080", strings[2] and then the stored url, in that order.
        String requestUrl = builder.append(port).append(strings[2]).append(this.url).toString();
        PostMethod method = new PostMethod(requestUrl);
        method.setRequestBody(this.body);
        String response = null;

        // The connection is released in finally whether or not the post succeeds; any failure is
        // printed and rethrown, so the caller sees it and no response is returned.
        try {
           client.executeMethod(method);
           response = method.getResponseBodyAsString();
        } catch (Exception e) {
           e.printStackTrace();
           throw e;
        } finally {
           method.releaseConnection();
        }

        return response;
    }

}
