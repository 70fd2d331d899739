/*
 * Recognizes a file by its size and one header value, and hands the processing of a recognized
 * file to the inherited Sx handler, which receives the Mp given at construction.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterAccess;

/******************************************************************************
 * Text File : Microsoft Access ファイル 処理
 *
 ******************************************************************************/
public class Access extends Sx implements InterAccess
{
  /**************************************************************************
   * コンストラクタ
   *
   **************************************************************************/
  public Access(Mp mp )
  {
    super(mp);
  }

 /*
  * head entry
  */
  public int head(int fsize, int ch0 )
  {
    int retval = 0;

    if ( fsize > 32) {
      // Matches only when ch0 equals 0x3E, so that ch0+4 gives 0x42; any file of 32 bytes or fewer
      // returns 0.
      if ((ch0+4) == 0x42)
        retval = 1;
    }

    return(retval);
  }

 /*
  * proc unit entry
  */
  public int  proc(int xcode, int fsize, byte[] buf )
  {
    int  retval = super.proc(buf,xcode,fsize,2);

    return(retval);
  }
}
