package jp.co.fentero.javacat.Ltf;

/**
 * Holds plain fields with no behavior. Every field starts at zero.
 */
public class Xls_fc {
	int     x_flag;         // フラグ
	int     x_p;            // スプレットのPOS
	int     x_size;         // FontSize
	int     x_flag2;        // セルのREC_TYPE
	int     x_p2;
	int     x_size2;        // セルのREC_SIZE
};
