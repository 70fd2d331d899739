/*
 * Holds a text content reference and a nested element reference, and both stay null until they are
 * set.
 */
package jp.co.fentero.javacommon.Bean;

public class UnionTBean{
	StringTBean			content;
	XmlElementTBean		element;

	UnionTBean(){}
}
