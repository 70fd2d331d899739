/*
 * Extracts text from a PDF held in memory. docDump opens it through XRef, resolves the catalog and
 * its Pages node with Parser.dereference, and walks the page tree with pageDumpR, which hands each
 * page to pageDump. pageDump resolves the page's Resources and Contents, joins several content
 * streams into one memory stream when needed, and passes the result to TextExtractor.textExtract
 * together with the Mp held in cap. The layout flag picks the extraction mode, and
 * continuePageDump counts visits during one walk so that a cyclic tree stops.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Dtf.Dhktf;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterPdf;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lconv.Ccc;
import jp.co.fentero.javacat.Lconv.Mcc;
import jp.co.fentero.javacat.Ltf.Ole;

public class Pdf implements InterPdf {

    /**
     * Receives the extracted text and tells the walk when to stop, through maxTextOverCheck and
     * mp_act_type.
     */
    Mp cap;
    XRef xRef;

    String className = "Pdf";
    /**
     * Counts pageDumpR calls in the current walk; docDump resets it, and pageDumpR compares it
     * with the reference table size.
     */
    private int continuePageDump = 0;
	/**
	 * true selects extraction mode 2 in pageDump, false mode 1.
	 */
	private boolean bLayOut = false;

    public Pdf(){
    	
    }

	public Pdf(Ole ole, Mp cap, Mcc conv) {
		this.cap = cap;
		xRef = new XRef();	
	}

	/**
	 * Each code point becomes one or two bytes, so 2*len+1 covers the worst case plus the
	 * terminating zero. rlen[0] receives the byte count without the terminator.
	 */
	private byte[] convert_ucs2euc(int ucs2[],int len,int []rlen){
		byte res[] = new byte[2*len+1];
		int ptr = 0;

		int		ret;
		int		cnt;
		Ccc ccc = new Ccc();

		ptr=0;

		for(cnt=0;0< len;len--){
			if(ucs2[cnt]<32)
				res[ptr++]=(byte)ucs2[cnt];
			else{
				// Converted values below 0x80 take one byte, and 0xA1..0xDF are prefixed with
				// 0x8E. Others are split into two bytes with the high bit set, so 0x3021 becomes
				// 0xB0 0xA1. Values below 32 skip conversion.
				ret=ccc.ucs2ieuc(ucs2[cnt]);
				if(ret<0x80)
					res[ptr++]=(byte)ret;
				else if(ret>0xa0&&ret<0xe0){
					res[ptr++]=(byte)0x8e;
					res[ptr++]=(byte)ret;
				}
				else{
					res[ptr++]=(byte)((ret>>8) |0x80);
					res[ptr++]=(byte)((ret&0xff) |0x80);
				}
			}
			cnt++;
		}
		
		res[ptr]='\0';
		rlen[0]=ptr;
		return res;

		
	}


	/**
	 * Rewinds in and copies it through Util.streamDump into a file opened with mode 1. Returns 1
	 * when an argument is null or the file cannot be opened, otherwise 0.
	 */
	public static int DumpStreamToFile(
			String fn,
			T_Stream in) {

		T_Stream out;
		
	
		if(in == null  || fn == null) return 1;		
		
		if( (out = T_StreamFile.Open(fn, 1)) == null ){
			return 1;
		}
		StringBuffer buf = new StringBuffer();
		buf.append("\t");
		buf.append("istr: ");
		if( in.GetType() == 0 )
			buf.append("StrFile");
		else
			buf.append("strMem");

		buf.append(", ");
		buf.append("ostr: ");
		if( out.GetType() == 0 )
			buf.append("StrFile");
		else
			buf.append("strMem");

		in.SetPos(0);
		Util.streamDump(in,out);

		out.Close();
		return 0;
	}

	private int dumpObjectToFile(
			String fn,
			T_Object obj) {

		T_Stream f_out = null;
		

		if( obj == null ) return 1;
		if( fn == null ) return 1;

		if( (f_out = T_StreamFile.Open(fn, 1)) == null ){
		   return 1;
		}

		f_out.Close();

		return 0;

	}
	/**
	 * Writes the handler's name, a label for its type code, and whether a CMap and a ToUnicode map
	 * are present; always returns 0.
	 */
	private int dumpFontHandlerInfo(
			T_FontHandler fh,
			T_Stream out) {
		Util.streamPrint(out, "\n");
		Util.streamPrint(out, "-- name: ");
		Util.streamPrint(out, (fh.getName() != null  ? fh.getName().toString() : "!!null!!"));
		Util.streamPrint(out, "\n");

		Util.streamPrint(out, "-- type: ");
		switch( fh.type ){
			case 1:
				Util.streamPrint(out, "type1");
				break;
			case 3:
				Util.streamPrint(out, "type3");
				break;
			case 4:
				Util.streamPrint(out, "type0");
				break;
			case 2:
				Util.streamPrint(out, "truetype");
				break;
			default:
				Util.streamPrint(out, "!!UNKNOWN!!");
				break;
		}
		Util.streamPrint(out, "\n");

		Util.streamPrint(out, "-- cmap: ");
		Util.streamPrint(out, fh.getCMap() != null ? "present" : "absent");
		Util.streamPrint(out, "\n");

		Util.streamPrint(out, "-- tounicode: ");
		Util.streamPrint(out, fh.tuc != null ? "present" : "absent");
		Util.streamPrint(out, "\n");

		return 0;
	}


	/**
	 * page_number is a one-element counter shared with the caller. It is incremented before any
	 * check, so a null page or a page without resources still counts.
	 */
	private int pageDump(
			T_File xref,
			T_Object obj,
			int page_number[]
			) {

		T_Object contents_obj = null;
		T_Object contents_obj_d = null;
		T_Object res = null;
		T_Object res_d = null;
		T_Stream contents_str = null;
		T_Stream part_str = null;
		T_StreamFile file_contents = new T_StreamFile();
		T_Stream ostr = new T_StreamMemory();
		int ostr_close = 0;         /* 1 when the concatenated stream must be closed here */
		int true_contents_str_length = 0;
		T_Object contents_object;

		page_number[0]++;
		if(obj == null)
			return 0;
	

		res = ( obj.Lookup_Str("Resources") );
		res_d = Parser.dereference(xref, res);
		// A page whose Resources cannot be resolved is skipped without extraction.
		if( res_d == null )
			return 0;
		contents_obj = obj.Lookup_Str("Contents");
		contents_obj_d = Parser.dereference(xref,contents_obj);


		if( contents_obj_d == null ){
			contents_str = null;
		}else if( contents_obj_d.type == 7 ){
			ostr_close = 0;
			contents_str = contents_obj_d.Get_Stream();
		}else if( contents_obj_d.type == 5 ){
			/* several content streams are joined into one memory stream */

			true_contents_str_length=0;

			// The first pass adds up the part lengths so the joined stream can be allocated once.
			// Parts that do not resolve to streams add nothing.
			for(int i2=0;i2<contents_obj_d.Get_Size();i2++){
				contents_object=Parser.dereference(xref,contents_obj_d.Get_Object(i2));
				part_str=null;
				try{
					part_str=contents_object.Get_Stream();
				}catch(NullPointerException e){
				}
				if(part_str != null)
					true_contents_str_length += part_str.Length();
			}

			// If the total is zero or allocation fails, there is no joined stream and nothing is
			// extracted.
			if(true_contents_str_length > 0){
				ostr = T_StreamMemory.Create(null,true_contents_str_length);
				if(ostr != null){
					ostr.SetPos(0);
					ostr_close = 1;
				}else{
					ostr_close = 0;
				}
			}else{
				ostr = null;
				ostr_close = 0;
			}

			if(ostr != null){
				// The second pass rewinds each part and appends it in the order of the Contents
				// array.
				for( int i2=0;i2<contents_obj_d.Get_Size();i2++){
					contents_object=Parser.dereference(xref,contents_obj_d.Get_Object(i2));
					if(contents_object!=null){
						part_str=contents_object.Get_Stream();
					}else{
						part_str=null;
					}
					if(part_str != null){
						part_str.SetPos(0);
						Util.streamDump(part_str,ostr);
					}
				}
			}
			contents_str = ostr;
		}else{
			contents_str = null;
			ostr = null;
			ostr_close = 0;
		}

		if(contents_str!=null){

			contents_str.SetPos(0);
			if(bLayOut){
				TextExtractor.textExtract(xref,contents_str,res_d,cap,2);
			}else{
				TextExtractor.textExtract(xref,contents_str,res_d,cap,1);
			}

			// Only the joined memory stream created here is closed.
			if(ostr_close==1){
				contents_str.Close();
			}
		}

		return 0;
	}
	/**
	 * Returns 0 to continue, including when cap stops the walk; a nonzero code ends the whole walk
	 * at once. obj is the reference through which dict was reached, and it becomes the parent
	 * passed to the kids.
	 */
	private int pageDumpR(
			T_File pdf,
			T_Object dict,
			T_Object obj,
			T_Object parent,
			int p_no[]
			){

		continuePageDump++;
		// When cap reports its text limit reached, the walk ends as a success.
		if(cap.maxTextOverCheck()!=0) {
			return 0;
		}
		/* every node of the page tree is a distinct object */
		if(continuePageDump > pdf.get_references_size() + 1) {
			// More calls than table entries plus one means a node was reached twice, so a cyclic
			// tree fails with -6.
			return -6;
		}
		
		
		if(dict == null){
			return -4;
		} 

		if( parent != null ){
			// A parent given as a direct object fails the walk, so kids can only be checked
			// against indirect references.
			if( parent.type != 9)
				return -6;

			/* the Parent entry must refer to the node we came from */
			T_Object dict1=dict.Lookup_Str("Parent");
			
			if(dict1 ==null||dict1.type != 9 ){
				return -6;
			}
			// Both the object number and the generation number must match the reference used to
			// reach the parent.
			if( (((T_ObjectIndirect) parent).ref_gen_num != ((T_ObjectIndirect) dict1).ref_gen_num) ||
				(((T_ObjectIndirect) parent).ref_obj_num != ((T_ObjectIndirect) dict1).ref_obj_num) ){
				return -6;
			}
		}


		T_Object parent1 = obj;

		T_Object type_obj = dict.Lookup_Str("Type");
		T_Object type_obj_d = Parser.dereference(pdf, type_obj);
		
		if( type_obj_d == null ){
			return -6;
		}

		if( type_obj_d.Compare("Pages") == 0 ){
			T_Object kids_obj;
			T_Object kids_obj_d;
			T_Object kid;
			T_Object kid1;
			int ret;

			kids_obj = dict.Lookup_Str("Kids");
			kids_obj_d = Parser.dereference(pdf, kids_obj);
			if(kids_obj_d == null ){
					return -6;
			}
			// Kids are walked depth first in array order, and the first nonzero result is returned
			// immediately.
			for(int i = 0; i<kids_obj_d.Get_Size(); i++){
					kid = kids_obj_d.Get_Object(i);
					kid1=Parser.dereference(pdf, kid);
					
					if ( (ret = pageDumpR(pdf, kid1, kid, parent1, p_no) ) != 0) {
						return ret;
					}
				}
			return 0;
		}else if(type_obj_d.Compare("Page") == 0){
				// The page's own result is ignored. When cap's mp_act_type is 1024, cap receives
				// mp_set(12) after the page.
				pageDump(pdf, dict, p_no);
				if(cap.mp_act_type==1024){
					cap.mp_set(12);
					return 0;
				}
				return 0;
			}else{
				return -6;
			}
	}
	/**
	 * Returns 0 or a negative code. After a successful open, XRef.close is called on every path.
	 */
	public int docDump(
			byte[] doc,
			int size,
			byte[] upw,
			int upw_l,
			byte[] opw,
			int opw_l,
			byte[] cmapf) {

		T_File pdf;
		int page_no[];
		int ret = 0;
		page_no = new int[1];
		page_no[0] = 0;
		
        if( cmapf == null )
            cmapf = Clib.String2Bytes("./dhklib/CMap/");

        // A null open result counts as success when size is positive and as -6 for an empty
        // buffer. Errors -7 and -24 recorded by the open are passed back unchanged.
        if( (pdf = xRef.openMemory(doc, size, upw, upw_l,opw, opw_l, cmapf) ) == null ){
        	if (size > 0) return 0;
            return -6;
        }else if (pdf.pdf_error_number == -7 ) {
        	xRef.close(pdf);
        	return -7;
        }else if(pdf.pdf_error_number==-24){
        	xRef.close(pdf);
            return -24;
		}else if(Dhktf.getNoPasswdExitFlg()){
			xRef.close(pdf);
			return 0;
		}
		else if( Clib.strncmp(pdf.version, 0, "%PDF-1.1") == 0 ){
			xRef.close(pdf);
				return 0;
		}

        // The result is discarded; resolving Info only loads and caches that object.
        if( pdf.info != null )
            Parser.dereference(pdf, pdf.info);

        if( pdf.root == null){
        	xRef.close(pdf);
        	return -6;
        }

        T_Object root_obj_d;
        root_obj_d = Parser.dereference(pdf, pdf.root);
		
        if( root_obj_d == null ){
        	xRef.close(pdf);
            return -6;
        }

        T_Object pages_obj;
        T_Object pages_obj_d;
        pages_obj = root_obj_d.Lookup_Str("Pages");
        pages_obj_d=Parser.dereference(pdf, pages_obj );

		if(pages_obj_d == null){
			xRef.close(pdf);
			return -6;
		}

        // The visit counter is reset so an earlier document's walk does not count against this
        // one.
        continuePageDump = 0;
        ret = pageDumpR(pdf, pages_obj_d, pages_obj, null, page_no );

		xRef.close(pdf);
        return ret;
    }

	
	/**
	 * Forwards values to cap, skipping a 10 when the input value two places back was also 10. For
	 * example, 10,65,10,66 forwards 10,65,66.
	 */
	private	int stream_mpset(int set_buff[],int set_cnt){
		for(int i=0;i<set_cnt;i++){
			if((i>1)&&(set_buff[i-2]==10)&&(set_buff[i]==10))
				continue;
			cap.mp_set(set_buff[i]);
		}
		return 0;
	}
	/**
	 * Moves the current password to pre_pwp, then stores the string's bytes as both pre_o and
	 * pre_pw, with both lengths set to len. A null string leaves pre_o and pre_pw unchanged.
	 */
	public int upw(Pdfctl ctl, String string, int len) {
		
		ctl.pre_pwp = ctl.pre_pw;
		if (string != null) {
			ctl.pre_o = new byte[len];
			ctl.pre_o = Clib.String2Bytes(string);
			ctl.pre_o_len = len;

			ctl.pre_pw = new byte[len];
			ctl.pre_pw = Clib.String2Bytes(string);
			ctl.pre_pw_len = len;
		}
		return 0;
	}

	/**
	 * Returns 1 when "%PDF-" appears near the start and the version is not 1.0; returns 0
	 * otherwise, or when len is 8 or less. With len 20, header starts up to byte 12 are found, the
	 * last one by the test after the loop.
	 */
	public int head(byte[] image, int len){
		int flag;
		int i;
		int PDF_MAX;
		
		PDF_MAX = 1024;
		if ( len <=  8)
			return 0; 

		 i = Clib.min(PDF_MAX, len);

		 /* look for the "%PDF-" header within the first bytes */
		 for (flag = 0; flag < i - 8; flag++) {
			  if (image[flag] == '%' && 0 == Clib.strncmp(image, flag, "%PDF-")) {
				  break;
			  }
		  }

		 if(flag + 7 < i){
			if(Clib.strncmp(image, flag ,"%PDF-1.0")==0){
				// PDF文書のバージョンが1.0のためフィルターできません。
				return 0;
			}

		 	if( 0 == Clib.strncmp(image, flag, "%PDF-") ) {							
                return 1;
		 	}
		 }

		return 0;
	}


	public void onLayOut(){
    	this.bLayOut = true;
    }

	public void offLayOut(){
		this.bLayOut = false;
	}

	public boolean getLayOutFlg(){
		return this.bLayOut;
	}

	public void close() {
	}
}
