/*
 * Holds a fixed program path, a buffer size and two LAST_ patterns for an external text extractor;
 * each pattern has one %s slot to be filled by a format call.
 */
package jp.co.fentero.javacat.Include2;

import jp.co.fentero.javacat.Include.InterCommon;

public interface InterXdw extends InterCommon
{
/****************************************************************************/

static final String  XDW2TEXT = new String("/usr/local/bin/xdw2text"); 
static final int XDW_BUFSIZE = 1001;

static final String  LAST_XDW_BINPATH = "%s/bin/xdw2text.exe";
static final String  LAST_XDW_TMPDIR = "%s";
}
