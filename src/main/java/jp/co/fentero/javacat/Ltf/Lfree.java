/*
 * Recognises a buffer by a fixed 16-bit value at offset 0 and two fixed 32-bit values at offsets 4
 * and 8, then walks its length-prefixed records and writes the text runs of qualifying 0x40
 * records through the parent Ole. The constructor takes lfMp from that Ole, so head, proc and the
 * output calls all work on one shared buffer. proc hands each accepted run to frame, which drops
 * the run's first 4 bytes and filters the rest with check before output.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterOle;
import jp.co.fentero.javacat.Lbase.Clib;

/**
 * ﾒﾓﾘ上のlfreeデータの主変換ロジックを提供します。
 * 
 */
public class Lfree implements InterOle {
	
	/**
	 * Passed to every Lim.checkGet* call in this class.
	 */
	private String className = "Lfree";
	
	Mp lfMp = null;
	Ole lfOle = null;
	
	public Lfree(Ole lfOle){
		// 上位クラスのMpを使用
		this.lfMp = lfOle.oleMp;
		// 上位クラスを保存
		this.lfOle = lfOle;
	}
	
	public int head(){
		int ret;
		
		// Buffers of 0x20 bytes or fewer are rejected before any read, so the reads up to offset
		// 11 stay inside the buffer.
		if(lfMp.lim_size <= 0x20){		// ﾁｪｯｸ：最小サイズ
			ret = 0;
			
		}
		else{
			ret = 0;
			
			try{
				if( !Lim.checkGetshort(lfMp, 0, className) ){ return 0; }
				
				// Only the low 16 bits are compared, so a sign-extended result from getshort still
				// matches.
				if((Lim.getshort(lfMp, 0) & 0xffff)!= 0x100) return(0);
																			// if 0x0000H != 0x0100
				if( !Lim.checkGetlong(lfMp, 4, className) ){ return 0; }
				
				// Both 32-bit values must match exactly; a mismatch or a failed check leaves the
				// result at 0.
				if(Lim.getlong(lfMp, 4) != 0x45455246) return 0 ;
				if( !Lim.checkGetlong(lfMp, 8, className) ){ return 0; }
				
				if(Lim.getlong(lfMp, 8) != 0x434E414C) return 0 ;
				ret = 1;	// ﾁｪｯｸOK
				
			}catch(JavaCatExceptions e){
				ret = 0;
			}
			
		}
		return(ret);
	}
	
	
	/**
	 * 主処理
	 */
	public int proc(){
		int pos, len, ln, wn, wm;
		
		// Each record is a 4-byte header (id at pos, body length at pos+2) followed by len body
		// bytes, so the next header is at pos+4+len; e.g. pos 0 with len 0x30 moves to 0x34.
		for(pos=0; pos < lfMp.lim_size-4; pos += (4+len)){
			
			try{
				if( !Lim.checkGetshort(lfMp, pos, className) ){ return 0; }
				
				ln = Lim.getshort(lfMp, pos);
				if( !Lim.checkGetshort(lfMp, pos+2, className) ){ return 0; }
				
				len = Lim.getshort(lfMp, pos+2);
				
				
				// An id 0x0E record with an empty body ends the scan.
				if((ln == 0x0E ) && (len == 0x00 )) return(0);
				
				// Only id 0x40 records carry text; the continue still advances pos past the
				// skipped body.
				if( ln != 0x0040 ) continue;
				
				
				if( !Lim.checkGetshort(lfMp, pos+4+0x18, className) ){ return 0; }
				wn = Lim.getshort(lfMp, pos+4+0x18);
				
				if( !Lim.checkGetshort(lfMp, pos+4+0x1A, className) ){ return 0; }
				wm = Lim.getshort(lfMp, pos+4+0x1A);
				
				// The body must be exactly a 48-byte fixed part, wn two-byte units and wm trailing
				// bytes; e.g. wn=10 and wm=2 need len=70, and the 20 bytes at body offset 48 go to
				// frame.
				if((48 + wn*2 + wm) == len){
					if(Lim.pos_chk(lfMp, (int)(pos + 4 + 48), (wn * 2)) < 0) return 0;
					
					frame(pos + 4 + 48, wn*2);
				}
				
			}catch( JavaCatExceptions e ){
				// A failed read ends proc; every path returns 0.
				return 0;
			}
			
		}
		
		return 0;
	}
	
	
	
	
	/**
	 * Skips the run's first 4 bytes and, unless check rejects the rest, writes it through out_u2u
	 * and then a line feed; with wn=10 that is 16 bytes from body offset 52.
	 */
	private void frame(int pos,int len){
		
		if( check( pos+4, len-4 ) ){
			lfOle.out_u2u(lfMp.lim_buf, pos+4, len-4);
			lfMp.mp_set( 0x000A );
		}
		
	}
	
	
	/**
	 * Nine byte sequences; a short run that begins with any of them is not output.
	 */
	private static final byte[][] no_tab = {
		 { (byte)0x8D, (byte)0xFF, (byte)0x9F, (byte)0xFF, 0x70, (byte)0xFF, 0x7C, (byte)0xFF, (byte)0x9E, (byte)0xFF, (byte)0x80, (byte)0xFF, 0x72, (byte)0xFF, (byte)0x84, (byte)0xFF, (byte)0x99, (byte)0xFF, (byte)0x92, 0x30, 0x18, (byte)0x8A, 0x65, 0x51},
		 { 0x78, (byte)0xFF, (byte)0x98, (byte)0xFF, 0x6F, (byte)0xFF, (byte)0x8C, (byte)0xFF, (byte)0x9F, (byte)0xFF, 0x71, (byte)0xFF, 0x70, (byte)0xFF, (byte)0x84, (byte)0xFF, (byte)0x92, 0x30, (byte)0xFD, (byte)0x8F, (byte)0xA0, 0x52},
		 { (byte)0x8F, (byte)0xFF, 0x70, (byte)0xFF, 0x76, (byte)0xFF, 0x70, (byte)0xFF, (byte)0xD8, 0x4E, 0x4D, 0x30, (byte)0x87, 0x65, 0x57, 0x5B, (byte)0x92, 0x30, 0x18, (byte)0x8A, 0x65, 0x51},
		 { (byte)0x80, (byte)0xFF, (byte)0x9E, (byte)0xFF, 0x72, (byte)0xFF, 0x71, (byte)0xFF, 0x78, (byte)0xFF, (byte)0x9E, (byte)0xFF, (byte)0x97, (byte)0xFF, (byte)0x91, (byte)0xFF, (byte)0x92, 0x30, 0x5C, 0x4F, 0x10, 0x62},
		 { 0x7B, (byte)0xFF, (byte)0x8C, (byte)0xFF, (byte)0x9e, (byte)0xFF, (byte)0x80, (byte)0xFF, 0x72, (byte)0xFF, (byte)0x84, (byte)0xFF, (byte)0x99, (byte)0xFF, (byte)0x92, 0x30, 0x18, (byte)0x8A, 0x65, 0x51},
		 { (byte)0xBF, (byte)0x30, (byte)0xA4, (byte)0x30, (byte)0xC8, (byte)0x30, (byte)0xEB, (byte)0x30, (byte)0x92, 0x30, 0x18, (byte)0x8A, 0x65, 0x51},
		 { 0x78, (byte)0xFF, (byte)0x9E, (byte)0xFF, (byte)0x97, (byte)0xFF, (byte)0x8C, (byte)0xFF, (byte)0x92, 0x30, 0x5C, 0x4F, 0x10, 0x62},
		 { 0x44, 0x7d, 0x54, 0x7e, (byte)0xF3, 0x56, (byte)0x92, 0x30, 0x5C, 0x4F, 0x10, 0x62},
		 { 0x68, (byte)0x88, (byte)0x92, 0x30, 0x5C, 0x4F, 0x10, 0x62},
	};
	/**
	 * Returns true when the run should be output: runs longer than 24 bytes always pass, shorter
	 * ones fail on the first no_tab row whose full length matches at pos.
	 */
	private boolean check(int pos,int len ){
		int k;
		
		if(len > 24) return(true);
		
		for(k=0;k < 9 ;k++){
			if( 0 == Clib.memcmp( lfMp.lim_buf, pos, no_tab[k],0, no_tab[k].length ) ){
				return(false);
			}
		}
		return(true);
	}


}
