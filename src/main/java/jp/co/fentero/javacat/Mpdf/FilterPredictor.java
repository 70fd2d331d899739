/*
 * Undoes row predictors on image data read from input and returns the rebuilt bytes as a memory
 * stream. decodeStream checks the geometry and dispatches on prd: 1 copies rows, 2 undoes
 * horizontal differencing of packed samples, and 10 to 15 undo per-row PNG filters. Each decoder
 * reads rows through getLine until input reports Eof and appends them with
 * Util.DHKPDF_BUFFER_FLUSH. A row is (color*bits*column+7)>>3 bytes, for example 300 for 100
 * pixels of 8-bit RGB.
 */
package jp.co.fentero.javacat.Mpdf;

import java.util.Arrays;

import jp.co.fentero.javacat.Include2.InterMpdf;

public class FilterPredictor implements InterMpdf {
	private static String className = "FilterPredictor";

	private FilterPredictor() {
	}

	// Reads one row into buf[start..mc); for PNG predictors the leading
	// filter-type byte selects the predictor of this row.
	protected static int getLine(T_Stream input, int prd,byte[] buf,int start,int mc) {
	    int	rc;
	    int	c;
	    
		rc = prd;
	    if(prd>=10) {
	        c = input.GetC();
	        // A filter byte from 0 to 4 maps to 10 to 14. A larger byte keeps prd, which decodePng
	        // passes in as the previous row's type.
	        if(c<=4) { rc = 10+c;
	        }
	    }
	    while(start < mc){
	        c = input.GetC();
	        if(c==-1) {
	        	Error.error(0, -1, "unexpected EOF in filter_predictor");
	 	    	break;
	        }
	        buf[start++]=(byte)c;
	    }
	    return rc;
	}
	
	
	protected static T_Stream decodeNone(T_Stream input, int prd,int column,int color,int bits){
		byte[] result=null;
		byte[] buf=null;
		int cptr = 0,offset=0;
		int len;
		len=(color*bits*column+7)>>3;
		try { buf=new byte[len];
		} catch (OutOfMemoryError e) {
			return null;
		}
	
		while(!input.Eof()) {
	        cptr=len;
	        getLine(input,1,buf,0,cptr);
	        result=Util.DHKPDF_BUFFER_FLUSH(cptr, buf, result, offset);
	        offset += cptr;
		}
	
	    buf=null;
	
	    return   T_StreamMemory.Create(result,offset);
	}
	
	protected static T_Stream decodePng(T_Stream input, int prd,int column,int color,int bits){
		byte[] result=null;
		byte[] buf=null;
		byte[] pre=null;
		byte[] p;
		int cptr=0,offset=0;
		int size;
		int bpp,len;
		int l;
	
		// bpp is the byte distance to the matching sample on the left and is at least 1: it is 3
		// for 8-bit RGB and 1 for 1-bit gray.
		bpp=(color*bits+7)>>3;
		// each row keeps bpp leading zero bytes so that l-bpp stays in range
		len=((size=(color*bits*column+7)>>3)+bpp);
		try {
			p=buf=new byte[len];
			pre=new byte[len];
		} catch (OutOfMemoryError e) { 
			p=null;
			pre=null;
			
			
			return null;
		}
	 
	
	    while(!input.Eof()) {
	        // pre holds the previously decoded row and is zero-filled before the first row, so Up,
	        // Average and Paeth read zeros above row one.
	        p=buf;	l =bpp; cptr=buf.length;
	        prd=getLine(input,prd,buf,l,cptr);
	        while(l<cptr){
	            switch(prd) {
	            case 10:
	                l=cptr;
	                break;
	            case 11:
	                p[l]+=p[l-bpp];
	                l++;
	                break;

	            case 12:
	                p[l]+=pre[l++];
	                break;

	            case 13:
	                p[l]+=((p[l-bpp]&0xff)+(pre[l]&0xff))>>1;
	                l++;
	                break;
	        
	            case 14:
	                {
	                	int i=p[l-bpp]&0xff;
	                	int a=pre[l]&0xff;
	                	int b=pre[(l)-bpp]&0xff;
	                	// Paeth picks whichever of left, above or upper-left is nearest to
	                	// left+above-upperleft, with ties favoring left, then above; left 10,
	                	// above 20 and upper-left 15 give 15.
	                	int p1=i+a-b;
	                	int pa=Math.abs(p1-i);
	                	int pb=Math.abs(p1-a);
	                	int pc=Math.abs(p1-b);
	                	
	                    if(pa<=pb&&pa<=pc) {  p[l++]+=i;} 
	                    else if(pb<=pc) {  p[l++]+=a;}
	                    else { p[l++]+=b;} 
	                }
	                break;
	            // Reached while no filter byte has mapped prd to 10 to 14, for example prd 15 with
	            // a byte above 4; the whole decode then returns null.
	            default:
	                return null;
	            
	            }
	        }
	        result=Util.DHKPDF_BUFFER_FLUSH(cptr, p, bpp, result, offset);
	        offset += cptr-bpp;
	        // Swapping makes the just-decoded row the new pre and reuses the old pre array as the
	        // next row's buffer.
	        l=bpp; p=pre; pre=buf; buf=p;
		}
	    
	    return   T_StreamMemory.Create(result,offset);
	}
	
	protected static T_Stream decodeTiff16(T_Stream input, int prd,int column,int color,int bits){
	    Error.error(1, -1, "16 bit color components not implemented in filter predictor");
	 	    return null;
	}
	
	/**
	 * Reads the bpc-bit field whose top sits shift bits above the byte's low end; shift 8 and bpc
	 * 2 on 0xB4 give 2.
	 */
	private static final int WBUFFER_GET (int bufVal,int shift,int bpc,int mask) {
		return (((bufVal) >>(shift - bpc)) &mask);
	}
	
	private static final int WBUFFER_SET(int bufVal,int shift,int bpc,int mask,int value) 
	{return ((value &mask) << (shift -bpc) ) | (bufVal&~(mask << (shift -bpc)));}
	
	// Returns {bufVal, shift, position}.
	private final static int[] WBUFFER_NEXT(int bufVal,int shift,int bpc,int mask,byte p[],int result)
	{
		int x;
		// Moves to the next field. Once the byte is used up, it is stored at p[result], and the
		// next byte (or 0 past the end) is loaded with shift 8.
		if(shift-bpc > 0) {
			x=shift-bpc;
		}else {
			p[result++]=(byte)bufVal;
			bufVal=(result<p.length) ? (p[result]&0xff) : 0;
			x=8;
		}
		int [] ret={bufVal,x,result};
		return ret;
	}
	
	protected static T_Stream decodeTiff8(T_Stream input, int prd,int column,int color,int bits){
		byte[] 		elem;
		int 	bufVal,mask,shift,comp,sum,buf[];
		byte[] 		result;
		byte[] 		buf1;
		int cptr,offset;
	    int	elemcnt, len, i, pos;
	    int x;
	
		result=null;
		offset=0;
	    len=(color*bits*column+7)>>3;
	    
	 	buf=null;
	 	buf1=null;
	 	
		try { buf=new int[color]; buf1=new byte[len];
		} catch (OutOfMemoryError e) {
			buf=null;
			buf1=null;
	
			return null;
		}    
	    
	    switch(bits){
	        case 1	:mask=0x01;break;
	        case 2	:mask=0x03;break;
	        case 4	:mask=0x0f;break;
	        default	:mask=0xff;}
	
	    while(!input.Eof()) {
	        elemcnt=len; 
	        pos=0 ; 
	        getLine(input,prd,buf1,pos,elemcnt);
	        Arrays.fill(buf,0,color,0);
	     
	        bufVal= buf1[0]&0xff; shift = 8;
	        for(elem=buf1,x=0; x < column; x++){
	            for(i=0; i < color; i++){
	                comp=WBUFFER_GET(bufVal,shift,bits,mask);
	             
	                // Each sample becomes the previous decoded sample of its component plus its
	                // stored delta, wrapped by mask and written back in place; 8-bit gray deltas
	                // 5,3,2 decode to 5,8,10.
	                sum=(buf[i]+comp);
	                buf[i]=(sum&mask);
	               
	                bufVal=WBUFFER_SET(bufVal,shift,bits,mask,sum);
	                int[] v = WBUFFER_NEXT(bufVal,shift,bits,mask,elem,pos);
	                bufVal=v[0];
	                shift=v[1];
	                pos=v[2];
	            }
	        }
	
	    cptr=elemcnt;
	    elemcnt =0;    
	    result=Util.DHKPDF_BUFFER_FLUSH(cptr, buf1,result ,offset);
	    offset += cptr;
	    }
	    
		buf=null;
		buf1=null;
	    return   T_StreamMemory.Create(result,offset);
	}
	
	//=============================================================================
	/** Predictor */
	//=============================================================================
	protected static T_Stream decodeStream(T_Stream input, int len, int prd,int color,int bits,int column) {
		if(input==null) { 
			return null;
		}
		// The product bound keeps color*bits*column+7 within int for the row-size computations.
		if(color<=0 || bits<=0 || column<=0
				|| (long)color*bits*column > Integer.MAX_VALUE-7L) {
			return null;
		}
	    switch(prd) {
		    case 1: return  decodeNone(input,prd,column,color,bits);
		
		    case 2:
		        if(bits<=8) {
		        	// Only samples of 1, 2, 4 or 8 bits are handled here; wider samples go to
		        	// decodeTiff16, which returns null.
		        	if(bits!=1 && bits!=2 && bits!=4 && bits!=8) {
		        		return null;
		        	}
		        	return  decodeTiff8(input,prd,column,color,bits);
		        } else {
		            return decodeTiff16(input,prd,column,color,bits);
		        }
		
		    case 10: case 11: case 12: case 13: case 14: case 15:
		         return  decodePng(input,prd,column,color,bits);
		    default: 
		    	
		    	 return null;
	    }
	}

	
} /* end_class FilterPredictor*/
