/*
 * A data item's type name, id and parent id.
 */
package com.lorrazo.xlib.data;

public interface IXData {
	String getDataType();

	String getGuid();

	String getParentGuid();
}
