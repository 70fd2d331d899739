/*
 * Holds an attribute name and value, each kept as a single char that defaults to the zero char.
 */
package jp.co.fentero.javacommon.Bean;

public class XmlAttrTBean {
	char		name;				/* 属性名		*/
	char		value;				/* 属性値		*/

	XmlAttrTBean(){}
}
