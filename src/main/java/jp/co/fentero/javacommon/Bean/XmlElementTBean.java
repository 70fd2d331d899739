/*
 * Describes an element as a StringTBean name plus untyped attribute and content lists. All three
 * are created empty, so callers can add to the lists without null checks.
 */
package jp.co.fentero.javacommon.Bean;

import java.util.ArrayList;
import java.util.List;

public class XmlElementTBean {
	public StringTBean			name;			/* エレメント名		*/
	public List		attributes;		/* 属性情報		*/
	public List	contents;		/* 内容			*/
	
	/*
	 * コンストラクタ
	 */
	public XmlElementTBean(){
		this.name		= new StringTBean();
		this.attributes = new ArrayList();;
		this.contents	= new ArrayList();;
		return;
	}
}
