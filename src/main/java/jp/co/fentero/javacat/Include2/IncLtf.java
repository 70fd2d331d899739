/*
 * Holds two mutable int statuses, property and body, set by a constructor or by setters; the
 * no-argument constructor starts both at 0.
 */
package jp.co.fentero.javacat.Include2;

public final class IncLtf{
	/* incltfオブジェクト */	
	private int l_prop;			//プロパティステータス
	private int l_body;			//本体ステータス
	
	public IncLtf(int prop,int body) {
		this.l_prop = prop;
		this.l_body = body;
	}
	
	public IncLtf(){
		this.l_prop = 0;
		this.l_body = 0;
	}
	
	public void set_prop_value(int prop) {
		this.l_prop	= prop;
	}
	
	public void set_body_value(int body) {
		this.l_body	= body;	
	}
	
	public int get_prop_value() {
		return this.l_prop;		
	}
	
	public int get_body_value() {
		return this.l_body;	
	}
	
}
