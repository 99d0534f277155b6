package com.miroro.findingmetv;

public class Constants {

	/** The app's own update code; the service's latest code is compared with it. */
	public static final String INNER_VERSION = "1";

	/** The shared signing key that ApiUser appends before hashing. */
	public static final String KEY = "f1nd1ngme-tv-2016";

	/** The service's base address, set by the findingme.service setting. */
	public static final String JAVA_SERVICE = System.getProperty("findingme.service", "https://localhost:8443");

	public static String getHttpDns(String path) {
		return JAVA_SERVICE + path;
	}
}
