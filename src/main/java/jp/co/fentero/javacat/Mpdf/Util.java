package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterUtil;
import jp.co.fentero.javacat.Lbase.Clib;

/**
 * Static helpers for stream output, line scanning in buffers, table growth, an index-based ring
 * queue, and bit and byte buffering for the flate filter.
 */
public class Util implements InterUtil {
    private static String className = "Util";

    /**
     * No instances are made; every member is static.
     */
    private Util() {
    }

    /**
     * 入力ストリームの内容を全部出力ストリームに吐き出す.
     * <p>
     *
     * @param istr 入力ストリーム
     * @param ostr 出力ストリーム
     * @return 成功したかどうかを表す
     * ->正常終了の場合を0
     * ->異常終了の場合を非0
     * </p>
     */
    public static final int streamDump(T_Stream istr, T_Stream ostr) {
        int c;

        if (istr == null) {
            Error.error(0, -1, "istr null in util_stream_dump");
            return 1;
        }
        if (ostr == null) {
            Error.error(0, -1, "ostr null in util_stream_dump");
            return 1;
        }

        // Copies byte by byte until GetC reports -1. An empty input still returns 0.
        while ((c = istr.GetC()) != -1) {
            ostr.PutC(c);
        }
        return 0;
    }

    /**
     * 指定されたbyte 配列をストリームに出力する.
     * <p>
     *
     * @param str ストリーム
     * @param mes byte配列（終端NULL）
     * @return 成功したかどうかを表す
     * ->正常終了の場合を0
     * ->異常終了の場合を非0
     * </p>
     */
    public static final int streamPrint(T_Stream str, byte[] mes) {
        int cnt = 0;

        // Output stops at the first 0 or at the end of the array, whichever comes first. mes[0] is
        // read before any length check, so mes must not be empty.
        if (str == null || mes == null) {
            Error.error(0, -1, "null arg in util_stream_null");
            return 1;
        }

        while (true) {
            if (mes[cnt] != 0) {
                str.PutC(mes[cnt]);
            } else {
                break;
            }
            if (++cnt >= mes.length) {
                break;
            }
        }
        return 0;
    }

    /**
     * 指定されたchar 配列をストリームに出力する.
     * <p>
     *
     * @param str ストリーム
     * @param mes char配列（終端NULL）
     * @return 成功したかどうかを表す
     * ->正常終了の場合を0
     * ->異常終了の場合を非0
     * </p>
     */
    public static final int streamPrint(T_Stream str, char[] mes) {
        int cnt = 0;

        // Same rules as the byte version: output stops at the first '\0' or the array end, and an
        // empty array is not allowed.
        if (str == null || mes == null) {
            Error.error(0, -1, "null arg in util_stream_null");
            return 1;
        }

        while (true) {
            if (mes[cnt] != '\0') {
                str.PutC(mes[cnt]);
            } else {
                break;
            }
            if (++cnt >= mes.length) {
                break;
            }
        }
        return 0;
    }

    /**
     * 指定された文字列をストリームに出力する.
     * <p>
     *
     * @param str ストリーム
     * @param mes 文字列（終端NULL）
     * @return 成功したかどうかを表す
     * ->正常終了の場合を0
     * ->異常終了の場合を非0
     * </p>
     */
    public static final int streamPrint(T_Stream str, String mes) {
        int cnt = 0;

        // Same rules for a String: charAt(0) comes before the length check, so an empty string is
        // not allowed.
        if (str == null || mes == null) {
            Error.error(0, -1, "null arg in util_stream_null");
            return 1;
        }

        while (true) {
            if (mes.charAt(cnt) != '\0') {
                str.PutC(mes.charAt(cnt));
            } else {
                break;
            }
            if (++cnt >= mes.length()) {
                break;
            }
        }
        return 0;
    }

    /**
     * ストリームから1行を読み込み、NULL終端してbufに格納する.
     * リターンコード（0x0D、0x0A）は読み飛ばす.
     * <p>
     *
     * @param buf    格納先のバイト配列
     * @param buflen 終端NULLを含む最大バイト数
     * @param f      対象となるストリーム
     * @return buf、ストリームの終端の場合はnull
     */
    public static final byte[] fgets(byte[] buf, int buflen, T_Stream f) {
        return fgets(buf, 0, buflen, f);
    }

    /**
     * ストリームから1行を読み込み、NULL終端してbufに格納する.
     * リターンコード（0x0D、0x0A）は読み飛ばし、NULL・タブ・改ページは空白に置き換える.
     * <p>
     *
     * @param buf    格納先のバイト配列
     * @param offset buf offset
     * @param buflen 終端NULLを含む最大バイト数
     * @param f      対象となるストリーム
     * @return buf、ストリームの終端の場合はnull
     */
    public static final byte[] fgets(byte[] buf, int offset, int buflen, T_Stream f) {
        int i = offset;
        // One byte is reserved for the terminator. With offset 2 and buflen 5, at most 4 bytes go
        // into indexes 2 to 5 and the 0 goes at 6.
        int buflenEND = offset + buflen - 1;

        // Null is returned only when the stream is already at its end. A read that hits the end
        // later still returns buf, which may then hold an empty string.
        if (f == null || f.Eof() == true) {
            buf[offset] = 0;
            return null;
        }

        try {
            while (i < buflenEND) {
                int c = f.GetC();

                if (c == -1) {
                    break;
                } else if (c == 0x0d || c == 0x0a) {
                    // The byte after a line end is consumed if it is another CR or LF, so CRLF,
                    // LFCR or a doubled code counts as one break. Any other byte is put back by
                    // stepping the position back by one.
                    c = f.GetC();

                    if (c != -1 && c != 0x0a && c != 0x0d) {
                        f.SetPos(f.GetPos() - 1);
                    }
                    break;
                } else {
                    // NUL becomes a space so that the stored 0 stays the only terminator. Tab and
                    // form feed are turned into spaces as well.
                    if (c == 0 || c == 0x9 || c == 0xc) {
                        c = 0x20;
                    }
                    buf[i++] = (byte) c;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        // The terminator is written whatever stopped the loop: a line end, the end of the stream,
        // or a full buffer. In the full case the rest of the line stays unread.
        buf[i] = 0;

        return buf;
    }

    /**
     * 次のline の先頭までgetc.
     * <p>
     *
     * @param f ストリーム
     * @return 成功したかどうかを表す
     * ->次のlineの先頭までgetcたら 0
     * </p>
     */
    public static final int findNextLineStr(T_Stream f) {
        int c;

        // A lone CR, CRLF or LF each end one line. After a lone CR the following byte is stepped
        // back so that it starts the next line. The result is always 0.
        while (true) {
            c = f.GetC();
            if (c == -1 || c == 0x0a) {
                break;
            } else if (c == 0x0d) {
                c = f.GetC();
                if (c != -1 && c != 0x0a) {
                    f.SetPos(f.GetPos() - 1);
                }
                break;
            }
        }
        return 0;
    }

    /**
     * 次のline の先頭位置を探す.
     * <p>
     *
     * @param buf offsetから次のlineの先頭まで見る文字列
     * @param offset 文字列の開始位置
     * @return 次のlineの先頭の位置
     * </p>
     */
    public static final int findNextLine(char[] buf, int offset) {
        int i;

        // First finds a CR or LF, then skips the whole run of them, so blank lines are passed over
        // too. For "ab\r\n\r\ncd" from offset 0 the result is 6; with no line end it is
        // buf.length.
        for (i = offset; i < buf.length; i++) {
            if (buf[i] == 0xd || buf[i] == 0x0a) break;
        }
        for (; i < buf.length; i++) {
            if (!(buf[i] == 0xd || buf[i] == 0x0a)) break;
        }
        return i;
    }

    /**
     * 二つの文字列が等しいかどうかを判定する.
     * <p>
     *
     * @param s1 文字列１（最後の1バイトは比較しない）
     * @param s2 文字列２
     * @return 等しいかどうかを表す
     * ->文字列が等しいかの場合を true
     * ->文字列が等しくないかの場合を false
     * </p>
     */
    public static final boolean strcmp(byte[] s1, String s2) {
        // The last byte of s1 is left out as its terminator, so s1 needs at least one byte. The
        // bytes are decoded with the platform default charset.
        if ((new String(s1, 0, s1.length - 1)).equals(s2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * offset位置から後方へ、直前の改行を読み飛ばしてそのlineの先頭位置を探す.
     * <p>
     *
     * @param buf   offset位置から後方に見る文字列
     * @param offset 文字列の開始位置
     * @param base 探索の下限位置
     * @return lineの先頭の位置
     * </p>
     */
    public static final int findPrevLine(char[] buf, int offset, int base) {
        // Line ends at offset are skipped first, so starting on the break that ends a line finds
        // that line's own start. base is an exclusive bound: the result is never below base+1, so
        // pass -1 to allow index 0. For "ab\ncd\n" with offset 5 and base -1 the result is 3.
        int i = offset;

        while (buf[i] == 0xd || buf[i] == 0x0a) {
            if (--i <= base) {
                return i + 1;
            }
        }
        while (true) {
            if (buf[i] == 0xd || buf[i] == 0x0a) {
                return i + 1;
            }
            if (--i <= base) {
                return i + 1;
            }
        }
    }

    /**
     * Same rules as the char version, for byte buffers.
     */
    public static final int findPrevLine(byte[] buf, int offset, int base) {
        int i = offset;

        while (buf[i] == 0xd || buf[i] == 0x0a) {
            if (--i <= base) {
                return i + 1;
            }
        }

        while (true) {
            if (buf[i] == 0xd || buf[i] == 0x0a) {
                return i + 1;
            }
            if (--i <= base) {
                return i + 1;
            }
        }
    }

    /**
     * offset以降の最初の改行コードを0で埋める.
     * <p>
     *
     * @param buf   offsetから次のlineの先頭まで見る文字列
     * @param offset 文字列の開始位置
     * @return 次のlineの先頭の位置
     * </p>
     */
    public static final int clearEol(byte[] buf, int offset) {
        int i;

        // Every CR or LF in the first run after offset is zeroed, not only the first. For
        // "ab\r\ncd" from offset 0, bytes 2 and 3 become 0 and 4 is returned; with no line end the
        // result is buf.length.
        for (i = offset; i < buf.length; i++) {
            if (buf[i] == 0xd || buf[i] == 0xa) {
                break;
            }
        }

        for (; i < buf.length; i++) {
            if (buf[i] != 0xd && buf[i] != 0xa) {
                break;
            }
            buf[i] = 0;
        }
        return i;
    }

    /**
     * Same rules as the byte version, for char buffers.
     */
    public static final int clearEol(char[] buf, int offset) {
        int i;

        for (i = offset; i < buf.length; i++) {
            if (buf[i] == 0xd || buf[i] == 0xa) {
                break;
            }
        }

        for (; i < buf.length; i++) {
            if (buf[i] != 0xd && buf[i] != 0xa) {
                break;
            }
            buf[i] = 0;
        }

        return i;
    }

    /**
     * fontH_tableの領域を再確保する.
     * <p>
     *
     * @param old_table 再確保前のfontH_table
     * @param old_n     古いfontH_tableの要素数
     * @param new_n     新しいfontH_tableの要素数
     * @return 新しいfontH_table
     * </p>
     */
    public static final T_FontHandler[] expandTable(T_FontHandler[] old_table, int old_n, int new_n) {
        T_FontHandler[] new_table = null;

        // Null is returned both for a non-positive size and for a failed allocation. The old table
        // is not changed, so the caller still holds it.
        if (new_n <= 0) {
            new_table = null;
            return null;
        }

        try {
            new_table = new T_FontHandler[new_n];

            if (old_table != null) {
                // Copies min(old_n, new_n) references, so shrinking keeps the leading entries.
                // Going from old_n 4 to new_n 6 copies 4 entries and creates 2 fresh handlers.
                // Slots below old_n stay null when old_table is null.
                System.arraycopy(old_table, 0, new_table, 0, (old_n < new_n) ? old_n : new_n);
            }

            // Only slots from old_n upward get fresh instances; when shrinking, this loop does
            // nothing.
            for (int i = old_n; i < new_n; ++i) {
                new_table[i] = new T_FontHandler();
            }

        } catch (OutOfMemoryError e) {
            new_table = null;
            Error.error(0, -1, "cannot expand table");
            return null;
        }
        return new_table;
    }

    /**
     * objH_tableの領域を再確保する.
     * <p>
     *
     * @param old_table 再確保前のobjH_table
     * @param old_n     古いobjH_tableの要素数
     * @param new_n     新しいobjH_tableの要素数
     * @return 新しいobjH_table
     * </p>
     */
    public static final T_Object[] expandTable(T_Object[] old_table, int old_n, int new_n) {
        // Same rules as the T_FontHandler version.
        T_Object[] new_table = null;

        if (new_n <= 0) {
            new_table = null;
            return null;
        }

        try {
            new_table = new T_Object[new_n];

            if (old_table != null) {
                System.arraycopy(old_table, 0, new_table, 0, (old_n < new_n) ? old_n : new_n);
            }

            for (int i = old_n; i < new_n; ++i) {
                new_table[i] = new T_Object();
            }

        } catch (OutOfMemoryError e) {
            new_table = null;
            Error.error(0, -1, "cannot expand table");
            return null;
        }
        return new_table;
    }

    /**
     * cmapH_tableの領域を再確保する.
     * <p>
     *
     * @param old_table 再確保前のCMapH_table
     * @param old_n     古いCMapH_tableの要素数
     * @param new_n     新しいCMapH_tableの要素数
     * @return 新しいCMapH_table
     * </p>
     */
    public static final T_CMap[] expandTable(T_CMap[] old_table, int old_n, int new_n) {
        // Same rules as the T_FontHandler version.
        T_CMap[] new_table = null;

        if (new_n <= 0) {
            new_table = null;
            return null;
        }

        try {
            new_table = new T_CMap[new_n];

            if (old_table != null) {
                System.arraycopy(old_table, 0, new_table, 0, (old_n < new_n) ? old_n : new_n);
            }

            for (int i = old_n; i < new_n; ++i) {
                new_table[i] = new T_CMap();
            }

        } catch (OutOfMemoryError e) {
            new_table = null;
            Error.error(0, -1, "cannot expand table");
            return null;
        }
        return new_table;
    }

    /**
     * strmapH_tableの領域を再確保する.
     * <p>
     *
     * @param old_table 再確保前のstrmapH_table
     * @param old_n     古いstrmapH_tableの要素数
     * @param new_n     新しいstrmapH_tableの要素数
     * @return 新しいstrmapH_table
     * </p>
     */
    public static final T_StrMap[] expandTable(T_StrMap[] old_table, int old_n, int new_n) {
        // Same rules as the T_FontHandler version.
        T_StrMap[] new_table = null;

        if (new_n <= 0) {
            new_table = null;
            return null;
        }

        try {
            new_table = new T_StrMap[new_n];

            if (old_table != null) {
                System.arraycopy(old_table, 0, new_table, 0, (old_n < new_n) ? old_n : new_n);
            }

            for (int i = old_n; i < new_n; ++i) {
                new_table[i] = new T_StrMap();
            }

        } catch (OutOfMemoryError e) {
            new_table = null;
            Error.error(0, -1, "cannot expand table");
            return null;
        }
        return new_table;
    }

    /**
     * TounicodeH_tableの領域を再確保する.
     * <p>
     *
     * @param old_table 再確保前のTounicodeH_table
     * @param old_n     古いTounicodeH_tableの要素数
     * @param new_n     新しいTounicodeH_tableの要素数
     * @return 新しいTounicodeH_table
     * </p>
     */
    public static final T_ToUnicode[] expandTable(T_ToUnicode[] old_table, int old_n, int new_n) {
        // Same rules as the T_FontHandler version.
        T_ToUnicode[] new_table = null;

        if (new_n <= 0) {
            new_table = null;
            return null;
        }

        try {
            new_table = new T_ToUnicode[new_n];

            if (old_table != null) {
                System.arraycopy(old_table, 0, new_table, 0, (old_n < new_n) ? old_n : new_n);
            }

            for (int i = old_n; i < new_n; ++i) {
                new_table[i] = new T_ToUnicode();
            }

        } catch (OutOfMemoryError e) {
            new_table = null;
            Error.error(0, -1, "cannot expand table");
            return null;
        }
        return new_table;
    }

    /**
     * referenceH_tableの領域を再確保する.
     * <p>
     *
     * @param old_table 再確保前のreferenceH_table
     * @param old_n     古いreferenceH_tableの要素数
     * @param new_n     新しいreferenceH_tableの要素数
     * @return 新しいreferenceH_table
     * </p>
     */
    public static final T_ReferenceList[] expandTable(T_ReferenceList[] old_table, int old_n, int new_n) {
        // Same rules as the T_FontHandler version.
        T_ReferenceList[] new_table = null;

        if (new_n <= 0) {
            new_table = null;
            return null;
        }

        try {
            new_table = new T_ReferenceList[new_n];

            if (old_table != null) {
                System.arraycopy(old_table, 0, new_table, 0, (old_n < new_n) ? old_n : new_n);
            }

            for (int i = old_n; i < new_n; ++i) {
                new_table[i] = new T_ReferenceList();
            }

        } catch (OutOfMemoryError e) {
            new_table = null;
            Error.error(0, -1, "cannot expand table");
            return null;
        }
        return new_table;
    }

    /**
     * glyphsetH_tableの領域を再確保する.
     * <p>
     *
     * @param old_table 再確保前のglyphsetH_table
     * @param old_n     古いglyphsetH_tableの要素数
     * @param new_n     新しいglyphsetH_tableの要素数
     * @return 新しいglyphsetH_table
     * </p>
     */
    public static final T_Glyphsetnode[] expandTable(T_Glyphsetnode[] old_table, int old_n, int new_n) {
        // Same rules as the T_FontHandler version.
        T_Glyphsetnode[] new_table = null;

        if (new_n <= 0) {
            new_table = null;
            return null;
        }

        try {
            new_table = new T_Glyphsetnode[new_n];

            if (old_table != null) {
                System.arraycopy(old_table, 0, new_table, 0, (old_n < new_n) ? old_n : new_n);
            }

            for (int i = old_n; i < new_n; ++i) {
                new_table[i] = new T_Glyphsetnode();
            }

        } catch (OutOfMemoryError e) {
            new_table = null;
            Error.error(0, -1, "cannot expand table");
            return null;
        }
        return new_table;
    }

    /**
     * table の領域を確保する.
     * <p>
     *
     * @param old_n 未使用
     * @param new_n 要素数
     * @return 新しいbyte配列
     * </p>
     */
    public static final byte[] expandTable(int old_n, int new_n) {
        // old_n is not used. The array is always new and zero-filled.
        if (new_n <= 0) {
            return null;
        }

        try {
            return new byte[new_n];

        } catch (OutOfMemoryError e) {
            Error.error(0, -1, "cannot expand table");
        }
        return null;
    }

    /**
     * tableの領域を再確保する.
     * <p>
     *
     * @param old_table 再確保前のtable
     * @param old_n     古いtableの要素数
     * @param new_n     新しいtableの要素数
     * @return 新しいtable
     * </p>
     */
    public static final byte[] expandTable(byte[] old_table, int old_n, int new_n) {
        byte[] new_table = null;

        if (new_n <= 0) {
            new_table = null;
            return null;
        }

        new_table = null;
        // Growth goes through Clib.realloc, and only its null result is checked here.
        new_table = (byte[]) Clib.realloc(old_table, new_n);
        if (new_table == null) {
            Error.error(0, -1, "cannot expand table");
            return null;
        }

        return new_table;
    }

    /**
     * mask_tableの領域を再確保する.
     * <p>
     *
     * @param old_table 再確保前のmask_table
     * @param old_n     古いmask_tableの要素数
     * @param new_n     新しいmask_tableの要素数
     * @return 新しいmask_table
     * </p>
     */
    public static final int[] expandTable(int[] old_table, int old_n, int new_n) {
        int[] new_table = null;

        if (new_n <= 0) {
            new_table = null;
            return null;
        }

        try {
            // New slots past old_n stay 0, as Java zero-fills int arrays.
            new_table = new int[new_n];

            if (old_table != null) {
                System.arraycopy(old_table, 0, new_table, 0, (old_n < new_n) ? old_n : new_n);
            }

        } catch (OutOfMemoryError e) {
            new_table = null;
            Error.error(0, -1, "cannot expand table");
            return null;
        }
        return new_table;
    }

    /**
     * 引数として渡されたバイト配列同士を連結する.
     * <p>
     *
     * @param dst     連結先のバイト配列
     * @param soff    連結先の書き込み位置
     * @param src     連結元のバイト配列
     * @param src_off 連結元の開始位置
     * @param n       連結するバイト数
     * @return 連結後のバイト配列（終端NULL）
     * </p>
     */
    public static final byte[] stringAppend(byte[] dst, int soff, byte[] src, int src_off, int n) {
        byte[] mes = null;

        // dst is resized to soff + n + 1 so that a 0 can follow the copied bytes. soff 10 and n 5
        // give length 16, with the 0 at 15. Bytes already at soff and beyond are overwritten.
        if ((mes = (byte[]) Clib.realloc(dst, soff + n + 1)) == null) {
            Error.error(0, -1, "cannot expand memory");
            return null;
        }

        try {
            System.arraycopy(src, src_off, mes, soff, n);
        } catch (ArrayIndexOutOfBoundsException e) {
            // A bad source range is only printed. The terminator is still written and the array is
            // returned.
            e.printStackTrace();
        }

        mes[soff + n] = 0;
        return (mes);
    }

    public static final byte[] stringAppend(byte[] dst, int soff, byte[] src, int n) {
        // Copies from the start of src.
        return stringAppend(dst, soff, src, 0, n);
    }

    /**
     * UtilQueue structureを新規作成する.
     * <p>
     *
     * @param size UtilQueueのサイズ
     * @return 新規作成したUtilQueue
     * </p>
     */
    public static UtilQueue utilQueueNew(int size) {
        UtilQueue q = new UtilQueue();

        // Size is the modulus for every head and tail step, so zero or negative is rejected. Head
        // and tail both at 0 mark the queue as empty.
        if (size <= 0) {
            Error.error(0, -1, "size <= 0  in utilQueueNew");
            return null;
        }

        q.setSize(size);
        q.setHead(0);
        q.setTail(0);
        return q;
    }

    /**
     * TFontHandler要素を追加する.
     * <p>
     *
     * @param data  追加する要素
     * @param queue TFontHandlerを追加したいqueue
     * @return 追加したqueueの要素位置
     * </p>
     */
    public static int queueAdd(T_FontHandler data, UtilQueue queue) {
        int ret;

        if (queue != null && data != null) {
            if (queueIsFull(queue) == 0) {
                Error.error(0, -1, "cannot add, queue full");
                return -1;
            }
            // The slot returned is the one just written, and it is the value to pass later to the
            // queueGet methods. Head then advances modulo size, wrapping from size-1 to 0. -1
            // reports a refused add and -2 a null argument.
            ret = queue.getHead();
            queue.setTFontHandlerIndex(data, ret);
            queue.setHead((queue.getHead() + 1) % queue.getSize());
        } else {
            Error.error(0, -1, "arg NULL in queueAdd");
            return -2;
        }
        return ret;
    }

    /**
     * TObject要素を追加する.
     * <p>
     *
     * @param data  追加する要素
     * @param queue TObjectを追加したいqueue
     * @return 追加したqueueの要素位置
     * </p>
     */
    public static int queueAdd(T_Object data, UtilQueue queue) {
        int ret;

        if (queue != null && data != null) {
            if (queueIsFull(queue) == 0) {
                Error.error(0, -1, "cannot add, queue full");
                return -1;
            }
            ret = queue.getHead();
            queue.setTObjectIndex(data, ret);
            queue.setHead((queue.getHead() + 1) % queue.getSize());
        } else {
            Error.error(0, -1, "arg NULL in queueAdd");
            return -2;
        }
        return ret;
    }

    /**
     * TCMap要素を追加する.
     * <p>
     *
     * @param data  追加する要素
     * @param queue TCMapを追加したいqueue
     * @return 追加したqueueの要素位置
     * </p>
     */
    public static int queueAdd(T_CMap data, UtilQueue queue) {
        int ret;

        if (queue != null && data != null) {
            if (queueIsFull(queue) == 0) {
                Error.error(0, -1, "cannot add, queue full");
                return -1;
            }
            ret = queue.getHead();
            queue.setTCMapIndex(data, ret);
            queue.setHead((queue.getHead() + 1) % queue.getSize());
        } else {
            Error.error(0, -1, "arg NULL in queueAdd");
            return -2;
        }
        return ret;
    }

    /**
     * TStrMap要素を追加する.
     * <p>
     *
     * @param data  追加する要素
     * @param queue TStrMapを追加したいqueue
     * @return 追加したqueueの要素位置
     * </p>
     */
    public static int queueAdd(T_StrMap data, UtilQueue queue) {
        int ret;

        if (queue != null && data != null) {
            if (queueIsFull(queue) == 0) {
                Error.error(0, -1, "cannot add, queue full");
                return -1;
            }
            ret = queue.getHead();
            queue.setTStrMapIndex(data, ret);
            queue.setHead((queue.getHead() + 1) % queue.getSize());
        } else {
            Error.error(0, -1, "arg NULL in queueAdd");
            return -2;
        }
        return ret;
    }

    /**
     * TToUnicode要素を追加する.
     * <p>
     *
     * @param data  追加する要素
     * @param queue TToUnicodeを追加したいqueue
     * @return 追加したqueueの要素位置
     * </p>
     */
    public static int queueAdd(T_ToUnicode data, UtilQueue queue) {
        int ret;

        if (queue != null && data != null) {
            if (queueIsFull(queue) == 0) {
                Error.error(0, -1, "cannot add, queue full");
                return -1;
            }
            ret = queue.getHead();
            queue.setTToUnicodeIndex(data, ret);
            queue.setHead((queue.getHead() + 1) % queue.getSize());
        } else {
            Error.error(0, -1, "arg NULL in queueAdd");
            return -2;
        }
        return ret;
    }

    /**
     * TReferenceList要素を追加する.
     * <p>
     *
     * @param data  追加する要素
     * @param queue TReferenceListを追加したいqueue
     * @return 追加したqueueの要素位置
     * </p>
     */
    public static int queueAdd(T_ReferenceList data, UtilQueue queue) {
        int ret;

        if (queue != null && data != null) {
            if (queueIsFull(queue) == 0) {
                Error.error(0, -1, "cannot add, queue full");
                return -1;
            }
            ret = queue.getHead();
            queue.setTReferenceListIndex(data, ret);
            queue.setHead((queue.getHead() + 1) % queue.getSize());
        } else {
            Error.error(0, -1, "arg NULL in queueAdd");
            return -2;
        }
        return ret;
    }

    /**
     * queueにbyte要素を追加する.
     * <p>
     *
     * @param data  追加する要素
     * @param queue byteを追加したいqueue
     * @return 追加したqueueの要素位置
     * </p>
     */
    public static int queueAdd(byte data, UtilQueue queue) {
        int ret;

        if (queue == null) {
            Error.error(0, -1, "arg NULL in queueAdd");
            return -2;
        } else {
            if (queueIsFull(queue) == 0) {
                Error.error(0, -1, "cannot add, queue full");
                return -1;
            }
            ret = queue.getHead();
            queue.setByteIndex(data, ret);
            queue.setHead((queue.getHead() + 1) % queue.getSize());
        }
        return ret;
    }

    /**
     *
     * int要素を追加する.
     * <p>
     *
     * @param data  追加する要素
     * @param queue intを追加したいqueue
     * @return 追加したqueueの要素位置
     * </p>
     */
    public static int queueAdd(int data, UtilQueue queue) {
        int ret;

        if (queue == null) {
            Error.error(0, -1, "arg NULL in queueAdd");
            return -2;
        } else {
            if (queueIsFull(queue) == 0) {
                Error.error(0, -1, "cannot add, queue full");
                return -1;
            }
            ret = queue.getHead();
            queue.setIntIndex(data, ret);
            queue.setHead((queue.getHead() + 1) % queue.getSize());
        }
        return ret;
    }

    /**
     * queueから要素を削除する.
     * <p>
     *
     * @param queue 要素を削除したいqueue
     * @return 削除したqueueの要素位置
     * </p>
     */
    public static int queueDelete(UtilQueue queue) {
        int ret;

        if (queue == null) {
            Error.error(0, -1, "arg NULL in queueDelete");
            return -2;
        }

        if (queueIsEmpty(queue) == 0) {
            Error.error(0, -1, "cannot delete, queue empty");
            return -1;
        }
        // Only tail moves. The element stays in its slot, and the returned index is the slot that
        // was released.
        ret = queue.getTail();
        queue.setTail((queue.getTail() + 1) % queue.getSize());
        return ret;
    }

    /**
     * idxからTFontHandler要素をqueueから取得する.
     * <p>
     *
     * @param idx idx
     * @param q   TFontHandler要素を取得するq
     * @return 取得したTFontHandler要素
     * </p>
     */
    public static T_FontHandler queueGetFontHandler(int idx, UtilQueue q) {
        T_FontHandler ret;

        if (q == null) {
            Error.error(0, -1, "q = NULL in queueGet");
            return null;
        }

        if (queueIsIdxValid(idx, q) == 0) {
            Error.error(0, -1, "invalid idx in queueGet");
            return null;
        }
        ret = q.getTFontHandlerIndex(idx);
        return ret;
    }

    /**
     * idxからTObject要素をqueueから取得する.
     * <p>
     *
     * @param idx idx
     * @param q   TObject要素を取得するq
     * @return 取得したTObject要素
     * </p>
     */
    public static T_Object queueGetObject(int idx, UtilQueue q) {
        T_Object ret;

        if (q == null) {
            Error.error(0, -1, "q = NULL in queueGet");
            return null;
        }

        if (queueIsIdxValid(idx, q) == 0) {
            Error.error(0, -1, "invalid idx in queueGet");
            return null;
        }
        ret = q.getTObjectIndex(idx);
        return ret;
    }

    /**
     * idxからTCMap要素をqueueから取得する.
     * <p>
     *
     * @param idx idx
     * @param q   TCMap要素を取得するq
     * @return 取得したTCMap要素
     * </p>
     */
    public static T_CMap queueGetCMap(int idx, UtilQueue q) {
        T_CMap ret;

        if (q == null) {
            Error.error(0, -1, "q = NULL in queueGet");
            return null;
        }

        if (queueIsIdxValid(idx, q) == 0) {
            Error.error(0, -1, "invalid idx in queueGet");
            return null;
        }
        ret = q.getTCMapIndex(idx);
        return ret;
    }

    /**
     * idxからTStrMap要素をqueueから取得する.
     * <p>
     *
     * @param idx idx
     * @param q   TStrMap要素を取得するq
     * @return 取得したTStrMap要素
     * </p>
     */
    public static T_StrMap queueGetStrMap(int idx, UtilQueue q) {
        T_StrMap ret;

        if (q == null) {
            Error.error(0, -1, "q = NULL in queueGet");
            return null;
        }

        if (queueIsIdxValid(idx, q) == 0) {
            Error.error(0, -1, "invalid idx in queueGet");
            return null;
        }
        ret = q.getTStrMapIndex(idx);
        return ret;
    }

    /**
     * idxからTToUnicode要素をqueueから取得する.
     * <p>
     *
     * @param idx idx
     * @param q   TToUnicode要素を取得するq
     * @return 取得したTToUnicode要素
     * </p>
     */
    public static T_ToUnicode queueGetToUnicode(int idx, UtilQueue q) {
        T_ToUnicode ret;

        if (q == null) {
            Error.error(0, -1, "q = NULL in queueGet");
            return null;
        }

        if (queueIsIdxValid(idx, q) == 0) {
            Error.error(0, -1, "invalid idx in queueGet");
            return null;
        }
        ret = q.getTToUnicodeIndex(idx);
        return ret;
    }

    /**
     * idxからTReferenceList要素をqueueから取得する.
     * <p>
     *
     * @param idx idx
     * @param q   TReferenceList要素を取得するq
     * @return 取得したTReferenceList要素
     * </p>
     */
    public static T_ReferenceList queueGetReferenceList(int idx, UtilQueue q) {
        T_ReferenceList ret;

        if (q == null) {
            Error.error(0, -1, "q = NULL in queueGet");
            return null;
        }

        if (queueIsIdxValid(idx, q) == 0) {
            Error.error(0, -1, "invalid idx in queueGet");
            return null;
        }
        ret = q.getTReferenceListIndex(idx);
        return ret;
    }

    /**
     * idxからbyte要素をqueueから取得する.
     * <p>
     *
     * @param idx idx
     * @param q   byte要素を取得するq
     * @return 取得したbyte要素
     * </p>
     */
    public static byte queueGetByte(int idx, UtilQueue q) {
        byte ret;

        if (q == null) {
            Error.error(0, -1, "q = NULL in queueGet");
            return 0;
        }

        if (queueIsIdxValid(idx, q) == 0) {
            Error.error(0, -1, "invalid idx in queueGet");
            return 0;
        }
        // 0 is also the error result, so a stored 0 cannot be told from a failed lookup by its
        // value alone.
        ret = q.getByteIndex(idx);
        return ret;
    }

    /**
     * idxからint要素をqueueから取得する.
     * <p>
     *
     * @param idx idx
     * @param q   int要素を取得するq
     * @return 取得したint要素
     * </p>
     */
    public static int queueGetInt(int idx, UtilQueue q) {
        int ret;

        if (q == null) {
            Error.error(0, -1, "q = NULL in queueGet");
            return 0;
        }

        if (queueIsIdxValid(idx, q) == 0) {
            Error.error(0, -1, "invalid idx in queueGet");
            return 0;
        }
        ret = q.getIntIndex(idx);
        return ret;
    }

    /**
     * queueが要素で満たされているかどうかを判断する.
     * <p>
     *
     * @param q queue
     * @return qが満たされているかどうかを表す
     * ->qが満たされている場合を 0
     * ->qが満たされていない場合、またはqがnullの場合を -1
     * </p>
     */
    public static int queueIsFull(UtilQueue q) {
        int ret = -1;

        if (q == null) {
            Error.error(0, -1, "q = NULL in queueIsFull");
            return ret;
        }

        // The ring keeps one slot free so that full and empty differ: it is full when the slot
        // after head is tail, so a queue of size 4 holds at most 3 elements. The result is
        // inverted, with 0 meaning full.
        if (((q.getHead() + 1) % q.getSize()) == q.getTail())
            ret = 0;
        return ret;
    }

    /**
     * queueが空かどうかを判定する.
     * <p>
     *
     * @param q queue
     * @return qが空かどうかを表す
     * ->qが空の場合を 0
     * ->qが空でない場合、またはqがnullの場合を -1
     * </p>
     */
    public static int queueIsEmpty(UtilQueue q) {
        int ret = -1;

        if (q == null) {
            Error.error(0, -1, "q = NULL in queueIsEmpty");
            return ret;
        }

        // Head equal to tail is the empty state that utilQueueNew sets up. 0 here means empty, and
        // -1 means not empty or a null queue.
        if (q.getHead() == q.getTail()) {
            ret = 0;
        }
        return ret;
    }

    /**
     * idxがqueueの要素位置として有効かどうかを判定する.
     * <p>
     *
     * @param idx 要素位置
     * @param q queue
     * @return 有効な場合を 1、無効な場合を 0
     * </p>
     */
    public static int queueIsIdxValid(int idx, UtilQueue q) {
        if (q == null) {
            Error.error(0, -1, "q = NULL in queueIsIdxValid");
            return 0;
        }

        if ((idx < 0) || queueIsEmpty(q) == 0) {
            return 0;
        }

        // Live slots run from tail up to head minus one. Without wrap (head above tail) an index
        // must lie in tail..head-1; for example tail 1 and head 3 accept 1 and 2.
        if (q.getHead() > q.getTail()) {
            if (idx >= q.getHead() || idx < q.getTail()) {
                return 0;
            } else {
                return 1;
            }
        } else {
            // After head has wrapped below tail, the live slots are tail..size-1 and 0..head-1, so
            // only the gap head..tail-1 is rejected. With size 5, tail 3 and head 1, indexes 3, 4
            // and 0 pass.
            if (idx >= q.getHead() && idx < q.getTail()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /*--------------------------------------------------------------------------*/
    static boolean DHKPDF_RBITSTREAM_EMPTY(int inbuf_pos, int bits) {
        return (inbuf_pos < bits);
    }

    /**
     * Bits are kept least significant first. inbuf_pos counts the valid bits, and each new byte is
     * placed just above them. With inbuf_pos 3, byte 0xA5 lands in bits 3 to 10 and inbuf_pos
     * becomes 11.
     */
    static int DHKPDF_RBITSTREAM_FILLBUFFER(FilterFlate.T_FlateState flate_s, int c) {
        // Masking keeps only the low 8 bits, so a sign-extended value cannot set bits above the
        // byte.
        c &= 0xff;
        flate_s.inbuf |= c << flate_s.inbuf_pos;
        flate_s.inbuf_pos += 8;
        return c;
    }

    /*
     * if there are not enough bits, this will try to fill the buffer
     * from the stream. if there is not enough data, c will be left as -1
     */
    static int DHKPDF_RBITSTREAM_BUFFERCODE(FilterFlate.T_FlateState flate_s, int bits, int c,
                                            T_Stream f) {
        // Reads whole bytes until at least bits bits are held. The result is the last byte read,
        // or -1 when the stream ends first, or the incoming c unchanged if enough bits were
        // already buffered.
        while (DHKPDF_RBITSTREAM_EMPTY(flate_s.inbuf_pos, bits)) {
            c = f.GetC();
            if (c == -1) break;
            c = DHKPDF_RBITSTREAM_FILLBUFFER(flate_s, c);
        }
        return c;
    }

    /*
     * Returns the lowest bits of the buffer without removing them.
     */
    static int DHKPDF_RBITSTREAM_LOOKCODE(int inbuf, int bits) {
        // The mask takes the low bits; for bits 5 it is 0x1F. Nothing is consumed, so the same
        // code can be looked at again before PASSCODE.
        return ((inbuf) & ((1 << bits) - 1));
    }

    /*
     *   Remove enough bits from the buffer. The bits must be there.
     */
    static void DHKPDF_RBITSTREAM_PASSCODE(FilterFlate.T_FlateState flate_s, int bits) {
        // The count and the buffer shift together, so bit 0 of inbuf is always the next unread
        // bit. bits must not exceed inbuf_pos.
        flate_s.inbuf_pos -= bits;
        flate_s.inbuf >>= bits;
    }

    static void DHKPDF_RBITSTREAM_INIT(FilterFlate.T_FlateState flate_s) {
        // An empty bit buffer has no valid bits and no stale high bits.
        flate_s.inbuf_pos = 0;
        flate_s.inbuf = 0;
    }

    /*--------------------------------------------------------------------------*/
    /* The idea is to have a large buffer of 1k in size
     * that we use to fill until it is full, and then dump
     * out all at once.
     */

    /*
     * Append a single byte to the buffer and return the new position
     */
    static int DHKPDF_BUFFER_APPEND(byte[] b, int p, byte v) {
        // There is no bounds check here. Callers test DHKPDF_BUFFER_FULL before appending, so b
        // needs at least 1024 bytes.
        b[p++] = v;
        return p;
    }

    /*
     * Returns true if and only if the buffer is full.
     */
    static boolean DHKPDF_BUFFER_FULL(int p) {
        // 1024 matches the 1k buffer described above. Once p reaches it, the buffer is flushed.
        return (p >= 1024);
    }

    /*
     * Flush the buffer by appending to a dynamic string
     */
    static byte[] DHKPDF_BUFFER_FLUSH(int p, byte[] b, byte[] oval, int oval_pnt) {
        return DHKPDF_BUFFER_FLUSH(p, b, 0, oval, oval_pnt);
    }

    static byte[] DHKPDF_BUFFER_FLUSH(int p, byte[] b, int b_pnt, byte[] oval, int oval_pnt) {
        // Appends the bytes from b_pnt up to p, so p - b_pnt is the count. The result may be a new
        // array, and it is null when growing fails, so callers must keep the returned value.
        return stringAppend(oval, oval_pnt, b, b_pnt, p - b_pnt);
    }

    static boolean DHKPDF_BITSTREAM_CANBUFFER(int bits) {
        // A refill stops once inbuf_pos reaches bits, so it can end at bits+7. With bits up to 24
        // that is at most 31, and the highest fill shift of 23 keeps a masked byte within bits 23
        // to 30 of the int.
        return (bits <= 24);
    }

/*--------------------------------------------------------------------------*/
}
