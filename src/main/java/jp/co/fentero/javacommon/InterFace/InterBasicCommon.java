package jp.co.fentero.javacommon.InterFace;

/**
 * Common系クラスが共通で使う定数。InterCommonChar を継承するので、
 * 文字定数と InterCommonDhktf / InterCommonDhktfVista の定数もこのインターフェース一つで参照できる。
 */
public interface InterBasicCommon extends InterCommonChar
{
	//	ログレベル
	public static final		String			LEVEL_INFO					=  "INFO";
	public static final		String			LEVEL_SEVERE				=  "SEVERE";
}
