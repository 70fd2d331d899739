/*
 * Pairs a size count with a path string, which start at 0 and empty.
 */
package jp.co.fentero.javacommon.Bean;

public class DhkOffTBean{
	public	int		size;
	public	String	path;
	
	public DhkOffTBean(){
		this.size = 0;
		this.path = "";
		return;
	}

}
