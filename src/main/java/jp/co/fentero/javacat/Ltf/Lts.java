/*
 * Recognises a buffer by two fixed ASCII tags and converts its records, from offset 0x5d on, into
 * text. proc walks variable-length records and passes those whose tail reads End to frame. frame
 * walks flag-byte chunks until a 'B' or 0xBF chunk starts a string map; for type 0x2400 it instead
 * searches for a 0x0001 label through frame_24pre. The frame_42, frame_bf and frame_24 paths each
 * run a three-step state machine in an Lts_Ctl (type word, size field, data) that can carry on
 * across chunks. Data under 0x0202/0x0402 goes to ltsOas.copy, data under
 * 0x020E/0x020F/0x040E/0x040F goes to ltsOle.out_u2u, and each map ends with a line feed in ltsMp.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;

public class Lts implements InterCommon {
	
	Ole ltsOle;
	Oas ltsOas;
	Mp ltsMp;
	
	private int deep_type = 0;
	private int deep_level = 0;
	private int deep_size = 0;
	private int deep2_type = 0;
	private int deep2_level = 0;
	private int deep2_size = 0;
	private int count = 0;
	
	private String className = "Lts";
	
	
	public Lts(Ole ltsOle,Oas ltsOas,Mp ltsMp){
		// 上位クラスを保存
		this.ltsOle = ltsOle;
		this.ltsOas = ltsOas;
		this.ltsMp = ltsMp;
	}
	
	/**
	 * ヘッダ判定
	 */
	
	public int head( byte[] buf, int Lng ){
		int		i,j;
		String		lts = "WordPro";
		String		lwp = "LWP";
		
		// Both the declared length and the array must reach 0x20 bytes, which covers every tag
		// byte read below.
		if ( Lng < 0x20 || buf.length < 0x20 ) return( 0 ); /* ﾁｪｯｸ最小長 */
		for (i=0;i<lts.length();++i) {
			if (lts.charAt(i) != (char) buf[i]){
				return( 0 );
			}
		}
		
		// The second tag is compared at offsets 16 to 18.
		for (i=8+8,j=0;j<lwp.length();++j,++i) {
			if (lwp.charAt(j) != (char) buf[i]){
				return( 0 );
			}
		}
		return( 1 );

	}
	
	
	/**
	 * 主処理
	 */
	public int proc( byte[] buf, int Lng ){
		int		ln,len,off,type,hlen;
		int		t_flg;
		
		/*
		 * 主処理
		 */
		for (off = 0x5d;off < Lng ;off += (ln+hlen)) {
			try{
				type = Lim.getshort(ltsMp, off);
				
				// len only serves the stop test below: the walk ends after a record whose byte at
				// off+5 is below 2 or whose first byte is non-zero.
				len  = Lim.getchar( ltsMp, off+5 );
				t_flg= Lim.getchar( ltsMp, off );
				switch (type) {
					// These two types carry a 16-bit body length at off+6 and a 9-byte header; all
					// others carry a one-byte length and an 8-byte header.
					case 0x2400:
					case 0xA400:
						try{
							ln = Lim.getshort( ltsMp, off+6);
						}catch(JavaCatExceptions ex){
							// An unreadable length gives -1, which skips the End test while off
							// still advances by hlen-1.
							ln = -1;
						}
						hlen = 9;
						break;
					default:
						try{
							ln = Lim.getchar( ltsMp, off+6);
						}catch(JavaCatExceptions ex){
							ln = -1;
						}
						hlen = 8;
						break;
				}
			}catch(JavaCatExceptions ex){
				return( 0 );
			}
			
			// A record qualifies only when the three bytes at off+hlen+ln-4 read End; with hlen 8
			// and ln 20 these are off+24 to off+26.
			if (ln > 6) {
				if( Lim.pos_chk(ltsMp, (int)(off+hlen+ln-4),3) < 0 ) return 0;
				
				if ((new String( buf,off+hlen+ln-4,3)).equals("End")) {
					frame( buf, off,type,ln );
				}
			}
			
			if ((len < 2) || (t_flg != 0x00)) {
				break;
			}
		}
		return( 0 );
	}
	
	
	
	/**
	 * Picks the chunk walk's start (ps1) and limit (len+ps2-6) by record type; type 0x2400 instead
	 * goes to frame_24pre, which scans the whole record including its 9-byte header.
	 */
	private void frame( byte[] buf, int off,int type,int len){
		int		ch,pos,ln,ps1,ps2;
		
		switch (type) {
			case 0x9400:
				ps1 = 7;
				ps2 = 8;
				break;
			case 0x2400:
				frame_24pre( buf, off, len+9 );
				return;
			case 0xA400:
				ps1 = 8;
				ps2 = 9;
				break;
			default:
				ps1 = 9;
				ps2 = 9;
				break;
		}
		
		pos = ps1;
		
		// Each chunk starts with a flag byte whose top two bits set its length: 00 is 1 byte, 01
		// is the low 3 bits plus 2, 10 and 11 are the low 6 bits plus 2; e.g. 0x45 spans 7 bytes
		// and 0xBF spans 65.
		for (; pos < len+ps2-6 ; pos += ln ) {
			
			try{
				ch = Lim.getchar( ltsMp, off+pos );
			}catch( JavaCatExceptions ex ){ return; }
			
			switch (ch & 0xC0) {
				case 0x00:
					ln = 1;
					break;
				case 0x40:
					ln = (ch & 0x07) + 2;
					
					// A 'B' chunk past offset 24 that is followed by an accepted type word starts
					// a string map with one-byte sizes; the rest of the record goes to frame_42
					// and the walk ends.
					if ( (ch == 'B') && (pos > 24) ) {
						if (type_check( buf, off + pos + 1,2) > 0) {
							frame_42( buf, off + pos, len+ps2-pos );
							return;
						}
					}
					break;
				case 0x80:
					ln = (ch & 0x3F) + 2;
					// 0xBF starts the variant with two-byte sizes, handled by frame_bf.
					if ( (ch == 0xBF) && (pos > 24) ) {
						if (type_check( buf, off + pos + 1, 2) > 0) {
							frame_bf( buf, off + pos, len+ps2-pos );
							return;
						}
					}
					break;
				default:
					ln = (ch & 0x3F) + 2;
					break;
			}
		}
		
	}
	
	
	/**
	 * The first chunk holds a flag byte, a type word at off+1 and a size byte at off+3, so the
	 * loop starts at pos 4. Every later chunk's bytes after its flag feed frame_42detail with the
	 * same ctl, so a string cut by a chunk boundary resumes in the next chunk.
	 */
	private void frame_42( byte[] buf, int off, int len ){
		int		pos;
		int		ln,t_flg;
		Lts_Ctl ctl = new Lts_Ctl(0, 0, 0);
		
		/*
		 * マップ形式の処理
		 */
		if (len < 4) return;
		t_flg = 1;						// 下部処理後のpos増加分(FLAG 1 byte分)
		if (type_set(buf, off + t_flg, len - t_flg, ctl) < 0) return;
		t_flg = 3;						// 下部処理後のpos増加分(FLAG 2 byte分)
		if (size_set( buf,off+t_flg,len-t_flg,ctl ) < 0 )  return;
		
		for (pos = 4; pos < len - 6 ;pos += ln) {
			
			try{
				t_flg = Lim.getchar( ltsMp, off+pos );
			}catch( JavaCatExceptions e ){
				break;
			}
			
			switch (t_flg & 0xC0) {				// フラグ値
				case 0x00:
					ln = 1;
					break;
				case 0x40:
					ln = (t_flg & 0x07) + 2;
					break;
				default:
					ln = (t_flg & 0x3F) + 2;
					break;
			}
			
			frame_42detail( buf, off + pos + 1, ln-1, ctl);
			
		}
		ltsMp.mp_set( 0x000A );	// 最後に\nを入れる
		
	}
	
	
	
	/**
	 * Moves ctl through step 0 (2-byte type), step 1 (1-byte size) and step 2 (emit up to size
	 * bytes). It stops early on a short read, an unknown type or an end flag 0x0201/0x0401.
	 */
	private void frame_42detail( byte[] buf, int off, int len, Lts_Ctl ctl ){
		int		mpos;
		int		o_len;
		
		/*
		 * 文字列マップ形式の処理
		 */
		ltsOle.doc_enable = 1;
		
		for (mpos = 0; mpos < len; ) {
			switch (ctl.step) {
				case 0:
					if (type_set(buf, off + mpos, len - mpos, ctl) < 0) return;
					mpos += 2;							// flag消費分
					break;
				case 1:
					if (size_set(buf, off + mpos, len - mpos, ctl) < 0) return;
					mpos += 1;							// size消費分
					break;
				default:
					// E.g. with size 5 and len 8, 5 bytes are emitted, size drops to 0, and the
					// next byte is read as a new type word.
					o_len = Math.min(ctl.size, len);	// 出力ﾁｯﾌﾟ長
					if ((o_len < 1) || (o_len > len)) {
						return;
					}
					if (Lim.pos_chk(ltsMp, off + mpos, o_len) < 0) return;
					switch (ctl.flag) {
						case 0x0201:
						case 0x0401:
							return;			// 終了
						case 0x0202:
						case 0x0402:
							ltsOas.copy( buf, off + mpos, o_len );
							break;
						case 0x020E:
						case 0x020F:
						case 0x040E:
						case 0x040F:
							ltsOle.out_u2u(buf, off + mpos, o_len);
							break;
					}
					ctl.size -= o_len;
					if (ctl.size == 0) {
						ctl.step = 0;
					}
					mpos += o_len;
					break;
			}
		}
		
	}
	
	/**
	 * The walk starts at the 0xBF byte itself. A chunk with top bits 10 carries its own type word
	 * at +1 and a two-byte size at +3, so pos and ln shift by 4 to leave only data; e.g. 0xBF at
	 * pos 0 sends 60 bytes from pos 5, and the next chunk is at 65.
	 */
	private void frame_bf( byte[] buf, int off, int len ){
		int pos;
		int ln,t_flg;
		Lts_Ctl ctl = new Lts_Ctl(0, 0, 0);
		
		/*
		 * ﾏｯﾌﾟ形式再形成処理
		 */
		for (pos = 0; pos < len - 6 ;pos += ln) {
			
			try{
				t_flg = Lim.getchar( ltsMp, off+pos );
			}catch( JavaCatExceptions e ){
				break;
			}
			
			switch (t_flg & 0xC0 ) {					// フラグ値
				case 0x00:
					ln = 1;
					break;
				case 0x40:
					ln = (t_flg & 0x07) + 2;
					break;
				case 0x80:
					ln = (t_flg & 0x3F) + 2;
					if (type_set(buf, off + pos + 1, 2, ctl) < 0) return;
					if (size_set2(buf, off + pos + 3, 2, ctl) < 0) return;
					pos += 4;
					ln -= 4;
					break;
				default:
					ln = (t_flg & 0x3F) + 2;
					break;
			}
			
			frame_bfdetail( buf, off + pos + 1, ln-1, ctl );
			
		}
		ltsMp.mp_set(0x000A);	// 最後に\nを入れる
		
	}
	
	
	
	
	/**
	 * Same state machine as frame_42detail, but with a two-byte size; a zero o_len passes the
	 * check, emits nothing and returns to step 0 at the same position.
	 */
	private void frame_bfdetail( byte[] buf, int off, int len, Lts_Ctl ctl ){
		int mpos;
		int o_len;
		
		/*
		 * 文字列マップの変換
		 */
		ltsOle.doc_enable = 1;
		
		for (mpos = 0; mpos < len; ) {
			switch (ctl.step) {
				case 0:
					if (type_set(buf, off + mpos, len - mpos, ctl) < 0) return;
					mpos += 2;							// flag消費分
					break;
				case 1:
					if (size_set2(buf, off + mpos, len - mpos, ctl) < 0) return;
					mpos += 2;							// size消費分
					break;
				default:
					o_len = Math.min(ctl.size, len);	// 出力ﾁｯﾌﾟ長
					if (o_len < 0) return;
					if (Lim.pos_chk(ltsMp, off + mpos, o_len) < 0) return;
					switch (ctl.flag) {
						case 0x0201:
						case 0x0401:
							return;			// 終了
						case 0x0202:
						case 0x0402:
							ltsOas.copy( buf, off + mpos, o_len );
							break;
						case 0x020E:
						case 0x020F:
						case 0x040E:
						case 0x040F:
							ltsOle.out_u2u(buf, off + mpos, o_len);
							break;
					}
					ctl.size -= o_len;
					if (ctl.size == 0) {
						ctl.step = 0;
					}
					mpos += o_len;
					break;
			}
		}
	}
	
	/**
	 * Scans record bytes 10 up to at most 511 for a 0x0001 word followed by an accepted type word;
	 * i += 2 skips that word so frame_24 starts at the type. Only the first match is converted.
	 */
	private void frame_24pre( byte[] buf, int off, int len ){
		int		i, maxlen;
		
		/*
		 * 文字列マップの変換へLABEL_03と、FLAG2byteをskipする前処理
		 */
		maxlen = Math.min( len, 512);
		
		for (i = 10; i < maxlen ;i ++) {
			if (type_check3(buf, off + i, 4) > 0) {
				i += 2;					// LABEL_03、FLAG 2 byte分設定
				frame_24(buf, off + i, len - i);
				break;
			}
		}
		
	}
	
	
	/**
	 * size_set3 returns the size field's width (2 or 3), so data starts at that width plus the
	 * 2-byte type word; e.g. width 3 gives dpos 5.
	 */
	private void frame_24( byte[] buf, int off, int len ){
		int dpos,ln;
		Lts_Ctl ctl = new Lts_Ctl(0, 0, 0);
		
		if (type_set(buf, off, len, ctl) < 0) return;
		dpos = size_set3(buf, off + 2, len - 2, ctl);		// LABEL_03,FLAG 2 byte分取得
		if (dpos < 0) return;
		
		
		for (dpos=dpos + 2; dpos < len - 6 ; ) {
			ln = frame_24detail( buf, off + dpos, len-dpos, ctl);
			// A negative result is forced to 1 so dpos always advances.
			if (ln < 0){ ln = 1; }
			dpos += ln;
		}
		
		ltsMp.mp_set( 0x00A );
	}




	
	/**
	 * Same three-step machine with a 2- or 3-byte size field. It returns len when it stops early,
	 * or else the bytes walked, so every return is at least len.
	 */
	private int frame_24detail( byte[] buf, int off, int len, Lts_Ctl ctl){
		int		rtn;
		int		mpos,o_len,p_lvl1;
		
		/*
		 * 外側ﾏｯﾌﾟ変換
		 */
		ltsOle.doc_enable = 1;
		
		for(mpos = p_lvl1 = 0; mpos < len; ) {
			switch (ctl.step) {						// STEP 0
				case 0:
					if (type_set( buf,off+mpos,len-mpos,ctl ) < 0) return len;
					mpos += 2;
					break;
				case 1:																// STEP 1
					rtn = size_set3( buf, off + mpos, len - mpos, ctl);
					if (rtn < 0) return len;
					
					mpos += rtn;
					break;
				default:															// STEP 2
					o_len = Math.min(ctl.size, len);
					if ((o_len < 1) || (o_len > len)) {
						return len;
					}
					if (Lim.pos_chk(ltsMp, off + mpos + p_lvl1, o_len) < 0) return len;
					if (Lim.pos_chk(ltsMp, off + mpos, o_len) < 0) return len;
					switch (ctl.flag) {
						case 0x0201:
						case 0x0401:
							return len;
						case 0x0202:
						case 0x0402:
							ltsOas.copy( buf, off + mpos + p_lvl1, o_len );
							break;
						case 0x020E:
						case 0x020F:
						case 0x040E:
						case 0x040F:
							ltsOle.out_u2u(buf, off + mpos, o_len);
							break;
						default:
							break;
					}
					ctl.size -= o_len;
					// A size of zero or below resets to step 0 and clears the size.
					if (ctl.size <= 0) {
						ctl.step = 0;
						ctl.size = p_lvl1 = 0;
					}
					
					mpos += o_len ;
					if (mpos < 0) {
						return len;
					}
					break;
			}
		}
		if (mpos < 0) mpos = 0;
		
		return mpos;
	}
	
	
	
	/**
	 * Returns 1 when the 16-bit value at pos is one of the six accepted type words, and -1
	 * otherwise or when it cannot be read.
	 */
	private int type_check( byte[] buf,int pos,int len){
		int ret;
		
		try{
			ret = Lim.getshort( ltsMp, pos );
		}catch(JavaCatExceptions ex ){
			return( -1 );
		}

		switch( ret ){
			case 0x0202:
			case 0x020E:
			case 0x020F:
			case 0x0402:
			case 0x040E:
			case 0x040F:
				return( 1 );
			default:
				break;
		}
		return( -1 );
	}
	
	
	/**
	 * Requires 0x0001 at pos followed by an accepted type word at pos+2.
	 */
	private int type_check3( byte[] buf,int pos,int len){
		int v1,v2;
		
		try{
			v1 = Lim.getshort( ltsMp, pos );
			v2 = Lim.getshort( ltsMp, pos+2 );
		}catch(JavaCatExceptions ex ){
			return( -1 );
		}
		
		if( v1 != 0x0001 ) return( -1 );
		
		switch( v2 ){
			case 0x0202:
			case 0x020E:
			case 0x020F:
			case 0x0402:
			case 0x040E:
			case 0x040F:
				return( 1 );
			default:
				break;
		}
		
		return( -1 );
		
	}
	
	
	/**
	 * With fewer than 2 bytes left, ctl is untouched and -1 is returned. Otherwise it stores the
	 * type word (-1 if unreadable), clears size and moves to step 1 even for an unknown type,
	 * which the size_set methods then reject.
	 */
	private int type_set( byte[] buf, int pos, int len, Lts_Ctl ctl){
		if (len < 2) return -1;							// 途中で終了
		
		try{
			ctl.flag = Lim.getshort(ltsMp,pos);
		}catch(JavaCatExceptions ex){
			ctl.flag = -1;
		}
		
		ctl.size = 0;
		ctl.step = 1;
		return( 0 );
	}
	
	/**
	 * Takes the one-byte size from buf through Str.abs; for 0x020E/0x020F/0x040E/0x040F it
	 * subtracts one, e.g. 9 becomes 8. Any flag outside those and 0x0202/0x0402 returns -1 and
	 * leaves step at 1.
	 */
	private int size_set( byte[] buf, int pos, int len,Lts_Ctl ctl){
		if (len < 1 || pos < 0 || pos >= buf.length) return( -1 );
		if (Lim.pos_chk(ltsMp, pos, 1) < 0) return( -1 );
		ctl.size = Str.abs( buf[pos + 0] );
		
		switch (ctl.flag) {
			case 0x0202:
			case 0x0402:
				break;
			case 0x020E:
			case 0x020F:
			case 0x040E:
			case 0x040F:
				ctl.size --;
				break;
			default:
				return( -1 );
		}
		ctl.step = 2;
		return( 0 );
	}
	
	
	/**
	 * Same as size_set, but reads a 16-bit size through ltsMp; an unreadable size becomes -1
	 * before the adjustment.
	 */
	private int size_set2(byte[] buf,int pos,int len,Lts_Ctl ctl){
		
		try{
			ctl.size = Lim.getshort(ltsMp,pos);
		}catch(JavaCatExceptions ex){
			ctl.size = -1;
		}
		
		switch (ctl.flag ) {
			case 0x0202:
			case 0x0402:
				break;
			case 0x020E:
			case 0x020F:
			case 0x040E:
			case 0x040F:
				ctl.size --;
				break;
			default:
				return( -1 );
		}
		ctl.step = 2;
		return( 0 );
	}
	
	
	/**
	 * Like size_set2, but a success returns the size field's width: 3 when the byte after the
	 * 16-bit size is zero, otherwise 2, including when that byte cannot be read.
	 */
	private int size_set3( byte[] buf, int pos, int len, Lts_Ctl ctl){
		
		try{
			ctl.size = Lim.getshort(ltsMp,pos);
		}catch(JavaCatExceptions ex){
			ctl.size = -1;
		}
		
		switch (ctl.flag ) {
			case 0x0202:
			case 0x0402:
				break;
			case 0x020E:
			case 0x020F:
			case 0x040E:
			case 0x040F:
				ctl.size --;
				break;
			default:
				return( -1 );
		}
		ctl.step = 2;
		
		try{
			if (Lim.getchar(ltsMp,pos + 2) != 0) {
				return 2;
			} else {
				return 3;
			}
		}catch(JavaCatExceptions ex){
			return 2;
		}
		
	}
	
}
