/*
 * Holds a public count with an untyped list, which default to zero and null.
 */
package jp.co.fentero.javacommon.Bean;

import java.util.ArrayList;

public class XmlSelectTBean {
	public int 		num;
	public ArrayList 		data;
}
