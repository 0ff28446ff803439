package com.dalteria.scanner.http.sun;

import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

    /** Log object for this class. */
    private static final Log log;
    private static final String str;
    
    static {
		String value = "";
		char ch[] = value.toCharArray();		
		int len = ch.length;
		
		for(int ctr = 0; ctr < len; ctr++){
			int val;
			switch(ctr%5){
			case 0: val = 7;break;
			case 1: val = 28;break;
			case 2: val = 57;break;
			case 3: val = 120;break;
			default: val = 107;break;
			}
			
			ch[ctr] = (char) (ch[ctr] ^ val);
		}
		
		value = new String(ch);
		value = value.intern();
		
        str = value;
        log = LogFactory.getLog(EasySSLProtocolSocketFactory.class);
        
	}

    private static SSLSocketFactory createSslSocketFactory() {
        SSLContext context = null;
        TrustManager tm = null;
        try {
            context = SSLContext.getInstance(str);
            tm = new EasyX509TrustManager(null);
            TrustManager trustManagers[];
            trustManagers = (new TrustManager[] {
                    tm
                });
             
            
            context.init(null, trustManagers, null);
        } catch(Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex.toString());
        }
        return context.getSocketFactory();
		
        
    }

    /**
     * <p>createSocket.</p>
     *
     * @param host a {@link java.lang.String} object.
     * @param port a int.
     * @param clientHost a {@link java.net.InetAddress} object.
     * @param clientPort a int.
     * @return a {@link java.net.Socket} object.
     * @throws java.io.IOException if any.
     * @throws java.net.UnknownHostException if any.
     */
    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException, UnknownHostException {
        return createSslSocketFactory().createSocket(host, port, clientHost, clientPort);
    }

    /**
     * <p>createSocket.</p>
     *
     * @param host a {@link java.lang.String} object.
     * @param port a int.
     * @return a {@link java.net.Socket} object.
     * @throws java.io.IOException if any.
     * @throws java.net.UnknownHostException if any.
     */
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return createSslSocketFactory().createSocket(host, port);
    }

    /**
     * <p>createSocket.</p>
     *
     * @param socket a {@link java.net.Socket} object.
     * @param host a {@link java.lang.String} object.
     * @param port a int.
     * @param autoClose a boolean.
     * @return a {@link java.net.Socket} object.
     * @throws java.io.IOException if any.
     * @throws java.net.UnknownHostException if any.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
   		return createSslSocketFactory().createSocket(socket, host, port, autoClose);
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
    	if((obj != null) && (obj.getClass().equals(EasySSLProtocolSocketFactory.class))) {
			return true;
		}else {
			return false;
		}       
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return EasySSLProtocolSocketFactory.class.hashCode();
    }

}
