/*
 * Inflates one raw deflate stream into a caller buffer in a single call, skipping the first two
 * input bytes.
 */
package jp.co.fentero.javacat.Ltf;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

// *****************************************************************************************
// *                                                                                       *
// * 圧縮ファイルアナライザ                                                                *
// *                                                                                       *
// *                                                                                       *
// *****************************************************************************************
public class Inf
{
  static public int decode(byte[] input,int inOffset,int inLen,byte[] output,int outLen)
  {
    int ret = 0;
    // With nowrap true, no zlib header or checksum is parsed, so the two leading bytes are skipped
    // here.
    Inflater dec=new Inflater(true);

    dec.setInput(input,inOffset+2,inLen);
    try
    {
      // Returns the number of bytes written, at most outLen.
      ret= dec.inflate(output, 0, outLen);
    }
    catch (DataFormatException e)
    {
      e.printStackTrace();
      dec.end();
      // Corrupt input gives -1; end() frees the inflater on both paths.
      return -1;
    }
    dec.end();
    return ret;
  }
}
