/*
 * Reads an OpenDocument spreadsheet package passed in as bytes, takes its content.xml and runs two
 * SAX passes over the same bytes. The content pass walks tables and charts. It sends sheet names
 * and decoded link targets to odf.setContentData, converts text through jis.unicode2ucs, and calls
 * mp.mp_set between cells, after rows and around text that contains a comma. The drawing pass
 * finds embedded objects bound to ranges and hands each link, with the current directory, to
 * odf.attExecute. proc reads the top level and attProc a directory below it; both then call
 * odf.attProc.
 */
package jp.co.fentero.javacat.Ltf;

import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.Exceptions.JavaCatRuntimeExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lconv.Mcc;
import jp.co.fentero.javacommon.Cbase.ComSaxHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Ods implements InterCommon {
	/*********************************************/
	/*	マスタデータ                             */
	/*********************************************/
	Mp mp = null;
	Jis jis = null;
	Odf odf;

	private byte[] contentBuff = null;

	/**
	 * Set to true by setOnGurafu and back to false by setOffGurafu.
	 */
	private boolean gurafu_check = false;

	static final String ODS_CONTENT_XML = "content.xml";
	private final static String className = "Ods";


	public Ods(Mp mp, Mcc mcc, Jis jis, Odf odf) {
		this.mp = mp;
		this.jis = jis;
		this.odf = odf;
		contentBuff = new byte[1000];
	}

	/*********************************************/
	/*	メソッド名	：setOnGurafu			     */
	/*				：ｸﾞﾗﾌﾌﾗｸﾞｵﾝ					 */
	/*  戻値      	：なし                       */
	/*********************************************/
	public void setOnGurafu() {
		gurafu_check = true;

		return;
	}

	/*********************************************/
	/*	メソッド名	：setOffGurafu			     */
	/*				：ｸﾞﾗﾌﾌﾗｸﾞｵﾌ					 */
	/*  戻値		：なし                       */
	/*********************************************/
	public void setOffGurafu() {
		gurafu_check = false;

		return;
	}
	
	/*****************************************************************/
	/*	メソッド名	：proc		                                     */
	/*	内容		：ODSファイル解析クラス                          */
	/*	引数		：base64：コンテンツデータ                       */
	/*  戻値        ：0：成功                                        */
	/*	            ：上記以外　：エラーコード                      */
	/*****************************************************************/
	public int proc(byte[] base64, int mode) {
		int err = 0;
		byte[] contentXMLbyte = null;

		// Opens the package bytes as a zip stream; null gives -1.
		ZipInputStream zis = VistaOdfUtil.getZipStream(base64);
		if (zis == null)
			return -1;

		ZipEntry ze;
		// Stops at the first entry named exactly content.xml, so later entries are never read.
		while (true) {
			try {
				ze = VistaOdfUtil.getNextZipEntry(zis);
			} catch (JavaCatExceptions ex) {
				return ex.getCode();
			}

			if (ze == null)
				break;

			String filename = (String) ze.getName();

			if (filename.compareTo(ODS_CONTENT_XML) == 0)	{
				contentXMLbyte = VistaOdfUtil.getZipData(zis, ze);
				break;
			} 
		}

		// Returns -6 when the package has no top-level content.xml.
		if(contentXMLbyte == null)
			return -6;

		// The content pass runs before the drawing pass, both over the same bytes. processDrawing
		// gets null as the directory because these objects are at the top level.
		try {
			processContent(contentXMLbyte);
			processDrawing(contentXMLbyte, base64, null);

			// odf.attProc is called with a null directory only when libconf entry 12 reads 0.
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
	/*	内容		：buf配下のcontent.xmlを解析                     */
	/*****************************************************************/
	public int attProc(byte[] base64, byte[] buf) {
		int err = 0;
		byte[] contentXMLbyte = null;

		// Builds buf + '/' + content.xml; for example, buf 'sub' gives 3 + 1 + 11 = 15 bytes for
		// 'sub/content.xml'.
		byte[] contentPath = new byte[Clib.strlen(buf) + 1 + ODS_CONTENT_XML.length()];
		Clib.strcat(contentPath, buf);
		Clib.strcat(contentPath, "/");
		Clib.strcat(contentPath, ODS_CONTENT_XML);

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

			// Converts the entry name to bytes for the Clib.strcmp comparison with the built path,
			// starting at offset 0 of each.
			byte[] filename = Clib.String2Bytes((String)ze.getName());

			if (0 == Clib.strcmp(filename, 0, contentPath, 0))	{
				contentXMLbyte = VistaOdfUtil.getZipData(zis, ze);
				break;
			}
		}

		// Unlike proc, a missing entry here returns 0, with nothing parsed and odf.attProc not
		// called.
		if (contentXMLbyte == null)
			return 0;

		try {
			processContent(contentXMLbyte);
			// Passes buf on, so that objects found inside this directory are reported together
			// with it.
			processDrawing(contentXMLbyte, base64, buf);

			odf.attProc(base64, buf);
		} catch (JavaCatRuntimeExceptions e) {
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
		if(xmlbyte == null){
			return;
		}

		// Lim.init receives the whole XML and its length before the SAX pass starts.
		Lim.init(mp, xmlbyte, xmlbyte.length);

		// A new handler starts in state 0 with cmma_cnt at 0.
		VistaUtil.processVistaFile(xmlbyte, new SAXContentParser(mp, jis));
	}

	/*********************************************/
	/*	メソッド名	：processDrawing	         */
	/*				：描画オブジェクト処理       */
	/*	引数		：byte[]　バイト配列         */
	/*	戻値		：なし          　　　　     */
	/*********************************************/
	private void processDrawing(byte[] xmlbyte, byte[] base64, byte[] buf) {
		if(xmlbyte == null){
			return;
		}

		// The handler's dirData is buf, which is null when this is called from proc.
		VistaUtil.processVistaFile(xmlbyte, new SAXDrawingParser(mp, jis, buf));
		
		return;
	}

	/*********************************************/
	/*  クラス఻	：SAXContentParser           */
	/*  機能		：コンテンツXMLパーサ        */
	/*********************************************/
	class SAXContentParser extends ComSaxHandler {

		Mp mp;
		Jis jis;

		private final String className = "SAXContentParser";

		/**
		 * The code uses four states: 0 outside, 1 inside table:table or chart:chart, 2 inside a
		 * row or chart title, and 3 inside a text:p there.
		 */
		int parserState = 0;

		final static String TAG_TABLETABLE = "table:table";
		final static String TAG_TABLEROW = "table:table-row";
		final static String TAG_CHART = "chart:chart";
		final static String TAG_CHARTTITLE = "chart:title";

		final static String TAG_TEXTP = "text:p";
		final static String TAG_TEXTSPAN = "text:span";
		final static String TAG_TEXTA = "text:a";

		final static String ATTR_TABLENAME = "table:name";
		final static String ATTR_XLINK = "xlink:href";   

		/**
		 * Counts text:p starts since the current row or title began, and is reset at each row or
		 * title start.
		 */
		int cmma_cnt = 0;

		/*****************************************************************/
		// パーサーステート
		//   0 ：シート検索期間
		//   1 ：セル検索期間
		//   2 ：テキスト検索期間
		/*****************************************************************/

		/*********************************************/
		/*  メソッド名	：SAXContentParser		 */
		/*  機能		：コンストラクタ			 */
		/*  引数		：mp		：			 */
		/*				：jis       ：			 */
		/*  戻り値		：なし						 */
		/*********************************************/
		public SAXContentParser(Mp mp, Jis jis) {

			this.mp = mp;
			this.jis = jis;
		}

		/*****************************************************************/
		/*	メソッド名	：startElement                                   */
		/*	内容		：XMLノードの開始タグ                            */
		/*	引数		：uri       ：URI                                */
		/*				：localName ：タグ名                             */
		/*				：qName     ：接頭辞付きタグ名                   */
		/*				：attributes：属性                               */
		/*  戻値        ：なし                                           */
		/*****************************************************************/
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			String name = qName;
			boolean found = false;

			do {
				found = false;

				switch(parserState) {
					////////////////////////////
					// スタート
					////////////////////////////
					case 0:
						// テーブル
						if(name.compareTo(TAG_TABLETABLE) == 0 ){

							found = true;

							// The state moves to 1 before the try, so a missing table:name still
							// leaves the parser inside the table.
							parserState = 1;

							try {
								// getValue returns null when table:name is absent. The resulting
								// NullPointerException is swallowed, so for that sheet neither
								// setContentData nor mp_set(10) runs.
								byte[] sheet = attributes.getValue(ATTR_TABLENAME).getBytes("UTF-8");
								odf.setContentData(sheet);
								mp.mp_set(10);
							} catch (Exception e) {

							}
						}
						else if (name.compareTo(TAG_CHART) == 0) {
							found = true;

							parserState = 1;
						}
						break;

					////////////////////////////
					// テーブル検索中
					////////////////////////////
					case 1:
						// 行開始
						if(name.compareTo(TAG_TABLEROW) == 0 || name.compareTo(TAG_CHARTTITLE) == 0) {
							found = true;

							cmma_cnt = 0;

						    parserState = 2;
						}
						break;

					////////////////////////////
					// セル取得
					////////////////////////////
					case 2:
						// セルテキスト開始
						if(name.compareTo(TAG_TEXTP) == 0) {
							found = true;

							parserState = 3;

							// Example: a row whose cells hold 'a', 'b' and 'c', one text:p each,
							// gives a, mp_set(44), b, mp_set(44), c. The count is of paragraphs,
							// not cells, so an empty cell with no text:p adds no 44, and a cell
							// with two paragraphs adds an extra one.
							if (cmma_cnt > 0) {
								// セパレータカンマ
								mp.mp_set(44);
							}

							cmma_cnt++;
						}
						break;

					////////////////////////////
					// テキスト検索中
					////////////////////////////
					case 3:
						// リンク
						if(name.compareTo(TAG_TEXTA) == 0 ){
							
							try {
								// The href is encoded as UTF-8 and percent-decoded in place before
								// it is handed on. A missing href or a bad escape throws, and that
								// link is skipped; found stays false, so state 3 holds.
								byte[] xlink_name = attributes.getValue(ATTR_XLINK).getBytes("UTF-8");

								urlConvert(xlink_name);

								odf.setContentData(xlink_name);

							} catch (Exception e) {

							}
						}

						break;
				}
			} while(found);

			super.startElement(uri, localName, qName, attributes);
		}

		/*****************************************************************/
		/*	メソッド名	：characters                                     */
		/*	内容		：XMLテキストの取り出し                          */
		/*	引数		：ch          ：文字列                           */
		/*				：start       ：開始位置                         */
		/*				：length      ：文字列長                         */
		/*  戻値        ：なし                                           */
		/*****************************************************************/
		public void characters(char[] chars, int start, int length) throws SAXException{

			int i = 0;
			char[] ch = new char[length];

			for(i = 0; i < length; i++)	{
				ch[i] = chars[start + i];
			}

			String str = String.valueOf(ch);

			// Every text chunk goes through setOdsData whatever the state, including text outside
			// tables.
			setOdsData(str);

			super.characters(chars, start, length);
		}

		/*****************************************************************/
		/*	メソッド名	：endElement                                     */
		/*	内容		：XMLノードの終了タグ                            */
		/*	引数		：namespaceURI ：URI                             */
		/*				：localName    ：タグ名                          */
		/*				：qName        ：接頭辞付きタグ名                */
		/*  戻値        ：なし                                           */
		/*****************************************************************/
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			String name = qName;
			boolean found = false;

			do {
				found = false;

				switch(parserState) {
					// Each end tag undoes one start transition: 3 to 2 on text:p, 2 to 1 on a row
					// or title end, and 1 to 0 on a table or chart end.
					case 1:
						if(name.compareTo(TAG_TABLETABLE) == 0 || name.compareTo(TAG_CHART) == 0) {
							found = true;

							parserState = 0;
						}
						break;

					case 2:
						if(name.compareTo(TAG_TABLEROW) == 0 || name.compareTo(TAG_CHARTTITLE) == 0) {
							found = true;

                            parserState = 1;

                            // mp.mp_set(10) follows each row or chart title, after any values from
                            // its cells.
                            mp.mp_set(10);                            
						}
						break;

					case 3:
						if(name.compareTo(TAG_TEXTP) == 0) {
							found = true;

							parserState = 2;
						}
						break;
				}
			} while(found);

			super.endElement(namespaceURI, localName, qName);
		}

		/*****************************************************************/
		/*	メソッド名	：setOdsData                                     */
		/*	内容		：ﾃﾞｰﾀ設定                                   　　*/
		/*	引数		：ch             ：データ                        */
		/*  戻値        ：なし                                           */
		/*****************************************************************/
		int setOdsData(String ch) {
			// A chunk containing a comma is bracketed by mp_set(34) before and after its
			// conversion. SAX may split one text node into several chunks, and each chunk is
			// checked on its own.
			int ret = 0;
			byte[] inputBuff = null;

			if(ch == null)	{
				return -1;
			}

			if (ch.indexOf(',') != -1) {
				mp.mp_set(34);
			}

			try{
				// UTF-16LE gives two bytes per UTF-16 unit, so 'a,b' becomes 6 bytes, all of which
				// are passed to jis.unicode2ucs.
				inputBuff = ch.getBytes("UTF-16LE");

				jis.unicode2ucs(inputBuff, 0, inputBuff.length);
			}catch (UnsupportedEncodingException e) {
			}


			if (ch.indexOf(',') != -1) {
				mp.mp_set(34);
			}

			return ret;
		}

		/*****************************************************************/
		/*	メソッド名	：urlConvert			                         */
		/*	内容		：記号置換			                             */
		/*	引数		：byte[] xlink_name	:オリジナルバイト列          */
		/*  戻値        ：なし                                           */
		/*****************************************************************/
		private void urlConvert(byte[] xlink_name) {

			// Decodes %XX escapes in place. The write index dstpos never gets ahead of the read
			// index strlen, so bytes not yet read are never overwritten.
			if (xlink_name == null || xlink_name.length <= 0) return;

			byte[] ret = xlink_name;

			int strlen = 0;
			int dstpos = 0;
			byte c;
			long l;
			String s;

			// Stops at the end of the array or at the first 0 byte.
			while (strlen < ret.length && (c = ret[strlen]) != 0) {
				// rest counts the bytes after the current one; a '%' needs two more bytes to form
				// an escape, otherwise it is copied unchanged.
				int rest = xlink_name.length - 1 - strlen;

				// Worked example with 'a%41b' (5 bytes): 'a' is copied to 0; '%' with rest 3 reads
				// '41', and 0x41 = 65 is written to 1 while the read index jumps to 4; 'b' is
				// copied to 2; positions 3 and 4 become 0.
				if (c == '%' && rest >= 2) {
					// %XX を1バイトに変換
					s = new String(xlink_name, strlen + 1, 2);
					// A pair that is not hex throws NumberFormatException, which reaches the catch
					// in startElement.
					l = Long.parseLong(s, 16);
					strlen += 3;
					xlink_name[dstpos] = (byte)l;
				} else {
					xlink_name[dstpos] = (byte)ret[strlen++];
				}
				dstpos++;
			}

			// 変換で詰めた後ろを終端で埋める
			while (dstpos < xlink_name.length) {
				xlink_name[dstpos++] = 0;
			}
		}
	}


	/*********************************************/
	/*  クラス఻	：SAXDrawingParser        */
	/*  機能		：描画オブジェクトXMLパーサ  */
	/*********************************************/
	class SAXDrawingParser extends ComSaxHandler {

		Mp mp;
		Jis jis;

		/**
		 * Never changes from 0, and found is never set, so each event runs the switch once.
		 */
		int parserState = 0;

		private final String className = "SAXDrawingParser";

		final static String TAG_DRAWOBJECT = "draw:object";

		final static String ATTR_DRAWNOTIFY = "draw:notify-on-update-of-ranges";
		final static String ATTR_XLINK = "xlink:href"; 

		/**
		 * The directory prefix passed to odf.attExecute with each object link; it is null for
		 * top-level parsing.
		 */
		byte[] dirData;

		/*********************************************/
		/*  メソッド名	：SAXDrawingParser		 */
		/*  機能		：コンストラクタ			 */
		/*  引数		：mp		：			 */
		/*				：jis       ：			 */
		/*				：dirData   ：			 */
		/*  戻り値		：なし						 */
		/*********************************************/
		public SAXDrawingParser(Mp mp, Jis jis, byte[] dirData) {
			this.mp = mp;
			this.jis = jis;
			this.dirData = dirData;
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

			do {
				found = false;

				switch(parserState) {
					case 0:
						// Only draw:object elements that carry both
						// draw:notify-on-update-of-ranges and xlink:href are reported. Any
						// exception is swallowed and parsing continues.
						if(name.compareTo(TAG_DRAWOBJECT) == 0) {
							try {
								if (attributes.getValue(ATTR_DRAWNOTIFY) != null) {
									String xlink_value = attributes.getValue(ATTR_XLINK);
									
									if(xlink_value != null){
										byte[] xlink_name = xlink_value.getBytes("UTF-8");
										
										odf.attExecute(xlink_name, dirData);
									}
								}
							} catch (Exception e) {

							}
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

			// This pass does not use text; chunks only go to the base handler.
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

			super.endElement(namespaceURI, localName, qName);
		}
	}

}
