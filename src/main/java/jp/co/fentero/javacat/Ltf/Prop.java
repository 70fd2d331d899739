/*
 * Parses OLE property-set streams held in a byte buffer and writes each recognised property
 * through the Mp output object taken from the Ole given to the constructor. stream() checks the
 * set header, picks the summary or document table and decodes the first section; it decodes a
 * second, user-defined section when the header counts two sections and Mp's action bits ask for
 * it. Each typed handler checks the value's type tag and passes text to output2, which picks
 * "name: value" lines or tag-wrapped blocks from Mp's action bits. outstring turns bytes into
 * characters by code page, and unknown code pages fall back to UTF-8 or SJIS detection in
 * onString.
 */
package jp.co.fentero.javacat.Ltf;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterOle;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lconv.I18n;
import jp.co.fentero.javacat.Lconv.I2u;
import jp.co.fentero.javacat.Lconv.Mcc;

/**
 * OLEプロパティストリームの解析と出力
 */
public class Prop implements InterOle
{
    public static final int BUFSIZE              = 1000;
    public static final int MAX_PROP_NUM         = 20;
    public static final int MAX_PROP_BUF         = 200;
    public static final int PROP_0               = 0;
    public static final int PROP_1               = 1;
    public static final int PROP_TIME_MAGIC      = 65305;
    public static final boolean NO_SWAP          = false;
    public static final int OLEP_IDFANDOFFSET_LEN   =   8;
    /**
     * These four code page numbers are the ones outstring switches on; any other value, including
     * 0 when a section has no code page property, takes the detection path.
     */
    public static final int OLEP_CP_WINUNICODE      =   1200;
    public static final int OLEP_CP_ASCII           =   1250;
    public static final int OLEP_CP_WINUTF8         =   65001;
    public static final int OLEP_CP_WIN31J          =   932;
    /**
     * Property id 0 in a user-defined section is the dictionary that maps the other ids to display
     * names.
     */
    public static final int OLEP_DICTIONARY     =    0;
    public static final int OLEP_CATEGORY       =    2;
    public static final int OLEP_FORM           =    3;
    public static final int OLEP_MANAGER        =    14;
    public static final int OLEP_COMPANY        =    15;
    public static final int OLEP_LOCALE         =    0x80000000;
    public static final int OLEP_BEHAVIOR       =    0x80000003;
    /**
     * Boolean compares the 2-byte value with this; any other value, not only 0, is printed as
     * false.
     */
    public static final int OLEP_VARIANT_TRUE   =    0xffff;
    public static final int OLEP_VARIANT_FALSE  =    0;

    /* < クラス名 > */
    private String className = "Prop";
    
    /*< プロパティ情報 >*/
    Prop_t[] sinfo_tbl =
    {
        new Prop_t(OLEP_TITLE,OLEP_VT_LPSTR,"title",OLEP_CP_ASCII)
        ,new Prop_t(OLEP_SUBJECT,OLEP_VT_LPSTR,"subject",OLEP_CP_ASCII)
        ,new Prop_t(OLEP_AUTHOR,OLEP_VT_LPSTR,"author",OLEP_CP_ASCII)
        ,new Prop_t(OLEP_KEYWORD,OLEP_VT_LPSTR,"keywords",OLEP_CP_ASCII)
        ,new Prop_t(OLEP_COMMENTS,OLEP_VT_LPSTR,"doc_comment",OLEP_CP_ASCII)
        ,new Prop_t(OLEP_TEMPLATE,OLEP_VT_LPSTR,"type",OLEP_CP_ASCII)
        ,new Prop_t(OLEP_LASTAUTHOR,OLEP_VT_LPSTR,"operator",OLEP_CP_ASCII)
        ,new Prop_t(OLEP_REVNUMBER,OLEP_VT_LPSTR,"version",OLEP_CP_ASCII)
        ,new Prop_t(OLEP_CREATEDTM,OLEP_VT_FILETIME,"ctime",OLEP_CP_ASCII)
        ,new Prop_t(OLEP_LASTSAVEDTM,OLEP_VT_FILETIME,"mtime",OLEP_CP_ASCII)
        ,new Prop_t(OLEP_APPNAME,OLEP_VT_LPSTR,"software",OLEP_CP_ASCII)
    };
    /*< ドキュメント情報 >*/
    Prop_t[] dsinfo_tbl =
    {
        new Prop_t(OLEP_CATEGORY,OLEP_VT_LPSTR,"category",OLEP_CP_ASCII)
        ,new Prop_t(OLEP_FORM,OLEP_VT_LPSTR,"form",OLEP_CP_ASCII)
        ,new Prop_t(OLEP_MANAGER,OLEP_VT_LPSTR,"manager",OLEP_CP_ASCII)
        ,new Prop_t(OLEP_COMPANY,OLEP_VT_LPSTR,"company",OLEP_CP_ASCII)
    };
    
    /* < Ole属性 > */
    Ole propOle;
    /* < Mp属性 > */
    Mp propMp;
    /* < Mcc属性 > */
    Mcc propMcc;
    /* < Jis属性 > */
    Jis propJis;
    /**
     * プロパティを生成する.
     * @param  o  プロパティパラメータ
     */
    public Prop(Ole o)
    {
        // All output goes to this one Mp object, so its action and html/xml flags are state shared
        // with the Ole and with every method below.
        this.propOle = o;
        this.propMp = propOle.oleMp;
        this.propMcc = propOle.oleMcc;
        this.propJis = propOle.oleJis;
    }
    /** 
     * ストリング長を求める
     * @param data バイト配列
     * @param offset オフセット
     * @param maxLen 最大制限
     * @return String長
     */
    private int strlen(byte[] data,int offset,int maxLen)
    {
        // Counts bytes up to the first zero or up to maxLen, for example {'a','b',0} with maxLen 5
        // gives 2.
        int len = 0;

        for (len = 0 ;len < maxLen ; len++) {
            // The check is on len, not offset+len, so with offset 0 it stops at the array end and
            // reports the array length.
            if (len >= data.length)
                return data.length;
            if (data[offset+len] == 0) {
                break;
            }
        }
        return len;
    }
    /** 
     * ワイドストリング長を求める
     * @param data バイト配列
     * @param offset オフセット
     * @param maxLen 最大制限
     * @return ワイドString長
     */
    private int wstrlen(byte[] data,int offset,int maxLen)
    {
        int len;
       
        // Steps two bytes at a time until a zero 16-bit unit and returns a byte count. For
        // 'A',0,'B',0,0,0 with maxLen 6, len moves 0, 2, 4 and stops at the zero pair, giving 4.
        for (len = 0; len < maxLen-1 && 
                                (data[offset+len] != 0 ||
                                 data[offset+len+1] != 0);
                                 len += 2) {}
        return len;
    }
    /**
     * CFBF バッファをプロパティ分析する
     * @param data バイト配列
     * @param offset オフセット
     * @param length ストリーム長
     * @param kind 1:サマリ情報 2:ドキュメント情報
     * @return int エラーコード
     */
    public int stream(byte[] data,int offset,long length,int kind)
    {
        Prop_t[] ppi;
       
        // Returns 0 on success, -6 when a size or offset leaves the stream, and -1 for an unknown
        // kind.
        int r = 0;
        Object rg_ppi = null;
        /* < OLE/プロパティエントリ解析 > */
        if (length < 48)
            return -6;
        /* < サマリ情報、ドキュメント情報 > */
        if (kind == 2)
            ppi = dsinfo_tbl;
        else if (kind == 1)
            ppi = sinfo_tbl;
        else
            return -1;    /* < システムエラー > */
        /* < 項目数 > */
        int prop_num_val = Ole.get4byteNum(data,offset+24);
        /* < セクション位置 > */
        int prop_loc_val = Ole.get4byteNum(data,offset+44);

        // The set header has the section count at byte 24 and the first section's offset at byte
        // 44, after its 16-byte format id; that offset must lie inside the stream.
        if (length < prop_loc_val || prop_loc_val < 0)
            return -6;

        /* < 通常ストリーム解析 >  */
        if ((propMp.mp_act_type & 1) != 0) {
            /* < StreamAnalize() : Property解析 > */
            r = stream_analize(data,offset + prop_loc_val,length - prop_loc_val,ppi);
            // Bit 1 of mp_act_type enables the first section; a failure there stops before the
            // user-defined section is tried.
            if (r != 0)
                return r;
        }

        /* < ユーザ定義、プロパティは２つ持つ > */
        if (prop_num_val != 2)
            return r;    /* < 1つのみ > */
        // The user-defined section is read only when the header counts exactly two sections and
        // bit 2 of mp_act_type is set.
        if ((propMp.mp_act_type & 2) == 0) {
            
            return r;
        }
        /* < Olep位置 > */
        if (length < 64)
            return -6;
        /* < ユーザ定義情報 > */
        int olep_loc_val = Ole.get4byteNum(data,offset+64);
        // The second section's offset sits at byte 64, after its own format id; it is relative to
        // the start of the stream, like the first.
        if (length < olep_loc_val || olep_loc_val <0)
            return -6;
        /* < ユーザ定義 > */
        r =userdefine_stream_analize(data,offset + olep_loc_val,(int)length - olep_loc_val);
        
        return r;
    }
    /**
     * PropertyアナライズStreamメイン処理
     * @param data Diskデータ
     * @param offset SECTOR位置に加算するオフセット値
     * @param length サイズ
     * @param prop_ts PropertyStruct
     * @return int エラーコード
     */
    private int stream_analize(byte[] data,int offset,long length,Prop_t[] prop_ts)
    {
        int result = 0;
        int codepage = 0;

        // A section starts with its byte size and its entry count, followed by 8-byte id/offset
        // pairs.
        if (length <= 8)
            return -6;
        int byteorder = Ole.get4byteNum(data,offset);
        // Entry count; with 3 entries the index needs 24 bytes after the 8-byte header, so length
        // must be at least 32.
        int prop_num = Ole.get4byteNum(data,offset+4);
        if (length - 8 < 8 * prop_num)
            return -6;
        /* < Codepage > */
        for (int i = 0; i < prop_num; i++) {
            if (length < 8 * i + 4 + OLEP_IDFANDOFFSET_LEN + 4)
                return -6;
            int idf = Ole.get4byteNum(data,offset+8 + 8*i);
            // Id 1 is the code page property. The first pass finds it before any string is
            // decoded, because strings may come before it in index order.
            if (idf != 0x1) 
                continue;
            int offset_val = Ole.get4byteNum(data,offset + 8 + (8*i+4));
            if (length < offset_val + OLEP_IDFANDOFFSET_LEN || offset_val < 0)
                return  -6;
            // The code page is the 2-byte value that follows the 4-byte type tag. If no id 1 entry
            // exists, codepage stays 0.
            int type = Ole.get2byteNum(data,offset + offset_val + 4);
            codepage = type;
            // Only the first id 1 entry counts.
            break;
        }

        // Second pass: each index entry is matched against the table by id, and ids that are not
        // in the table are skipped without output.
        for (int i = 0; i < prop_num; i++) {
            if (length < 8 * i + 4 + OLEP_IDFANDOFFSET_LEN + 4)
                return -6;
            int idf = Ole.get4byteNum(data,offset+8 + 8 * i);
            int offset_val = Ole.get4byteNum(data,offset + 8 + (8*i+4));
            if (length < offset_val || offset_val < 0)
                return  -6;
            for (int j = 0; j < prop_ts.length; j++) {
                if (idf == prop_ts[j].idf) {
                    switch (prop_ts[j].type) {
                    // Type 30 is a string in the section's code page.
                    case 30:
                        result = codepagestring(data,offset + offset_val,length - offset_val,
                        prop_ts[j],codepage);
                        break;
                    // Type 64 is a Windows FILETIME.
                    case 64:
                        result = filetime(data,offset + offset_val,length - offset_val,prop_ts[j]);
                        break;
                    default:
                        break;
                    }
                    // Only the first table row with a matching id is used.
                    break;
                }
            }
            // Any handler error ends the whole section with that code.
            if (result != 0)
                return result;
        }
        return 0;
    }
    /**
     * ユーザ定義PropertyアナライズStreamメイン処理
     * @param data Diskデータ
     * @param offset SECTOR位置に加算するオフセット値
     * @param maxLen サイズ
     * @return int エラーコード
     */
    private int userdefine_stream_analize(byte[] data,int offset,int maxLen)
    {
        Prop_t[][] ppi;
        // One-element arrays act as out-parameters, so getDictionary can hand back the name table
        // and its size.
        ppi = new Prop_t[1][];
        int[] n;
        n=new int[1];
        
        int r = 0;
        int result = 0;
        int codepage = 0;

        /* < OLEストリーム > */
        if (maxLen < 8)
            return -6;
        // The first word is the section's total size, and it must not exceed the bytes left in the
        // stream.
        int total_len = Ole.get4byteNum(data,offset);
        if (total_len > maxLen)
            return -6;
        int prop_num = Ole.get4byteNum(data,offset+4);
        // The index of 8-byte pairs must fit inside the declared section size.
        if (total_len - 8 < prop_num * 8)
            return -6;
        /* < Codepage取得 > */
        for (int i = 0; i < prop_num; i++) {
            int idf = Ole.get4byteNum(data,offset+8 + i*8);
            int iptr;
            iptr = Ole.get4byteNum(data,offset+8 + i*8 + 4);
            if (idf != 0x1) 
                continue;
            // The code page value lies 4 to 6 bytes past its offset, and this check keeps 8 bytes
            // in range.
            if (iptr + OLEP_IDFANDOFFSET_LEN > maxLen)
                return -6;
            int type = Ole.get2byteNum(data,offset + iptr + 4);
            codepage = type;
            break;
        }
        // The dictionary must come before the ids it names in index order, or ppi[0] is still null
        // when the first named id is met and the section fails with -6.
        for (int i = 0; i < prop_num; i++) {
            /* < 目的OLED検索 > */
            int idf = Ole.get4byteNum(data,offset+8 + i*8);
            int iptr = Ole.get4byteNum(data,offset+8 + i*8 + 4);

            if (iptr + 4 > maxLen)
                return -6;
            /* < Dictionary > */
            if (idf == OLEP_DICTIONARY) {
                // A second dictionary entry replaces the first name table, and its result
                // overwrites result.
                r = getDictionary(data,offset + iptr,maxLen - iptr,ppi,n,codepage);
                result = r;
            } 
            else if ((idf >= 2 && idf <= 0x7fffffff)) {
                if (ppi[0] == null)
                    return -6;
                for (int j = 0; j < n[0]; j++) {
                    if (ppi[0][j].idf == idf) {
                        // The type comes from the value itself rather than from a table, so each
                        // handler's type check compares the value against what was just read.
                        ppi[0][j].type = Ole.get4byteNum(data,offset+iptr);
                        switch (ppi[0][j].type) {
                        
                        // Types 2, 3, 18 and 19 are the 16-bit and 32-bit signed and unsigned
                        // integers handled by Integer.
                        case 2:
                        case 3:
                        case 18:
                        case 19:
                            r = Integer(data,offset + iptr,maxLen - iptr,ppi[0][j]);
                            result = r;
                            break;
                        case 30:
                            r = codepagestring(data,offset + iptr,maxLen - iptr,ppi[0][j],codepage);
                            result = r;
                            break;
                        
                        // Type 11 is a Boolean.
                        case 11:
                            r = Boolean(data,offset + iptr,maxLen - iptr,ppi[0][j]);
                            result = r;
                            break;
                        case    64:
                            r = filetime(data,offset + iptr,maxLen - iptr,ppi[0][j]);
                            result = r;
                            break;
                        default:
                            break;
                        }
                        // A handler error aborts at once; unknown types leave r unchanged and
                        // produce no output.
                        if (r != 0)
                            return r;
                        break;
                    }        /* < for j < end > */
                }
            }
        }
        // Returns the result of the last handled entry.
        return result;
    }
    /**
     * PropertyアナライズDictionaryアナライズ
     * @param data バイト配列
     * @param offset オフセット
     * @param maxLen 最大制限
     * @param ppi Prop_t配列
     * @param n count
     * @param cp コードページ
     * @return int エラーコード
     */
    private int getDictionary(byte[] data,int offset,int maxLen,Prop_t[][] ppi,int[] n,int cp)
    {
        int result = 0;
        // Cleared first, so that on any -6 the caller sees no table.
        ppi[0] = null;

        /* < エントリ数 > */
        if (maxLen < 4)
            return -6;
        // The dictionary starts with its entry count; each entry holds a 4-byte id, a 4-byte
        // character count that includes the terminator, and the name.
        int count = Ole.get4byteNum(data,offset);
        /* < 各エントリは値IDと文字数で最低8BYTE > */
        if (count < 0 || count > (maxLen - 4) / 8)
            return -6;
        // The count was checked just above so that count*8 bytes fit in maxLen, which keeps the
        // array size bounded by the data.
        n[0] = count;
        // length is the read cursor from the dictionary start, just past the count.
        int length = 4;
        Prop_t[] pi = new Prop_t[n[0]];

        for (int i = 0; i < n[0]; i++) {
            if (4 + length > maxLen)
                return -6;
            pi[i] = new Prop_t();
            pi[i].cp = cp;
            /* < 値ID > */
            pi[i].idf = Ole.get4byteNum(data,offset+length);
            length += 4;
            // Dictionary ids must be 2 or more; 0 and 1 are reserved.
            if (pi[i].idf < 2 || pi[i].idf > 0x7fffffff) 
                return -6;
            /* < 文字数 > */
            pi[i].str_len = Ole.get4byteNum(data,offset+length) - 1;
            /* < UNICODE > */
            if (cp == OLEP_CP_WINUNICODE)
                pi[i].str_len *= 2;
            // The stored count includes the terminator, so 1 is taken off. For Unicode the value
            // is doubled into bytes: "Owner" is stored as 6, giving 5 bytes in ANSI and 10 bytes
            // in Unicode.
            if (pi[i].str_len + length > maxLen)
                return -6;
            /* < 値名 > */
            length += 4;
            // The name is built with the platform default charset from the raw bytes, without its
            // terminator.
            pi[i].str = new String(data,offset+length,pi[i].str_len);
            // Only the first terminator byte is checked, even for Unicode.
            if (data[offset+length+pi[i].str_len] != 0)
                return -6;
            // Worked example: an entry at cursor 4 has its name at 12. For a 4-character Unicode
            // name, 12+8+2 gives 22, which is padded to 24. For ANSI there is no padding, so the
            // next entry may start at an odd offset.
            length += pi[i].str_len + ((cp == OLEP_CP_WINUNICODE)? 2:1);
            /* < PropertyIdentifierは4BYTE境界 > */
            if (cp == OLEP_CP_WINUNICODE && length % 4 != 0)
                length += 4 - length % 4;
        }    /* < for i < end > */
        ppi[0] = pi;
        return result;
    }
    /**
     * PropertyアナライズCodepageString
     * @param data バイト配列
     * @param offset オフセット
     * @param length サイズ
     * @param prop Prop_t
     * @param codepage コードページ
     * @return int エラーコード
     */
    private int codepagestring(byte[] data,int offset,long length,Prop_t prop,int codepage)
    {
        // A string value is a 4-byte type tag, a 4-byte byte count including the terminator, and
        // then the bytes.
        if (length < 8)
            return -6;
        
        /* < 型チェック > */
        if (Ole.get2byteNum(data,offset) != prop.type) {
            return -6;
        }
        /* < サイズ > */
        int size = Ole.get4byteNum(data,offset+4);
        // An empty string is not an error and produces no output line.
        if (size == 0) {
            return 0;
        }
        if (size <= 0 || size + 8 > length) {
            return -6;
        }
        /* < 4バイト以下で全て0の値は出力しない > */

        byte[] NT_OFFICE95 = {0,0,0,0};
        // A value of 4 bytes or fewer that is all zero is skipped. Size 4 with 0,0,0,0 writes
        // nothing, while size 2 with 'A',0 differs and is written. Anything over 4 bytes is always
        // written.
        if (size > NT_OFFICE95.length
         || 0 != Clib.memcmp(data,offset+8,NT_OFFICE95,0,Math.min(NT_OFFICE95.length,size))) {
            // size still includes the terminator; outstring cuts the text at the first zero.
            output2(data,offset+8,size,prop,codepage);
        }
        return 0;
    }
    /**
     * Windows FILETIME処理
     * 1601/1/1からの100ナノ秒単位を1970/1/1からの秒に変換して出力する
     */
    private int filetime(byte[] data,int offset,long length,Prop_t prop)
    {
        long value = 0;
        long raw = 0;
        long seconds = 0L;
        
        long tmplen = 0;
        long quotient = 0;
        long  unit_time = 0;
        long divisor = 10000000L;    /* < 1秒を100n秒で割ると10,000,000 > */
    
        // Needs the 4-byte tag area and the 8-byte tick count that follows it.
        if (length < 4 + 8)
            return -6;
        
        /* < 型チェック > */
        if (Ole.get2byteNum(data,offset+0) != prop.type)
            return -6;
        // raw keeps the original ticks for the early-exit paths.
        raw = value = Ole.get8byteNum(data,offset+4);
        /* < 116444736000000000 = 1601/1/1から1970/1/1までの100ナノ秒数 > */
        if (value < 116444736000000000L) {
            // Values before 1970 skip conversion and go to outputTime as they are.
            outputTime(raw,prop);
            return 0;
        }
    
        /* < 1970/1/1基準に変換 > */
        value = value - 116444736000000000L;
    
        /* < 秒に変換 (1/10^7 ---> 1/10^0) : シフトによる除算 > */
        while (value >= divisor) {
            // Division by repeated doubling: the loop finds the largest divisor*2^k not above
            // value, subtracts it and adds 2^k seconds. For 25,000,000 ticks, unit grows 10M to
            // 20M to 40M, backs off to 20M, adds 2 seconds and leaves 5M, which is below the
            // divisor, so the result is 2.
            unit_time = divisor;
            quotient = 1;
            while (value >=unit_time) {
                // If doubling would pass the long range, the shifted unit turns smaller, and the
                // raw value is output unchanged.
                if (unit_time > (unit_time<<1)) { /* < MAX越え NG > */
                    outputTime(raw,prop);
                    return 0;
                }
                unit_time  <<= 1;
                quotient <<= 1;
            }
            unit_time  >>= 1;
            tmplen = quotient >> 1;
            value -= unit_time;
            /* < 個数 > */
            seconds = (int) (seconds + tmplen);
        }        /* < while < end > */
        // Whole seconds since 1970; the sub-second remainder is dropped.
        outputTime(seconds,prop);
        return 0;
    }
    /**
     * PropertyアナライズOLE_BOOLEAN
     * @param data バイト配列
     * @param offset オフセット
     * @param maxLen 最大制限
     * @param prop Prop_t
     * @return int エラーコード
     */
    private int Boolean(byte[] data,int offset,int maxLen,Prop_t prop)
    {
        if (maxLen < 4 + 4)
            return -6;
        /* < 型チェック > */
        if (Ole.get2byteNum(data,offset) != prop.type)
            return -6;
        byte[] tmp;
        // Reads only the low 2 bytes of the value field.
        if (Ole.get2byteNum(data,offset+4) == OLEP_VARIANT_TRUE)
            tmp = "true".getBytes();
        else
            tmp = "false".getBytes();
        // The word goes out as ASCII through the same output path as any other property.
        output2(tmp,0,Clib.strlen(tmp),prop,OLEP_CP_ASCII);
        return 0;
    }
    /**
     * PropertyアナライズInteger
     * @param data バイト配列
     * @param offset オフセット
     * @param maxLen 最大制限
     * @param prop Prop_t
     * @return int エラーコード
     */
    private int Integer(byte[] data,int offset,int maxLen,Prop_t prop)
    {
        byte[] buf = new byte[MAX_PROP_BUF + 1];
        
        /* < Locale依存数値書式 > */
        NumberFormat nf = NumberFormat.getNumberInstance();
        
        if (maxLen < 4+4)
            return -6;
        
        Clib.memset(buf,0,(byte)0,MAX_PROP_BUF+1);
        
        /* < 型チェック > */
        int type = Ole.get2byteNum(data,offset);
        if (type != prop.type) {
            return -6;
        }
        // The value field is always read as 4 bytes; the type decides how much of it counts.
        int value = Ole.get4byteNum(data,offset+4);
        // For the 16-bit types, bytes ff ff 00 00 give 65535, not -1.
        if (type == 2 || type == 18) value &= 0xffff;    /* < 下位16ビットのみ有効 > */
        byte[] tmp;
        // Unsigned types are widened through long, so type 19 with all bits set prints 4294967295.
        if (type == 18 || type == 19) {
            long value8 = ((long)value) & 0xffffffffL;
            tmp = Long.toString(value8).getBytes();
        }
        else
            tmp = Integer.toString(value).getBytes();
        int len = strlen(tmp,0,tmp.length);
        if (len == 0) {
            ;
        } 
        else {
            // The decimal text is written through output2 as ASCII.
            output2(tmp,0,len,prop,OLEP_CP_ASCII);
        }
        return 0;
    }

    /**
     * PropertyアナライズOutputTime
     * @param time 1970/1/1からの秒
     * @param prop Prop_t
     */
    private void outputTime(long time,Prop_t prop)
    {
        // Seconds become milliseconds for Date; the pattern is formatted in the JVM's default time
        // zone, so 0 prints as 1970/01/01 00:00:00 only under UTC.
        Date date1 = new Date(time*1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String sdate = sdf.format(date1);
        
        // The date text is written with the property's own code page; for the built-in tables that
        // is OLEP_CP_ASCII.
        output2(sdate.getBytes(),0,sdate.length(),prop,prop.cp);
    }
    /**
     * VTタイプがプロパティかどうかを返す
     * @param vt_type VTタイプ
     * @return 1:プロパティ 0:それ以外
     */
    protected int prop_type(int vt_type)
    {
        if (vt_type == 68) {
            return 1;
        } 
        else {
            return 0;
        }    
    }
    /**
     * PropertyOutputString
     * @param a 出力文字配列
     * @param offset オフセット
     * @param length 出力文字数
     * @param s 項目名
     */
    /* < プロパティ転記 > */
    public void output(byte[] a,int offset,int length,String s)
    {
        
        // Bit 32 of mp_act_type keeps only the "title" property and drops every other one.
        if ((propMp.mp_act_type & 32) != 0 && s.compareTo("title") != 0) 
            return;

        // With bit 32 or 16 set, the output is "<name>\nvalue\n</name>\n", with the tags written
        // through offSetstring so html/xml handling does not touch them. Otherwise the output is
        // "name: value\n". The value goes through onString's encoding detection in both forms.
        if ((propMp.mp_act_type & 32) != 0 || (propMp.mp_act_type & 16) != 0) {
            offSetstring("<");
            offSetstring(s);
            offSetstring(">\n");
            if (length > 0 ) 
                onString(a,offset,length);
            offSetstring("\n</");
            offSetstring(s);
            offSetstring(">\n");
        } 
        else {
            propMp.mp_setstring(s);
            propMp.mp_setstring(": ");
            if (length > 0)
                onString(a,offset,length);
            propMp.mp_set('\n');
        }
        return;
    }
    /**
     * プロパティ転記
     * @param a 出力文字配列
     * @param offset オフセット
     * @param length 出力文字数
     * @param prop 転記関連情報格納パラメータ
     * @param codepage CodePage
     */
    private void output2(byte[] a,int offset,int length,Prop_t prop,int codepage)
    {
        // Same layout rules as output, but for parsed properties whose name and value code pages
        // are known.
        if ((propMp.mp_act_type & 32) != 0 && prop.str.compareTo("title") != 0)
            return;
        if ((propMp.mp_act_type & 32) != 0 || (propMp.mp_act_type & 16) != 0) {
            // Both flags are saved, cleared while the tags and value are written, and restored at
            // the end, so html/xml processing is off for the whole block.
            int html_tmp = propMp.mp_act_html;
            int xml_tmp = propMp.mp_act_xml;
            /* < Prop項目 > */
            propMp.mp_act_html = 0;propMp.mp_act_xml = 0;
            propMp.mp_setstring("<");
            // The opening tag uses the String length, but the closing tag and the plain label use
            // str_len.
            outstring(prop.str.getBytes(),0,prop.str.length(),prop.cp);
            propMp.mp_setstring(">\n");

            /* < Prop値 > */
            if (length > 0)
                outstring(a,offset,length,codepage);

            propMp.mp_setstring("\n</");
            outstring(prop.str.getBytes(),0,prop.str_len,prop.cp);
            propMp.mp_setstring(">\n");
            propMp.mp_act_html = html_tmp;propMp.mp_act_xml = xml_tmp;
        } 
        else {
                /* < Prop項目 : Type > */
            outstring(prop.str.getBytes(),0,prop.str_len,prop.cp);
            propMp.mp_setstring(": ");
            /* < Prop値 > */

            if (length > 0) {
               outstring(a,offset,length,codepage);
            }

            propMp.mp_set('\n');
        }
    }
    /**
     * プロパティ文字列出力
     * @param a 出力文字配列
     * @param offset オフセット
     * @param length 出力文字数
     * @param codepage CodePage
     */
    private void outstring(byte[] a,int offset,int length,int codepage)
    {
        I18n.I18Ncode i18n_cd = new I18n.I18Ncode();
        i18n_cd.dst = null;
        i18n_cd.ucs_cnt = 0;
        // i18n_cd directs the ISO conversion's output into the same Mp object.
        i18n_cd.cap = propMp;
        
        Lim.init(propMp,a,a.length);

        // The bytes are trimmed at the first zero, or at the first zero 16-bit pair for Unicode,
        // within length, and then decoded by code page.
        switch (codepage) {
        case OLEP_CP_WIN31J :
            propJis.sjis2ucs(a,offset,strlen(a,offset,length));
            break;
        case OLEP_CP_ASCII:
            I2u.iso2ducs(a,offset,strlen(a,offset,length),1024,i18n_cd);
            break;
        case OLEP_CP_WINUTF8:
            propJis.utf82ucs(a,offset,strlen(a,offset,length));
            break;
        case OLEP_CP_WINUNICODE:
            propJis.unicode2ucs(a,offset,wstrlen(a,offset,length));
            break;
        default:
            // Unknown code pages, including 0 when no code page property was found, fall back to
            // detection.
            onString(a,offset,strlen(a,offset,length));
            break;
        }
    }
    /**
     * html/xml出力を抑止して文字列を出力する
     * @param s String
     */
    private void offSetstring(String s)
    {
        /* < html/xmlをとめる > */
        int html_tmp = propMp.mp_act_html;
        // Saves and clears the html/xml flags so s is written literally, then restores them.
        int xml_tmp  = propMp.mp_act_xml;

        if (propMp.mp_act_html != 0)
            propMp.mp_act_html = 0;

        if (propMp.mp_act_xml != 0)
            propMp.mp_act_xml = 0;
    
        propMp.mp_setstring(s);
        propMp.mp_act_html = html_tmp;
        propMp.mp_act_xml = xml_tmp;
    
    }
    /**
     * プロパティ値を文字コード判定して出力
     * byte[] data,int offset
     * length 文字列サイズ
     */
    private void onString(byte[] data,int offset,int length)
    {
        // The copy is two bytes longer than the data, and a new array is zero-filled, so strlen
        // always finds a terminator.
        byte[] ptr = new byte[length+2];
        
        Clib.memcpy(ptr,0,data,offset,length);
        int len = strlen(ptr,0,ptr.length);

        // UTF-8 is tried first and SJIS second; if neither check returns a positive count, nothing
        // is written.
        if (propMcc.Utf8Check(ptr,0,len) > 0)
            utf82ucs(ptr,len);
        else 
            if (propMcc.SjisCheck(ptr,0,len) > 0)
            sjis2ucs(ptr,length);
        
    }
    /**
     * UTF8チェック
     * @param ptr バイト配列
     * @param length 文字数
     * @return int 文字数
     */
    protected int utf8check(byte[] ptr,int length)
    {
        int code;
        int tmp;
        int cnt2 = 0;

        int idx = 0;
        // Returns the number of characters, or -1 as soon as a byte breaks the rules; length
        // counts bytes.
        while(length-- > 0){
            code = Str.abs(ptr[idx++]);
            /* < 不正 > */
            if (code < 32){
                // Of the control bytes, only tab, LF, CR and BS are allowed, and CR is skipped
                // without being counted.
                switch (code) {
                case '\t': /* < TAB > */
                case '\n': /* < LF > */
                case '\r': /* < CR > */
                case '\b': /* < BS > */
                    /* すべて1バイト文字として処理 */
                    if (code == '\r') continue;    /* < Skip > */
                    break;
                default:
                    return -1;
                }
            } 
            else if (code < 127){
                /* < 1BYTE文字 > */
            }
            /* < 127 >*/
            else if (code < 128) {
                // Byte 127 is rejected.
                return -1;
            }
            /* < 110xxxxx >*/
            else if ((code & 0xe0) == 0xc0) {
                // A 110xxxxx lead needs one 10xxxxxx byte after it. For example, 61 C3 A9 counts
                // as 2 characters.
                length--;        // < 2BYTE分
                if (length < 0){
                    return -1;
                }
                tmp = Str.abs(ptr[idx++]);
                if ((tmp & 0xc0) != 0x80) {
                    return -1;
                }
            } 
            else {
                /* < 1110xxx >  */
                if ((code & 0xf0) != 0xe0 ) {
                    // Anything that is not 1110xxxx is rejected here, including stray continuation
                    // bytes and 4-byte leads.
                    return -1;
                }
                /* < 3BYTE分 > */
                length -= 2;
                
                if (length<0){
                    return -1;
                }
                // A 3-byte sequence needs two continuation bytes.
                tmp = Str.abs(ptr[idx++]);
                if ((tmp & 0xc0) != 0x80){
                    return -1;
                }
                tmp = Str.abs(ptr[idx++]);
                if ((tmp  & 0xc0) != 0x80) {
                    return -1;
                }
            }    /* < else < end > */
            cnt2++;    /* < 文字数 > */
        }
        return cnt2;
    }
    /**
     * SJIS(CP932)チェック
     * @param ptr バイト配列
     * @param length 文字数
     * @return int 文字数
     */
    protected int sjis_check(byte[] ptr,int length)
    {
        int code;
        int tmp;
        int cnt2 = 0;
        int idx = 0;

        // Returns the number of characters, or -1 on the first invalid byte.
        while (length-- > 0) {
            code = Str.abs(ptr[idx++]);
        
            /* < 不正 > */
            if (code < 32) {
                switch (code) {
                case '\t': /* < TAB > */
                case '\n': /* < LF > */
                case '\r': /* < CR > */
                case '\b': /* < BS > */
                    /* すべて1バイト文字として処理 */
                    if (code == '\r') continue;    /* < Skip > */
                    break;
                default:
                    return -1;
                }
            } 
            else if (code < 127) {/* < 1BYTE文字 > */
                ;
            } 
                /* < 127以上129未満 > */
            else if (code < 129) {
                // Bytes 127 and 128, byte 160 and bytes 253 and above are rejected as lead bytes.
                return -1;    /* < 奇数2BYTE > */
            }
                /* < 253以上 (NG) > */
            else if (code >= 253) {
                return -1;    /* < 奇数2BYTE > */
            }
                /* < 160 (NG) > */
            else if (code == 160) {
                return -1;    /* < 奇数2BYTE > */
            }
                /* < 半角カナ > */
            else if (code > 160 && code < 224) {
                /* < 1BYTE文字 > */
            } 
            else {
                /* < 2BYTE文字 > */
                if (code >= 253) 
                    return -1;    /* < 奇数2BYTE > */
                // The remaining bytes, 129–159 and 224–252, are lead bytes and need a trail byte
                // that is 64 or more and not 127; 0x82 0xA0 counts as one character.
                length--;
                if (length < 0) 
                    return -1;
                tmp = Str.abs(ptr[idx++]);
                if (tmp < 64) 
                    return -1;    /* < 奇数2BYTE > */
                if (tmp == 127) 
                    return -1;    /* < 奇数2BYTE > */
            } 
            cnt2++; 
        }
        return cnt2;
    }
    /**
     * UTF8からUCSに変換
     * @param ptr バイト配列
     * @param length 文字数
     */
    protected void utf82ucs(byte[] ptr,int length)
    {
        int code = 0;
        int tmp;

        int idx = 0;
        // Decodes one character at a time and writes it to Mp.
        while (length-- > 0) {
            tmp = Str.abs(ptr[idx++]);
            if (tmp < 32) {
                switch (tmp) {
                case '\n':    /* < LF > */
                    // An LF writes a newline and then a space, because code is still written at
                    // the end of the loop.
                    propMp.mp_set('\n');
                    code = ' ';
                    break;
                case '\r':    /* < CR > */
                    continue;    /* < 何もしない > */
                case '\b':    /* < <BS> --> <LF> > */
                    // BS is written as a newline, and all other control bytes, including tab, as a
                    // space.
                    code = '\n';
                    break;
                case '\t':    /* < TAB > */
                    code = ' ';
                default:
                    code = ' ';
                    break;
                }
            } 
            else if (tmp < 128) {    /* < 1BYTE文字 > */
                // ASCII bytes go through the same SJIS mapping table as the SJIS converter.
                code = propMcc.mccCcc.sjis2ucs(tmp);
            } 
            else if ((tmp & 0xe0) == 0xc0) {    /* < 110xxxxx >*/
                length--;        // < 2BYTE分
                if (length < 0)
                    return;
                // Two-byte example: C3 A9 gives (3<<6)|0x29 = 0xE9.
                code = (tmp & 0x1f) << 6 | (Str.abs(ptr[idx++]) & 0x3f);
            } 
            else if ((tmp & 0xf0) == 0xe0) {    /* < 1110xxx >  */

                /* < 3BYTE分 > */
                length -= 2;        
                if (length < 0)
                    return;
                // Three-byte example: E3 81 82 gives (3<<12)|(1<<6)|2 = 0x3042.
                code = ((tmp & 0xf) << 12 | (Str.abs(ptr[idx++]) & 0x3f) << 6 | 
                    (Str.abs(ptr[idx++]) & 0x3f));
            } 
            // A sequence cut short by the end of length ends the conversion before anything is
            // written for it.
            propMp.mp_set(code);
        }
    }
    /**
     * SJISからUCSに変換
     * @param ptr バイト配列
     * @param length 文字数
     * @return int 文字数
     */
    public int sjis2ucs(byte[] ptr,int length)
    {
        int code;
        int tmp;
        int cnt2 = 0;

        int idx = 0;
        // Returns the number of characters written; CR is not counted, and LF counts once although
        // it writes a newline and a space.
        while (length-- > 0) {
            code = Str.abs(ptr[idx++]);
            if (code < 32) {
                switch (code) {
                case '\t':    /* < TAB > */
                    tmp = code;
                    tmp = ' ';
                    break;
                case '\n':    /* < LF > */
                    propMp.mp_set('\n');
                    tmp = ' ';
                    break;
                case '\r':    /* < CR > */
                    continue;    /* < 何もしない > */
                case '\b':    /* < BS > */
                    tmp = '\n';    /* < <BS> --> <LF> > */
                    break;
                default:
                    tmp = ' ';
                } 
            } 
            else if (code < 129) {    /* < 1BYTE文字 > */
                // Bytes below 129 and the half-width kana 161–223 map one byte at a time.
                tmp = propMcc.mccCcc.sjis2ucs(code);
            }
                       /* < 半角カナ > */
            else if (code > 160 && code < 224) {
                tmp = propMcc.mccCcc.sjis2ucs(code);
            } 
            /* < 2BYTE文字 > */
            else {
                // Every other byte, including 160 here, is taken as a lead byte, and lead<<8|trail
                // is mapped: 0x82 0xA0 becomes 0x82A0.
                length--;
                tmp = Str.abs(ptr[idx++]);
                code = tmp | code << 8;
                tmp = propMcc.mccCcc.sjis2ucs(code);
            }
            propMp.mp_set(tmp);    /* < そのまま送る > */
            cnt2++;        /* < 文字数 > */
        }
        return cnt2;
    }
    /**
     * SJISからUCSに変換
     * @param ptr 文字列
     * @return int 文字数
     */
    public int sjis2ucs(String ptr)
    {
        int code;
        int tmp;
        int cnt2 = 0;

        // Same mapping as the byte-array form, applied to every byte that Clib.String2Bytes
        // produces for the string.
        byte[] ptr_b = Clib.String2Bytes(ptr);
        
        int length = ptr_b.length;
        
        int idx = 0;
        while (length-- > 0) {
            code = Str.abs(ptr_b[idx++]);

            if (code < 32) {
                switch (code) {
                case '\t':    /* < TAB > */
                    tmp = code; 
                    tmp = ' ';
                    break;
                case '\n':    /* < LF > */
                    propMp.mp_set('\n');
                    tmp = ' ';
                    break;
                case '\r':    /* < CR > */
                    continue;    /* < 何もしない > */
                case '\b':    /* < BS > */
                    tmp = '\n';    /* < <BS> --> <LF> > */
                    break;
                default:
                    tmp = ' ';
                } 
            } 
            else if (code < 129) {    /* < 1BYTE文字 > */
                tmp = propMcc.mccCcc.sjis2ucs(code);
            }
                       /* < 半角カナ > */
            else if (code > 160 && code < 224) {
                tmp = propMcc.mccCcc.sjis2ucs(code);
            } 
            /* < 2BYTE文字 > */
            else {
                
                length--;
                tmp = Str.abs(ptr_b[idx++]);
                code = tmp | code << 8;
                tmp = propMcc.mccCcc.sjis2ucs(code);
            }
            
            propMp.mp_set(tmp);    /* < そのまま送る > */
            cnt2++;        /* < 文字数 > */
        }
        return cnt2;
    }
}
