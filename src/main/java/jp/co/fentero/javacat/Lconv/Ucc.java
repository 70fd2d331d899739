package jp.co.fentero.javacat.Lconv;

import jp.co.fentero.javacat.Lbase.Asc;
import jp.co.fentero.javacat.Lbase.Io;

public class Ucc {

	public static int Dhkucc_called = 0;

	public static String Dhkucc_directory;
	/*
	 * directory name. The files about the other code convert are searched.
	 */
	public String Dhkcmn_error;

	public byte Dhkucc_rcbuf[];
	/* convert table file buffer. */
	public int Dhkucc_rcbufsize;
	/* convert table file size. */
	public short Dhkucc_s2ucd;
	/* SJIS to UNICODE default code. */
	public short Dhkucc_i2ucd;
	/* IEUC to UNICODE default code. */
	public short Dhkucc_u2scd;
	/* UNICODE to SJIS default code. */
	public short Dhkucc_u2icd;
	/* UNICODE to IEUC default code. */

	public short Dhkucc_s2u[] = new short[65536];
	/* SJIS to UNICODE table. */
	public short Dhkucc_i2u[] = new short[65536];
	/* IEUC to UNICODE table. */
	public short Dhkucc_u2s[] = new short[65536];
	/* UNICODE to SJIS table. */
	public short Dhkucc_u2i[] = new short[65536];
	/* UNICODE to IEUC table. */
	public short Dhkucc_iek;
	/* IEUC kanji-code CHAR FIRST. */
	public short Dhkucc_ieh;
	/* IEUC hojo-kanji-code CHAR FIRST. */
	public short Dhkucc_iep;
	/* IEUC private use code CHAR FIRST. */
	public short Dhkucc_ies;
	/* IEUC surrogate pare CHAR FIRST. */

	public String Dhkucc_buf1 = "";
	/* work. */
	public String Dhkucc_buf2 = "";
	/* work. */
	public String Dhkucc_buf3 = "";
	/* work. */

	/* rc-filer maximam size. */
	public final int RC_BUF_SIZE = 4096;

	Io i_Io = null;
	Asc i_Asc = null;

	public Ucc() {
		i_Io = new Io();
		i_Asc = new Asc();

		return;
	}

	public void Dhkucc_quick_init() {
		Dhkucc_init_set(Dhkucc_s2u);
		Dhkucc_init_set(Dhkucc_i2u);
		Dhkucc_init_set(Dhkucc_u2s);
		Dhkucc_init_set(Dhkucc_u2i);
		return;
	}

	/*** Dhkucc_init get parameter from dhkrc file ***/
	public int Dhkucc_init(String name) {
		Dhkucc_rcbuf = new byte[RC_BUF_SIZE];

		Dhkucc_read_rc_quick(name);

		Dhkucc_memo();

		return 0;
	}

	/*** Dhkucc_memo convartb ***/
	public void Dhkucc_memo() {
		for (int c = 0; c < 65536; c++) {
			if (Dhkucc_u2s[c] > 0 && Dhkucc_u2i[c] > 0)
				continue;

			// no code set
			if (((short) (Dhkucc_u2s[c] + Dhkucc_u2i[c])) == 0)
				continue;

			/* skip codes over 0xf000 */
			if (Dhkucc_u2s[c] > 0xf000)
				continue;

			/* make ieuc-code */
			if (Dhkucc_u2s[c] > 0) {
				Dhkucc_u2i[c] = Dhkucc_sjis2jis(Dhkucc_u2s[c]);

				continue;
			}

			/* make sjis-code */
			else {
				Dhkucc_u2s[c] = Dhkucc_jis2sjis(Dhkucc_u2i[c]);
			}
		}

		return;
	}

	public short Dhkucc_sjis2jis(short ch_short) {
		int c = 0;
		int c1 = 0;
		int c2 = 0;

		c = ch_short;
		if (c < 0x80)
			return (short) (c);

		c1 = c >> 8;
		c2 = c & 0xff;

		if (c1 <= 0x9f)
			c1 = c1 - 0x71;
		else
			c1 = c1 - 0xb1;

		c1 = c1 * 2;
		if (c2 > 0x7f)
			c2 = c2 - 1;

		if (c2 >= 0x9e) {
			c1 = c1 + 2;
			c2 = c2 - 125;
		}

		else {
			c1 = c1 + 1;
			c2 = c2 - 31;
		}
		c = c1 << 8;
		c = c | c2;

		return (short) (c);
	}

	public short Dhkucc_jis2sjis(short ch_short) {
		int c1 = 0;
		int c2 = 0;

		int c = ch_short;
		if (c < 0x80)
			return (short) c;

		c1 = c >> 8;
		c2 = c & 0xff;

		if ((c1 & 1) > 0)
			c2 = c2 + 31;
		else
			c2 = c2 + 126 - 1;

		if (c2 >= 0x7f)
			c2 = c2 + 1;

		c1 = c1 - 0x21;
		c1 = c1 >> 1;
		c1 = c1 + 0x81;
		if (c1 > 0x9f)
			c1 = c1 + 0x40;

		c = c1 << 8;
		c = c | c2;

		return (short) c;
	}

	public void Dhkucc_init_set(short t[]) {
		int c = 0;

		if (t == null)
			return;
		int max = t.length;

		if (9 < max)
			t[9] = 9;
		else
			return;

		if (10 < max)
			t[10] = 10;
		else
			return;

		if (13 < max)
			t[13] = 13;
		else
			return;

		for (c = 0x20; c < 0x7f; c++) {
			if (c < max)
				t[c] = (short) c;
			else
				return;
		}
	}

	/*** conversion code below ***/
	public short Dhkucc_sjis2ucs(short ch) {
		if (Dhkucc_s2u[ch] != 0)
			return Dhkucc_s2u[ch];
		else
			return Dhkucc_s2ucd; /* default code */
	}

	public int Dhkucc_sjis2ucs(int ch) {
		if (Dhkucc_s2u[ch] != 0)
			return Dhkucc_s2u[ch];
		else
			return Dhkucc_s2ucd; /* default code */
	}

	public short Dhkucc_ieuc2ucs(short ch) {
		if (Dhkucc_i2u[ch] != 0)
			return Dhkucc_i2u[ch];
		else
			return Dhkucc_i2ucd; /* default code */
	}

	public short Dhkucc_ieuc2ucs(int ch) {
		if (Dhkucc_i2u[ch] != 0)
			return Dhkucc_i2u[ch];
		else
			return Dhkucc_i2ucd; /* default code */
	}

	public short Dhkucc_ucs2sjis(short ch) {
		if (Dhkucc_u2s[ch] != 0)
			return Dhkucc_u2s[ch];
		else
			return Dhkucc_u2scd; /* default code */
	}

	public short Dhkucc_ucs2ieuc(short ch) {
		if (Dhkucc_u2i[ch] != 0)
			return Dhkucc_u2i[ch];
		else
			return Dhkucc_u2icd; /* default code */
	}

	public short Dhkucc_ucs2ieuc(int ch) {
		/* escape */
		if (ch == 0x5c)
			return 0x5c;

		if (Dhkucc_u2i[ch] != 0)
			return Dhkucc_u2i[ch];
		else
			return Dhkucc_u2icd; /* default code */
	}

	public void Dhkucc_read_rc_quick(String qname) {
		Dhkucc_rcbufsize = i_Io.read(qname, Dhkucc_rcbuf, RC_BUF_SIZE);
		Dhkucc_directory = Dhkucc_get_rc_data("directory");

		/* other deta is not need now */

		return;
	}

	/*** Dhkucc_read_rc_and_set read conv table to work buffer ***/
	public int Dhkucc_read_rc_and_set(String name) {
		String str = "";
		String str1 = "";

		/* read rc file */
		Dhkucc_rcbufsize = i_Io.read(name, Dhkucc_rcbuf, RC_BUF_SIZE);
		if (Dhkucc_rcbufsize < 0)
			return (-1);

		/* read size */
		if (Dhkucc_rcbufsize != i_Io.stat(name))
			return (-1);

		Dhkucc_directory = Dhkucc_get_rc_data("directory");

		/* sjis to unicode default code. */
		str = "";
		Dhkucc_s2ucd = i_Asc.get_number(str, 6);

		/* ieuc to unicode default code. */
		str = Dhkucc_get_rc_data("ieuc_to_unicode_default");
		Dhkucc_i2ucd = i_Asc.get_number(str, 6);

		/* unicode to ieuc default code. */
		str = Dhkucc_get_rc_data("unicode_to_ieuc_default");
		Dhkucc_u2icd = i_Asc.get_number(str, 6);

		/* unicode to sjis default code. */
		Dhkucc_u2scd = i_Asc.get_number(str, 6);

		/* ieuc kanji-code */
		str1 = Dhkucc_get_rc_data("ieuc_kanji");
		Dhkucc_iek = i_Asc.get_number(str1, 6);

		/* ieuc hojo kanji-code */
		str1 = Dhkucc_get_rc_data("ieuc_hojokanji");
		Dhkucc_ieh = i_Asc.get_number(str1, 6);

		/* ieuc private use code */
		str1 = Dhkucc_get_rc_data("ieuc_private");
		Dhkucc_iep = i_Asc.get_number(str1, 6);

		/* ieuc surrogate pare code */
		str1 = Dhkucc_get_rc_data("ieuc_surro");
		Dhkucc_ies = i_Asc.get_number(str1, 6);

		return 0;
	}

	/* the last matching entry wins. */
	public String Dhkucc_get_rc_data(String str_data) {
		String str = "";
		String str1 = "";
		int c = 0;
		int c1 = 0;
		int c2 = 0;

		str = i_Asc.toString(Dhkucc_rcbuf, Dhkucc_rcbufsize);

		for (c = 0; c < Dhkucc_rcbufsize - 1; c = c + c1 + 1) {
			c1 = i_Asc.look_for_a_char(str, c, Dhkucc_rcbufsize - c, '\n');

			c2 = i_Asc.get_tripple(str, c, c1);
			if (c2 < 2)
				continue;

			if (str_data.equals(Dhkucc_buf1))
				str1 = Dhkucc_buf2;
		}

		return str1;
	}

	public void Dhkucc_read_code_table(String table1, String table2,
			short table3[], int icnt, int shift) {
		String strwork1 = "";
		String strwork2 = "";

		strwork1 = Dhkucc_get_rc_data(table1);
		if (strwork1.length() > 0 && strwork1.charAt(0) != 0) {
			strwork1 = table2 + "/" + strwork1;
			Dhkucc_set_read_table_data(strwork1, table3, icnt, shift);
		}

		return;

	}

	public int Dhkucc_set_read_table_data(String name, short t[], int sw,
			int shift) {
		byte Dhkbuf[];

		short ch1 = 0;
		short ch2 = 0;

		int r = 0, s = 0;
		int dhkbufsize = 0;

		/* open file is readonly. */
		dhkbufsize = i_Io.stat(name);
		if (dhkbufsize <= 0) {
			Dhkcmn_error = "Dhkucc: open stat.";
			return (-1);
		}

		/* allocate read buffer */
		Dhkbuf = new byte[dhkbufsize];

		/* read table data. */
		r = i_Io.read(name, Dhkbuf, dhkbufsize);
		if (r < 0) {
			Dhkcmn_error = "Dhkucc: read file.";
			return r;
		}

		if (r != dhkbufsize) {
			Dhkcmn_error = "Dhkucc: read file size.";
			return (-1);
		}

		Dhkucc_set_short_table(Dhkbuf, dhkbufsize, t, sw, shift);

		return 0;
	}

	public void Dhkucc_set_short_table(byte buf[], int size, short t[], int sw,
			int shift) {
		int c = 0;
		int r = 0;

		String str = "";
		short u = 0;
		short u_first = 0;

		for (r = 0; r < size; r = r + c + 1) {
			str = i_Asc.toString(buf, size);
			c = i_Asc.look_for_a_char(str, r, size - r, '\n');

			/* return number of char data. */
			int tripple_size = i_Asc.get_tripple(str, r, c);
			if (tripple_size < 2)
				continue;

			if ((sw & 2) > 0 && tripple_size >= 3) {
				u_first = i_Asc.get_number(Dhkucc_buf3, Dhkucc_buf3.length());
			}

			short code = i_Asc.get_number(Dhkucc_buf1, Dhkucc_buf1.length());

			u = i_Asc.get_number(Dhkucc_buf2, Dhkucc_buf2.length());

			switch (sw) {
			case 3:
				t[u_first] = (short) (u + shift);
				break;
			case 2:
				t[u + shift] = u_first;
				break;
			case 1:
				t[u] = (short) (code + shift);
				break;
			case 0:
				t[code + shift] = u;
				break;
			default:
				break;
			}
		}

		return;
	}
}
