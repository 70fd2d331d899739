/*
 * Holds string data with max and len counters, which start empty and zero.
 */
package jp.co.fentero.javacommon.Bean;

public class MemoryTBean {
	public String	data;
	public int	max;
	public int	len;
	/**
	 * コンストラクタ
	 */
	public MemoryTBean(){
		this.data	= new String();
		this.max	= 0;
		this.len	= 0;
	}
}
