/*
 * Holds constants for Excel data: step codes, character-class bit flags, version numbers, size
 * limits, and number-display kinds and flags.
 */
package jp.co.fentero.javacat.Include2;

import jp.co.fentero.javacat.Include.InterCommon;

public interface InterXls extends InterCommon
{
/****************************************************************************/
static final int RG_FCERROR = 0;
static final int RG_NEXT = 1;
static final int RG_PRELEN = 2;
static final int RG_MOJI = 3;
static final int RG_POSTLEN = 4;
/**
 * FC_EXIST, FC_ASCII and FC_KANJI are distinct single bits (1, 2, 4), so they can be OR-ed
 * together, e.g. FC_ASCII | FC_KANJI = 6, and each tested with &.
 */
static final int FC_EXIST = 1;
static final int FC_ASCII = 2;
static final int FC_KANJI = 4;
/***********  Excel の定数============**************************/

static final int XLS_VER5                         = 0x0500;
static final int XLS_VER6                         = 0x0600;

/**
 * RK_NUMBER to RK_SCIENTIFIC are plain values 0 to 6, not bits; they fit in the low three bits,
 * below RK_TIME = 0x0008.
 */
static final int RK_NUMBER	=	0;
static final int RK_DATE	=	1;
static final int RK_PERCENT	=	2;
static final int RK_POSTCODE	=	3;
static final int RK_TEL		=	4;
static final int RK_FRACTION	=	5;
static final int RK_SCIENTIFIC	=	6;
static final String PRINT_NUM_BUNBO     = " / 100";


static final int          DHKXLS_MAX_FORMAT     = 1000;
static final int          DHKXLS_MAX_XF         = 1000;
static final double       XLS_MAX_NUMBER        = 1000000;
static final double       XLS_MAX_NUMBER1       = 1000000;
static final double       XLS_MAX_NUMBER2       =  100000;

/**
 * These are single-bit flags from 0x0008 up to 0x8000, none overlapping the 0 to 6 kinds, so a
 * kind and flags could share one int, e.g. RK_DATE | RK_YEN = 0x0401.
 */
static final int         RK_TIME                        = 0x0008;
static final int         RK_MINUS                       = 0x0100;
static final int         RK_KAKKO                       = 0x0200;
static final int         RK_YEN                         = 0x0400;
static final int         RK_DOLL                        = 0x0800;
static final int         RK_DATE_YY                     = 0x1000;
static final int         RK_COMMA                       = 0x8000;

}
