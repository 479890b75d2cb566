/*
 * Holds the reader library's version string as a constant.
 */
package com.landicorp.mpos.reader;

public class Version {
	
	public final static String VERSION = "1.0.2";

}
