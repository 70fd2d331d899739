/*
 * Looks up an index across five tables of 5000 entries each by subtracting the block start: 12345
 * reads utos_tab[2345] of Ut3, and an index of 25000 or more returns 0.
 */
package jp.co.fentero.javacat.Lconv;

public class Utable {

	private static final int TABLE_NUM = 5000;

	public static int getval(int str_int) {
		int retval = 0;

		if (str_int < TABLE_NUM) {
			retval = Ut.utos_tab[str_int];
		} else if (str_int < TABLE_NUM * 2) {
			str_int = str_int - TABLE_NUM;
			retval = Ut2.utos_tab[str_int];
		} else if (str_int < TABLE_NUM * 3) {
			str_int = str_int - TABLE_NUM * 2;
			retval = Ut3.utos_tab[str_int];
		} else if (str_int < TABLE_NUM * 4) {
			str_int = str_int - TABLE_NUM * 3;
			retval = Ut4.utos_tab[str_int];
		} else if (str_int < TABLE_NUM * 5) {
			str_int = str_int - TABLE_NUM * 4;
			retval = Ut5.utos_tab[str_int];
		}

		return retval;
	}
}
