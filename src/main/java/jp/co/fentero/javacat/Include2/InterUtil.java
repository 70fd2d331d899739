/*
 * Numbers 1 to 8 naming kinds of queue entry, each value distinct. Because this extends InterMpdf,
 * an implementer also sees that interface's constants.
 */
package jp.co.fentero.javacat.Include2;

/* =============================================== Util定数定義 */
public interface InterUtil extends InterMpdf
{
/****************************************************************************/
static final int UTIL_QUEUE_T_FONT_HANDLER               = 1;
static final int UTIL_QUEUE_T_OBJECT                     = 2;
static final int UTIL_QUEUE_T_C_MAP                      = 3;
static final int UTIL_QUEUE_T_STR_MAP                    = 4;
static final int UTIL_QUEUE_T_TO_UNICODE                 = 5;
static final int UTIL_QUEUE_T_REFERENCE_LIST             = 6;
static final int UTIL_QUEUE_BYTE                         = 7;
static final int UTIL_QUEUE_INT                          = 8;

}
