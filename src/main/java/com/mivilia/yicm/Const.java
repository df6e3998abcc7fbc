/*
 * Holds the app's version string as a single shared constant.
 */
package com.mivilia.yicm;

public class Const {
	
	public static final String VERSION="1.0.0";
	
}
