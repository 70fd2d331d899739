package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Out_idx
 *<li>機能：変換テーブルの上位バイト1行分の索引
 * oi_st: 最初の下位バイト, oi_n: 文字数, oi_ofs: テーブル内の開始位置
 * (oi_st=0xff,oi_n=0xff は行全体(256文字))
 */
public class Out_idx {
	public int oi_st;
	public int oi_n;
	public int oi_ofs;
}
