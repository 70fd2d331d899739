/*
 * Holds one string map's parse state shared across Lts calls: step, type word, bytes remaining.
 */
package jp.co.fentero.javacat.Ltf;

/**
 * フラグと、サイズを構造体で定義
 *
 */
class Lts_Ctl {
	int step;
	int flag;
	int size;
	
	public Lts_Ctl(int step, int flag,int size ){
		this.step = step;
		this.flag = flag;
		this.size = size;
	}
	
}
