/*
 * Top-level holder of one declaration plus an untyped list of elements, both created empty by the
 * constructor.
 */
package jp.co.fentero.javacommon.Bean;

import java.util.ArrayList;
import java.util.List;

public class XmlTBean {
	public XmlDeclareTBean	declare;
    public List	elements;
    
    /**
     * コンストラクタ
     */
    public XmlTBean(){
    	this.declare = new XmlDeclareTBean();
    	this.elements = new ArrayList();
    	return;
    }
    
}
