/*
 * Detects a record-based spreadsheet buffer and copies its text records into the shared Mp. head
 * checks the first 4-byte value; proc first walks the record chain in pre and only then converts
 * records in l123_do. Each record is a 2-byte type and a 2-byte body length followed by the body,
 * and type 1 with length 0 marks the end. Text is checked as Shift_JIS by sjis_check before
 * sjis2ucs converts it through the shared Ccc.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lconv.Ccc;

public class L123 implements InterCommon {

	private String className = "L123";
	Ccc l123Ccc = null;
	Mp l123Mp = null;
	
	public L123( Ole ole )
	{
		l123Mp = ole.oleMp;
		l123Ccc = ole.oleCcc;
	}
	
	/**
	 * Returns 1 only when the buffer is over 32 bytes and the 4-byte value at position 0 equals
	 * one of the two constants.
	 */
	public int head() {
		if( l123Mp.lim_size <= 32 ) return (0);
		
		int code = -1;
		try {
			if( Lim.checkGetlong(l123Mp, 0, className) == false ) return (0);
			code = Lim.getlong( l123Mp, 0 );
		} catch( JavaCatExceptions ex ) {
			return (0);
		}

		if( ( code == 1703936 ) || ( code == 131072 ) )
		{
			return (1);
		}
		return (0);
	}

	/**
	 * Returns 0 on every path, since l123_do never returns anything else; the result of the work
	 * is what was written to l123Mp.
	 */
	public int proc() {
		
		if( pre() == 0 ) return (0);
		return l123_do();
	}

	/**
	 * Makes sure the whole chain can be walked before anything is written, so a broken chain gives
	 * no output at all.
	 */
	private int pre() {
		
		int	lp = 0;
		while( lp < l123Mp.lim_size  )
		{
			int tmp1 = -1;
			int tmp2 = -1;
			try {
				if( Lim.checkGetshort(l123Mp, lp, className) == false ) return (0);
				tmp1 = Lim.getshort(l123Mp, lp );
				if( Lim.checkGetshort(l123Mp, lp + 2, className) == false ) return (0);
				tmp2 = Lim.getshort(l123Mp, lp + 2 );
			} catch( JavaCatExceptions ex ) {
				return 0;
			}
			
			if ( ( tmp1 == 1 ) && ( tmp2 == 0 ) )		/*	最終レコード(EOF)	*/
			{
				// 23 only has to be non-zero for proc to go on.
				return (23);
			}
			// A record that would run past the buffer rejects the whole file.
			if ( ( lp + tmp2 ) >= l123Mp.lim_size )
			{
				return (0);
			}
			lp = lp + tmp2 + 4;
		}
		return (0);
	}

	private int l123_do() {
		
		int MemBgn, MemLen;
		int lp = 0;
		
		while( lp < l123Mp.lim_size )
		{
			int tmp1 = -1;
			int tmp2 = -1;
			
			try {
				if( Lim.checkGetshort(l123Mp, lp, className) == false ) return (0);
				tmp1 = Lim.getshort(l123Mp, lp );
				if( Lim.checkGetshort(l123Mp, lp + 2, className) == false ) return (0);
				tmp2 = Lim.getshort(l123Mp, lp + 2 );
			} catch( JavaCatExceptions ex ) {
				return 0;
			}
			
			if ( ( tmp1 == 1 ) && ( tmp2 == 0 ) )		/*	最終レコード(EOF)	*/
			{
				break;
			}

			switch( tmp1 ){
			case 15:
				// Type 15 text starts 10 bytes into the record and runs for tmp2 - 7 bytes. With
				// tmp2 12 at lp 0, that is bytes 10..14, one byte short of the next header at 16.
				MemBgn = lp + 10;
				MemLen = tmp2 - 7;
				if( Lim.pos_chk( l123Mp, MemBgn, MemLen ) < 0 ) return (0);
				if( 0 < sjis_check( MemBgn, MemLen ) )
				{
					sjis2ucs( MemBgn, MemLen );
					l123Mp.mp_set( 10 );	/* 0x000Aを出力する */
				}
				break;

			case 22:
				// Type 22 text starts one byte earlier, at lp + 9. The check and the conversion
				// use tmp2 - 6 bytes, so the span also ends at lp + tmp2 + 3.
				MemBgn = lp + 9;
				MemLen = tmp2 - 7;
				if( Lim.pos_chk( l123Mp, MemBgn, MemLen ) < 0 ) return (0);
				if( 0 < sjis_check( MemBgn, MemLen + 1 ) )
				{
					sjis2ucs( MemBgn, MemLen + 1 );
					l123Mp.mp_set( 10 );	/* 0x000Aを出力する */
				}
				break;
			}
			lp = lp + tmp2 + 4;
		}
		return 0;
	}

	/**
	 * Counts the characters in a span, or returns -1 when a byte breaks the allowed layout. For 41
	 * 82 A0 0D it counts 'A', then the pair 82 A0, and skips CR, giving 2. An empty span gives 0,
	 * so its record is not output.
	 */
	private int sjis_check( int memptr, int reclen ){
		
		int	j = 0;
		int cnt = 0;
		int code;
		int tmp = 0;
		while( 0 < reclen-- )
		{
			try {
				if( Lim.checkGetchar(l123Mp, memptr + j, className) == false ) return (cnt);
				code = Lim.getchar(l123Mp, memptr + j++ );
			} catch (JavaCatExceptions ex) {
				return (cnt);
			}
			switch ( code )
			{
				case 0x0000:
					code = 0x0020;
					break;
				case 0x0009:	/*	TAB	*/
				case 0x000a:	/*	LF	*/
				case 0x000d:	/*	CR	*/
				case 0x0008:	/*	BS	*/
					// CR is allowed but not counted; NUL, tab, LF and BS each count as one
					// character.
					if ( code == 0x0d )	{ continue; }	/*	CR		*/
					break;
				default:
					if ( code < 0x20 )	{ return (-1); }
					if ( code < 0x7f )	{ break; }	/*	ASCII	*/
					if ( code < 0x81 )	{ return (-1); }
					if ( code >= 0xfd )	{ return (-1); }
					if ( code == 0xa0 )	{ return (-1); }
					// 0x81..0x9F and 0xE0..0xFC start a pair. The second byte must exist, be at
					// least 0x40 and not be 0x7F, so a first byte in the last position gives -1.
					if( ( code < 0xa0 ) || ( code >= 0xe0 ) )
					{
						if ( code >= 0xfd )	{ return (-1); }
						reclen--;
						if ( reclen < 0 )	{ return (-1); }
						try {
							if( Lim.checkGetchar(l123Mp, memptr + j, className) == false ) return (-1);
							tmp = Lim.getchar(l123Mp, memptr + j++ );
						} catch (JavaCatExceptions ex) {
							return (-1);
						}
						if ( tmp < 0x40 )			return (-1);
						if ( tmp == 0x7f )			return (-1);
					}
					break;
			}
			cnt++;
		}
		return(cnt);
	}

	/**
	 * Writes the span to l123Mp and returns how many units it wrote. Bytes below 0x81 and
	 * 0xA1..0xDF are converted one at a time; any other byte is joined with the next byte as
	 * (first << 8) | second, so 82 A0 becomes 0x82A0.
	 */
	private int sjis2ucs( int ptr, int len )
	{
		int	cnt = 0;
		int offset = 0;
		int code = 0;
		int tmp = 0;
		
		int	mpcnt = 0;
		int jcode = 0;
		
		while( cnt < len )
		{
			try {
				if( Lim.checkGetchar(l123Mp, ptr + offset, className) == false ) return (mpcnt);
				code = Lim.getchar(l123Mp, ptr + offset++ );
			} catch (JavaCatExceptions ex) {
				return (mpcnt);
			}
			if ( code < 0x20 )
			{ /*	制御文字は空白に置き換え、CRは読み飛ばす	*/
				if ( code != 0x0d )
				{
					// LF writes 10 and then a space, and the pair counts as one unit in the
					// result.
					if ( code == 0x0a )
					{
						l123Mp.mp_set( 10 );
					}
					l123Mp.mp_set( 0x20 );
					mpcnt++;
				}
			}
			else if ( ( code < 0x81 ) ||
					( ( code > 0xa0 ) && ( code < 0xe0 ) ) )
			{ /*	１byte char */
				jcode = l123Ccc.sjis2ucs( code );
				l123Mp.mp_set( jcode );
				mpcnt++;
			} else
			{ /*	２byte char */
				// Counts the second byte of the pair, so cnt tracks bytes read rather than
				// characters.
				cnt++;
				try {
					if( Lim.checkGetchar(l123Mp, ptr + offset, className) == false ) return (mpcnt);
					tmp = Lim.getchar(l123Mp, ptr + offset++ );
				} catch (JavaCatExceptions ex) {
					return (mpcnt);
				}
				code = ( code << 8 ) | ( tmp );
				jcode = l123Ccc.sjis2ucs( code );
				l123Mp.mp_set( jcode );
				mpcnt++;
			}
			cnt++;
		}
		return( mpcnt );
	}
}
