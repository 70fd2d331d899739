/*
 * Reads an OpenDocument presentation package passed in as bytes. It pulls content.xml and
 * styles.xml out of the zip and runs a SAX handler over each, content first and styles second.
 * proc reads the top-level entries and attProc reads the same names below a directory given in
 * buf; both then hand the package to odf.attProc. The two inner handlers share the outer mp and
 * jis. Text found in the tracked elements is encoded as UTF-16LE and passed to jis.unicode2ucs,
 * and a mp.maxTextOverCheck() result of 0 leads to mp.mp_set(10). Results are int codes, with 0
 * meaning success.
 */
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

public class Odp implements InterCommon {
	/*********************************************/
	/*	マスタデータ                             */
	/*********************************************/
	private final static String className = "Odp";

	/**
	 * Each new handler built in processContent and processStyles receives these same mp and jis
	 * references.
	 */
	Mp mp = null;
	Jis jis = null;
	/**
	 * Called after both parsing passes in proc and attProc; in proc, entry 12 of its libconf
	 * decides whether that call happens.
	 */
	Odf odf;

	byte[] contentBuff;

	/**
	 * proc compares these names against zip entry names exactly, case included; attProc puts a
	 * directory in front of them first.
	 */
	static final String ODP_STYLES_XML = "styles.xml";
	static final String ODP_CONTENT_XML = "content.xml";


	/**
	 * Keeps references to the given mp, jis and odf, and every handler created later works on
	 * these same objects.
	 */
	public Odp(Mp mp, Mcc mcc, Jis jis, Odf odf) {
		this.mp = mp;
		this.jis = jis;
		this.odf = odf;
		contentBuff = new byte[1000];
	}

	/*****************************************************************/
	/*	メソッド名	：proc		                                     */
	/*	内容		：ODPファイル解析クラス                          */
	/*	引数		：base64：コンテンツデータ                       */
	/*  戻値        ：0：成功                                        */
	/*	            ：上記以外　：エラーコード                      */
	/*****************************************************************/
	public int proc(byte[] base64, int mode) {
		int err = 0;
		byte[] contentXMLbyte = null;
		byte[] stylesXMLbyte = null;


		// Opens the package bytes as a zip stream; null means it could not be opened, and proc
		// returns -1.
		ZipInputStream zis = VistaOdfUtil.getZipStream(base64);
		if (zis == null)
			return -1;

		ZipEntry ze;
		// Reads every entry to the end of the archive; if the same name appears twice, the later
		// entry's data replaces the earlier one.
		while (true) {
			try {
				// A failure while reading an entry ends proc with that exception's code, and
				// nothing read so far is parsed.
				ze = VistaOdfUtil.getNextZipEntry(zis);
			} catch (JavaCatExceptions ex) {
				return ex.getCode();
			}

			if (ze == null)
				break;

			String filename = (String) ze.getName();

			// Only exact top-level names match, so an entry such as 'sub/content.xml' is skipped
			// here; attProc handles it.
			if (filename.compareTo(ODP_CONTENT_XML) == 0)	{
				contentXMLbyte = VistaOdfUtil.getZipData(zis, ze);
			} else if(filename.compareTo(ODP_STYLES_XML) == 0) {
				stylesXMLbyte = VistaOdfUtil.getZipData(zis, ze);
			}
		}

		// Both parts are required at the top level; if either is missing, proc returns -6 before
		// any parsing starts.
		if(contentXMLbyte == null)
			return -6;
		if(stylesXMLbyte == null)
			return -6;

		// Content is parsed before styles. A JavaCatRuntimeExceptions thrown by either pass or by
		// odf.attProc skips the remaining steps, and its code becomes the result.
		try {
			processContent(contentXMLbyte);			// content.xml解析
			processStyles(stylesXMLbyte);			// styles.xml解析

			// odf.attProc is called with a null directory only when libconf entry 12 reads 0;
			// otherwise proc ends after the two passes.
			if((int)odf.libconf.get_num(12) == 0){
				odf.attProc(base64, null);
			}
		} catch (JavaCatRuntimeExceptions e) {
			err = e.getCode();
		}

		return err;
	}

	/*****************************************************************/
	/*	メソッド名	：attProc	                                     */
	/*	内容		：buf配下のcontent.xml/styles.xmlを解析          */
	/*****************************************************************/
	public int attProc(byte[] base64, byte[] buf) {
		// Looks for content.xml and styles.xml under the directory held in buf and parses them as
		// proc does. Unlike proc, a missing entry is not an error: processContent or processStyles
		// gets null and skips it. odf.attProc is then called with buf in every case that reaches
		// parsing.
		int err = 0;
		byte[] contentXMLbyte = null;
		byte[] stylesXMLbyte = null;


		// Builds the path buf + '/' + name in an array sized strlen(buf) + 1 + name length; for
		// example, buf 'sub' gives 3 + 1 + 11 = 15 bytes for 'sub/content.xml'.
		byte[] contentPath = new byte[Clib.strlen(buf) + 1 + ODP_CONTENT_XML.length()];
		Clib.strcat(contentPath, buf);
		Clib.strcat(contentPath, "/");
		Clib.strcat(contentPath, ODP_CONTENT_XML);

		// Uses the same layout for styles.xml: buf 'sub' gives 3 + 1 + 10 = 14 bytes.
		byte[] stylesPath = new byte[Clib.strlen(buf) + 1 + ODP_STYLES_XML.length()];
		Clib.strcat(stylesPath, buf);
		Clib.strcat(stylesPath, "/");
		Clib.strcat(stylesPath, ODP_STYLES_XML);


		// Reopens the package from its start for this scan.
		ZipInputStream zis = VistaOdfUtil.getZipStream(base64);
		if (zis == null)
			return -1;

		ZipEntry ze;
		while (true) {
			try {
				ze = VistaOdfUtil.getNextZipEntry(zis);
			} catch (JavaCatExceptions ex) {
				return ex.getCode();
			}

			if (ze == null)
				break;

			// Converts each entry name to bytes so that Clib.strcmp can compare it with the built
			// paths, starting at offset 0 of each.
			byte[] filename = Clib.String2Bytes((String)ze.getName());

			if (0 == Clib.strcmp(filename, 0, contentPath, 0)) {
				contentXMLbyte = VistaOdfUtil.getZipData(zis, ze);
			} else if (0 == Clib.strcmp(filename, 0, stylesPath, 0)) {
				stylesXMLbyte = VistaOdfUtil.getZipData(zis, ze);
			}
		}

		// Content is parsed before styles, as in proc; a runtime exception code from any of the
		// three calls becomes the return value.
		try {
			processContent(contentXMLbyte);
			processStyles(stylesXMLbyte);

			odf.attProc(base64, buf);
		} catch(JavaCatRuntimeExceptions e) {
			err = e.getCode();
		}

		return err;
	}


	/*********************************************/
	/*	メソッド名	：processContent             */
	/*				：ｃｏｎｔｅｎｔ.xml処理     */
	/*	引数		：byte[]　バイト配列         */
	/*	戻値		：なし          　　　　     */
	/*********************************************/
	private void processContent(byte[] xmlbyte) {
		// A null array, which attProc passes when the entry was absent, is skipped without
		// parsing.
		if(xmlbyte == null){
			return;
		}

		// A new handler is created on each call and starts in state 0, so no parser state carries
		// over between documents.
		VistaUtil.processVistaFile(xmlbyte, new SAXContentXmlParser(mp, jis));
	}

	/*********************************************/
	/*	メソッド名	：processStyles              */
	/*				：ｓｔｙｌｅｓ.xml処理       */
	/*	引数		：byte[]　バイト配列         */
	/*	戻値		：なし          　　　　     */
	/*********************************************/
	private void processStyles(byte[] xmlbyte) {
		if(xmlbyte == null){
			return;
		}

		// A new style handler is created on each call, starting in state 0.
		VistaUtil.processVistaFile(xmlbyte, new SAXStyleXmlParser(mp, jis));
		
		return;
	}

	/*********************************************/
	/*  クラス఻	：SAXContentXmlParser        */
	/*  機能		：コンテンツXMLパーサ        */
	/*********************************************/
	class SAXContentXmlParser extends ComSaxHandler {

		/**
		 * Set from the constructor arguments, which processContent fills from the outer instance's
		 * fields.
		 */
		Mp mp = null;
		Jis jis = null;

		private final String className = "ContentXmlParser";

		/**
		 * 0 means outside any tracked container, 1 inside a text box or a header or footer
		 * declaration, and 2 inside a text:p within one of them.
		 */
		int parserState = 0;

		final static String TAG_HEADER = "presentation:header-decl";
		final static String TAG_FOOTER = "presentation:footer-decl";
		final static String TAG_DRAWTEXTBOX = "draw:text-box";

		final static String TAG_TEXTP = "text:p";
		final static String TAG_TEXTSPAN = "text:span";

		/*********************************************/
		/*  メソッド名	：SAXContentXmlParser		 */
		/*  機能		：コンストラクタ			 */
		/*  引数		：mp		：			 */
		/*				：jis       ：			 */
		/*  戻り値		：なし						 */
		/*********************************************/
		public SAXContentXmlParser(Mp mp, Jis jis) {

			this.mp = mp;
			this.jis = jis;
		}

		/*********************************************/
		/*  メソッド名	：startElement				 */
		/*  機能		：XMLノードの開始タグ		 */
		/*  引数		：uri       ：URI			 */
		/*				：localName ：タグ名          */
		/*				：qName     ：接頭辞付タグ名  */
		/*				：attributes：属性           */
		/*  戻り値		：なし       　　　　　      */
		/*********************************************/
		public void startElement(String namespaceURI,
				String localName, String qName, Attributes attributes) throws SAXException {
			String name = qName;
			boolean found = false;

			// The loop repeats only after a transition. The rerun tests the same name against the
			// new state's tag, which is different, so each event changes the state at most once.
			// For example, draw:text-box in state 0 sets state 1; the rerun checks that name
			// against text:p, fails, and stops.
			do {
				found = false;

				switch(parserState) {
					case 0:
						if(name.compareTo(TAG_DRAWTEXTBOX) == 0 ||
							name.compareTo(TAG_HEADER) == 0 ||
							name.compareTo(TAG_FOOTER) == 0) {
							found = true;

							parserState = 1;
						}
						break;

					case 1:
						if(name.compareTo(TAG_TEXTP) == 0) {
							found = true;

							parserState = 2;
						}
						break;
				}
			} while(found);

			// Passes every element, tracked or not, to the base handler after the state update.
			super.startElement(namespaceURI, localName, qName, attributes);
		}

		/*********************************************/
		/*  メソッド名	：characters				 */
		/*  機能		：XMLテキストの取り出し		 */
		/*  引数		：ch          ：文字列		 */
		/*				：start       ：開始位置     */
		/*				：length      ：文字列長     */
		/*  戻り値		：なし		  　　　　　     */
		/*********************************************/
		public void characters(char[] chars, int start, int length) throws SAXException{

			int i = 0;
			// Copies only the slice [start, start + length), because the parser's array can hold
			// other characters beyond it.
			char[] ch = new char[length];

			for(i = 0; i < length; i++)	{
				ch[i] = chars[start + i];
			}

			String str = String.valueOf(ch);

			// This runs in every state, so character data outside text boxes and declarations is
			// converted as well.
			setOdpData(str);

			super.characters(chars, start, length);
		}

		/*********************************************/
		/*  メソッド名	：endElement				 */
		/*  機能		：XMLノードの終了タグ		 */
		/*  引数		：namespaceURI ：URI	     */
		/*				：localName    ：タグ名       */
		/*				：qName        ：接頭辞付タグ名     */
		/*  戻り値		：なし						 */
		/*********************************************/
		public void endElement(String namespaceURI,
				String localName, String qName) throws SAXException {
			String name = qName;
			boolean found = false;

			do {
				found = false;

				switch(parserState) {
					// Closing the container in state 1 returns to state 0; a container end seen
					// while still in state 2 does not change the state.
					case 1:
						if(name.compareTo(TAG_DRAWTEXTBOX) == 0 ||
							name.compareTo(TAG_HEADER) == 0 ||
							name.compareTo(TAG_FOOTER) == 0) {

							found = true;

							parserState = 0;
						}
						break;

					// Closing a paragraph in state 2 returns to state 1. When
					// mp.maxTextOverCheck() is 0, it also calls mp.mp_set(10) once per paragraph.
					case 2:
						if(name.compareTo(TAG_TEXTP) == 0) {
							found = true;

							// テキストオーバーチェック
							if(mp.maxTextOverCheck() == 0){
								mp.mp_set(10);		
							}							
							parserState = 1;
						}
						break;
				}
			} while(found);

			super.endElement(namespaceURI, localName, qName);
		}

		/*****************************************************************/
		/*	メソッド名	：setOdpData                                     */
		/*	内容		：ﾃﾞｰﾀ設定                                       */
		/*	引数		：ch             ：データ                        */
		/*  戻値        ：なし                                           */
		/*****************************************************************/
		int setOdpData(String ch) {
			// Encodes the text as UTF-16LE, two bytes per UTF-16 unit, so 'AB' becomes 4 bytes,
			// and passes the whole length to jis.unicode2ucs. Returns -1 only for null text,
			// otherwise 0.
			int ret = 0;
			byte[] inputBuff = null;

			if(ch == null)
				return -1;
			
			// UTF-16LE is a charset every Java platform must support, so the empty catch below is
			// not reached in practice.
			try{
				inputBuff = ch.getBytes("UTF-16LE");

				jis.unicode2ucs(inputBuff, 0, inputBuff.length);
			}catch (UnsupportedEncodingException f) {
			}
			return ret;
		}

	}

	/*********************************************/
	/*  クラス఻	：SAXStyleXmlParser        */
	/*  機能		：スタイルXMLパーサ          */
	/*********************************************/
	class SAXStyleXmlParser extends ComSaxHandler {

		Mp mp = null;
		Jis jis = null;

		private final String className = "SAXStyleXmlParser";

		/**
		 * 0 means outside, 1 inside a master page or a text box, and 2 inside a text:p within one
		 * of them.
		 */
		int parserState = 0;

		final static String TAG_STYLEPAGE = "style:master-page";

		final static String TAG_DRAWTEXTBOX = "draw:text-box";

		final static String TAG_TEXTP = "text:p";

		/*********************************************/
		/*  メソッド名	：SAXStyleXmlParser		 */
		/*  機能		：コンストラクタ			 */
		/*  引数		：mp		：			 */
		/*				：jis       ：			 */
		/*  戻り値		：なし						 */
		/*********************************************/
		public SAXStyleXmlParser(Mp mp, Jis jis) {

			this.mp = mp;
			this.jis = jis;
		}

		/*********************************************/
		/*  メソッド名	：startElement				 */
		/*  機能		：XMLノードの開始タグ		 */
		/*  引数		：uri       ：URI			 */
		/*				：localName ：タグ名          */
		/*				：qName     ：接頭辞付タグ名  */
		/*				：attributes：属性           */
		/*  戻り値		：なし       　　　　　      */
		/*********************************************/
		public void startElement(String namespaceURI,
				String localName, String qName, Attributes attributes) throws SAXException {
			String name = qName;
			boolean found = false;

			// As in the content handler, a matched tag changes the state at most once per event.
			do {
				found = false;

				switch(parserState) {
					case 0:
						if(name.compareTo(TAG_DRAWTEXTBOX) == 0 ||
							name.compareTo(TAG_STYLEPAGE) == 0) {
							found = true;

							parserState = 1;
						}
						break;

					case 1:
						if(name.compareTo(TAG_TEXTP) == 0) {
							found = true;

							parserState = 2;
						}
						break;
				}
			} while(found);

			super.startElement(namespaceURI, localName, qName, attributes);
		}

		/*********************************************/
		/*  メソッド名	：characters				 */
		/*  機能		：XMLテキストの取り出し		 */
		/*  引数		：ch          ：文字列		 */
		/*				：start       ：開始位置     */
		/*				：length      ：文字列長     */
		/*  戻り値		：なし		  　　　　　     */
		/*********************************************/
		public void characters(char[] chars, int start, int length) throws SAXException{

			// Text here only goes to the base handler; endElement reads it back from
			// nodeBufferList instead of converting each chunk.
			super.characters(chars, start, length);
		}

		/*********************************************/
		/*  メソッド名	：endElement				 */
		/*  機能		：XMLノードの終了タグ		 */
		/*  引数		：namespaceURI ：URI	     */
		/*				：localName    ：タグ名       */
		/*				：qName        ：接頭辞付タグ名     */
		/*  戻り値		：なし						 */
		/*********************************************/
		public void endElement(String namespaceURI,
				String localName, String qName) throws SAXException {
			String name = qName;
			boolean found = false;

			do {
				found = false;

				switch(parserState) {
					case 1:
						// Ending a text box in state 1 returns to state 0 without sending any
						// text.
						if(name.compareTo(TAG_DRAWTEXTBOX) == 0 ){
							found = true;

							parserState = 0;
						}
						else if (name.compareTo(TAG_STYLEPAGE) == 0) {

							// At the end of a master page, the text buffered for the current depth
							// is converted before the state drops to 0; found stays false, so the
							// loop does not repeat.
							setOdpData(nodeBufferList.get(currentDepth).toString());

							parserState = 0;
						}
						break;

					case 2:
						if(name.compareTo(TAG_TEXTP) == 0) {

							// Each closed paragraph sends the text buffered at currentDepth, read
							// before super.endElement is called.
							setOdpData(nodeBufferList.get(currentDepth).toString());

							parserState = 1;
						}
						break;
				}
			} while(found);

			super.endElement(namespaceURI, localName, qName);
		}

		/*****************************************************************/
		/*	メソッド名	：setOdpData                                     */
		/*	内容		：ﾃﾞｰﾀ設定                                       */
		/*	引数		：ch             ：データ                        */
		/*  戻値        ：なし                                           */
		/*****************************************************************/
		int setOdpData(String ch) {
			// Unlike the content handler, this one runs the maxTextOverCheck test here. So every
			// converted piece, whether a paragraph or a whole master page, can be followed by
			// mp.mp_set(10).
			int ret = 0;
			byte[] inputBuff = null;

			if(ch == null)
				return -1;
			
			try{
				inputBuff = ch.getBytes("UTF-16LE");

				jis.unicode2ucs(inputBuff, 0, inputBuff.length);
			}catch (UnsupportedEncodingException f) {
			}
			
			// テキストオーバーチェック
			if(mp.maxTextOverCheck() == 0){
				mp.mp_set(10);		
			}

			return ret;
		}

	}
}
