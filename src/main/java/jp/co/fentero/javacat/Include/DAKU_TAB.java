/*
 * Plain record of three public int values, set by the constructor and freely changeable afterward.
 */
package jp.co.fentero.javacat.Include;

public class DAKU_TAB {
    public int hankana;
    public int daku;
    public int zenkana;
    
    
    public DAKU_TAB(int hankana, int daku, int zenkana) {
		this.hankana = hankana;
		this.daku = daku;
		this.zenkana = zenkana;
	}
}
