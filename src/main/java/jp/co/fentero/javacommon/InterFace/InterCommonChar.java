/*
 * Named char constants for punctuation, control characters, the digit bounds and all ASCII
 * letters, plus a 36-entry key alphabet. The interface extends InterCommonDhktf, which extends
 * InterCommonDhktfVista. A class implementing it therefore sees the constants of all three
 * interfaces without qualification. ComVersion reads DOT from here to find where the minor version
 * starts.
 */
package jp.co.fentero.javacommon.InterFace;

public interface InterCommonChar extends InterCommonDhktf
{
	//CHECKSTYLE:OFF
	public static  final		char			SHARP						=  '#';
	public static  final		char			PERCENT						=  '%';

	public static  final		char			SLASH						=  '/';
	public static  final		char			COLON						=  ':';
	public static  final		char			SEMICOLON					=  ';';

	/**
	 * APOSTROPHE is the single quote, and SINGLE_YEN is the backslash character, code 92.
	 */
	public static  final		char			APOSTROPHE					=  '\'';
	public static  final		char			SINGLE_YEN					=  '\\';
	public static  final		char			ASTERISK					=  '*';
	public static  final		char			HYPHEN						=  '-';
	public static  final		char			TILDE						=  '~';

	public static  final		char			BLANK						=  ' ';
	/**
	 * FORMAT and YEN_ZERO_CH hold the same NUL character, code 0, so comparing against either
	 * gives the same result.
	 */
	public static  final		char			FORMAT						=  '\0';
	public static  final		char			DOT							=  '.';
	public static  final		char			UNDER_BAR					=  '_';
	public static  final		char			COMMA						=  ',';
	public static  final		char			QUESTION_MARK				=  '?';

	public static  final		char			DOUBLE_QUOTE				=  '\"';

	/**
	 * ZERO and NINE are codes 48 and 57; the digit characters are exactly the codes between them,
	 * inclusive.
	 */
	public static  final		char			ZERO						=  '0';
	public static  final		char			NINE						=  '9';

	/**
	 * Newline (10), carriage return (13) and tab (9).
	 */
	public static  final		char			YEN_N						=  '\n';
	public static  final		char			YEN_R						=  '\r';
	public static  final		char			YEN_T						=  '\t';
	public static  final		char			YEN_ZERO_CH					=  '\0';

	/**
	 * Braces and angle brackets; the RIGTH spelling is part of these names and must be used as
	 * written.
	 */
	public static  final		char			MID_EACH_LEFT				=  '{';
	public static  final		char			MID_EACH_RIGTH				=  '}';
	public static  final		char			TAG_EACH_LEFT				=  '<';
	public static  final		char			TAG_EACH_RIGTH				=  '>';

	/**
	 * Each LARGE/SMALL pair differs by 32: 'A' is 65 and 'a' is 97, so Tools.charMove(LARGE_A, 32,
	 * true) returns SMALL_A.
	 */
	public static  final		char			LARGE_A						= 'A';
	public static  final		char			SMALL_A						= 'a';
	public static  final		char			LARGE_B						= 'B';
	public static  final		char			SMALL_B						= 'b';
	public static  final		char			LARGE_C						= 'C';
	public static  final		char			SMALL_C						= 'c';
	public static  final		char			LARGE_D						= 'D';
	public static  final		char			SMALL_D						= 'd';
	public static  final		char			LARGE_E						= 'E';
	public static  final		char			SMALL_E						= 'e';
	public static  final		char			LARGE_F						= 'F';
	public static  final		char			SMALL_F						= 'f';
	public static  final		char			LARGE_G						= 'G';
	public static  final		char			SMALL_G						= 'g';
	public static  final		char			LARGE_H						= 'H';
	public static  final		char			SMALL_H						= 'h';
	public static  final		char			LARGE_I						= 'I';
	public static  final		char			SMALL_I						= 'i';
	public static  final		char			LARGE_J						= 'J';
	public static  final		char			SMALL_J						= 'j';
	public static  final		char			LARGE_K						= 'K';
	public static  final		char			SMALL_K						= 'k';
	public static  final		char			LARGE_L						= 'L';
	public static  final		char			SMALL_L						= 'l';
	public static  final		char			LARGE_M						= 'M';
	public static  final		char			SMALL_M						= 'm';
	public static  final		char			LARGE_N						= 'N';
	public static  final		char			SMALL_N						= 'n';
	public static  final		char			LARGE_O						= 'O';
	public static  final		char			SMALL_O						= 'o';
	public static  final		char			LARGE_P						= 'P';
	public static  final		char			SMALL_P						= 'p';
	public static  final		char			LARGE_Q						= 'Q';
	public static  final		char			SMALL_Q						= 'q';
	public static  final		char			LARGE_R						= 'R';
	public static  final		char			SMALL_R						= 'r';
	public static  final		char			LARGE_S						= 'S';
	public static  final		char			SMALL_S						= 's';
	public static  final		char			LARGE_T						= 'T';
	public static  final		char			SMALL_T						= 't';
	public static  final		char			LARGE_U						= 'U';
	public static  final		char			SMALL_U						= 'u';
	public static  final		char			LARGE_V						= 'V';
	public static  final		char			SMALL_V						= 'v';
	public static  final		char			LARGE_W						= 'W';
	public static  final		char			SMALL_W						= 'w';
	public static  final		char			LARGE_X						= 'X';
	public static  final		char			SMALL_X						= 'x';
	public static  final		char			LARGE_Y						= 'Y';
	public static  final		char			SMALL_Y						= 'y';
	public static  final		char			LARGE_Z						= 'Z';
	public static  final		char			SMALL_Z						= 'z';

	/**
	 * Holds 36 entries, lowercase letters first and then digits: index 0 is 'a', 25 is 'z', 26 is
	 * '0' and 35 is '9'.
	 */
	public static  final		char			TIME_KEYS		[]			= {
		'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s',
		't','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9' };
	//CHECKSTYLE:ON
}
