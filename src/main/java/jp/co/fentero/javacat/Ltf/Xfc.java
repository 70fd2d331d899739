/*
 * Finds the strings of a spreadsheet shared-string table held in the Mp buffer and turns them into
 * text. The table is a first record of type 0xfc followed by any number of 0x3c records. A string
 * may split at a record boundary and change its character width there. One path, init with a count
 * array, calls count and then copy, both sizing each string with kanjif3, and returns Xls_fc byte
 * spans. The other, init with an XlsSst array, builds a list of byte pieces for each string.
 * output later sends 1-byte pieces to I2u.iso2ducs and 2-byte pieces to Xls.setstr.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterXls;
import jp.co.fentero.javacat.Lconv.I18n;
import jp.co.fentero.javacat.Lconv.I2u;
import jp.co.fentero.javacat.Lconv.Mcc;

public class Xfc implements InterXls {
	Ole xfcOle = null;
	Xls xfcXls = null;
	Mcc xfcMcc = null;
	Mp xfcMp = null;
	private String className = "Xfc";
	private static final int XLS_FORMATRUN_SIZE = 4;

	public Xfc(Ole ole, Xls xls) {
		xfcOle = ole;
		xfcXls = xls;
		xfcMcc = new Mcc();
		xfcMp = xfcOle.oleMp;
	}
	/************************************************************************/
	/*	Rich-Text, Asian Phonetic	*/
	/* 	cnt[0]: number of strings, or -2 if out of memory	*/
	/************************************************************************/
	Xls_fc[] init(byte [] buf, int p, int size, int cnt[])  {
		int i;
		Xls_fc [] fc = null;
		// A negative count (-6 for a bad header) skips allocation and returns null with that value
		// in cnt[0]; zero also returns null. cnt[0] reports count's figure, not copy's return
		// value.
		i = count(buf, p, size);
		if (i > 0) {
			try {
				fc = new Xls_fc[i];
			} catch (OutOfMemoryError e) {
				cnt[0] = -2;
				return fc;
			}
			for (int j=0;j<i;j++)
				fc[j] = new Xls_fc();
			copy (buf, p, size, fc, 0);
		}
		cnt[0] = i;
		return fc;
	}
	/*	count strings	*/
	int count (byte [] buf, int p, int size) {
		// Walks the records from offset p in the Mp buffer and counts the strings that kanjif3 can
		// size. Returns -6 on a bad first-record total or a failed read. Otherwise it returns the
		// count so far when it meets a record type other than 0xfc or 0x3c or reaches size.
		int n;
		n = 0;
		int fg = 0;
		int off = 0;	//	position inside the current record
		int srlen = 0;
		int [] sr = new int[5];

		// Each pass reads a 4-byte header (type, then length), moves pos past it, and the loop
		// step then moves over srlen bytes of data.
		for (int pos=0;pos<size;pos+=srlen) {
			int xflag = 0;
			int type = 0;
			try {
				type = Lim.getshort(xfcMp, p+pos);
				srlen = Lim.getshort(xfcMp, p+pos+2);
				pos += 4;
				// The 0xfc record starts with 8 bytes of totals. The 4-byte value at p+8 (the
				// second total when pos is 4) must be positive and below 2^24, and strings start
				// at off 8.
				if (type == 0xfc) {
					int l;
					l = Lim.getlong(xfcMp, p+8);
					if (l <= 0)
						return -6;
					if ((l & 0xff000000) != 0)
						return -6;
					off = 8;
				}
				else if (type != 0x3c)
					return n;
			} catch (JavaCatExceptions e) {
				return -6;
			}
			for (;off<srlen;) {
				// prev is the number of bytes left in the record. A negative result or a string
				// over 16384 bytes ends the walk of this record.
				xflag = kanjif3(p+pos+off, srlen-off, sr);
				if (xflag < 0 || sr[3] > 16384) {
					break;
				}
				off += sr[3];
				n++;
			}
			// off now holds how far the last string ran past the record end, which is where string
			// data resumes in the next record.
			off -= srlen;
			if (xflag == 3) {
				off++;
				// The next record's 1-byte width flag sits right after its 4-byte header; if it
				// lies beyond lim_size the walk ends.
				if (p+pos+srlen+4 > xfcMp.lim_size) break;
				try {
					fg = Lim.getchar(xfcMp, p+pos+srlen+4);
				} catch (JavaCatExceptions e) {
					return n;
				}
				// A split string's remaining sr[4] characters may change width. For example, with
				// 5 characters left, first part 2-byte and flag 0: off assumed 10 bytes but only 5
				// follow, so 5 is subtracted. The opposite case adds 5.
				if (sr[0] == 1 && fg == 0)
					off -= sr[4];
				if (sr[0] == 0 && fg == 1)
					off += sr[4];
			}
		}
		return n;
	}
	/*	Rich-Text, Asian Phonetic	*/
	int copy (byte [] buf, int p, int size, Xls_fc [] fc, int n) {
		// Repeats count's walk and fills fc from index n with each string's character span.
		// Returns the number stored, or -6 on a failed read.
		int fg = 0;
		int cnt = 0;
		int last;		//	index of the last stored string
		int off = 0;	//	position inside the current record
		int type = 0;
		int srlen = 0;
		int [] sr = new int[5];
		int i;
		int pos;
		int bt;
		last = n;
		for (pos=0;pos<size;pos+=srlen) {
			int xflag = 0;
			try {
				type = Lim.getshort(xfcMp, p+pos);
				srlen = Lim.getshort(xfcMp, p+pos+2);
			} catch (JavaCatExceptions e) {
				return -6;
			}
			pos += 4;
			if (type == 0xfc) {
				int l;
				try {
					l = Lim.getlong(xfcMp, p+8);
				} catch (JavaCatExceptions e) {
					return -6;
				}
				if (l <= 0)
					return -6;
				if ((l & 0xff000000) > 0)
					return -6;
				off = 8;
			}
			else if (type != 0x3c)
				return cnt;
			
			for (;off<srlen;) {
				try {
					// i is the string's character count, read again here to size the span.
					i = Lim.getshort(xfcMp, p+pos+off);
				} catch (JavaCatExceptions e) {
					return -6;
				}
				xflag = kanjif3(p+pos+off, srlen-off, sr);
				if (xflag < 0 || sr[3] > 16384) {
					break;
				}
				fc[n].x_flag = sr[0];
				// The characters start after the 2-byte count, the flag byte and sr[1] extra
				// header bytes. Their size in this record is the characters not carried over,
				// times the width. Example: 10 wide characters with 5 carried over give x_size
				// (10-5)<<1 = 10. The fields are set only if pos_chk accepts the range.
				bt = Lim.pos_chk(xfcMp, p+pos+off+sr[1]+3, (i << sr[0]) - (sr[4] << sr[0]));
				if (bt >= 0) {
					fc[n].x_p = p+pos+off+sr[1]+3;   /* base string position */
					fc[n].x_size = (i << sr[0]) - (sr[4] << sr[0]);   /* copy byte length */
				}
				off += sr[3];
				cnt++;
				last = n;
				n++;
			}
			off -= srlen;
			// The carried part belongs to the last string stored. It starts after the next
			// record's 4-byte header and 1-byte flag (srlen+5) and spans sr[4]<<fg bytes; with 5
			// characters and fg 0 that is 5 bytes.
			if (xflag == 3) {
				off++;
				try {
					fg = Lim.getchar(xfcMp, p+pos+srlen+4);
				} catch (JavaCatExceptions e) {
					return cnt;
				}
				if (sr[0] == 1 && fg == 0)
					off -= sr[4];
				else if (sr[0] == 0 && fg == 1)
					off += sr[4];
				fc[last].x_flag2 = fg;   /* 1 or 0 */
				bt = Lim.pos_chk(xfcMp, p+pos+srlen+5, sr[4] << fg);
				if (bt >= 0) {
					fc[last].x_p2 = p+pos+srlen+5;  /* position of the part continued in the next record */
					fc[last].x_size2 = sr[4] << fg;  /* size of the part continued in the next record */
				}
			}
		}
		return cnt;
	}
	/************************************************************************/
	/*	Rich-text	*/
	/************************************************************************/
	int init (byte [] buf, int size, int off, Xls.XlsSst [][] fxsst, int [] cnt)  {
		// Builds fxsst[0], one XlsSst for each unique string, and gives each a list of pieces
		// pointing into xfcMp.lim_buf, one piece for each record the characters touch. Returns 0
		// on success, -3 on malformed data, -2 on allocation failure and -6 on a failed read.
		int i, j, k;
		int rri;
		int cch;
		int flag;
		int m;		//	characters already stored of a continued string
		int skip;	//	extra bytes of a string carried into the next record
		int p;	//	buffer position
		int ok;	//	1 while a string is continued in the next record
		int pos;
		int limsz;
		int begin;	//	offset of the current record
		
		j=k=0;
		i=rri=cch=0;
		m=skip=0;
		pos=0;
		ok = 0;

		// The two 4-byte totals need at least 8 bytes. The first read, i, must not be smaller than
		// the second, j, the number of entries to build.
		if (size < 8)
			return -3;
		i = Ole.get4byteNum(buf, off+0);
		j = Ole.get4byteNum(buf, off+4);
		pos += 8;
		if (i < j)
			return -3;
		// Each string needs at least 3 header bytes, so j cannot exceed a third of the bytes left
		// in the Mp buffer after off.
		if (j < 0 || j > (xfcMp.lim_size - off) / 3)
			return -3;
		if (j == 0) {
			fxsst[0] = null;
			cnt[0] = 0;
			return 0;
		}
		try {
			fxsst[0] = new Xls.XlsSst[j];
		} catch (OutOfMemoryError e) {
			return -2;
		}
		for (k=0;k<j;k++)
			fxsst[0][k] = new Xls.XlsSst();
		// cnt[0] is set before the walk, so it still reads j if the walk later returns an error.
		cnt[0] = j;
		limsz = size;
		try {
			// begin is the offset of the current record's data from off, pos is relative to begin,
			// and limsz is the current record's length (size for the first record).
			for (k=0,begin=0;;) {
				if (ok == 0) {
					for (;pos<limsz && k<j;) {
						fxsst[0][k].cch = Lim.getshort(xfcMp, off+begin+pos);
						pos += 2;
						flag = Lim.getchar(xfcMp, off+begin+pos);
						pos++;
						// Flag bit 0x08 adds a 2-byte run count rri, whose runs take 4 bytes each.
						// Bit 0x04 adds a 4-byte extra size, held in cch. Bit 0x01 marks 2-byte
						// characters.
						if ((flag & 0x08) != 0) {
							if (Lim.pos_chk(xfcMp, off+begin+pos, 2) < 0)
								return -3;
							rri = Lim.getshort(xfcMp, off+begin+pos);
							pos += 2;
						}
						else rri = 0;
						if ((flag & 0x04) != 0) {
							if (Lim.pos_chk(xfcMp, off+begin+pos, 4) < 0)
								return -3;
							cch = Lim.getlong(xfcMp, off+begin+pos);
							pos += 4;
						}
						else cch = 0;
						if ((flag & 0x01) != 0) {
							if (fxsst[0][k].cch != 0) {
								fxsst[0][k].sstData = new Xls.XlsSst.SstData[1];
								fxsst[0][k].sstData[0] = new Xls.XlsSst.SstData();
								fxsst[0][k].cnt = 1;
								fxsst[0][k].sstData[0].data = xfcMp.lim_buf;
								fxsst[0][k].sstData[0].offset = off+begin+pos;
								fxsst[0][k].sstData[0].flag = 1;
								// If the characters overrun the record, only what fits is stored
								// and ok is set. Example: 300 wide characters with 200 bytes left
								// store len 200, set m to 100 and continue in the next record.
								if (fxsst[0][k].cch * 2 > limsz - pos) {
									fxsst[0][k].sstData[0].len = limsz - pos;
									m = fxsst[0][k].sstData[0].len / 2;
									ok = 1;
									if (Lim.pos_chk(xfcMp, off+begin+pos, fxsst[0][k].sstData[0].len) < 0)
										return -3;
									pos += fxsst[0][k].sstData[0].len;
									break;
								}
								fxsst[0][k].sstData[0].len = fxsst[0][k].cch * 2;
								if (Lim.pos_chk(xfcMp, off+begin+pos, fxsst[0][k].sstData[0].len) < 0)
									return -3;
								pos += fxsst[0][k].cch * 2;
							}
						}
						else {
							if (fxsst[0][k].cch != 0) {
								fxsst[0][k].sstData = new Xls.XlsSst.SstData[1];
								fxsst[0][k].sstData[0] = new Xls.XlsSst.SstData();
								fxsst[0][k].cnt = 1;
								fxsst[0][k].sstData[0].data = xfcMp.lim_buf;
								fxsst[0][k].sstData[0].offset = off+begin+pos;
								fxsst[0][k].sstData[0].flag = 0;
								if (fxsst[0][k].cch > limsz - pos) {
									fxsst[0][k].sstData[0].len = limsz - pos;
									m = fxsst[0][k].sstData[0].len;
									ok = 1;
									if (Lim.pos_chk(xfcMp, off+begin+pos, fxsst[0][k].sstData[0].len) < 0)
										return -3;
									pos += fxsst[0][k].sstData[0].len;
									break;
								}
								fxsst[0][k].sstData[0].len = fxsst[0][k].cch;
								if (Lim.pos_chk(xfcMp, off+begin+pos, fxsst[0][k].sstData[0].len) < 0)
									return -3;
								pos += fxsst[0][k].cch;
							}
						}
						// The runs and extra bytes are skipped. Any part past the record end is
						// kept in skip so that the next record's walk starts after it.
						p = pos + rri * 4;
						if (p + cch > limsz) {
							skip = p + cch - limsz;
							cch = cch - skip;
						}
						pos = p + cch;
						k++;
					}
				}
				else {
					// A continued string resumes with a 1-byte flag that sets the width of its
					// remaining characters. The piece array is regrown by one entry and the old
					// entries are copied in.
					if (Lim.pos_chk(xfcMp, off+begin+pos, 1) < 0)
						return -3;
					flag = Lim.getchar(xfcMp, off+begin+pos);
					pos++;
					Xls.XlsSst.SstData [] dummy = fxsst[0][k].sstData;
					fxsst[0][k].sstData = new Xls.XlsSst.SstData[fxsst[0][k].cnt+1];
					for (int n=0;n<fxsst[0][k].cnt;n++)
						fxsst[0][k].sstData[n] = dummy[n];
					fxsst[0][k].sstData[fxsst[0][k].cnt] = new Xls.XlsSst.SstData();
					++fxsst[0][k].cnt;
					fxsst[0][k].sstData[fxsst[0][k].cnt-1].data = xfcMp.lim_buf;
					fxsst[0][k].sstData[fxsst[0][k].cnt-1].offset = off+begin+pos;
					if ((flag & 0x01) != 0) {
						fxsst[0][k].sstData[fxsst[0][k].cnt-1].flag = 1;
						// Example: 200 of 300 characters remain, now 1-byte (flag 0). If 200 bytes
						// fit, len is 200 and the string ends here.
						if ((fxsst[0][k].cch-m) * 2> limsz - pos) {
							fxsst[0][k].sstData[fxsst[0][k].cnt-1].len = limsz - pos;
							m += (limsz - pos) / 2;
							ok = 1;
							if (Lim.pos_chk(xfcMp, off+begin+pos, fxsst[0][k].sstData[fxsst[0][k].cnt-1].len) < 0)
								return -3;
							pos += (limsz - pos);
						}
						else {
							fxsst[0][k].sstData[fxsst[0][k].cnt-1].len = (fxsst[0][k].cch-m) * 2;
							if (Lim.pos_chk(xfcMp, off+begin+pos, fxsst[0][k].sstData[fxsst[0][k].cnt-1].len) < 0)
								return -3;
							p = pos + fxsst[0][k].sstData[fxsst[0][k].cnt-1].len + rri * 4;
							if (p + cch <= limsz) {
								pos = p + cch;
								k++;
								ok = 0;
								// continue goes back to the ok == 0 branch to parse more strings
								// in this same record.
								continue;
							}
							skip = p + cch - limsz;
							cch = cch - skip;
							pos = p + cch;
							k++;
							ok = 0;
						}
					}
					else {
						fxsst[0][k].sstData[fxsst[0][k].cnt-1].flag = 0;
						if (fxsst[0][k].cch-m > limsz - pos) {
							fxsst[0][k].sstData[fxsst[0][k].cnt-1].len = limsz - pos;
							m += (limsz - pos);
							ok = 1;
							if (Lim.pos_chk(xfcMp, off+begin+pos, fxsst[0][k].sstData[fxsst[0][k].cnt-1].len) < 0)
								return -3;
							pos += (limsz - pos);
						}
						else {
							fxsst[0][k].sstData[fxsst[0][k].cnt-1].len = fxsst[0][k].cch-m;
							if (Lim.pos_chk(xfcMp, off+begin+pos, fxsst[0][k].sstData[fxsst[0][k].cnt-1].len) < 0)
								return -3;
							p = pos + (fxsst[0][k].cch-m) + rri * 4;
							if (p + cch <= limsz) {
								pos = p + cch;
								k++;
								ok = 0;
								continue;
							}
							skip = p + cch - limsz;
							cch = cch - skip;
							pos = p + cch;
							k++;
							ok = 0;
						}
					}
				}
				// The next record header is read. Any type other than 0x3c ends the table, which
				// is an error (-3) if a string is still unfinished.
				if (Lim.pos_chk(xfcMp, off+begin+pos, 4) < 0)
					return -3;
				i = Lim.getshort(xfcMp, off+begin+pos);
				limsz = Lim.getshort(xfcMp, off+begin+pos+2);
				pos += 4;
				if (i != 0x3c) {
					if (ok == 1)
						return -3;
					break;
				}
				else {
					// begin moves to the new record's data, and parsing starts skip bytes in, past
					// runs or extra bytes carried over.
					begin += pos;
					pos = skip;
					skip = 0;
				}
			}
		} catch (JavaCatExceptions e) {
			return -6;
		}
		return 0;
	}
	/**
	 * Emits entry idx piece by piece in list order. Returns -3 for a null table or idx >= count,
	 * and 0 at once for an empty string.
	 */
	int output(Xls.XlsSst [] sst, int count, int idx) {
		int p;
		I18n.I18Ncode vals = new I18n.I18Ncode();
		int rv=0;
		if (sst == null)
			return -3;
		if (idx >= count)
			return -3;
		if (sst[idx].cch == 0)
			return 0;
		for (p=0;p<sst[idx].cnt;p++) {
			if (sst[idx].sstData[p].flag == 0) {
				vals.cap = xfcMp;
				vals.dst = null;
				vals.ucs_cnt = 0;
				// A 1-byte piece is converted through I2u into xfcMp with the value 1024 passed
				// along, and a nonzero result stops the output and is returned.
				rv = I2u.iso2ducs(sst[idx].sstData[p].data, sst[idx].sstData[p].offset, sst[idx].sstData[p].len, 1024, vals);
				if (rv != 0) return rv;
			}
			else {
				xfcXls.setstr(sst[idx].sstData[p].data, sst[idx].sstData[p].offset, sst[idx].sstData[p].len);
			}
		}
		return 0;
	}
	/**
	 * Sizes the string whose header is at fp and fills sr. It returns 1 if the whole string fits
	 * in prev bytes, 2 if even its header does not, and 4 if the characters fit but the trailing
	 * data spills. It returns 3 if the characters split, with sr[4] set, and -6 on a bad flag,
	 * size or read.
	 */
	int kanjif3 (int fp, int prev, int [] sr) {
		int xloop;
		int cch;
		int flag;
		int j, srlen, total, rest;
		xloop = 0;
		try {
			cch		= Lim.getshort(xfcMp,fp);
			flag 	= Lim.getchar(xfcMp,fp+2);
			Lim.getchar(xfcMp,fp+3);
		} catch (JavaCatExceptions e) {
			return -6;
		}
		if ((flag & 0x01) != 0)
			xloop=1;
		else
			xloop = 0;
		j = srlen = 0;
		// The flag value picks the extra header layout: 0 bytes; 4 bytes (a 2-byte extra size read
		// at fp+3); 2 bytes (a run count times 4); or 6 bytes (runs times 4 plus a 2-byte size
		// read at fp+5).
		switch(flag) {
			case 0x30:
			case 0x00:
			case 0x01:
				break;
			case 0x04:
			case 0x05:
			case 0x35:
				try {
					srlen = Lim.getshort(xfcMp,fp+3);
				} catch (JavaCatExceptions e) {
					return -6;
				}
				j = 4;
				break;
			case 0x08:
			case 0x09:
				try {
					srlen = Lim.getshort(xfcMp,fp+3);
				} catch (JavaCatExceptions e) {
					return -6;
				}
				srlen *= 4;
				j = 2;
				break;
			case 0x0c:
			case 0x0d:
			case 0x1b:
				try {
					srlen = Lim.getshort(xfcMp,fp+3);
					j = Lim.getshort(xfcMp,fp+5);
				} catch (JavaCatExceptions e) {
					return -6;
				}
				srlen *= 4;
				srlen += j;
				j = 6;
				break;
			default:
				return -6;
		}
		// Example: cch 10 with flag 0x01 gives total 3+0+20+0 = 23. With prev 13, the 13 bytes
		// cover the header and the first 5 characters, so rest is (23-13)>>1 = 5 and the result is
		// 3.
		total = 3 + j + (cch << xloop) + srlen;
		sr[0] = xloop;
		sr[1] = j;           /* extra header size */
		sr[2] = srlen;       /* extra data size */
		sr[3] = total;       /* whole string size */
		sr[4] = 0;           /* characters continued in the next record */
		if (total <= 0 || total > 16384)
			return -6;
		if (total <= prev) {   /* xflag = 1 */
			return 1;
		}
		if(prev < 3 + j) {    /* xflag = 2 */
			return 2;
		}
		if (prev >= 3 + j + (cch << xloop)) {
			return 4;
		}
		rest = ((3 + j + (cch << xloop) - prev) >> xloop);
		// Only 1 to 4096 carried characters are accepted; anything else returns -6.
		if (rest <= 4096 && rest > 0) {
			sr[0] = xloop;
			sr[1] = j;
			sr[2] = srlen;
			sr[3] = total;
			sr[4] = rest;
			return 3;
		}
		return -6;
	}
}
