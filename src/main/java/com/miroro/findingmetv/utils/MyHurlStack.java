/*
 * Supplies Volley connections that open the given URL. Each connection sends the Host header and
 * checks the TLS certificate for the host taken from Constants.JAVA_SERVICE, not for the host in
 * the URL.
 */
package com.miroro.findingmetv.utils;

import com.android.volley.toolbox.HurlStack;
import com.miroro.findingmetv.Constants;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MyHurlStack extends HurlStack {

	@Override
	protected HttpsURLConnection createConnection(URL url) throws IOException {

		String urlString = Constants.JAVA_SERVICE;
		URL url1 = new URL(urlString);
		//Host header
		final String originHost = url1.getHost();
		// The cast requires an https URL. A plain http URL makes it throw ClassCastException.
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		conn.setRequestProperty("Host", originHost);
		// The host name passed in as s is ignored, so the certificate must match originHost
		// whatever address the URL used.
		conn.setHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String s, SSLSession sslSession) {
				// verify the certificate against the original service host
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(originHost, sslSession);
			}
		});

		return conn;
	}
}
