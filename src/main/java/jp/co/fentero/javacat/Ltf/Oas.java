/*
 * Extracts text from a block-structured binary document held in the buffer bound to the shared Mp.
 * head recognises the format by a fixed leading byte sequence. proc walks 4-byte block headers and
 * sends each text block whose bytes are all above 1 to copy. copy decodes single bytes and
 * two-byte Shift_JIS codes through Ccc into mp_set calls. A block's last byte is held in matagi
 * and decoded at the start of the next copied block, so blocks must be copied in order on one
 * instance.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lconv.Ccc;
import jp.co.fentero.javacat.Lconv.Mcc;


public class Oas {


	// Lead byte left over at the end of a block, continued in the next block
	private int matagi = 0;
	Mp oasMp = null;
	Mcc oasMcc = null;
	Ccc oasCcc = null;

	private String className = "Oas";

	public Oas(Mp mp, Mcc mcc) {
		oasMp = mp;
		oasMcc = mcc;
		oasCcc = new Ccc();
	}

	static byte[] oas_top = { (byte) 0xF1, (byte) 0x10, (byte) 0x80, (byte) 0x00, (byte) 0xF7, 0x7E, (byte) 0x80, };



	/**
	 * Requires lim_size above 32 and the first bytes of da equal to oas_top.
	 */
	public int head(byte[] da, int osiz) {

		if (oasMp.lim_size > 32) {

			if (0 == Clib.memcmp(da, 0, oas_top, 0, oas_top.length)) {
				return 1;
			}

		}
		return 0;
	}


	public int proc(byte[] odata, int osiz) {

		for (int apos = 0; apos < osiz;) {

			int ac1;
			int ac2;
			int blsiz;

			try {
				ac1 = Lim.getchar(oasMp, apos + 0);
				ac2 = Lim.getchar(oasMp, apos + 1);
				// The block size is big-endian: bytes 0x01 0x20 give 288, and the next header is
				// at apos + 4 + 288.
				blsiz = (Lim.getchar(oasMp, apos + 2) << 8) + Lim.getchar(oasMp, apos + 3);
			} catch (JavaCatExceptions e) {
				return 0;
			}

			// Text block: header 0xF0 0x04 followed by a 16-bit block size
			if (ac1 == 0xF0 && ac2 == 0x04 && blsiz > 0 && blsiz < 0x8000) {

				// Stops the whole scan when the block would run past the buffer.
				if (Lim.pos_chk(oasMp, apos + 4, blsiz) < 0) {
					return 0;
				}

				if (check(apos + 4, blsiz) != 0) {
					copy(odata, apos + 4, blsiz);
				}
			}

			// A size of 0x8000 advances only over the 4-byte header; other blocks are skipped by
			// their size.
			if (blsiz == 0x8000) {
				blsiz = 0;
			}

			apos += 4 + blsiz;

			// Stops once Mp reports its output limit reached.
			if (oasMp.maxTextOverCheck() != 0) {
				break;
			}
		}
		return 0;
	}


	/**
	 * Returns 1 only when every byte of the block is above 1; a 0 or 1 byte, or a failed read,
	 * rejects the block.
	 */
	private int check(int data, int dsiz) {
		int check_cnt;

		try {

			for (check_cnt = 0; check_cnt < dsiz; check_cnt++) {

				if (Lim.getchar(oasMp, data + check_cnt) <= 1) {
					return 0;
				}
			}
		} catch (JavaCatExceptions e) {
			return 0;
		}

		return 1;
	}





	protected void copy(byte[] obj, int sta, int bsiz) {

		int ac2;
		int code;
		int ovoc;

		for (int apos = 0; apos < bsiz;) {

			if (this.matagi != 0) {
				ac2 = this.matagi;
				this.matagi = 0;

			} else {
				try {
					ac2 = Lim.getchar(oasMp, sta + apos);
					apos++;
				} catch (JavaCatExceptions e2) {
					return;
				}
			}

			// Reading the block's last byte defers it: the byte is stored in matagi and the method
			// returns without the closing newline.
			if (apos == bsiz) {
				this.matagi = ac2;
				return;
			} else if (ac2 <= 1) {
				break;
			}

			ovoc = 0;

			// A newline is kept and other control codes are dropped. Bytes below 0x81 pass
			// through, 0xA1 to 0xDF are converted alone, and 0xED and 0xEE are dropped. 0xEF
			// starts a skipped sequence, and any other byte is a lead byte.
			if (ac2 == '\n') {
				ovoc = '\n';
			} else if (ac2 < 0x20) {
				ovoc = 0;
			} else {

				if (ac2 < 0x81) {
					code = ac2;
					ovoc = code;
				} else if (0xA0 < ac2 && ac2 < 0xE0) {
					code = ac2;
					ovoc = oasCcc.sjis2ucs(code);
				}

				else if (ac2 == 0xED || ac2 == 0xEE) {

					ovoc = 0;

				} else if (ac2 == 0xEF) {
					try {
						ac2 = Lim.getchar(oasMp, sta + apos);
					} 
					catch (JavaCatExceptions e2) {
						return;
					}

					apos++;

					// The byte after 0xEF decides how many more bytes are skipped. It is 3 for
					// 0xBF or 0xAF; for 0xCC it is either 3 or the two-digit hex count read at the
					// current offset; any other byte skips nothing more.
					if (ac2 == 0xBF) {
						apos += 3;
					} else if (ac2 == 0xCC) {
						try {
							ac2 = Lim.getchar(oasMp, sta + apos + 2);
						} 
						catch (JavaCatExceptions e2) {
							return;
						}

						int cntup;

						if (ac2 == 0xAC) {
							cntup = 3;
						} else {
							cntup = hex(obj, sta + apos);
						}
						apos += cntup;
					} else if (ac2 == 0xAF) {
						apos += 3;
					}

					ovoc = 0;

				} else {

					// The lead and trail bytes form one code; for example, 0x88 then 0x9F give
					// 0x889F for sjis2ucs.
					code = ac2 << 8;

					try {
						ac2 = Lim.getchar(oasMp, sta + apos);
					} 
					catch (JavaCatExceptions e2) {
						return;
					}

					apos++;

					code |= ac2;

					ovoc = oasCcc.sjis2ucs(code);
				} 
			}

			// Codes of 0 or less, including dropped bytes, produce no output.
			if (ovoc > 0) {
				oasMp.mp_set(ovoc);
			}
		}

		// Ends the block's text with code 10 whenever the loop finishes without deferring a byte.
		oasMp.mp_set(10);

		return;
	}

	/**
	 * Reads two uppercase hex digits through Lim, and any other byte adds 0. Example: "1A" gives 1
	 * * 16 + 10 = 26. A failed read returns the partial value.
	 */
	private int hex(byte[] code, int sta) {
		int pos;
		int sc;
		int result;

		result = 0;
		for (pos = 0; pos < 2; pos++) {

			try {
				sc = Lim.getchar(oasMp, sta + pos);
			} 
			catch (JavaCatExceptions e) {
				return result;
			}

			if (0x30 <= sc && sc <= 0x39) {
				result = result + sc - 0x30;
			} else if (0x41 <= sc && sc <= 0x46) {
				result = result + sc - 0x41 + 10;
			}

			if (pos == 0) {
				result *= 16;
			}
		}
		return result;
	}
}
