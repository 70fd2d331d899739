/*
 * Holds the declaration text in a StringTBean and an untyped attribute list, and the constructor
 * creates both empty.
 */
package jp.co.fentero.javacommon.Bean;

import java.util.ArrayList;
import java.util.List;

public class XmlDeclareTBean {
	public StringTBean	xml;
	public List    attributes;
	
	/*
	 * コンストラクタ
	 */
	public XmlDeclareTBean(){
		this.xml = new StringTBean();
		this.attributes = new ArrayList();
		return;
	}
	
}
