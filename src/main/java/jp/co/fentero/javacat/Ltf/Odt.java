package jp.co.fentero.javacat.Ltf;

import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.Exceptions.JavaCatRuntimeExceptions;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lconv.Mcc;
import jp.co.fentero.javacommon.Cbase.ComSaxHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <PRE>
 *<B>変換ライブラリークラス(Odt用)</B> <BR>概 説：
 *</PRE>
 */

public class Odt implements InterCommon {

	/** クラス名(Odt) */
	private String className = "Odt";


	/**
	 * styles.xml						ODT_STYLES_XML
	 */
	static final String ODT_STYLES_XML = "styles.xml";

	/**
	 * content.xml						ODT_CONTENT_XML
	 */
	static final String ODT_CONTENT_XML = "content.xml";

	/**
	 * meta.xml							ODT_META_XML
	 */
	static final String ODT_META_XML = "meta.xml";


	/**
	 * Information processing			mp
	 */
	Mp mp = null;

	/**
	 * JIS Common Handler				jis
	 */
	Jis jis = null;

	/* 組版ライブラリ */
	Odf odf;

	/**
	 * 記憶領域		contentBuff;
	 */
	byte contentBuff[] = null;
	
	/**
	 * Total number of pages			pageCount
	 */
	private int pageCount = 0;


	/**
	 * コンストラクタ
	 */
	public Odt(Mp mp, Mcc mcc, Jis jis, Odf odf){

		this.mp = mp;				// 組版ライブラリ
		this.jis = jis;
		this.odf = odf;				// 組版ライブラリ

		// contentBuff領域作成
		contentBuff = new byte[1000];
	}

	/**
	 * ODT file page count acquisition
	 */
	public int getPageCount(){
		return pageCount;
	}


	/**
	 * ODT局面処理
	 *
	 * <PRE>
	 * @param inBuff	:入力データ
	 * 
	 * @param end		:入力データの終点
	 * 
	 * @return			:<b>0</b>						-> 成功
	 * 					 <b>0以外</b>					-> 異常コード
	 * </PRE>
	 */
	public int proc(byte[] inBuff, int end){

		int result = 0;

		// Zip展開されたコンテンツ
		byte[] content = null;
		byte[] styles = null;
		byte[] meta = null;

		// xmlファイル保持クラス
		ZipInputStream inZip = VistaOdfUtil.getZipStream(inBuff);
		if (inZip == null){
			return -1;
		}

		// zipの最後のエントリまで繰り返し
		while(true){

			ZipEntry entry = null;

			try{
				//entry追加
				entry = VistaOdfUtil.getNextZipEntry(inZip);
			}catch(JavaCatExceptions e){
				// A failure while reading an entry returns its code at once, dropping any entries
				// already read.
				return e.getCode();
			}

			if(entry == null){
				break;
			}

			String name = entry.getName();
			// Names are compared exactly and case-sensitively, so entries inside subfolders never
			// match. If a name repeats, the last entry read wins.
			if(name.compareTo(ODT_CONTENT_XML) == 0){
				content = VistaOdfUtil.getZipData(inZip,entry);
			}else if(name.compareTo(ODT_META_XML) == 0){
				meta = VistaOdfUtil.getZipData(inZip,entry);
			}else if(name.compareTo(ODT_STYLES_XML)==0){
				styles = VistaOdfUtil.getZipData(inZip,entry);
			}
		}

		// All three of content.xml, meta.xml and styles.xml must be present; if any is missing,
		// none is parsed and -6 is returned.
		if(content != null && meta != null && styles != null) {

			try {

				// Keep this order: processMeta sets pageCount, and processStyles reads it. The
				// content parser is built without a count, so its pageCount stays 0.
				processContent(content);
				processMeta(meta);
				processStyles(styles);

				// OFF Switch
				if( 0 == (int) odf.libconf.get_num( 12 ) ) {
					odf.attProc( inBuff, null );
				}

			} catch (JavaCatRuntimeExceptions e) {

				// [TODO] 暫定実装..
				// Exception throwの場合、Runtime系はこっちで処理。
				result = e.getCode( );
			}

		}else{

			// 必須コンテンツなし.
			result = -6;
		}

		return result;
	}
	
	
	/**
	 * ODT局面処理
	 *
	 * <PRE>
	 * @param inBuff	:入力データ
	 * 
	 * @param path  	:Attached image folder path
	 * 
	 * @return			:<b>0</b>						-> 成功
	 * 					 <b>0以外</b>					-> 異常コード
	 * </PRE>
	 */
	public int attProc(byte[] inBuff, byte[] path){

		int result = 0;

		/*----------------------------------------------------------------------------
		 * コンテンツフォルダパスから各コンテンツ格納パスの作成
		 *----------------------------------------------------------------------------
		 */
		// Zip展開されたコンテンツ
		byte[] content = null;
		byte[] styles = null;
		byte[] meta = null;

		// content.xml格納パス
		byte[] contentXmlPath = new byte[ Clib.strlen(path) + 1 + ODT_CONTENT_XML.length() ];
		Clib.strcat(contentXmlPath, path);
		Clib.strcat(contentXmlPath, "/");
		Clib.strcat(contentXmlPath, ODT_CONTENT_XML);

		// meta.xml格納パス
		byte[] metaXmlPath = new byte[ Clib.strlen(path) + 1 + ODT_META_XML.length() ];
		Clib.strcat(metaXmlPath, path);
		Clib.strcat(metaXmlPath, "/");
		Clib.strcat(metaXmlPath, ODT_META_XML);

		// styles.xml格納パス
		byte[] stylesXmlPath = new byte[ Clib.strlen(path) + 1 + ODT_STYLES_XML.length() ];
		Clib.strcat(stylesXmlPath, path);
		Clib.strcat(stylesXmlPath, "/");
		Clib.strcat(stylesXmlPath, ODT_STYLES_XML);


		/*----------------------------------------------------------------------------
		 * Zipファイル展開
		 *----------------------------------------------------------------------------
		 */
		// xmlファイル保持クラス
		ZipInputStream inZip = VistaOdfUtil.getZipStream(inBuff);
		if (inZip == null){
			return -1;
		}

		// zipの最後のエントリまで繰り返し
		while(true){

			ZipEntry entry = null;

			try{
				//entry追加
				entry = VistaOdfUtil.getNextZipEntry(inZip);
			}catch(JavaCatExceptions e){
				return e.getCode();
			}

			if(entry == null){
				break;
			}

			byte[] fname = Clib.String2Bytes(entry.getName());
			// Only entries under path/ match here, so the archive's top-level XML files are not
			// picked up.
			if(0 == Clib.strcmp( fname, 0, contentXmlPath, 0 )){
				content = VistaOdfUtil.getZipData(inZip,entry);
			}else if(0 == Clib.strcmp( fname, 0, metaXmlPath, 0 )){
				meta = VistaOdfUtil.getZipData(inZip,entry);
			}else if(0 == Clib.strcmp( fname, 0, stylesXmlPath, 0 )){
				styles = VistaOdfUtil.getZipData(inZip,entry);
			}
		}


		/*----------------------------------------------------------------------------
		 * 各コンテンツを解析 (見つからないコンテンツは読み飛ばす)
		 *----------------------------------------------------------------------------
		 */
		try {

			// Unlike proc, any of the three may be missing: each process method returns at once on
			// null. Meta must still come before styles.
			processContent(content);
			processMeta(meta);
			processStyles(styles);

			// ODF Process
			odf.attProc( inBuff, path );

		} catch (JavaCatRuntimeExceptions e) {

			// [TODO] 暫定実装..
			// Exception throwの場合、Runtime系はこっちで処理。
			result = e.getCode( );
		}

		return result;
	}

	/**
	 * Contents xml processing
	 *
	 * <PRE>
	 * @param buf	:Contents byte data of content.xml
	 * </PRE>
	 */
	private void processContent(byte[] buf){

		if(buf == null){
			return;
		}

		SAXOdtTextParser handler = new SAXOdtTextParser(mp, jis);

		/* SAX Parse */
		VistaUtil.processVistaFile(buf,handler);
	}


	/**
	 * Meta xml processing
	 *
	 * <PRE>
	 * @param buf	:Contents byte data of meta.xml
	 * </PRE>
	 */
	private void processMeta(byte[] buf){

		if(buf == null){
			return;
		}

		SAXMetaParser handler = new SAXMetaParser(mp, jis);

		/* SAX Parse */
		VistaUtil.processVistaFile(buf,handler);

		// When meta.xml is absent, pageCount keeps its value from an earlier call. When the
		// statistic tag is absent, it becomes 0.
		pageCount = handler.getPageCount();
	}

	/**
	 * Styles xml processing
	 *
	 * <PRE>
	 * @param buf	:Contents byte data of Styles.xml
	 * </PRE>
	 */
	private void processStyles(byte[] buf){

		if(buf == null){
			return;
		}

		// This parser takes the count read from meta.xml, so processMeta must run first.
		SAXOdtTextParser handler = new SAXOdtTextParser(mp, jis, pageCount);

		/* SAX Parse */
		VistaUtil.processVistaFile(buf, handler);
	}


	/**
	 * Content Analysis
	 *
	 * <PRE>
	 * 文字データを jis に渡し、本文 (text:p) の終わりで改段する
	 * </PRE>
	 */
	class SAXOdtTextParser extends ComSaxHandler{
		/**
		 * Information processing
		 * mp
		 */
		Mp mp = null;
		/**
		 * JIS Common Handler
		 * jis
		 */
		Jis jis = null;
		/**
		 * 全ページ数
		 *  pageCount
		 */
		int pageCount = 0;

		private final String className = "SAXOdtTextParser";

		/**
		 * <pre>
		 *  0:  -> 通常のXMLタグ
		 *  1: 	-> 本文 text:p
		 * </pre>
		 */
		int parserState = 0;


		/**
		 * <pre>
		 * コンストラクタ
		 * </pre>
		 */
		public SAXOdtTextParser(Mp mp,Jis jis){
			this.mp = mp;
			this.jis = jis;
		}

		public SAXOdtTextParser(Mp mp, Jis jis, int pageCount) {
			this.mp = mp;
			this.jis = jis;
			this.pageCount = pageCount;
		}

		static final String TAG_TEXTP     = "text:p";
		static final String TAG_PAGENUM	 = "text:page-number";
		static final String TAG_PAGECNT	 = "text:page-count";



		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			switch(parserState){
			case 0:
				// The state is a flag, not a depth. With nested text:p, the inner end resets it,
				// and the outer end adds no break.
				if(qName.compareTo(TAG_TEXTP) == 0){//タグの中身
					parserState = 1;
				}
				break;
			default:
				break;
			}

			super.startElement(uri, localName, qName, attributes);
		}

		@Override
		public void characters(char[] ch, int start, int len)
				throws SAXException {
			// All character data goes to jis whatever the state, including text outside text:p.
			// SAX may split one run over several calls, and each part is sent separately.
			char[] temp = new char[len];
			System.arraycopy(ch, start, temp, 0, len);
			String s = String.valueOf(temp);
			setOdtData(s);
			super.characters(ch, start, len);
		}



		@Override
		public void endElement(String uri, String localName,
				String qName) throws SAXException {

			switch(parserState){
			case 1:
				if(qName.compareTo(TAG_TEXTP) == 0){
					// The break mp_set(10) is written only when maxTextOverCheck returns 0.
					if(mp.maxTextOverCheck() == 0){
						mp.mp_set(10);
					}

					parserState = 0;
				}
				break;

			default:
				break;
			}

			super.endElement(uri, localName, qName);
		}

		/**
		 * 文字列を UTF-16LE に変換して jis に渡す
		 * <PRE>
		 * @param str	:文字列
		 * @return		:<b>0</b> -> 成功 / <b>-1</b> -> str が null
		 * </PRE>
		 */
		int setOdtData(String str){

			int result = 0;

			if(str == null){
				return -1;
			}

			byte[] by = null;
			try {
				by = str.getBytes("UTF-16LE");
				jis.unicode2ucs(by,0,by.length);
			} catch (UnsupportedEncodingException e) {
			}

			return result;
		}

	}


	/**
	 * meta.xml profile
	 * <PRE>
	 * meta:document-statistic タグの meta:page-count 属性から全ページ数を取得する
	 * </PRE>
	 */
	class SAXMetaParser extends ComSaxHandler{
		/**
		 * Information processing
		 * mp
		 */
		Mp mp = null;
		/**
		 * JIS Common Handler
		 * jis
		 */
		Jis jis = null;

		/**
		 * totalPage 
		 */
		int pagecount = 0;

		private final String className = "SAXMetaParser";


		/**
		 * <pre>
		 *  0:  -> 通常のXMLタグ
		 * </pre>
		 */
		int parserState = 0;


		/**
		 * <pre>
		 * コンストラクタ
		 * </pre>
		 */
		public SAXMetaParser(Mp mp,Jis jis){
			this.mp = mp;
			this.jis = jis;
		}

		static final String TAG_META     		= "meta:document-statistic";
		static final String ATTR_PAGECOUNT   	= "meta:page-count";

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			switch(parserState){
			case 0:
				if(qName.compareTo(TAG_META) == 0){//タグの中身
					try{
						// A missing attribute gives null, and a non-numeric one fails to parse;
						// both throw, and the count becomes 0. A repeated tag keeps the last
						// value.
						pagecount = Integer.parseInt(attributes.getValue(ATTR_PAGECOUNT));
					}catch(Exception e){
						pagecount = 0;
					}
				}
				break;
			default:
				break;
			}

			super.startElement(uri, localName, qName, attributes);
		}

		@Override
		public void characters(char[] ch, int start, int len)
				throws SAXException {
			super.characters(ch, start, len);
		}



		@Override
		public void endElement(String uri, String localName,
				String qName) throws SAXException {

			switch(parserState){
			case 1:
				if(qName.compareTo(TAG_META) == 0){
					parserState = 0;
				}
				break;

			default:
				break;
			}

			super.endElement(uri, localName, qName);
		}

		public int getPageCount() {
			return pagecount;
		}
	}
}
