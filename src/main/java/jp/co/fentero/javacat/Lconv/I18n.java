package jp.co.fentero.javacat.Lconv;

import jp.co.fentero.javacat.Dtf.Mp;

/**
 *<li>名称：I18n
 *<li>機能：各国語コード→UCS 変換の出力先
 */
public class I18n {
	public static class I18Ncode {
		/** 出力先(null なら cap へ出力する) */
		public char[] dst;
		/** 出力した文字数 */
		public int ucs_cnt;
		public Mp cap;
	}
}
