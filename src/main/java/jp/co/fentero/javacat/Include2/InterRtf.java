/*
 * Holds RTF control words and markers as Java strings, where each doubled backslash is one
 * backslash in the text, so RTF_PAR is the four characters \par.
 */
package jp.co.fentero.javacat.Include2;

import jp.co.fentero.javacat.Include.InterCommon;

public interface InterRtf extends InterCommon
{
/****************************************************************************/
static final int        PRINT_ON = 1;
static final int        PRINT_OFF = 0;

static final String RTF_FONTTBL = "\\fonttbl";
static final String RTF_COLORTBL = "\\colortbl";
static final String RTF_SSTYLESHEET = "\\stylesheet";
static final String RTF_PICT = "\\pict";
static final String RTF_INFO = "\\info";

static final String RTF_PAR = "\\par";
static final String RTF_TAB = "\\tab";
static final String RTF_CELL = "\\cell";

/**
 * RTF_RTF1 is the opening brace and control word that start an RTF document.
 */
static final String RTF_RTF1 = "{\\rtf1";

static final String RTF_3F = "\\'3f";
/**
 * RTF_YEN_AP is the two-character prefix that RTF_3F begins with.
 */
static final String RTF_YEN_AP = "\\'";

}
