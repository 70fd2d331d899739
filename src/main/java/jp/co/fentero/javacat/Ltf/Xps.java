/*
 * Extracts the fixed-page parts of an XPS package held in memory and feeds the text of their
 * Glyphs elements to the shared Mp and Jis objects. proc walks the zip entries and keeps only
 * names matching the page pattern. It files each page's bytes in docList by the document and page
 * numbers taken from the name, then parses the pages in ascending document and page order through
 * a fresh XpsParser. Errors travel as JavaCatExceptions, are wrapped as runtime exceptions inside
 * the parser, and are turned back into return codes by processDocumentPage.
 */
package jp.co.fentero.javacat.Ltf;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.Exceptions.JavaCatRuntimeExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lconv.Dhkmcc;
import jp.co.fentero.javacat.Lconv.Mcc;
import jp.co.fentero.javacommon.Cbase.Tools;

public class Xps implements InterCommon {
    Mp mp=null;
    Jis jis=null;
    Mcc mcc=null;
    Dhkmcc dhkmcc=null;
    private final static String className = "Xps";

    /**
     * Two-level list indexed by document number and then page number, holding page bytes. Unused
     * indexes stay null, and proc nulls each page once it is parsed; the list itself is created
     * once and proc does not empty it.
     */
    ArrayList docList;

    /**
     * Compiled lazily by checkFilename; addFileData uses it without that check, which works
     * because proc only calls addFileData after checkFilename returned true.
     */
    private Pattern filenameRegexpMatcher[] = null;
    private final static String [] filenamePattern = {"Documents/([0-9]+)/Pages/([0-9]+).fpage"};

    public Xps(Mp mp,Mcc mcc,Jis jis) {
        this.mp = mp;
        this.jis = jis;
        this.mcc = mcc;
        this.dhkmcc = new Dhkmcc();

        this.docList = new ArrayList();
    }

    /**
     * Returns -1 for null input or when no zip stream is obtained, and the exception code when
     * reading an entry fails. Otherwise it returns the result of the last page parsed, so an error
     * on an earlier page is hidden by a later success; with no matching pages it returns 0.
     */
    public int proc(byte[] src,int kmode) {
        int ret = 0;
        int i;
        if (src==null){ return -1;}
        ZipInputStream zipInputStream = VistaOdfUtil.getZipStream(src);
        if (zipInputStream==null){return -1;}
        while(true){
            byte data[] = null;
            ZipEntry ze=null;

            // ZipEntry取得
            try{
                ze = VistaOdfUtil.getNextZipEntry(zipInputStream);
            } catch(JavaCatExceptions ex) {
                return ex.getCode();
            }
            if (ze==null) {break;}
            // ファイル名の評価
            String filename = ze.getName();
            if (checkFilename(filename)==true) {
                data = VistaOdfUtil.getZipData(zipInputStream,ze);
                addFileData(filename,data,docList);
            }
        }
        int docListSize = docList.size();
        for(i=0;i < docListSize;i++){
            ArrayList docPageInfo = (ArrayList) docList.get(i);
            if (docPageInfo==null){continue;}
            int docPageInfoSize = docPageInfo.size();
            for(int j=0; j < docPageInfoSize; j++) {
                byte[] pageData = (byte[])docPageInfo.get(j);
                if (pageData==null){continue;}
		        ret = processDocumentPage(pageData);
                // Releasing each page after parsing lets its buffer be reclaimed while later pages
                // are processed.
                docPageInfo.set(j, null);
            }
        }
	    mp.mp_set(10);
        return ret;
    }

    // 対象ファイルの処理
    private int processDocumentPage(byte[] data) {
        int ret = 0;
	    try {
    	    XpsParser xpsParser = new XpsParser(mp, jis);
        	xpsParser.parse(data);
        } catch ( JavaCatRuntimeExceptions e ) {
    	    ret = e.getCode();
	    }
        return ret;
    }

    // 処理対象のファイル名評価
    private boolean checkFilename(String name) {
        int i;
        if (filenameRegexpMatcher==null) {
            filenameRegexpMatcher = new Pattern[filenamePattern.length];
            for (i=0; i < filenamePattern.length; i++) {
                filenameRegexpMatcher[i] = Pattern.compile(filenamePattern[i]);
            }
        }
        for(i=0; i < filenameRegexpMatcher.length; i++) {
            Matcher m = filenameRegexpMatcher[i].matcher(name);
            if (m.find()) {
                return true;
            }
        }
        return false;
    }

    // データの保存
    //  docList[ドキュメント番号][ページ番号][データ(byte[])]
    private void addFileData(String name,byte[] data,ArrayList docList) {
        int i;
        Matcher m=null;
        ArrayList docPageInfo = null;

        // If no pattern matches the whole name, m keeps the last matcher and group() below throws
        // IllegalStateException, which the catch turns into a silent skip; m is null only when
        // there are no patterns.
        for (i=0; i < filenameRegexpMatcher.length; i++) {
            m = filenameRegexpMatcher[i].matcher(name);
            if (m.matches()) { break;}
        }
        if (m==null) {return;}

        // 正規表現からドキュメント番号、ページ番号を取得
        int docNo,pageNo;
        // Example: Documents/1/Pages/3.fpage gives docNo 1 and pageNo 3; a number too large for
        // int makes parseInt throw, and the page is dropped.
        try{
            if (Tools.numCheck(m.group(1)) == false){return;}
            if (Tools.numCheck(m.group(2)) == false){return;}
            docNo  = Integer.parseInt(m.group(1));
            pageNo = Integer.parseInt(m.group(2));
        }catch(Exception ex){
            return;
        }

        if (docNo < docList.size()){docPageInfo =(ArrayList)  docList.get(docNo);}
        if(docPageInfo == null){
            docPageInfo = new ArrayList();
            VistaOdfUtil.safeSetArrayList(docList, docNo, docPageInfo);
        }
        VistaOdfUtil.safeSetArrayList(docPageInfo, pageNo, data);
    }

    ////////////////////////
    // XPS パーサ
    ////////////////////////
    class XpsParser {
        /**
         * One parser is built per page; besides these fields it uses the outer mcc to convert
         * UTF-16 pages.
         */
        Mp mp;
        Jis jis;

        private final String TAG_S_GLYPHS="<Glyphs";
        private final String TAG_E_GLYPHS="</Glyphs";
        private final String ATTRIBUTE_ORIGIN_Y="OriginY=\"";
        private final String ATTRIBUTE_UNICODE_STRING="UnicodeString=\"";

        private final String className = "XpsParser";

        XpsParser(Mp mp,Jis jis) {
            this.mp = mp;
            this.jis = jis;
        }

        /**
         * A page starting with a UTF-16 byte order mark is converted to UCS characters and then to
         * UTF-8 before scanning; any other page goes through DhkXml.referenceConvert and is
         * scanned directly. Any JavaCatExceptions leaves as JavaCatRuntimeExceptions carrying the
         * same code.
         */
        void parse(byte[] data) {
            try {
                char ucsData[] = null;
                if(mccCodeCheck(data) == 0) {
                    ucsData = new char[data.length];
                    int ucslen = mcc.unicode2ucs(data,0,data.length,ucsData);
                    if (ucslen < 0) {throw new JavaCatExceptions("Can't convert utf82ucs",-3);}
                    // UTF8+に変換するサイズを求める
                    int utf8Len = mcc.ucslen2utf8(ucsData,0,ucslen*2);
                    if (utf8Len < 0) { throw new JavaCatExceptions("source data is broken",-3);}
                    // UTF8+に変換一時用配列
                    byte[] utf8Data = new byte[utf8Len];
                    // データ変換
                    int ucslen2utf8len = mcc.ucs2utf8(ucsData,0,ucsData.length,utf8Data);
                    if (ucslen2utf8len < 0) {throw new JavaCatExceptions("Can't convert utf82ucs",-3);}
                    ucsData = null;
                    processGlyphs(utf8Data);
                }else {
                    DhkXml.referenceConvert(data);
                    processGlyphs(data);
                }
            } catch( JavaCatExceptions e ){
                throw new JavaCatRuntimeExceptions(e,e.getCode());
            }
        }
        // UTF-16の判定
        private int mccCodeCheck(byte[] data)  {
            // Only FF FE or FE FF at the start counts as UTF-16; shorter data returns 1.
            if (data.length < 2){return 1;}
            byte b1 = data[0];              // ＢＯＭ
            byte b2 = data[1];
            if ( b1 == (byte)0xFF && b2 == (byte)0xFE ){return 0;}
            if ( b1 == (byte)0xFE && b2 == (byte)0xFF ){return 0;}
            return 1;
        }

        // XPSの文字コード操作
        // データを精査して、ユニコード用文字を文字として登録
        // 引数   source:文字列
        private void processGlyphs( byte[] source )
            throws JavaCatExceptions  {
            byte ret[] = null;
            // Starting at 0 means a first Glyphs tag with OriginY 0 causes no mp_set call, while
            // any other first value does.
            double lastOriginY=0;
            TagParser tag = new TagParser(TAG_S_GLYPHS,TAG_E_GLYPHS);
            tag.init( source );
            while( tag.isExistTag( source ) ){
                tag.parseTag( source );
	            if(tag.isExistAttr(source, ATTRIBUTE_ORIGIN_Y)== false ){continue;}
                double originY = Clib.atof(tag.getAttrValue(source,ATTRIBUTE_ORIGIN_Y,0),0);
	            if(tag.isExistAttr(source, ATTRIBUTE_UNICODE_STRING)== false){continue;}
	            ret = tag.getAttrValue(source,ATTRIBUTE_UNICODE_STRING,0);
	            ret = replaceSpecialSymbols(ret);
                // The text limit is checked both before and after mp_set, so an overflow stops
                // parsing with code -5 before more text is added.
                if (mp.maxTextOverCheck() != 0) {throw new JavaCatExceptions("Limit Over : maxTextOverCheck",-5);}
                // Example: OriginY values 10, 10, 25 cause one mp_set before the first glyph and
                // one before the third, and none between glyphs sharing a value.
                if (originY != lastOriginY) {
        	        lastOriginY = originY;
        	        mp.mp_set(10);
                }
                if (mp.maxTextOverCheck() != 0) {throw new JavaCatExceptions("Limit Over : maxTextOverCheck",-5);}
	            Lim.init(mp, ret, ret.length);
                jis.utf82ucs(ret, 0, ret.length);
            }
        }
    }

    // 文字実体参照を元の文字に置き換える
    public byte [] replaceSpecialSymbols(byte[] source ) {
        int ptr,i,j;
        byte [] result = new byte[ source.length ];
        byte [] quot = {'q','u','o','t',';'};   // Code:" &quot ;
        byte [] amp  = {'a','m','p'    ,';'};   // Code:& &amp ;
        byte [] apos = {'a','p','o','s',';'};   // Code:' &apos;
        byte [] lt   = {'l','t'        ,';'};   // Code: <  &lt  ;
        byte [] gt   = {'g','t'        ,';'};   // Code: >  &gt  ;
        boolean replaceFlag = false;

        // 特殊文字置き換えIDと置き換え文字:
        //   源文字 &quot; → 目的文字:"
        //   源文字 &amp ; → 目的文字:&
        //   源文字 &apos; → 目的文字:'
        //   源文字 &lt  ; → 目的文字:<
        //   源文字 &gt  ; → 目的文字:>

        ptr=0;
        j=0;
        // Example: for a&lt;b, lt matches at ptr 1, '<' is written, ptr moves to the ';' at 4, and
        // the loop step moves on to b, giving a<b. Since ptr skips the whole entity, &amp;lt;
        // yields &lt; and is not decoded twice.
        for(; ptr < source.length; ptr++){
            if ( source[ ptr ] == '&' ){
                replaceFlag = true;
                if        ( matches( quot, ptr, source ) == true ){
                    result[j++]='\"';
                    ptr = ptr+quot.length;
                } else if ( matches( amp,  ptr, source ) == true ){
                    result[j++]='&';
                    ptr = ptr+amp.length;
                } else if ( matches( apos, ptr, source ) == true ){
                    result[j++]='\'';
                    ptr = ptr+apos.length;
                } else if ( matches( lt  , ptr, source ) == true ){
                    result[j++]='<';
                    ptr = ptr+lt.length;
                } else if ( matches( gt  , ptr, source ) == true ){
                    result[j++]='>';
                    ptr = ptr+gt.length;
                } else {
                    // 特殊文字以外の場合
                    result[j++]=source[ptr];		// コピー
                }
            } else {
                result[j++]=source[ptr];		// コピー
            }
        }
        if(replaceFlag == false){return source;}

        byte [] data = new byte[j];
        for( i=0; i< data.length; i++){data[i] = result[i];}
        result = null;

    	return data;
    }
    /**
     * Compares target with the bytes right after the '&' at ptr and fails unless all of target
     * fits; for &amp; of length 5 at ptr 0, 0+4 < 5 lets the comparison run.
     */
    private boolean matches(byte[] target,int ptr,byte[] source){
        if (ptr + target.length >= source.length){return false;}
        for(int j=0; j < target.length; j++){
            if ( source[ ptr+j+1 ] != target[j] ){return false;}
        }
        return true;
    }
}
