package jp.co.fentero.javacat.Include;

import jp.co.fentero.javacommon.InterFace.InterBasicCommon;

/**
 * 共通項目を保持するインターフェース
 * 各クラスから参照されるクラス
 *
 */
public interface InterCommon extends InterBasicCommon {
    /**
     * プロパティファイルが無い場合、出力先
     */
    public static final String NO_PROPATY_LOGFILE  = "../javacat.log";	
    
    /**
     * ログ出力レベルのデフォルト値
     */
    public static final String LOGOUT_LEVEL = "INFO";

    /**不明コード*/
    public static final int UNKONWN_DUCODE = 0xf2ff;
    
    /**Unicode(Little Endian)*/
    public static final int UNICODE_LE = 1;
    /**Unicode(Big Endian)*/
    public static final int UNICODE_BE = 2;
  
    /**内部で利用するPDFタイプ*/
    public final int DHK_TYPE_PDF1_1 = 9999;

}
