/*
 * Keeps a growable text buffer in a MemoryTBean's data, len and max fields. memoryExpand rounds a
 * requested size up to a multiple of DATA_LEN and pads data with spaces, and FileRead, memoryCopy
 * and memoryConcat grow the buffer through it before they replace or extend data. A failed
 * argument check returns -4 and other errors return another negative code. Success returns 0, or
 * FileRead's character count.
 */
package jp.co.fentero.javacommon.Cbase;

import java.io.File;
import java.io.FileReader;

import jp.co.fentero.javacommon.Bean.MemoryTBean;

/**
 * OSのヒープメモリ領域の代替機能
 */
public class ComMemory extends Common {
    public String data; /** データ領域 */
    public int max = 0; /** データ領域の最大桁数 */
    public int len = 0; /** データ領域の実データの桁数 */
    public static final int DATA_LEN = 1024; /** 領域増量の最小単位[byte] */

    /**
     * Passed as the third argument of every paramCheck call, and nothing in this class changes it
     * from 0.
     */
    private static int detail = 0;

    /**
     * メモリー領域を初期化します。
     * 
     * @param bean - メモリ管理TBeanクラス
     * @return 正常終了=0/異常終了<0
     */
    public int memoryInit(MemoryTBean bean) {
        if (!paramCheck("memoryInit", bean, (int) detail))
            return -4; // パラメータチェック

        bean.data = null;
        bean.len = 0;
        bean.max = 0;
        return 0;
    }

    /**
     * メモリー領域を破棄します。
     * 
     * @param bean - メモリ管理TBeanクラス
     * @return 正常終了=0/異常終了<0
     */
    public int memoryTerm(MemoryTBean bean) {
        if (!paramCheck("memoryTerm", bean, (int) detail))
            return -4; // パラメータチェック

        bean.data = null;
        bean.len = 0;
        bean.max = 0;
        return 0;
    }

    /**
     * ファイルをメモリーへ展開します。
     * 
     * @param fileName - 展開するファイル名
     * @param bean - メモリ管理TBeanクラス
     * @return 読み込んだデータバイト数 0以上 or エラー-1以下
     */
    public int FileRead(String fileName, MemoryTBean bean) {
        if (!paramCheck("FileRead", fileName, (int) detail))
            return -4; // パラメータチェック
        if (!paramCheck("FileRead", bean, (int) detail))
            return -4; // パラメータチェック

        File targetFile = new File(fileName);
        // An unreadable or missing file returns -1 before the buffer is grown.
        if(!targetFile.canRead()) {
            return -1;
        }
        int len = (int)targetFile.length();

        // The byte length is cast to int, and the request is one more than it to leave room for
        // the trailing '\0' added below.
        int buf_size = len + 1;
        int ret = memoryExpand(bean, buf_size); // 必要に応じてバッファを拡張する。
        if (ret != 0) {
            return ret;
        }

        char[] buff = new char[len];
        try (FileReader file_reader = new FileReader(targetFile)) {
            ret = file_reader.read(buff, 0, len);
        } catch (Exception e) {
            return -4;
        }

        // If the read yields fewer chars than the file's byte length, for example when multibyte
        // text decodes to fewer chars, -1 is returned after max has already grown.
        if ((int)ret != len) {
            return -1;
        }

        bean.len = ret;

        StringBuffer sbTmp = new StringBuffer();
        for(int i=0; i<ret; i++) {
            sbTmp.append(buff[i]);
        }
        sbTmp.append('\0');
        // data becomes the file text plus '\0', which drops the space padding that memoryExpand
        // added. max keeps the rounded size, and bean.len excludes the '\0'.
        bean.data = sbTmp.toString();

        return ret;
    }


    /**
     * 指定された内容をメモリーへ保存します。
     * 
     * @param bean - メモリ管理TBeanクラス
     * @param data - コピーするデータ
     * @param len - データ長
     * @return 正常終了=0/異常終了<0
     */
    public int memoryCopy(MemoryTBean bean, String data, int len) {
        if (!paramCheck("memoryCopy", bean, (int) detail))
            return -4; // パラメータチェック
        if (!paramCheck("memoryCopy", data, (int) detail))
            return -4; // パラメータチェック
        if (len < 0)
            return -4; // パラメータチェック

        // The caller's string is stored as it is, and len is recorded as given without being
        // checked against data.length().
        if (len > bean.max) {
            // 必要に応じてtargetバッファを拡張する。
            int ret = memoryExpand(bean, len);
            if (ret != 0) { // バッファを拡張する。
                return ret;
            }
        }
        bean.len = len;
        bean.data = data;

        return 0;
    }

    /**
     * メモリーへ新しく max バイト分の領域を追加します。
     * 
     * @param bean - メモリ管理TBeanクラス
     * @param max - 増やすデータバイト数
     * @return 正常終了=0/異常終了<0
     */
    public int memoryExpand(MemoryTBean bean, int max) {
        if (!paramCheck("memoryExpand", bean, (int) detail))
            return -4; // パラメータチェック
        if (max < 0)
            return -4; // パラメータチェック

        // Growth happens only when the request exceeds max, and any other request returns 0
        // unchanged. Example: 1500 rounds to 1500 + (1024 - 476) = 2048, and 2048 spaces are
        // appended after any existing data.
        if (bean.max < max) {
            StringBuffer sbTmp = new StringBuffer();

            // 常に DATA_LEN(1024)のバッファ長になる様に調整してからメモリを拡張する。
            if ((int) (max % DATA_LEN) != 0) {
                max += DATA_LEN - (int) (max % DATA_LEN);
            }

            if (bean.data != null)
                sbTmp.append(bean.data);

            for (int i = 0; i < max; i++) {
                sbTmp.append(' ');
            }

            if (sbTmp == null)
                return -2;
            bean.data = sbTmp.toString();
            bean.max = max;
        }

        return 0;
    }

    /**
     * メモリーへ新しく len バイト分の領域を追加します。
     * 
     * @param bean - メモリ管理TBeanクラス
     * @param source - 連結するデータ
     * @param len - 連結させるデータバイト数
     * @return 正常終了=0/異常終了<0
     */
    public int memoryConcat(MemoryTBean bean, String source, int len) {
        if (!paramCheck("memoryConcat", bean, (int) detail))
            return -4; // パラメータチェック
        if (!paramCheck("memoryConcat", source, (int) detail))
            return -4; // パラメータチェック
        if (len < 0)
            return -4; // パラメータチェック

        int ret = memoryExpand(bean, bean.len + len);
        if (ret != 0) {
            return ret;
        }
        
        // Only the first len chars of data are kept, which drops the padding, and then the whole
        // source is appended. len grows by the len argument, not by source.length().
        String head = (bean.data == null) ? "" : bean.data.substring(0, Math.min(bean.len, bean.data.length()));
        bean.data = head + source;
        bean.len += len;

        return 0;
    }
}
