/*
 * Converts single character codes between Shift_JIS, UCS-2 and a JIS row/cell form. The four
 * *_conv methods share one lookup: the high byte picks an Out_idx row whose start, count and
 * offset map the low byte into a flat table, and a zero entry means no mapping. isieuc and issjis
 * return 0 for codes outside each form.
 */
package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Ccc
 *<li>機能：文字コード変換
 */
public class Ccc {
	public Utos utos;
	public Stou stou;
	public Btou btou;
	public Ctou ctou;
	/**
	 * Fallback char that utos_conv returns for unmapped codes.
	 */
	int Dhkccc_default_char = 0x0020;	/* default char = space */
	
	public Ccc() {
		utos = new Utos(this);
		stou = new Stou(this);
		btou = new Btou(this);
		ctou = new Ctou(this);
	}

	/**
	 * Example: c=0x8140 with idx[0x81] of st=0x40, n=0x20, ofs=300 reads table index
	 * 300+0x40-0x40=300; lo=0x60 falls outside st..st+n-1 and yields defchar.
	 */
	public int btou_conv(int c, Out_idx[] idx, int defchar) {
		int result = 0;
		int hi = (c >> 8) & 0xff;
		// A high byte past the end of the index returns 0, not defchar.
		if (hi >= idx.length) return 0;
		int n;
		if ((n = idx[hi].oi_n) > 0) {
			int lo = c & 0xff;
			int st = idx[hi].oi_st;
			/* st=0xff,n=0xff は行全体(256文字)を表す */
			if (st == 0xff && n == 0xff) {
				st = 0;
				n = 0x100;
			}
			if (n > 0 && lo >= st && lo < st + n) {
				result = Btable.getval(idx[hi].oi_ofs + lo - st);
			}
		}
		if (result == 0) result = defchar;
		return result;
	}

	public int ctou_conv(int c, Out_idx[] idx, int defchar) {
		int result = 0;
		int hi = (c >> 8) & 0xff;
		if (hi >= idx.length) return 0;
		int n;
		if ((n = idx[hi].oi_n) > 0) {
			int lo = c & 0xff;
			int st = idx[hi].oi_st;
			/* st=0xff,n=0xff は行全体(256文字)を表す */
			if (st == 0xff && n == 0xff) {
				st = 0;
				n = 0x100;
			}
			if (n > 0 && lo >= st && lo < st + n) {
				result = Ctable.getval(idx[hi].oi_ofs + lo - st);
			}
		}
		if (result == 0) result = defchar;
		return result;
	}

	public int stou_conv(int c, Out_idx[] idx, int defchar) {
		int result = 0;
		int hi = (c >> 8) & 0xff;
		if (hi >= idx.length) return 0;
		int n;
		if ((n = idx[hi].oi_n) > 0) {
			int lo = c & 0xff;
			int st = idx[hi].oi_st;
			/* st=0xff,n=0xff は行全体(256文字)を表す */
			if (st == 0xff && n == 0xff) {
				st = 0;
				n = 0x100;
			}
			if (n > 0 && lo >= st && lo < st + n) {
				result = Stable.getval(idx[hi].oi_ofs + lo - st);
			}
		}
		if (result == 0) result = defchar;
		return result;
	}

	public int utos_conv(int c, Out_idx[] idx, int defchar) {
		int result = 0;
		int hi = (c >> 8) & 0xff;
		if (hi >= idx.length) return 0;
		int n;
		if ((n = idx[hi].oi_n) > 0) {
			int lo = c & 0xff;
			int st = idx[hi].oi_st;
			/* st=0xff,n=0xff は行全体(256文字)を表す */
			if (st == 0xff && n == 0xff) {
				st = 0;
				n = 0x100;
			}
			if (n > 0 && lo >= st && lo < st + n) {
				result = Utable.getval(idx[hi].oi_ofs + lo - st);
			}
		}
		if (result == 0) result = Dhkccc_default_char;
		return result;
	}
	
	/**
	 * Example: 0x8140 gives i=0x81-0x71=0x10, then 0x21; trail 0x40 is below 0x9e, so j=0x21 and
	 * the result is 0x2121. Trails from 0x9e select the next, even row.
	 */
	public int sjis2jis(int c) {
	    int            i, j;
	    
	    if(c < 0x80) return(c);
	    i = (c >> 8) - (((c >> 8) <= 0x9f) ? 0x71 : 0xb1);
	    i = i * 2 + 1;
	    j = c & 0xff;
	    if(j > 0x7f) j--;
	    if(j >= 0x9e) {
	        i++;
	        j = j - 0x7d;
	    }
	    else
	        j = j - 0x1f;
	    c = (i << 8) | j;
	    return(c);
	}
	/**
	 * Inverse of sjis2jis: 0x2121 has an odd row, so the trail is 0x21+0x1f=0x40 and the lead
	 * ((0x21-0x21)>>1)+0x81=0x81, giving 0x8140.
	 */
	public int jis2sjis(int c) {
	    int             i;
	    
	    if(c < 0x80) return(c);
	    if(((c >> 8) & 1) != 0)
	        i = (c & 0xff) + 0x1f;
	    else
	        i = (c & 0xff) + 0x7d;
	    if(i >= 0x7f) i++;
	    c = (((c >> 8) - 0x21) >> 1) + 0x81;
	    if(c > 0x9f) c = c + 0x40;
	    return((c << 8) | i);
	}

	/**
	 * Same arithmetic as sjis2jis, but half-width kana 0xa1-0xdf also pass through unchanged; the
	 * result has no high bits set, and ucs2euc in Dhkmcc sets them.
	 */
	public int sjis2ieuc(int c) {
	    int             i, j;
	    
	    if ((i=c)<0x080) return i;
	    if ((c > 0xa0) && (c < 0xe0)) return c;
	    i = (c >> 8) - (((c >> 8) <= 0x9f) ? 0x71 : 0xb1);
	    i = i * 2 + 1;
	    j = c & 0xff;
	    if(j > 0x7f) j--;
	    if(j >= 0x9e) {
	        i++;
	        j = j - 0x7d;
	    }
	    else
	        j = j - 0x1f;
	    c = (i << 8) | j;
	    return(c);
	}
	/**
	 * Returns 0 when the input fails isieuc or when the converted code fails issjis.
	 */
	public int ieuc2sjis(int c) {
	    int             i;
	    
	    c = isieuc(c);
	    if( c <0x80 ) return c;
	    if((c > 0xa0) && (c < 0xe0)) return c;
	    if(((c >> 8) & 1) != 0)
	        i = (c & 0xff) + 0x1f;
	    else
	        i = (c & 0xff) + 0x7d;
	    if(i >= 0x7f) i++;
	    c = (((c >> 8) - 0x21) >> 1) + 0x81;
	    if(c > 0x9f) c = c + 0x40;
	    return(issjis((c << 8) | i));
	}
	public int sjis2ucs(int c) {
		    return stou.conv(c);
	}
	public int ieuc2ucs(int c) {
		return stou.conv(ieuc2sjis(c));
	}

	public int ucs2sjis(int n) {
	    return utos.conv(n);
	}
	public int ucs2ieuc(int c) {
			if( c ==0x005c ) return c;
		    return sjis2ieuc(utos.conv(c));
	}
	/**
	 * Accepts 0x00-0x7e, 0xa1-0xdf, and pairs whose two bytes both lie in 0x21-0x7e.
	 */
	int isieuc(int c) {
		if(c<0) return 0;
		if((c >= 0x0) && (c < 0x7f)) return c;
		if((c >= 0x7f) && (c < 0xa1)) return 0;
		if((c >= 0xa1) && (c < 0xe0)) return c;
		if((c >= 0xe0) && (c < 0x100)) return 0;
	    int i = c >> 8;
	    int j = c&0xff;
	    if(i<0x21) return 0;
	    if(i>0x7e) return 0;
	    if(j<0x21) return 0;
	    if(j>0x7e) return 0;
	    return c;
	}

	/**
	 * Accepts the same single bytes as isieuc, and pairs with lead 0x81-0x9f or 0xe0-0xfc and
	 * trail 0x40-0xfc except 0x7f.
	 */
	int issjis(int c) {
		if(c<0) return 0;
		if((c >= 0x0) && (c < 0x7f)) return c;
		if((c >= 0x7f) && (c < 0xa1)) return 0;
		if((c >= 0xa1) && (c < 0xe0)) return c;
		if((c >= 0xe0) && (c < 0x100)) return 0;
	    int i = c >> 8;
	    int j = c&0xff;
	    if(i<0x81) return 0;
	    if(i>=0xa0 && i<0xe0) return 0;
	    if(i>0xfc) return 0;
	    if(j<0x40) return 0;
	    if(j==0x7f) return 0;
	    if(j>0xfc) return 0;
	    return c;
	}
	
}
