/*
 * Re-exports the id of the settings XML resource from R.
 */
package com.lorrazo.xps;

/**
 * XML资源
 */
public final class XmlRes {
	public static final int	settings	= R.xml.settings;
}
