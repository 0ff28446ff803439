package com.dalteria.scanner.http.sun;

import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactory;
import com.sun.net.ssl.X509TrustManager;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EasyX509TrustManager implements X509TrustManager {

	private X509TrustManager trustManager;

	private static final Log log;
	static {
		log = LogFactory.getLog(EasyX509TrustManager.class);
	}
	private static final String str;
	static {
		final char tmp[] = "".toCharArray();
		final int len = tmp.length;
		String tmpString = "";
		for(int i=0;i<len;i++){
			char val = '\0';
			switch(i%5){
			case 0: val='b';break;
			case 1: val='\u0012';break;
			case 2: val='&';break;
			case 3: val=':';break;
			case 4: val='\u0007';break;
			}
			tmp[i] = (char)(tmp[i] ^val);
		}
		tmpString = new String(tmp);
		tmpString = tmpString.intern();
		str = tmpString;
	}
	public static boolean enabled;

	public EasyX509TrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException{
		super();

		this.trustManager = null;
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
		TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();    
		if(trustManagers.length != 0){
			this.trustManager = (X509TrustManager)trustManagers[0];
		}
		else{
			throw new NoSuchAlgorithmException(str);
		}

	}

	
	public boolean isClientTrusted(X509Certificate[] certificates) {
		return this.trustManager.isClientTrusted(certificates);
	}

	public boolean isServerTrusted(X509Certificate[] certificates) {
		return this.trustManager.isServerTrusted(certificates);
	}

	
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return this.trustManager.getAcceptedIssuers();
	}

}
