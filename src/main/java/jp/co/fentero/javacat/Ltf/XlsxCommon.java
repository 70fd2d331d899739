/*
 * Writes text taken from spreadsheet XML into the Mp output. The two nested parsers scan outer
 * tags (<a:p> or <c:ser>) and re-seed an inner TagParser from each match. Each inner <a:t> or
 * <c:v> body is passed to setXlsxContent, which copies it into the reused contentbuff and hands it
 * to setContent. setContent converts references, encodes the bytes through Jis and appends a
 * delimiter. Inside the parsers, checked JavaCatExceptions surface as JavaCatRuntimeExceptions
 * with the same code.
 */
package jp.co.fentero.javacat.Ltf;

import java.util.ArrayList;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.Exceptions.JavaCatRuntimeExceptions;
import jp.co.fentero.javacat.Dtf.Dhktf;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Clib;

public class XlsxCommon implements InterCommon {
	
	private static String className = "XlsxCommon";
	
	static void setXlsxContent(byte[] contentbuff,byte[] buff,TagParser in,Mp mp,Jis jis) {
		
		// Only the bytes between the parser's start and end points are copied; an empty span
		// writes nothing.
		int nextTagStartPoint = in.inStartPoint;
		int nextTagEndPoint = in.inEndPoint;
		int len = nextTagEndPoint - nextTagStartPoint;
		byte [] ctemp;
		if((len != 0)) {
			try{
				// Zeroing first clears any longer earlier value before the copy.
				Clib.memset(contentbuff,(byte)0);
				ctemp = VistaOdfUtil.strnset(contentbuff,0,buff,nextTagStartPoint,len);
				Lim.init( mp , ctemp , Clib.strlen( ctemp ) ) ;
				setContent( ctemp , 0 , Clib.strlen( ctemp ) , mp , jis);
			}catch (JavaCatExceptions e){
				throw new JavaCatRuntimeExceptions(e,e.getCode());
				};
		}
	}

	static
	class DrawingSheetParser {
		
		Mp mp  = null;
		Jis jis = null;
		TagParser	at = null;
		
		private final String[] TAG_AP = { "<a:p","</a:p>" };
		private final String[] TAG_AT = { "<a:t","</a:t>" };
		byte[] contentbuff = null;

		public DrawingSheetParser(Mp mp,Jis jis,byte[] contentbuff) {
			this.mp  = mp;
			this.jis = jis;
			this.contentbuff = contentbuff;
		}
	
		public void parse(byte[] _inDataBuff){
			TagParser	drpr = new TagParser(TAG_AP[0],TAG_AP[1]);
			// at is a field so that processAt can reuse it; it is re-seeded from the paragraph
			// parser for each <a:p>.
			at = new TagParser(TAG_AT[0],TAG_AT[1]);
			
			drpr.init(_inDataBuff);

			try {
				while(drpr.isExistTag(_inDataBuff)){
					
					// Only parse result 0 is processed; other results are ignored.
					switch(drpr.parseTag(_inDataBuff)) {
						case 0:		// parse success
							processAt(_inDataBuff,drpr);
						break;
					}
				}
			} catch (JavaCatExceptions e){
				throw new JavaCatRuntimeExceptions(e,e.getCode());
		}
		}

		private void processAt(byte[] _inDataBuff, TagParser parser) throws JavaCatExceptions {
			
			at.init(parser);
			
			try{
			if (!at.isExistTag(_inDataBuff)) return;
				while(at.isExistTag(_inDataBuff)){
					switch(at.parseTag(_inDataBuff)){
						case 0:		// parse success
							setXlsxContent(contentbuff,_inDataBuff,at,mp,jis);

							// Each text run is checked against the text limit after it is written.
							// Past the limit, the thrown JavaCatExceptions is caught below and
							// rethrown as a runtime exception; otherwise mp_set(10) follows the
							// run.
							if(mp.maxTextOverCheck() != 0) {
								throw new JavaCatExceptions("Limit Over : " + "maxTextOverCheck");
							}
							else { 
								mp.mp_set(10); 
							 	};							
							break;
					}
				}
			} catch (JavaCatExceptions e){
				throw new JavaCatRuntimeExceptions(e,e.getCode());
			  }
		}
	} //	DrawingSheetParser{}
	static
	class ChartSheetParser {
		
		Mp mp  = null;
		Jis jis = null;
		TagParser	cv = null;
		
		private final String[] TAG_CSER = { "<c:ser","</c:ser>" };
		private final String[] TAG_CV = { "<c:v","</c:v>" };
		byte[] contentbuff = null;
		
		public ChartSheetParser(Mp mp,Jis jis,byte[] contentbuff) {
			this.mp  = mp;
			this.jis = jis;
			this.contentbuff = contentbuff;
		}
	
		public void parse(byte[] _inDataBuff){
			TagParser	cser = new TagParser(TAG_CSER[0],TAG_CSER[1]);
			cv = new TagParser(TAG_CV[0],TAG_CV[1]);
			
			cser.init(_inDataBuff);

			try {
				while(cser.isExistTag(_inDataBuff)){
					
					switch(cser.parseTag(_inDataBuff)) {
						case 0:		// parse success
							processCv(_inDataBuff,cser);
						break;
					}
				}
			} catch (JavaCatExceptions e){
				throw new JavaCatRuntimeExceptions(e,e.getCode());
		}
		}

		private void processCv(byte[] _inDataBuff, TagParser parser) {
			
			cv.init(parser);
			
			try{
			while(cv.isExistTag(_inDataBuff)){
					switch(cv.parseTag(_inDataBuff)){
						case 0:		// parse success
							// Unlike drawing text, chart values get no limit check and no extra
							// code after them here, though setContent still applies its own check.
							setXlsxContent(contentbuff,_inDataBuff,cv,mp,jis);
							break;
					}
				}
			} catch (JavaCatExceptions e){
				throw new JavaCatRuntimeExceptions(e,e.getCode());
			  }
		}
	} //	ChartSheetParser{}
	/**
	* 渡された文字列列を、コンマダブルクォートを考慮して、文字列に変換する。<br>
	* <pre>
	* [パラメータ]
	* ArrayList 	sharedStringList		シェアード文字列リスト(IN,OUT)
	* [戻り値]
	* int		0で正常
	*/
	
	public static int 
	doubleSharedStringList( ArrayList	sharedStringList ) {		
		
		int	ix;
		int	cnt;
		int comma_flag;
		int string_len;
		int	out_idx;
		String	wkBf = null;
		StringBuffer wkSb = null;
		String str = null;
		char wkStr;
		Object obj;
		
		// Rewrites the list in place: quotes inside a value are doubled, a value with a comma is
		// wrapped in quotes, and other values are left as they are. For example, say "hi", ok
		// becomes "say ""hi"", ok", while a"b becomes a""b without wrapping.
		cnt = sharedStringList.size();
		
		for (ix = 0 ; ix < cnt ; ix++ ) {	// 個数分ループ 
			obj = sharedStringList.get(ix);
			
			if (obj == null) {
				// A null element stops the pass with -1, and earlier elements stay rewritten.
				return -1;
			}

// コンマの判定 
			str = (String) obj;
			wkSb = null;
			comma_flag = 0;
			out_idx = 0;
			string_len = str.length();
			for( int jx = 0 ; jx < string_len ; jx++ ){
				wkStr = str.charAt(jx);
				
				if( wkStr == ',' ){
					comma_flag = 1;
				}
				else if( wkStr == '"' ){
					if( wkSb == null ){
						wkSb = new StringBuffer( str ) ;
						// out_idx is the position in the copy, which runs ahead of jx by one for
						// each inserted quote, so every new quote lands just before its original.
						out_idx = jx;
					}
					wkSb.insert( out_idx, '"' );
					out_idx++;
				}
				out_idx++;
			}
			
			if( comma_flag != 0 ){
				if( wkSb == null ){
					wkSb = new StringBuffer( str ) ;
				}
				wkSb.insert(0, '"');
				wkSb.append('"');
			}
			if( wkSb != null ){
				wkBf = wkSb.toString();
				sharedStringList.remove(ix);
				sharedStringList.add( ix, wkBf );
			}
		}
		
		return 0;
	}
	
	/* XLSXコンテンツエリアのデータ設定 */ 
	public static void 
	setContent(byte[] point, Mp mp, Jis jis) throws JavaCatExceptions {
	
		// Uses the whole buffer, from offset 0 up to its strlen.
		setContent(point, 0, Clib.strlen(point), mp, jis ) ;
	}
	
	public static void 
	setContent(byte[] point , int start_offset , int len , Mp mp, Jis jis) throws JavaCatExceptions {

		String msg = null ;
		
		// Each branch runs the limit check first and throws code -5. If the delimitation-blank
		// flag is set, the text is followed by a space with no quotes. Otherwise a comma-bearing
		// or quote-bearing value is quoted, and every value ends with a comma.
		if ( Clib.strchr(point, start_offset, ',') > 0 ){
			// 値の簡易チェック 
			if( mp.maxTextOverCheck() != 0 ){
				// len appears only in this message; the lengths actually used come from
				// Clib.strlen of the buffer.
				msg = "Limit Over :1 setExtractedData(point=" + start_offset + ", len=" + len + ");";
				throw new JavaCatExceptions(msg , -5);
			}
			else{
				// References are converted before Lim.init and utf82ucs, so both see the converted
				// bytes.
				DhkXml.referenceConvert( point ) ;
				Lim.init( mp, point, Clib.strlen( point ) ) ;
				if( Dhktf.getDelimitationBlankFlg() ){
					jis.utf82ucs( point, start_offset, Clib.strlen( point )) ;
					mp.mp_set(32);		// space
				}
				else{
					mp.mp_set(34);		// quot
					jis.utf82ucs( point, start_offset, Clib.strlen( point)) ;
					mp.mp_set(34);		// quot
					mp.mp_set(44);		// comma
				}
			}
		}
		else if ( Clib.strchr(point, start_offset, '"') > 0 ){
			// 値の簡易チェック 
			if( mp.maxTextOverCheck() != 0 ){
				msg = "Limit Over :2 setExtractedData(point=" + start_offset + ", len=" + len + ");";
				throw new JavaCatExceptions(msg , -5);
			}
			else{
				DhkXml.referenceConvert( point ) ;
				Lim.init( mp, point, Clib.strlen( point ) ) ;
				if( Dhktf.getDelimitationBlankFlg() ){
					jis.utf82ucs( point, start_offset, Clib.strlen( point )) ;
					mp.mp_set(32);		// space
				}
				else{
					// This is reached only when no comma was reported, yet the output matches the
					// comma case: quoted, then a comma.
					mp.mp_set(34);		// quot
					jis.utf82ucs( point, start_offset, Clib.strlen( point)) ;
					mp.mp_set(34);		// quot
					mp.mp_set(44);		// comma
				}
			}
		}
		else{
			// 値の簡易チェック 
			if( mp.maxTextOverCheck() != 0 ){
				msg = "Limit Over :3 setExtractedData(point=" + start_offset + ", len=" + len + ");";
				throw new JavaCatExceptions(msg , -5);
			}
			else{
				DhkXml.referenceConvert( point ) ;
				Lim.init( mp, point, Clib.strlen( point ) ) ;

				if( Dhktf.getDelimitationBlankFlg() ){
					jis.utf82ucs( point, start_offset, Clib.strlen( point )) ;
					mp.mp_set(32);		// space
				}
				else{
					// Plain values are written unquoted with a trailing comma.
					jis.utf82ucs( point, start_offset, Clib.strlen( point)) ;
					mp.mp_set(44);		// comma
				}
			}
		}
		return;
	}
	
}
