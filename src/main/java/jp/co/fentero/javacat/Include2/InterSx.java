package jp.co.fentero.javacat.Include2;

import jp.co.fentero.javacat.Include.InterCommon;

public interface InterSx extends InterCommon
{
/****************************************************************************/

/**
 * ASCII のゴミ取りテーブル(添字は符号なしバイト)。印字可能な ASCII と ESC, TAB, LF, CR は
 * そのまま、それ以外は 0 にする(Sxl.checkAscii と同じ範囲)。
 */
static final int[] MAIL_GOMI = mail_gomi();

static int[] mail_gomi() {
	int[] t = new int[256];
	for (int i = 0; i < 256; i++) {
		if ((i >= 0x20 && i < 0x7f) || i == 27 || i == 9 || i == '\n' || i == '\r')
			t[i] = i;
	}
	return t;
}
}
