/*
 * Measures and writes the byte form of a UCS-2 char run in Shift_JIS, EUC, escape-switched JIS,
 * UTF-16LE and UTF-8, storing one byte per output char element. The ucslen2* methods count bytes
 * per character class, and the ucs2* methods write those bytes into tmp. Input starts at buf[org],
 * and end counts input bytes, so ceil(end/2) chars are read. Running past either array ends the
 * work silently, leaving partial output or a partial count.
 */
package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Dhkmcc
 *<li>機能：各種変換始動をおこなうクラス
 */
public class Dhkmcc {
	/**
	 * Shared converter; once close() nulls it, the SJIS, EUC and JIS methods throw
	 * NullPointerException at their first non-control character.
	 */
	Ccc mccCcc = new Ccc();
	
	public Dhkmcc() {
	}
	/**
	 * SJIS文字列でのバイト長をもとめる
	 * @param buf
	 * @param org
	 * @return
	 */
	public int ucslen2sjis(char[] buf,int org,int end) {
		// Control codes count one byte, and LF two, because ucs2sjis writes a CR before it; ASCII
		// and half-width kana count one, and other results two.
		int len,r,i=0;
		char ucs;
		len = 0 ;
		
		try{
			for(int l=0;l<end;l=l+2) {
				ucs = buf[org+i++];
				if(ucs < 0x0020 ) {
					if (ucs == 0x000a) len = len + 1 ;
					len = len + 1 ;
				}
				else {
					r = mccCcc.ucs2sjis(ucs);
					if(r<0x0080) len = len + 1 ;
					else if(r>0x00a0 && r<0x00e0) len = len + 1 ;
					else len = len + 2 ;
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
		}
		return len;
	}
	
	/**
	 * EUC文字列でのバイト長をもとめる
	 * @param buf
	 * @param org
	 * @return
	 */
	public int ucslen2euc(char[] buf,int org,int end) {
		// Control codes count one, with no CR added; ASCII counts one and every other result two,
		// half-width kana included.
		char ucs;
		int len,i=0,r;
		len = 0;
		
		try{
			for(int l=0;l<end;l=l+2) {
				ucs = buf[org+i++];
				if(ucs < 0x0020 ) {
					len = len + 1 ;
				}
				else {
					r = mccCcc.ucs2ieuc(ucs);
					if(r<0x0080) len = len + 1 ;
					else if(r>0x00a0 && r<0x00e0) len = len + 2;
					else len = len + 2 ;
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
		}
		return len;
	}
	
	/**
	 * JIS文字列でのバイト長をもとめる
	 * @param buf
	 * @param org
	 * @return
	 */
	public int ucslen2jis(char[] buf,int org,int end) {
		char ucs;
		// rstatus tracks the mode: 0 for ASCII, 1 for half-width kana, 'k' for two-byte codes.
		// Each mode change adds a 3-byte escape, and a final escape is added unless the run ends
		// in mode 0. Example: 'A', a kanji, 'A' gives 1, 3+2, 3+1 = 10.
		int len,i=0,r,rstatus;
		len = 0 ;
		rstatus = 0;
		
		try{
			for(int l=0;l<end;l=l+2) {
				ucs = buf[org+i++];
				if(ucs < 0x0020 ) {
					if (rstatus > 0) {
						rstatus = 0;
						len = len + 3;
					}
					len = len + 1 ;
				}
				else {
					r = mccCcc.ucs2ieuc(ucs);
					if(r<0x0080) {
						if(rstatus > 0) {
							rstatus =0;
							len = len + 3;
						}
						len = len + 1;
					}
					else if(r>0x00a0 && r<0x00e0) {
						if(rstatus != 1) {
							len = len + 3 ;
							rstatus = 1;
						}
						len = len + 1 ;
					}
					else {
						if(rstatus != 'k') {
							rstatus = 'k';
							len = len + 3 ;
						}
						len = len + 2 ;
					}
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
		}
		if( rstatus >0 )
			len = len + 3;
		return len;
	}
	
	/**
	 * UNICODE文字列でのバイト長をもとめる
	 * @param buf
	 * @param org
	 * @return
	 */
	public int ucslen2unicode(char[] buf,int org,int end) {
		char ucs;
		int len ,i=0;
		len = 0;
		// Two bytes for the byte-order mark that ucs2unicode writes first.
		len = len + 2;
	
		try{
			for(int l=0;l<end;l=l+2) {
				ucs = buf[org+i++];
				// LF gets two extra bytes for the CR written before it.
				if(ucs == 0x000a) len = len +2 ;
				// Codes 0xf1a0-0xf2e7 that dctosp maps are counted as two 16-bit units.
				if(ucs>=0xf1a0 && ucs<=0xf2e7 && Dpucc.dctosp(ucs,new int[2]) >= 0) len = len +2 ;
				len = len + 2 ;
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
		}
		return len;
	}
	
	/**
	 * UTF-8文字列でのバイト長をもとめる
	 * @param buf
	 * @param org
	 * @return
	 */
	public int ucslen2utf8(char[] buf,int org,int end) {
		char ucs;
		int len ,i=0 ,l;
		int[] r2 = new int[2];
		
		len = 0;
		
		try{
			for(int l2=0;l2<end;l2=l2+2) {
				ucs = buf[org+i++];
				// ASCII counts one (LF two, for the added CR), codes below 0x800 two, and other
				// plain codes three.
				if(ucs < 0x80 ) {
					if (ucs == 0x000a) len = len + 1 ;
					len = len + 1 ;
				}
				else if(ucs < 0x0800 ) len = len + 2 ;
				
				else if(ucs>=0xf1a0 && ucs<=0xf1b8 ) {
					// A nonzero dctosp result counts one byte; otherwise both returned units are
					// sized like ordinary chars.
					if (Dpucc.dctosp(ucs,r2) != 0 ) len = len + 1 ;
					else {
						l = r2[0];
						if(l < 0x80 ) {
							if (l == 0x000a) len = len + 1 ;
							len = len + 1 ;
						}
						else if(l < 0x0800 ) len = len + 2 ;
						else len = len + 3 ;

						l = r2[1];
						if(l < 0x80 ) {
							if (l == 0x000a) len = len + 1 ;
							len = len + 1 ;
						}
						else if(l < 0x0800 ) len = len + 2 ;
						else len = len + 3 ;
					}
				}
				else if(ucs>=0xf1b9 && ucs<=0xf2e7 ) {
					// A mapped code counts four bytes, one supplementary sequence built from the
					// two returned units.
					if (Dpucc.dctosp(ucs,r2)< 0 ) len = len + 1 ;
					else len = len + 4 ;
				}
				else len = len + 3 ;
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
		}
		return len;
	}

	/**
	 * UCS文字列をSJIS文字列に変換する
	 * @param buf
	 * @param org
	 * @param tmp
	 */
	public void ucs2sjis(char[] buf,int org,int end,char[] tmp) {
		char ucs;
		int i=0,j=0;
	
		// LF becomes CR LF, and codes outside ASCII and half-width kana are split into a lead byte
		// and a trail byte.
		try{
			for(int l=0;l<end;l=l+2) {
				ucs = buf[org+i++];
				if(ucs < 0x0020 ) {
					if (ucs == 0x000a) tmp[j++] = 0x000d  ;
					tmp[j++] = (char)(ucs & 0x00ff)  ;
				}
				else {
					ucs = (char)mccCcc.ucs2sjis(ucs);
					if(ucs<0x0080)  tmp[j++] = (char)(ucs & 0x00ff)  ;
					else if(ucs>0x00a0 && ucs<0x00e0) tmp[j++] = (char)(ucs & 0x00ff) ;
					else {
						tmp[j++] = (char)(ucs >> 8)  ;
						tmp[j++] = (char)(ucs & 0x00ff) ;
					}
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
		}
	}
	public void ucs2euc(char[] buf,int org,int end,char[] tmp) {
		char ucs;
		int i=0,j=0,r;
		int rstatus;

		rstatus = 0;

		try{
			for(int l=0;l<end;l=l+2) {
				ucs = buf[org+i++];
				if(ucs < 0x0020 ) {
					tmp[j++] = (char)(ucs & 0x00ff)  ;
				}
				else {
					// ASCII is written as one byte and half-width kana as 0x8e plus the byte.
					// Pairs with trail 0x21-0x7e have both bytes ORed with 0x80, and trail
					// 0xa1-0xfe gives 0x8f, lead|0x80, trail. Other codes write nothing.
					r = mccCcc.ucs2ieuc(ucs);
					ucs = (char)r;
					if(ucs<0x0080)  tmp[j++] = (char)(ucs & 0x00ff)  ;
					else if(ucs>0x00a0 && ucs<0x00e0) {
						tmp[j++] = 0x008e ;
						tmp[j++] = (char)(ucs & 0x00ff) ;
					}
					else if((ucs&0xff)>0x20 && (ucs&0xff)<0x7f) {
						tmp[j++] = (char) ((ucs >> 8)|0x80) ;
						tmp[j++] = (char) ((ucs & 0xff)|0x80)  ;
					}
					else if((ucs&0xff)>0xa0 && (ucs&0xff)<0xff) {
						tmp[j++] = 0x008f ;
						tmp[j++] = (char) ((ucs >> 8)|0x80) ;
						tmp[j++] = (char) (ucs & 0xff)  ;
					}
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
		}
	}
	public void ucs2jis(char[] buf,int org,int end,char[] tmp) {
		char ucs;
		int i=0,j=0,r,rstatus;

		rstatus = 0;

		try{
			for(int l=0;l<end;l=l+2) {
				ucs = buf[org+i++];
				if(ucs < 0x0020 ) {
					if (rstatus > 0) {
						rstatus = 0;
						tmp[j++] = 0x001b  ;
						tmp[j++] = 0x0028  ;
						tmp[j++] = 0x004a  ;
					}
					tmp[j++] = (char)(ucs & 0x00ff)  ;
				}
				else {
					r = mccCcc.ucs2ieuc(ucs);
					ucs = (char)r;
					if(ucs<0x0080) {
						if(rstatus > 0) {
							rstatus =0;
							tmp[j++] = 0x001b  ;
							tmp[j++] = 0x0028  ;
							tmp[j++] = 0x004a  ;
						}
						tmp[j++] = (char)(ucs & 0x00ff)  ;
					}
					else if(ucs>0x00a0 && ucs<0x00e0) {
						if(rstatus != 1) {
							tmp[j++] = 0x001b  ;
							tmp[j++] = 0x0028  ;
							tmp[j++] = 0x0049  ;
							rstatus = 1;
						}
						tmp[j++] = (char)(ucs & 0x007f) ;
					}
					else {
						if(rstatus != 'k') {
							rstatus = 'k';
							tmp[j++] = 0x001b  ;
							tmp[j++] = 0x0024  ;
							tmp[j++] = 0x0042  ;
						}
						tmp[j++] = (char) ((r >> 8)&0x007f)  ;
						tmp[j++] = (char) ((r & 0x00ff)&0x007f)  ;
					}
				}
			}
			// A run that does not end in mode 0 is closed with ESC ( B.
			if( rstatus >0 ) {
				tmp[j++] = 0x001b  ;
				tmp[j++] = 0x0028  ;
				tmp[j++] = 0x0042  ;
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
		}
	}
	public void ucs2unicode(char[] buf,int org,int end,char[] tmp) {
		char ucs;
		int i=0,j=0;
		int[] r = new int[2];
	
		// Little-endian byte-order mark, written before the try block, so a tmp shorter than two
		// throws.
		tmp[j++] = (char)0x00ff  ;
		tmp[j++] = (char)0x00fe  ;
		try{
			for(int l=0;l<end;l=l+2) {
				ucs = buf[org+i++];
				if(ucs == 0x000a) {
					tmp[j++] = (char)0x000d  ;
					tmp[j++] = (char)0x0000  ;
				}
				// Codes that dctosp maps are written as both returned units; unmapped ones become
				// a space.
				if(ucs>=0xf1a0 && ucs<=0xf2e7) {
					if (Dpucc.dctosp(ucs,r)< 0 ) {
						ucs = 0x0020 ;
					}
					else {
						tmp[j++] = (char)(r[0]&0x00ff)  ;
						tmp[j++] = (char)(r[0] >>8)  ;
						ucs = (char)r[1];
					}
				}
				// Low byte first, then high byte.
				tmp[j++] = (char)(ucs&0xff)  ;
				tmp[j++] = (char)(ucs>>8)  ;
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
		}
	}
	public void ucs2utf8(char[] buf,int org,int end,char[] tmp) {
		char ucs;
		int j = 0, i = 0, M_Count=0,r,l;
		int[] r2 = new int[2];
	
		// Any exception, such as running past tmp, stops the encoding and keeps what was already
		// written.
		try{
			// An odd end writes nothing; otherwise exactly end/2 chars from org are encoded.
			if (end % 2 != 0) return;
			l = 0;

			for (i = org;i< org+end/2 ;i++ ) {
				ucs = buf[i];
				if(ucs<0x80) {
					if(ucs==0x0A) {
						tmp[j++] = 0x0d ;
						//LF
					}
					tmp[j++] = (char)ucs ;
				}
				else if(ucs<0x0800) {
					tmp[j++] = (char)(0xC0|((ucs>>6)&0x1F) );
					tmp[j++] = (char)(0x80| (ucs&0x3F) );
				}
				else if(ucs>=0xf1a0 && ucs<=0xf1b8 ) {
					// Unmapped codes become one space; for mapped ones each of the two returned
					// units is encoded, with a CR before LF.
					if (Dpucc.dctosp(ucs,r2)< 0 ) {
						tmp[j++] = 0x20  ;  
					}
					else {
						for (M_Count=0;M_Count<2;M_Count++ ) {
							r =r2[M_Count];
							if(r<0x80) {
								if(r=='\n') {
									tmp[j++] = '\r' ;
								}
								tmp[j++] = (char)r ;
							}
							else if(r<0x0800) {
								tmp[j++] = (char)(0xC0|((r>>6)&0x1F) );
								tmp[j++] = (char)(0x80| (r&0x3F) );
							}
							else {
								tmp[j++] = (char)(0xE0|((r>>12)&0x0F) );
								tmp[j++] = (char)(0x80|((r>>6)&0x3F) );
								tmp[j++] = (char)(0x80|(r&0x3F) );
							}
						}
					}
				}
				else if(ucs>=0xf1b9 && ucs<=0xf2e7 ) {
					if (Dpucc.dctosp(ucs,r2)< 0 ) {
						r = 0x0020;
						tmp[j++] = (char)r ;
					}
					else {
						// Joins the surrogate pair into one code point: 0xd840 and 0xdc0b give
						// (0x40<<10)+0x0b+0x10000=0x2000b, written as F0 A0 80 8B.
						l = (((r2[0]-0xd800)<<10)+((r2[1]&0xffff)-0xdc00) + 0x10000);
						tmp[j++] =  (char)(0xF0 + ((l>>18) & 0x3f )) ;
						tmp[j++] =  (char)(0x80 + ((l>>12) & 0x3f )) ;
						tmp[j++] =  (char)(0x80 + ((l>>6) & 0x3f )) ;
						tmp[j++] =  (char)(0x80 + (l & 0x3f )) ;
					}
				}
				else {
					tmp[j++] = (char)(0xE0|((ucs>>12)&0x0F) );
					tmp[j++] = (char)(0x80|((ucs>>6)&0x3F) );
					tmp[j++] = (char)(0x80|(ucs&0x3F) );  
				}
			}
		}
		catch(Exception e) {
		}

	}
	public void close() {
		// Later calls to the SJIS, EUC and JIS methods then fail.
		mccCcc = null;
	}
	
	/**
	 * Copies the low 8 bits of each char for indexes below size that fit in both arrays; a null c
	 * returns at once.
	 */
	public void char2byte(char[] c,int size,byte[] b){
		int i ;
		if (c==null) return;
		if (b==null) b = new byte[size];
		int c_size = c.length;
		int b_size = b.length;
		for(i=0;i<size;i++){
			if (i<b_size && i<c_size)
				b[i] = (byte)c[i];
		}
		
	}
}
