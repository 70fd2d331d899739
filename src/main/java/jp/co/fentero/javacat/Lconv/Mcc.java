/*
 * Detects whether a byte buffer holds Shift_JIS, EUC, JIS, UTF-8 or byte-order-marked 16-bit
 * Unicode text, and converts between those byte forms and 16-bit chars. The Ccc object in mccCcc
 * does table lookups, and Dpucc handles combining and surrogate codes. CodeCheck drives detection:
 * it runs the validity scanners, which return a character count or -1, then settles ties through
 * the flag preference, the sw bit 0x40 ambiguity report, ratio heuristics and a carriage-return
 * test. The scanners and the xxx2ucs decoders share mcc_matagi: each resets it on entry and sets
 * it when the range ends inside a character, so it must be read right after the call that set it.
 * The ucslen2xxx methods size output for the matching ucs2xxx encoders, which return 0 rather than
 * a length.
 */
package jp.co.fentero.javacat.Lconv;

import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Ltf.Str;

public class Mcc implements InterCommon{
	/**
	 * Lookup object used by the SJIS, EUC and JIS converters, their length methods and utf82ucs.
	 * close() sets it to null, and after that those methods throw NullPointerException, which
	 * their try blocks do not catch.
	 */
	public Ccc mccCcc;
	/**
	 * Selects the preferred result in CodeCheck's switch. The values 56, 98, 101, 106 and 115 each
	 * favour one outcome when the matching checker passed. The default of 0 matches no case, so
	 * only the generic priority order applies.
	 */
	public int flag;
	
	/**
	 * 0 when the last scan or decode ended on a character boundary. Otherwise it is a small number
	 * telling which byte of a multibyte character or escape sequence ran past the end. CodeCheck
	 * copies it to inc[0].
	 */
	int mcc_matagi = 0;
	
	public Mcc(){
		 flag = 0;
		 mccCcc = new Ccc();
	}
	
	public Mcc( int f ){
		 flag = f;
		 mccCcc = new Ccc();
	}
	
	/**
	 * Breaks a Shift_JIS-versus-UTF-8 tie by comparing, for each reading, the share of non-ASCII
	 * lead bytes that fall in its preferred lead classes. Example E3 81 82: UTF-8 sees one
	 * three-byte lead, giving rate 1/1. SJIS sees E3 (uncounted) whose trail is 81, then 82 as a
	 * counted lead, giving rate 1/2. 0.5 is not greater than 1.0, so the result is 5.
	 */
	private int sjis_utf8_check( byte buf[], int bytes ){
		int sjis_kocode = 0;
		int sjis_chars = 0;
		
		int utf8_kocode = 0;
		int utf8_chars = 0;
		
		int sjis_mbcl = 0;
		int utf8_mbcl = 0;
		double sjis_rate, utf8_rate;
		int i, j;
		
		// Both readings walk the same bytes in step. Each mbcl counter holds the bytes left in the
		// current character, so a byte is classified as a lead only when the counter reaches zero,
		// and both counters drop by one per byte.
		for( i= 0; i< bytes; i++ ){
			if( sjis_mbcl == 0 ){
				j = buf[i] & 0x00ff;
				if( j <= 0x7f ){
					sjis_mbcl = 1;
				}else if( j >= 0x81 && j <= 0x9f ){
					sjis_mbcl = 2;     // 2byte
					sjis_kocode++;
					sjis_chars++;
				}else if( j >= 0xa1 && j <= 0xdf ){
					sjis_mbcl = 1;
					sjis_kocode++;
					sjis_chars++;
				}else{
					// Leads 0x80 and 0xe0 or above start a two-byte character and are counted as
					// characters, but not as favoured codes.
					sjis_mbcl = 2;
					sjis_chars++;
				}
			}
		
			if( utf8_mbcl == 0 ){
				j = buf[i] & 0x00ff;
				if( j <= 0x7f ){
					utf8_mbcl = 1;
				}else if( j >= 0xc2 && j <= 0xdf ){
					utf8_mbcl = 2;
					utf8_chars++;
				}else if( j >= 0xe0 && j <= 0xef ){
					utf8_mbcl = 3;
					utf8_kocode++;
					utf8_chars++;
				}else{
					utf8_mbcl = 4;
					utf8_kocode++;
					utf8_chars++;
				}
			}
		
			utf8_mbcl --;   sjis_mbcl --;
		}
		
		// If a reading saw no non-ASCII leads, 0.0/0.0 gives NaN and the comparison below is
		// false, so the result falls to 5, as it does on an exact tie.
		sjis_rate =  (double)sjis_kocode / (double)sjis_chars;
		utf8_rate =  (double)utf8_kocode / (double)utf8_chars;
		
		if( sjis_rate > utf8_rate ){
			return 1;
		}else{
			return 5;
		}
	}
	
	/**
	 * Same parallel walk as sjis_utf8_check, but the character counts include ASCII leads. EUC
	 * favours leads from 0x80 to 0xdf, and UTF-8 favours three- and four-byte leads. Ties and NaN
	 * return 5.
	 */
	private int euc_utf8_check( byte buf[], int bytes ){
		int euc_kocode = 0;
		int euc_chars = 0;
		
		int utf8_kocode = 0;
		int utf8_chars = 0;
		
		int euc_mbcl = 0;
		int utf8_mbcl = 0;
		double euc_rate, utf8_rate;
		int i, j;
		
		for( i= 0; i< bytes; i++ ){
			if( euc_mbcl == 0 ){
				j = buf[i] & 0x00ff;
				if( j <= 0x7f ){
					euc_mbcl = 1;
				}else if( j == 0x8e ){
					euc_mbcl = 2;     // 2byte
					euc_kocode++;
				}else if( j < 0xe0 ){
					euc_mbcl = 2;
					euc_kocode++;
				}else{
					euc_mbcl = 2;
				}
				// Counts every lead, ASCII included, so long ASCII runs dilute both rates equally.
				euc_chars++;
			}
					
			if( utf8_mbcl == 0 ){
				j = buf[i] & 0x00ff;
				if( j <= 0x7f ){
					utf8_mbcl = 1;
				}else if( j >= 0xc2 && j <= 0xdf ){
					utf8_mbcl = 2;
				}else if( j >= 0xe0 && j <= 0xef ){
					utf8_mbcl = 3;
					utf8_kocode++;
				}else{
					utf8_mbcl = 4;
					utf8_kocode++;
				}
				
				utf8_chars++;
			}
		
			utf8_mbcl --;   euc_mbcl --;
		}
		
		euc_rate =  (double)euc_kocode / (double)euc_chars;
		utf8_rate =  (double)utf8_kocode / (double)utf8_chars;
		
		if( euc_rate > utf8_rate ){
			return 2;
		}else{
			return 5;
		}
	}
	
	/**
	 * A Java byte never exceeds 0x7f, so only negative bytes (high bit set) make this false. An
	 * all-ASCII buffer returns true.
	 */
	private boolean ascii_only_check( byte buf[], int bytes ){
		int i;
		for( i=0; i< bytes; i++ ){
			if( buf[i] < 0x00 || buf[i] > 0x80 )
				return false;
		}
		return true;
	}
	
	/* 戻り値: 0=不明, 1=SJIS, 2=EUC, 3=JIS, 4=Unicode, 5=UTF-8, 複数候補は (候補ビット << 16) | 0x0D */
	public int CodeCheck( byte inb[], int bytes, int sw, int inc[] ){
		// inc must have at least two elements. On a decision inc[1] receives the winning checker's
		// character count. inc[0] is set only on the Unicode path and the paths after the sw
		// block. If no case matches, the result is 0.
		int jis = 0, euc = 0, sjis = 0, utf = 0;
		int uc = 0;
		int nCode = 0;
	
		// A positive result needs a leading FF FE or FE FF plus at least one non-CR unit. It wins
		// outright, before any other check runs.
		uc = UnicodeCheck( inb, 0, bytes );
		if( uc > 0 ){
			inc[0] = 0;
			inc[1] = uc;
			return 4;
		}
		
		// Each checker resets mcc_matagi on entry, so it is tested right after each call. A buffer
		// cut inside a character voids that checker's count.
		jis = JisCheck( inb, 0, bytes );
		if( mcc_matagi != 0 ) jis = 0;
		euc = EucCheck( inb, 0, bytes );
		if( mcc_matagi != 0 ) euc = 0;
		sjis = SjisCheck( inb, 0, bytes );
		if( mcc_matagi != 0 ) sjis = 0;
		utf = Utf8Check( inb, 0, bytes );
		if( mcc_matagi != 0 ) utf = 0;
		
		// Ambiguity mode. ASCII text passes every checker, so the all-ASCII test comes first and
		// reports SJIS. Otherwise, a single passing checker is returned directly, and several are
		// reported through the combined code from detect_type.
		if( ( sw & 0x40 ) > 0 ){
			int mat[] = new int[2];
			mat[1] = 0;
			mat[0] = 0;
			
			if( ascii_only_check( inb, bytes ) == true ){
				inc[1] = sjis;
				return 1;
			}
			
			nCode = detect_type( jis, euc, sjis, utf, mat );
			if( mat[0] == 0 )
				return 0;
			else if( mat[0] == 1 ){
				// With exactly one positive count, only that branch can match, so this order does
				// not change the result.
				if( euc > 0 ){
					inc[1] = euc;
					return 2;
				}else if( sjis > 0 ){
					inc[1] = sjis;
					return 1;
				}else if( utf > 0 ){
					inc[1] = utf;
					return 5;
				}else if( jis > 0 ){
					inc[1] = jis;
					return 3;
				}
			}else {
				// detect_type returns a nonzero code whenever mat[0] exceeds 1, so this branch
				// always returns here.
				inc[1] = jis + euc + sjis + utf;
				if( nCode > 0 )
					return nCode;
			}
		}
	
		// look_for_a_char returns bytes when no CR is found. That value is mapped to 0, and a CR
		// at index 0 also leaves 0, so cr > 0 means a CR after the first byte.
		int cr = look_for_a_char( inb, bytes, (byte)'\r' );
		if( cr == bytes ) cr = 0;
		
		// Holds the value left by Utf8Check, the last checker called.
		inc[0] = mcc_matagi;
		
		switch( flag ){
		case 56:
			if( utf > 0 ){
				inc[1] = utf;
				return 5;
			}
			break;
			
		// Reports combined codes in the detect_type layout. 720909 is 0x000B000D (bits 1+2+8 for
		// SJIS, EUC and UTF-8), and 196621 is 0x0003000D (SJIS and EUC). Two-way ties involving
		// UTF-8 are settled by byte-rate heuristics.
		case 98:
			if( sjis > 0 || euc > 0 || utf > 0 ){
				if( ascii_only_check( inb, bytes ) == true ){
					inc[1] = sjis;
					return 1;
				}
				
				if( sjis > 0 && euc > 0 && utf > 0 ){
					inc[1] = sjis + euc + utf;
					return 720909;
				}else if( sjis > 0 && euc > 0 ){
					inc[1] = sjis + euc;
					return 196621;
				}else if( sjis > 0 && utf > 0 ){
					int x = sjis_utf8_check( inb, bytes );
					if( x == 5 ){
						inc[1] = utf;
					}else{
						inc[1] = sjis;
					}
					return x;
				}else if( euc > 0 && utf > 0 ){
					int x = euc_utf8_check( inb, bytes );
					if( x == 5 ){
						inc[1] = utf;
					}else{
						inc[1] = euc;
					}
					return x;
				}
			}
			break;
			
		case 101:
			if( euc > 0 ){
				inc[1] = euc;
				return 2;
			}
			break;
			
		case 106:
			if( jis > 0 ){
				inc[1] = jis;
				return 3;
			}
			break;
			
		case 115:
			if( sjis > 0 ){
				inc[1] = sjis;
				return 1;
			}
			break;
		}
	
			
		// Generic order: EUC, then SJIS, then JIS, then UTF-8. When both EUC and SJIS pass, a CR
		// after the first byte tips the result to SJIS. For example "ab\r\n" gives cr = 2, so the
		// result is 1.
		if( euc > 0 && sjis > 0 ){
			if( cr > 0 ){
				inc[1] = sjis;
				return 1;
			}else{
				inc[1] = euc;
				return 2;
			}
		}else if( euc > 0 ){
			inc[1] = euc;
			return 2;
		}else if( sjis > 0 ){
			inc[1] = sjis;
			return 1;
		}else if( jis > 0 ){
			inc[1] = jis;
			return 3;
		}else if( utf > 0 ){
			inc[1] = utf;
			return 5;
		}else {
			return 0;
		}
					
	}
	
	/**
	 * Builds a bit set of passing checkers: SJIS 1, EUC 2, JIS 4, UTF-8 8. mat[0] gets how many
	 * passed. With two or more it returns the bits shifted up 16 with 0x0D in the low half; for
	 * example SJIS plus JIS gives (5 << 16) | 13 = 327693. It returns 0 otherwise.
	 */
	public int detect_type( int jis, int euc, int sjis, int utf, int mat[] ){
		int nCount = 0;
		int flags = 0;
		
		if( euc > 0 ){
			flags |= 0x0002;
			nCount ++;	
		}
		if( sjis > 0 ){
			flags |= 0x0001;
			nCount ++;	
		}
		if( jis > 0 ){
			flags |= 0x0004;
			nCount ++;	
		}
		if( utf > 0 ){
			flags |= 0x0008;
			nCount ++;	
		}
		mat[0] = nCount;
		if( nCount > 1 ){
			return (flags << 16) | 0x000D;
		 
		}else
			return 0;
	}

	/* Unicode チェック */
	public int UnicodeCheck( byte buf[], int start, int bytes ){
		// Returns -1 without a byte order mark, else the count of 16-bit units other than 0x000d
		// after it. An odd trailing byte or a short buffer ends the count when the array index
		// exception is caught.
		int i, chars = 0, c;
		int endian = 1; // 1: Little endian, 2: Big endian
		
		if( bytes < 2 )
			return -1;
		
		try{
			// When the first byte is 0xff the second is read here. If it is not 0xfe, c is still
			// 0xff, the next test fails at once, and FF FF returns -1. When the first byte is
			// 0xfe, only the else-if reads the second byte.
			if( ((c = Str.abs( buf[start++] )) == 0xff) &&
				(Str.abs( buf[start++] ) == 0xfe) ){
				endian = 1;
			}else if( c == 0xfe && Str.abs( buf[start++] ) == 0xff ){
				endian = 2;
			}else{
				return -1;
			}
			
			// From here bytes counts only the payload after the two mark bytes.
			bytes -= 2;
		
			if( endian == 1 ){
				for( i=0; i < bytes; i+= 2 ){
					c = Str.abs( buf[start++] ) | ( Str.abs( buf[start++] ) << 8 );
					if( c < 0 ){
						c += 256;
					}
						
					if( c != 0x000d )
						chars ++;
				}
			}else if( endian == 2 ){
				for( i=0; i < bytes; i+= 2 ){
					c = ( Str.abs( buf[start++] ) << 8 ) | Str.abs( buf[start++] );
					if( c < 0 ){
						c += 256;
					}
					
					if( c != 0x000d )
						chars ++;
				}
			}else{
				return -1;
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		
		return chars;
	}
	
	
	/********** UTF-8 チェック ************/
	public int Utf8Check( byte buf[], int start, int bytes ){
		// Returns the number of well-formed characters (CR excluded), or -1 on any invalid byte. A
		// sequence cut by the end of the range returns the count so far with mcc_matagi = 1.
		int c;
	
		mcc_matagi = 0;
		int kocode_count = 0;
		try{
			for( int i=0; i < bytes; i++ ){
				c = Str.abs( buf[start++] );
				if( c < 0x0080 ){ /* 1byte? */
					// Allowed single bytes are 0x09 to 0x0f and 0x20 to 0x7e. Other control codes
					// and 0x7f reject the buffer.
					if( c < 0x09 ) return -1;
					/* カバーしていない制御コード */
					if( c > 0x0f && c < 0x20 ) return -1;
					
					if( c > 0x7e ) return -1;
					// CR is skipped without counting, so CRLF counts as one character.
					if( c == '\r' ) continue;
				} else if( (c & 0xe0) == 0xc0 ){ /* 2byte? */
					if( ++i >= bytes ){
						mcc_matagi = 1;
						return kocode_count;
					}
	
					if( (Str.abs( buf[start++] ) & 0xc0) != 0x80)
						return -1;
				} else if( (c & 0xf0) == 0xe0 ){ /* 3byte? */
					if( ++i >= bytes ){
						mcc_matagi = 1;
						return kocode_count;
					}
						
					if( (Str.abs( buf[start++] ) & 0xc0) != 0x80)
						return -1;
						
					if( ++i >= bytes ){
						mcc_matagi = 1;
						return kocode_count;
					}
	
					if( (Str.abs( buf[start++] ) & 0xc0) != 0x80)
						return -1;
				}else if( c >= 0xf0 && c <= 0xf8 ){ /* 4byte? */
					if( ++i >= bytes ){
						mcc_matagi = 1;
						return kocode_count;
					}
					
					if( (Str.abs( buf[start++] ) & 0xc0) != 0x80)
						return -1;
					
					if( ++i >= bytes ){
						mcc_matagi = 1;
						return kocode_count;
					}
					
					if( (Str.abs( buf[start++] ) & 0xc0) != 0x80)
						return -1;
					
					if( ++i >= bytes ){
						mcc_matagi = 1;
						return kocode_count;
					}
					
					if( (Str.abs( buf[start++] ) & 0xc0) != 0x80)
						return -1;
				}else{
					return -1;
				}
				
				kocode_count ++;
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		
		return kocode_count;
	}
	
	/********* Shift_JIS チェック **********/
	public int SjisCheck( byte buf[], int start, int bytes ){
		// Returns the Shift_JIS character count (CR excluded) or -1. Single bytes are ASCII or
		// 0xa1 to 0xdf. Two-byte leads are 0x81 to 0x9f and 0xe0 to 0xfc, and trails are 0x40 to
		// 0xfc except 0x7f.
		int c;
		int kocode_count = 0;
		mcc_matagi = 0;
		
		try{
			for( int i=0; i < bytes; i++ ){
				c = Str.abs( buf[start++] );
				if( c < 0x0081 ){ /* 1byte? */
					if( c < 0x09 ) return -1;
					// 0x1a is tested before the 0x10 to 0x1f rejection below, so it is accepted
					// only as the final byte.
					if( c == 26 ){ // EOFMark
						if( i == bytes-1 ) return kocode_count;
						return -1;
					}
					/* カバーしていない制御コード */
					if( c > 0x0f && c < 0x20 ) return -1;
						
					if( c > 0x7e ) return -1;
					if( c == '\r' ) continue;
				}else if( c == 0x00a0 ){
					return -1;
				}else if( c <= 0x00a0 || c >= 0x00e0 ){ /* 2byte? */
					if( c >= 0x00fd ) return -1;
					if( ++i >= bytes ){
						mcc_matagi = 1;
						return kocode_count;
					}
					
					c = Str.abs( buf[start++] );
					if( c < 0x0040 ) return -1;
					if( c == 0x007f ) return -1;
					if( c > 0x00fc ) return -1;
				}
				kocode_count ++;
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		return kocode_count;
	}
		
	/*********** EUC チェック *************/
	public int EucCheck( byte buf[], int start, int bytes ){
		// Returns the EUC character count (CR excluded) or -1. Unlike the other scanners, an array
		// index exception returns 0 here. mcc_matagi is 1 when the second byte is missing and 2
		// when the third is missing.
		int c;
		int c1 = 0;
		int kocode_count = 0;
		mcc_matagi = 0;
		
		try{
			for( int i=0; i < bytes; i++ ){
				c = Str.abs( buf[start++] );
				if( (c & 0x80) == 0 ){ /* 1byte? */
					if ( c < 0x09 ) return -1;
					/* カバーしていない制御コード */
					if( c > 0x0f && c < 0x20 ) return -1;
					
					if( c > 0x7e ) return -1;
					if( c == '\r' ) continue;
				} else{
					if( (++i) >= bytes ){
						mcc_matagi = 1;
						return kocode_count;
					}
	
					c1 = Str.abs( buf[start++] );
					// The 0x8e prefix takes one byte in 0xa1 to 0xdf.
					if( c == 0x8e ){ //SS2
						if( c1 <= 0xa0 || c1 >= 0xe0 ) return -1;
					}else{
						// For 0x8f, 0x90 and 0x91 the prefix is dropped and the next two bytes are
						// checked as a normal pair.
						if( c == 0x8f || c == 0x90 || c == 0x91 ){ //SS3
							if( (++i) >= bytes ){
								mcc_matagi = 2;
								return kocode_count;
							}
							c = c1;
							c1 = Str.abs( buf[start++] );
						}
				
						// Both bytes of a pair must be 0xa1 to 0xfe. This also rejects leads 0x80
						// to 0xa0 other than the prefixes.
						if( c <= 0xa0 || c >= 255 ) return -1;
						if( c1 <= 0xa0 || c1 >= 255 ) return -1;
					}
				}
				kocode_count ++;
			}
		}catch( ArrayIndexOutOfBoundsException e ){ return 0; }
		return kocode_count;
	}
	
	/**************** JIS チェック ***************/
	public int JisCheck( byte buf[], int start, int bytes ){
		// Returns the count of characters between escape sequences, or -1. Escapes change jis_mode
		// but are not counted. Modes 0 and 1 count one byte per character, and the kanji modes
		// two. mcc_matagi is 1, 2 or 3 by which escape byte is missing.
		int c;
		int c1;
		int jis_mode = 0;
		int kocode_count = 0;
		mcc_matagi = 0;
		
		try{
			for( int i=0; i < bytes; i++ ){
				// Read without Str.abs, so a high-bit byte becomes a negative int with bit 0x80
				// set and is rejected.
				c = buf[start++];
				if( (c & 0x80) > 0 ){
					return -1;
				}else if( c == 0x1b ){
					if( ++i >= bytes ){
						mcc_matagi = 1;
						return kocode_count;
					}
				
					c = Str.abs(buf[start++]);
					
					if( ++i >= bytes ){
						mcc_matagi = 2;
						return kocode_count;
					}
	
					c1 = Str.abs(buf[start++]);
	
					// Escape sequences not listed here leave the mode unchanged and are silently
					// accepted.
					if( c == 0x24 && c1 == 0x40 ){
						jis_mode = 1978;
					}else if( c == 0x24 && c1 == 0x42 ){
						if( jis_mode == 1990 ) jis_mode = 1990;
						else jis_mode = 1983;
					}else if( c == 0x26 && c1 == 0x40 ){ /* JISX 0208-1990 */
						jis_mode = 1990;
					}else if( c == 0x28 && c1 == 0x42 ){
						jis_mode = 0;
					}else if( c == 0x28 && c1 == 0x4a ){ /* JISX 0201 ROMAN */
						jis_mode = 0;
					}else if( c == 0x28 && c1 == 0x49 ){ /* JISX 0201 KATAKANA */
						jis_mode = 1;
					}else if( c == 0x24 && c1 == 0x28 ){ 
						if( (++i) >= bytes ){
							mcc_matagi = 3;
							return kocode_count;
						}	
	
						c = Str.abs( buf[start++] );
							
						if( c == 0x44 ){ /* JISX 0212 */
							jis_mode = 212;
						}else if( c == 0x42 ){ /* JISX 0208 */
							jis_mode = 1990;
						}else if( c == 0x40 ){ /* JISX 0208-1978 */
							jis_mode = 1990;
						}else{
							return -1;
						}
					}
				}else{
					if( c < 0x09 ) return -1;
					/* カバーしていない制御コード */
					if( c > 0x0f && c < 0x20 ) return -1;
	
					if( c > 0x7e ) return -1;
					if( c == '\r' ) continue;
	
					switch( jis_mode ){
					case 0:
					case 1:
						kocode_count ++;
						break;
						
					case 1978:
					case 1983:
					case 1990:
					case 212:
						// In a two-byte mode the second byte must be 0x21 to 0x7e. The first byte
						// has already passed the control and 0x7f filters.
						if( (++i) >= bytes ){
							mcc_matagi = 1;
							return kocode_count;
						}
						
						c1 = Str.abs( buf[start++] );
	
						if( c1 > ' ' && c1 < 127 ){
							kocode_count ++;
						}else return -1;
						break;
					}
				}
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		
		return kocode_count;
	}
	
	/*****
		code 変換サブルーチン 
	*****/
	public int euc2ucs( byte buf[], int start, int size, char[] outc ){
		// Decodes EUC into outc starting at index 1, because k is incremented before each write.
		// Writes beyond outc are dropped, but the count still rises. Returns characters decoded,
		// with CR skipped. mcc_matagi is 1 or 2 when a multibyte character is cut.
		int i = 0, count = 0, c = 0, c1 = 0, k = 0;
		int ucs = 0;
		
		mcc_matagi = 0;
		int kocode_count = 0;
		int bytes = Math.min( size, buf.length );
		
		try{
			for( i=0; i < bytes && buf.length > (start + count); i++ ){
				c = Str.abs( buf[start + count++] );
				// Control codes are copied unchanged without the table; only CR is dropped.
				if( c < ' ' ){
					if( c == '\r' )
						continue;
					k ++;
					if( k < outc.length ) outc[k] = (char)c;
				} else if( c < 0x0080 ) {/* 1byte? */
					ucs = c;
					k ++;
					if( k < outc.length ) outc[k] = (char)mccCcc.ieuc2ucs( ucs );
				} else {
					if( (++i) >= bytes ){
						mcc_matagi = 1;
						return kocode_count;
					}
					c1 = Str.abs( buf[start + count++] );
					// With the 0x8e prefix, the kana byte itself is passed to ieuc2ucs.
					if( c == 0x8e ){ //SS2
						ucs = c1;
					}else if( c == 0x8f ){ //SS3
						if( (++i) >= bytes ){
							mcc_matagi = 2;
							return kocode_count;
						}
						
						if( buf.length > (start + count) ){
							c = buf[start + count++];
							ucs = (c1 << 8) | Str.abs( (byte)c );
							ucs &= 0x7f7f;
						}else{
							return kocode_count;
						}
					}else{
						// Clearing the high bits gives the 7-bit pair form; for example A4 A2
						// becomes 0xA4A2 & 0x7F7F = 0x2422.
						ucs = (c << 8) | c1;
						ucs &= 0x7f7f;
					}
					
					k ++;
					if( k < outc.length ) outc[k] = (char)mccCcc.ieuc2ucs( ucs );
				}
				kocode_count ++;
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		
		return kocode_count;
	}
	
	/**
	 * Decodes Shift_JIS into outc from index 1 through stou.conv. CR and 0x1a are dropped, and
	 * other controls are copied. Single bytes are 0x20 to 0x80 and 0xa1 to 0xdf. Any other byte is
	 * a lead whose pair, such as 82 A0, is passed as 0x82A0.
	 */
	public int sjis2ucs( byte buf[], int start, int size, char[] outc ){
		int i = 0, count = 0, k = 0, c, c1;
		int ucs2 = 0;
		int bytes;
		
		mcc_matagi = 0;
		int kocode_count = 0;
		bytes = Math.min( size, buf.length );
		
		try{
			for( i=0; i < bytes && buf.length > (count + start); i++ ){
				c = Str.abs( buf[start + count++] );
				if( c < ' '){
					if( c == '\r' || c == 0x1a )
						continue;
					k++;
					if( k < outc.length )	outc[k] = (char)c;
				} else if( c < 0x0081 ){ /* 1byte? */
					k++;
					if( k < outc.length ) outc[k] = (char)mccCcc.stou.conv( c );
				} else if( c > 0x00a0 && c < 0x00e0 ){ /* 1byte? */
					k++;
					if( k < outc.length ) outc[k] = (char)mccCcc.stou.conv( c );
				} else {
					if( (++i) >= bytes ){
						mcc_matagi = 1;
						return kocode_count;
					}
	
					if( buf.length > (count + start) ){
						c1 = Str.abs( buf[start + count++] );
						ucs2 = (c << 8) | c1;
							
						k++;
						if( k < outc.length ) outc[k] = (char)mccCcc.stou.conv( ucs2 );
					}else return kocode_count;
				}
				kocode_count ++;
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		return kocode_count;
	}
	
	/**
	 * Decodes ISO-2022 style JIS with the same escape rules as JisCheck. Mode 1 adds 0x80, so 0x31
	 * becomes 0xB1. Kanji modes pass the raw 7-bit pair, which is the same form euc2ucs produces,
	 * so both reach ieuc2ucs identically. Returns -1 on a bad ESC $ ( final byte.
	 */
	public int jis2ucs( byte buf[], int start, int size, char[] outc ){
		int i = 0, count = 0, k = 0, c, c1, c2, c3 = 0;
		int ucs2 = 0;
		int jis_mode = 0;
		int bytes;
		mcc_matagi = 0;
		int kocode_count = 0;
		bytes = Math.min( size, buf.length );
		
		try{
			for( i=0; i < bytes && buf.length > (count + start); i++ ){
				c = Str.abs( buf[start + count++] );
				
				if( c == 0x1b ){
					if( (++i) >= bytes ){
						mcc_matagi = 1;
						return kocode_count;
					}
				
					if( buf.length > (count + start) ){
						c1 = Str.abs( buf[start + count++] );
					}else return kocode_count;
					
					if( (++i) >= bytes ){
						mcc_matagi = 2;
						return kocode_count;
					}

					if( buf.length > (count + start) ){
						c2 = Str.abs( buf[start + count++] );
					}else return kocode_count;	
						
					if( c1 == 0x24 && c2 == 0x40 ){
						jis_mode = 1978;
					}else if( c1 == 0x24 && c2 == 0x42 ){
						if( jis_mode == 1990 ) jis_mode = 1990;
						else jis_mode = 1983;
					}else if( c1 == 0x26 && c2 == 0x40 ){ /* JISX 0208-1990 */
						jis_mode = 1990;
					}else if( c1 == 0x28 && c2 == 0x42 ){
						jis_mode = 0;
					}else if( c1 == 0x28 && c2 == 0x4a ){ /* JISX 0201 ROMAN */
						jis_mode = 0;
					}else if( c1 == 0x28 && c2 == 0x49 ){ /* JISX 0201 KATAKANA */
						jis_mode = 1;
					}else if( c1 == 0x24 && c2 == 0x28 ){ 
						if( (++i) >= bytes ){
							mcc_matagi = 3;
							return kocode_count;
						}
							
						if( buf.length > (count + start) ){
							c3 = Str.abs( buf[start + count++] );
						}else return kocode_count;
							
						if( c3 == 0x44 ){ /* JISX 0212 */
							jis_mode = 212;
						}else if( c3 == 0x42 ){ /* JISX 0208 */
							jis_mode = 1990;
						}else if( c3 == 0x40 ){ /* JISX 0208-1978 */
							jis_mode = 1990;
						}else{
							return -1;
						}
					}	
				}else if( c != '\r' ){
					// CR and escape sequences produce no output and do not count.
					switch( jis_mode ){
					case 0:
						ucs2 = c;
						break;
						
					case 1:
						ucs2 = c | 0x0080;
						break;
						
					case 212:
					case 1978:
					case 1983:
					case 1990:
						if( (++i) >= bytes ){
							mcc_matagi = 1;
							return kocode_count;
						}

						if( buf.length > (count + start) ){
							c1 = Str.abs( buf[start + count++] );
							ucs2 = (c << 8) | c1;
						}else break;
							
					default:
						break;
					}
					
					k++;
					if( k < outc.length ) outc[k] = (char)mccCcc.ieuc2ucs( ucs2 );
					kocode_count ++;
				}
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		return kocode_count;
	}
	
	/**
	 * Decodes UTF-8 into outc from index 1. Returns the number of characters; CR is dropped.
	 */
	public int utf82ucs( byte buf[], int start, int size, char[] outc ){
		int i = 0, count = 0, c, k = 0;
		int ucs2 = 0;
		int bytes;
		
		mcc_matagi = 0;
		int kocode_count = 0;
		bytes = Math.min( size, buf.length );
		
		try{
			for( i=0; i < bytes; i++ ){
				if( (start + count) >= buf.length )
					break;
			
				c = Str.abs( buf[start + count++] );
				if( c < ' ' ) {
					if( c == '\r' ) continue;
					k ++;
					if( k < outc.length ){
						outc[k] = (char)c;
					}
				}else if( c < 0x0080 ){ /* 1byte? */
					k++;
					if( k < outc.length ){
						outc[k] = (char)mccCcc.stou.conv( c );
					}
				}else if( (c & 0xe0) == 0xc0 ){ /* 2byte? */
					if( ++i >= bytes ){
						mcc_matagi = 1;
						return kocode_count;
					}
	
					if( (start + count) >= buf.length ) break;
						
					// Two-byte example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
					ucs2 = ((c & 0x1f) << 6);
					c = buf[start + count++];
					ucs2 |= (c & 0x3f);
	
					k ++;
					if( k < outc.length ){
						outc[k] = (char)ucs2;
					}
				}else if( (c & 0xf0) == 0xe0 ){ /* 3byte? */
					// For a cut three-byte sequence mcc_matagi becomes the number of missing
					// bytes. With bytes = 10 and a lead at i = 9, i becomes 11 and the value is 2.
					i += 2;
					if( i >= bytes ){
						mcc_matagi = i - bytes + 1;
						return kocode_count;
					}
					
					if( (count + 1) >= buf.length ) break;
						
					// Three-byte example: E3 81 82 gives 0x3000 | (0x01 << 6) | 0x02 = 0x3042.
					ucs2 = ((c & 0xf) << 12);
					c = buf[start + count++] & 0x3f;
					ucs2 |= (c << 6);
					c = buf[start + count++] & 0x3f;
					ucs2 |= c;

					k ++;
					if( k < outc.length ){
						outc[k] = (char)ucs2;
					}
				}else{ /* 4byte? */
					// Every other byte, lead or continuation, becomes one '.', since only this
					// byte is consumed.
					k++;
					if( k < outc.length ) outc[k] = '.';
				}
				kocode_count ++;
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		return kocode_count;
	}
	
	
	/*****
		code 変換サブルーチン 
	*****/
	public int unicode2ucs( byte[] inb, int start, int size, char[] outc ){
		// Decodes 16-bit Unicode bytes into outc from index 0 and returns the number of chars
		// written. Without a byte order mark it reads little-endian. It merges surrogate pairs and
		// base-plus-mark pairs through Dpucc.sptodc, and drops 0x000d.
		int ucs = 0;
		int old_ucs = 0;
		int log = 0;
		int inputc = 0;
		int c1, c2;
		int endian = 1; // 1: Little endian, 2: Big endian
		int k = 0;
		int j = 0;
		int i = 0;
		
		if( inb == null || outc == null || size <= 0 ) return 0;
	
		// BOM check
		c1 = inb[i++] & 0xff;
		c2 = inb[i++] & 0xff;
		if( c1 == 0xff && c2 == 0xfe ){
			endian = 1;
			size -= 2;
		}else if( c1 == 0xfe && c2 == 0xff ){
			endian = 2;
			size -= 2;
		}else{
			// No mark: step back so the first two bytes are read as data.
			i--; i--;
		}
	
		for( j=0; j < size; j += 2 ){
			/* int char check */
			if( endian == 1 ){
				c1 = inb[i++] & 0xff;
				c2 = inb[i++] & 0xff;
	
				inputc = c1 | (c2 << 8);
			}else{
				c1 = inb[i++] & 0xff;
				c2 = inb[i++] & 0xff;
	
				inputc = (c1 << 8) | c2;
			}
			
			ucs = inputc;
			// log 2 means old_ucs is a listed base character waiting for a possible combining
			// mark. A non-mark or a 0xf2ff reply flushes the base, and the current unit is then
			// handled normally, so it may start a new wait.
			if( log == 2 ){ // 結合文字の候補
				if( ucs != 0x309a && ucs != 0x0300 && ucs != 0x0301 && ucs != 0x02e5 && ucs != 0x02e9 ){
					if( old_ucs != 0x000d ){
						outc[k] = (char)old_ucs;
						k ++;
					}
					
					log = 0;
				}else{
					inputc = Dpucc.sptodc( old_ucs, ucs );
		
					if( inputc == 0xf2ff ){
						if( old_ucs != 0x000d ){
							outc[k] = (char)old_ucs;
							k ++;
						}
						
						log = 0;
					}else{
						ucs = inputc;
					}
				}
			}
	
			// log 1 means old_ucs is a high surrogate, and the sptodc result replaces the pair.
			if( log == 1 ){
				inputc = Dpucc.sptodc( old_ucs, ucs );
	
				if( old_ucs >= 0xd800 && old_ucs <= 0xdbff ){
					ucs = inputc;
				}else if( inputc == 0xf2ff ){
					if( old_ucs != 0x000d ){
						outc[k] = (char)old_ucs;
						k ++;
					}
					
					log = 0;
				}else{
					ucs = inputc;
				}
			}
			
			// A high surrogate or listed base waits only if another unit follows. At the last unit
			// it is written as is.
			if( (log == 0) && ucs >= 0xd800 && ucs <= 0xdbff ){
				if( j + 2 < size ){
					old_ucs = ucs;
					log = 1;
					continue;
				}
			}else if( log == 0 ){
				switch( ucs ){
				case 0x00e6:
				case 0x0254: // IPA Extended
				case 0x0259:
				case 0x025a:
				case 0x028c:
				case 0x02e5: // Spacing Modifier Letters
				case 0x02e9:
				case 0x304b: // Kana
				case 0x304d:
				case 0x304f:
				case 0x3051:
				case 0x3053:
				case 0x30ab:
				case 0x30ad:
				case 0x30af:
				case 0x30b1:
				case 0x30b3:
				case 0x30bb:
				case 0x30c4:
				case 0x30c8:
				case 0x31f7:
					inputc = 0;
					break;
					
				default:
					inputc = -1;
					break;
				}
				
				// Example FF FE 4B 30 9A 30: 0x304B waits, then 0x309A is a listed mark, so
				// sptodc(0x304B, 0x309A) is written unless it returns 0xf2ff.
				if( inputc == 0 && j + 2 < size ){
					old_ucs = ucs;
					log = 2;
					continue;
				}
			}
			
			if( ucs != 0x000d ){
				outc[k] = (char)ucs;
				k ++;
			}
			
			old_ucs = 0;
			log = 0;
		}
			
		return k;
	}
	
	/*****
		UCS2 の文字列サイズを SJISのサイズにする
	*****/
	public int ucslen2sjis( char[] inb, int start, int size ){
		// Counts the bytes ucs2sjis emits. size is in bytes, two per char, so the loop reads one
		// char per two units of size. '\n' counts two for its added CR.
		int i = 0, count = 0, c, c1, length = 0;
		try{
			for( i=0; i < size; i+=2 ){	
				c = inb[start + count++];
				if( c < (int)' ' ){
					if( c == '\n' ) length ++;
					length++;
				}else{
					c1 = mccCcc.utos.conv( c );
					if( c1 < 0x80 ){
						length ++;
					}else if( c1 > 0xa0 && c1 < 0xe0 ){
						length ++;
					}else{
						length += 2;
					}
				}
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		return length;
	}
	
	public int ucslen2euc( char[] inb, int start, int size ){
		// Counts the bytes ucs2euc emits. Half-width kana take two bytes because of the 0x8e
		// prefix, and no newline expansion is applied.
		int i = 0, count = 0,  c, c1, length = 0;
		try{
			for( i=0; i < size; i += 2 ){
				c = inb[start + count++];
				if( c < (int)' ' ){
					length++;
				}else{
					c1 = mccCcc.ucs2ieuc( c );
					if( c1 < 0x80 ){
						length ++;
					}else if( c1 > 0xa0 && c1 < 0xe0 ){
						length += 2;
					}else{
						length += 2;
					}
				}
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		
		return length;
	}
	
	public int ucslen2jis( char[] inb, int start, int size ){
		// Counts the bytes ucs2jis emits, adding 3 for each mode switch and 3 for the closing
		// escape. Example ASCII, two-byte, ASCII: 1 + (3 + 2) + (3 + 1) = 10, with no closing
		// escape because the mode ends at 0.
		int i = 0, count = 0, c, c1, length = 0;
		int current_mode = 0;
		
		try{
			for( i=0; i < size; i += 2 ){
				c = inb[start + count++];
				if( c < (int)' ' ){
					if( current_mode > 0 ){
						length += 3;
						current_mode = 0;
					}
					length++;
				}else{
					c1 = mccCcc.ucs2ieuc( c );
					if( c1 < 0x80 ){
						if( current_mode > 0 ){
							length += 3;
							current_mode = 0;
						}
						length ++;
					}else if( c1 > 0xa0 && c1 < 0xe0 ){
						if( current_mode != 1 ){
							length += 3;
							current_mode = 1;
						}
						length ++;
					}else{
						if( current_mode != 107 ){
							length += 3;
							current_mode = 107;
						}
						length += 2;
					}
				}
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		
		if( current_mode > 0 ){
			length += 3;
		}
	
		return length;
	}
	
	public int ucslen2unicode( char[] inb, int start, int size ){
		// Starts at 2 for the byte order mark, then counts 2 per char, plus 2 for the CR added
		// before each '\n'.
		int i = 0, count = 0, c, length = 2;
		//Windows の改行コードが 0x0d 0x00 であることに注意
	
		try{
			for( i=0; i < size; i+=2 ){
				c = inb[start + count++];
				if( c == '\n' ) length += 2;
				length += 2;
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		
		return length;
	}
	
	public int ucslen2utf8( char[] inb, int start, int size ){
		// Counts 1, 2 or 3 bytes per char by value, plus 1 for the CR added before '\n'.
		int i = 0, count = 0, c, length = 0;
		
		try{
			for( i=0; i < size; i+=2 ){
				c = inb[start + count++];
				if( c < 0x0080 ){
					if( c == '\n' ) length ++;
					length ++;
				}else if( c < 0x00800 ){
					length +=2;
				}else{
					length += 3;
				}
			}
		}catch( ArrayIndexOutOfBoundsException e ){ } 
	
		return length;
	}
	
	public int ucs2sjis( char[] s, int start, int len, char[] d ){
		// Encodes into d from index 1 and always returns 0; the length comes from ucslen2sjis.
		// utos.conv values below 0x80 or in 0xa1 to 0xdf take one byte, and others are written
		// high byte first.
		int i = 0, count = 0, c, c2, j = 0;
		
		try{
			for( i=0; i < len; i+=2 ){
				c = (int)s[start + count++];
				//sjisの改行コードは 0x0d 0x0a
				if( c < ' ' ){
					// Shift_JIS output uses CRLF, so each '\n' is preceded by '\r'.
					if( c == '\n' ){
						j ++;
						if( j < d.length ) d[j] = '\r';
					}
	
					j++;
					if( j < d.length ) d[j] = (char)c;
				}else{
					c2 = mccCcc.utos.conv( c );
					if( c2 < 0x80 ){
						j ++;
						if( j < d.length ) d[j] = (char)c2;
					}else if( c2 > 0xa0 && c2 < 0xe0 ){
						j ++;
						if( j < d.length ) d[j] = (char)c2;
					}else{
						j ++;
						if( j < d.length ) d[j] = (char)(c2 >> 8);
						j ++;
						if( j < d.length ) d[j] = (char)(c2 & 0xff);
					}
				}
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		return 0;
	}
	
	public int ucs2sjis( byte s[], int start, int len, byte d[] ){
		// Same rules as the char version, taking one input byte per character.
		int i = 0, count = 0, c, c2, j = 0;
			
		try{
		for( i=0; i < len; i+=2 ){
			c = (int)s[start + count++];
			//sjisの改行コードは 0x0d 0x0a
			if( c < ' ' ){
				if( c == '\n' ){
					j ++;
					if( j < d.length ) d[j] = '\r';
				}

				j++;
				if( j < d.length ) d[j] = (byte)c;
			}else{
				c2 = mccCcc.utos.conv( c );
				if( c2 < 0x80 ){
					j ++;
					if( j < d.length ) d[j] = (byte)c2;
				}else if( c2 > 0xa0 && c2 < 0xe0 ){
					j ++;
					if( j < d.length ) d[j] = (byte)c2;
				}else{
					j ++;
					if( j < d.length ) d[j] = (byte)(c2 >> 8);
					j ++;
					if( j < d.length ) d[j] = (byte)( c2 & 0xff );
				}
			}
		}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		return 0;
	}
	
	public int ucs2euc( char[] s, int start, int len, char[] d ){
		// Encodes into d from index 1 and returns 0. Two-byte values get the high bit on both
		// bytes; for example a ucs2ieuc value of 0x2422 is written as 0xA4 0xA2.
		int i = 0, count = 0, c, c2, j = 0;
		
		try{
			for( i=0; i < len; i+=2 ){
				c = (int)s[start + count++];
				
				if( c < ' ' ){
					j++;
					if( j < d.length ) d[j] = (char)c;	
				}else{
					c2 = mccCcc.ucs2ieuc( c );
					if( c2 < 0x80 ){
						j ++;
						if( j < d.length ) d[j] = (char)c2;
					}else if( c2 > 0xa0 && c2 < 0xe0 ){
						j ++;
						if( j < d.length ) d[j] = (char)0x8e;
						j ++;
						if( j < d.length ) d[j] = (char)c2;
					}else{
						j ++;
						if( j < d.length ) d[j] = (char)((c2 >> 8) | 0x80);
						j ++;
						if( j < d.length ) d[j] = (char)((c2 & 0xff) | 0x80);
					}
				}
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		
		return 0;
	}
	
	public int ucs2jis( char[] s, int start, int len, char[] d ){
		int i = 0, count = 0, c, c2, j = 0;
		int current_mode = 0;
		
		try{
			for( i=0; i < len; i+=2 ){
				c = (int)s[start + count++];
				
				if( c < ' ' ){
					if( current_mode > 0 ){
						j ++;
						if( j < d.length ) d[j] = 0x1b;
						j ++;
						if( j < d.length ) d[j] = '(';
						j ++;
						if( j < d.length ) d[j] = 'J';
	
						current_mode = 0;
					}
					j ++;
					if( j < d.length ) d[j] = (char)c;	
				}else{
					c2 = mccCcc.ucs2ieuc( c );
					if( c2 < 0x80 ){
						if( current_mode > 0 ){
							j ++;
							if( j < d.length ) d[j] = 0x1b;
							j ++;
							if( j < d.length ) d[j] = '(';
							j ++;
							if( j < d.length ) d[j] = 'J';
							current_mode = 0;
						}
						j ++;
						if( j < d.length ) d[j] = (char)c2;	
					}else if( c2 > 0xa0 && c2 < 0xe0 ){
						if( current_mode != 1 ){
							j ++;
							if( j < d.length ) d[j] = 0x1b;
							j ++;
							if( j < d.length ) d[j] = '(';
							j ++;
							if( j < d.length ) d[j] = 'I';
							current_mode = 1;
						}
						j ++;
						// Kana are written with the high bit cleared, for example 0xB1 as 0x31.
						if( j < d.length ) d[j] = (char)(c2 & 0x7f);	
					}else{
						if( current_mode != 107 ){
							j ++;
							if( j < d.length ) d[j] = 0x1b;
							j ++;
							if( j < d.length ) d[j] = '$';
							j ++;
							if( j < d.length ) d[j] = 'B';
							current_mode = 107;
						}
						j ++;
						if( j < d.length ) d[j] = (char)((c2 >> 8) & 0x7f);
						j ++;
						if( j < d.length ) d[j] = (char)((c2 & 0xff) & 0x7f);
					}
				}
			}
			
			// Ends with ESC ( B when the text left ASCII mode.
			if( current_mode > 0 ){
				j ++;
				if( j < d.length ) d[j] = 0x1b;
				j ++;
				if( j < d.length ) d[j] = '(';
				j ++;
				if( j < d.length ) d[j] = 'B';
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
		return 0;
	}
	
	public int ucs2unicode( char[] s, int start, int len, char[] d ){
		// Writes the little-endian byte order mark, then each char low byte first, into d from
		// index 1, with a two-zero terminator. Returns 0.
		int i = 0, count = 0, c, j = 0;
	
		try{
			// BOM (Little endian)
			j ++;
			if( j < d.length ) d[j] = (char)0xff;
			j ++;
			if( j < d.length ) d[j] = (char)0xfe;
	
			for( i=0; i < len && s.length > (start + count); i+=2 ){
				c = (int)s[start + count++];
				if( c == '\n' ){
					//windows改行コードの場合 0x0d 0x00 unicode改行コード 0x0a 0x00
					j ++;
					if( j < d.length ) d[j] = '\r';
					j ++;
					if( j < d.length ) d[j] = (char)0;	
				}
	
				j ++;
				if( j < d.length ) d[j] = (char)(c & 0xff);
				j ++;
				if( j < d.length ) d[j] = (char)(c >> 8);
			}
	
			//終端の NULL コードは 0x00 0x00
			j ++;
			if( j < d.length ) d[j] = (char)0;
			j++;
			if( j < d.length ) d[j] = (char)0;
		}catch( ArrayIndexOutOfBoundsException e ){ }
		
		return 0;
	}
	
	public int ucs2utf8( char[] ucsbuf, int uc_start, int uclen, byte[] utf8buf ){
		// Encodes into utf8buf from index 0 without bounds checks. Overflow raises the array index
		// exception, which is caught and ends output. uclen is in bytes, two per char. A zero byte
		// terminates the output, and the method returns 0.
		int start = uc_start;
		int i, c, j = 0;
		//Dpucc.dctosp で2つのコードに分解した結果
		int[] surrogates_trans = new int[2];
		
		try{
			for( i=0; i < uclen; i+=2 ){
				// (x << 8) & 0xff is always zero, so c is just the char itself.
				c = (((int)ucsbuf[start] << 8) & 0xff) | (int)ucsbuf[start];
				start ++;
				
				if( c < 0x0080 ) {
					if( c == '\n' ){
						//windows改行コードの場合 0x0d
						utf8buf[j++] = '\r';
					}
	
					// 1Byte文字
					utf8buf[j++] = (byte)c;
				} else if( c < 0x0800 ){
					/* 2Byte文字 */
					//00011111
					int e = (c >> 6) & 0x1f;
					//11000000
					utf8buf[j++] = (byte)(e | 0xc0);
	
					//00111111
					e = c & 0x3f;
					//10000000
					utf8buf[j++] = (byte)(e | 0x80);
				}else if( (c >= 0xf1a0) && (c <= 0xf1b8) ){
					//2文字に分解してそれぞれを変換する
					if( Dpucc.dctosp( c, surrogates_trans ) < 0 ){
						/* 分解できない場合は空白をセットする */
						utf8buf[j++] = 0x20;
					}else{
						// Each of the two codes from dctosp is encoded with its own one-, two- or
						// three-byte form.
						if( surrogates_trans[0] < 0x0080 ) {
							if( surrogates_trans[0] == '\n' ){
								//windows改行コードの場合 0x0d
								utf8buf[j++] = '\r';
							}
							
							// 1Byte文字
							utf8buf[j++] = (byte)(surrogates_trans[0] & 0xff);
						} else if( surrogates_trans[0] < 0x0800 ){
							/* 2Byte文字 */
							//00011111
							int e = (surrogates_trans[0] >> 6) & 0x1f;
							//11000000
							utf8buf[j++] = (byte)(e | 0xc0);
	
							//00111111
							e = surrogates_trans[0] & 0x3f;
							//10000000
							utf8buf[j++] = (byte)(e | 0x80);
						} else{
							/* 3Byte文字 */
							//00001111
							int e = (surrogates_trans[0] >> 12) & 0x0f;
							//11100000
							utf8buf[j++] = (byte)(e | 0xe0);
							
							//00111111
							e = (surrogates_trans[0] >> 6) & 0x3f;
							//10000000
							utf8buf[j++] = (byte)(e | 0x80);
							
							//00111111
							e = surrogates_trans[0] & 0x3f;
							//10000000
							utf8buf[j++] = (byte)(e | 0x80);
						}
							
						if( surrogates_trans[1] < 0x0080 ) {
							if( surrogates_trans[1] == '\n' ){
								//windows改行コードの場合 0x0d
								utf8buf[j++] = '\r';
							}
							
							// 1Byte文字
							utf8buf[j++] = (byte)(surrogates_trans[1] & 0xff);
						} else if( surrogates_trans[1] < 0x0800 ){
							/* 2Byte文字 */
							//00011111
							int e = (surrogates_trans[1] >> 6) & 0x1f;
							//11000000
							utf8buf[j++] = (byte)(e | 0xc0);
	
							//00111111
							e = surrogates_trans[1] & 0x3f;
							//10000000
							utf8buf[j++] = (byte)(e | 0x80);
						} else{
							/* 3Byte文字 */
							//00001111
							int e = (surrogates_trans[1] >> 12) & 0x0f;
							//11100000
							utf8buf[j++] = (byte)(e | 0xe0);
							
							//00111111
							e = (surrogates_trans[1] >> 6) & 0x3f;
							//10000000
							utf8buf[j++] = (byte)(e | 0x80);
							
							//00111111
							e = surrogates_trans[1] & 0x3f;
							//10000000
							utf8buf[j++] = (byte)(e | 0x80);
						}		
					}
				}else if( (c >= 0xf1b9) && (c <= 0xf2e7) ){
					//サロゲートペアに分解して一文字として処理する
					if( Dpucc.dctosp( c, surrogates_trans ) < 0 ){
						/* 分解できない場合は空白を3Byteの形でセットする */
						int a = 0x20;
						// When the split fails, a space is laid out in the three-byte pattern.
						utf8buf[j++] = (byte)(((a >> 12) & 0x0f) | 0xe0);
						utf8buf[j++] = (byte)(((a >> 6) & 0x3f) | 0x80);
						utf8buf[j++] = (byte)((a & 0x3f) | 0x80);
					}else{
						// Combines the surrogate pair into a code point; for example 0xD840 and
						// 0xDC0B give (0x40 << 10) + 0x0B + 0x10000 = 0x2000B, written as F0 A0 80
						// 8B.
						int a = (((surrogates_trans[0] - 0xd800) << 10) + ((surrogates_trans[1] & 0xffff) - 0xdc00) + 0x10000);
						/* 4Byte文字 */
						int e = (a >> 18) & 0x3f;
						//11110000
						utf8buf[j++] = (byte)(e + 0xF0);
						
						//00111111
						e = (a >> 12) & 0x3f;
						//10000000
						utf8buf[j++] = (byte)(e + 0x80);
						
						//00111111
						e = (a >> 6) & 0x3f;
						//10000000
						utf8buf[j++] = (byte)(e + 0x80);
						
						//00111111
						e = a & 0x3f;
						//10000000
						utf8buf[j++] = (byte)(e + 0x80);					
					}
				}else{
					/* 3Byte文字 */
					//00001111
					int e = (c >> 12) & 0x0f;
					//11100000
					utf8buf[j++] = (byte)(e | 0xe0);
					
					//00111111
					e = (c >> 6) & 0x3f;
					//10000000
					utf8buf[j++] = (byte)(e | 0x80);
					
					//00111111
					e = c & 0x3f;
					//10000000
					utf8buf[j++] = (byte)(e | 0x80);
				}
			}
			
			//NULL文字
			utf8buf[j++] = (byte)0;
		}catch( ArrayIndexOutOfBoundsException e ){ }
		return 0;
	}
	
	public void close(){
		// The table lookups in the converters throw NullPointerException after this call.
		mccCcc = null;
	}
	
	public byte[] char2byte( char[] c, int len ){
		// Packs each char little-endian into a new 2*len array. If c is shorter than len, the rest
		// stays zero.
		byte b[] = new byte[len * 2];
		
		try{
			int i = 0, j = 0;
			for( i=0; i < len; i++ ){
				b[j++] = (byte)c[i];
				b[j++] = (byte)(c[i] >> 8);
			}
		}catch( ArrayIndexOutOfBoundsException e ){ }
			
		return b;
	}
	
	public void char2byte( char[] c, int len, byte b[] ){
		int i;
		for( i=0; i < len; i++ ){
			// Keeps only the low byte of each char, one byte per char.
			b[i] = (byte)c[i];
		}
	}
	
	public int look_for_a_char( byte[] buf, int num, byte ch ) {
		int i;
		// Returns the index of the first match, or num when none is found within num and the array
		// length.
		for (i = 0; i < num; i++) {
			if( i < buf.length ){
				if (buf[i] == ch) return i;
			}
	    }
	    return i;
	}

}
