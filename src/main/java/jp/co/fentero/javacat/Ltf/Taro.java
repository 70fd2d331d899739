/*
 * Recognises one file format by fixed values in its header and copies its text, decoded to UCS
 * characters, into the Mp output. head loads the buffer into taroMp through Lim.init and checks
 * it. proc then reads through that same taroMp state, so head has to run first. proc starts the
 * text at offset 2052 and ends it at the first run of 256 0xff bytes, found by f256. copy decodes
 * the bytes between those two points.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Lconv.Ccc;
import jp.co.fentero.javacat.Lconv.Mcc;

/*
 * Taroファイルのテキストを読み取るクラス
 */

public class Taro {

  Mp taroMp = null;
  Ole taroOle = null;
  Mcc taroMcc = null;
  Ccc taroCcc = null;

  /*
   * @param _oleOle Ole解析情報
   * 
   * @param _oleMp 出力先
   */

  public Taro(Ole _oleOle, Mp _oleMp) {
    taroOle = _oleOle;
    taroMp = _oleMp;
    taroMcc = _oleOle.oleMcc;
    taroCcc = _oleOle.oleCcc;
  }

  /*
   * ヘッダを解析する
   * 
   * @param buff 入力バッファ
   * 
   * @param bufPos バッファサイズ
   * 
   * @return Taro形式なら1、それ以外は0
   */
  public int head(byte[] buff, int bufPos) {
    // Buffers too short to reach the text start at 2052 are rejected before any read.
    if (bufPos < 2052)
      return (0);

    Lim.init(taroMp, buff, bufPos);

    try {
      // Each header value must match exactly, and any read error also means the buffer is not this
      // format.
      if (Lim.getlong3(taroMp, 0) != 4411204)
        return (0);

      if (Lim.getlong3(taroMp, 4) != 0)
        return (0);

      if (Lim.getlong3(taroMp, 8) != 538976288)
        return (0);

      if (Lim.getlong3(taroMp, 12) != 538976288)
        return (0);

      long tmp = Lim.getlong3(taroMp, 16);
      // The value at offset 16 may take either of two values.
      if (tmp != 131072 && tmp != 196608)
        return (0);

      tmp = Lim.getlong3(taroMp, 2048);
      // The value at offset 2048 must be positive and smaller than the loaded size.
      if (tmp <= 0 || tmp >= taroMp.lim_size)
        return (0);

    } catch (JavaCatExceptions e) {
      return 0;
    }

    return (1);

  }

  /*
   * 解析本体
   * 
   * @return
   */
  public int proc(byte[] buff, int function) {
    int ccp, crp;

    crp = 2052; /* テキスト開始位置 */
    ccp = crp;

    // ccp now holds a length, which is the offset from crp where the 0xff run starts, not an
    // absolute position.
    ccp = f256(ccp, taroMp.lim_size - crp);
    if (Lim.pos_chk(taroMp, crp, ccp) < 0)
      return (0);

    copy(crp, ccp);

    return (0);
  }

  /*
   * 
   * @param _oleCp テキスト読み込み開始位置 <br>
   * @param _oleCrn テキスト読み込み長 <br>
   * <br>
   */

  public void copy(int _oleCp, int _oleCrn) {
    int a, b, ucs, ccc, crp = _oleCp;

    ccc = crp;
    // crp is reused as an offset from ccc, the start position.
    for (crp = 0; crp < _oleCrn; crp++) {
      try {
        a = Lim.getchar(taroMp, ccc + crp);
      } catch (JavaCatExceptions e) {
        // A byte that cannot be read becomes -1, which falls into the control-byte branch and is
        // dropped.
        a = -1;
      }

      // Byte 178 ends the text.
      if (a == 178) {
        break;
      }
      if (a < 129) {
        if (a < 32) {
          // 17 or 18 skips the next two bytes as well, so three bytes are consumed in all.
          if (a == 17 || a == 18) {
            crp += 2;
          }
          else if (a == 9) {
            taroMp.mp_set(a);
          } else if (a == 10) {
            taroMp.mp_set(a);
          }
        } else {
          taroMp.mp_set(a);
        }
      } else if (a > 160 && a < 224) { /* 半角カナ */
        taroMp.mp_set(taroCcc.sjis2ucs(a));
      } else {
        // A byte from 129 to 160 or from 224 upward starts a two-byte code. For example, 0x82
        // followed by 0xA0 gives 0x82A0.
        crp++; /* 2バイト文字なので次のバイトも読み込む */
        try {
          b = Lim.getchar(taroMp, ccc + crp);
        } catch (JavaCatExceptions e) {
          break;
        } /* 読み込めなければ終了 */

        a = (a << 8) + b;
        if (a == 0xfe41) {
          taroMp.mp_set('\n'); /* 改行 */
        }

        else {
          ucs = taroCcc.sjis2ucs(a);
          // A character is written only when ucs2ieuc gives a non-zero result for it.
          if (taroCcc.ucs2ieuc(ucs) != 0) {
            taroMp.mp_set(ucs);
          }
        }
      } /* 2バイト文字の場合 */
    }

    // A final newline is added only when Mp holds some output.
    if (taroMp.mp_getsize() > 0) {
      taroMp.mp_set('\n');
    }
    return;
  }

  /*
   * ファイルの終わり(256byteの0xffが連続)を見つける <br>
   * 
   * @param _oleCrp 検索開始位置 <br>
   * @param _oleCrc 検索対象の長さ <br>
   * <br>
   * @return 開始位置からのオフセット、見つからなければ_oleCrc <br>
   */
  private int f256(int _oleCrp, int _oleCrc) {
    int a, crp;

    // The last start scanned leaves exactly 256 bytes, so a run that ends the data is found.
    for (crp = 0; crp <= _oleCrc - 256; crp++) {
      try {
        a = Lim.getchar(taroMp, _oleCrp + crp);
      } catch (JavaCatExceptions e) {
        // A read failure counts as "not found", so the whole length is returned.
        return (_oleCrc);
      }

      if (a != 0xff) {
        continue;
      }
      if (is_f256(_oleCrp + crp, _oleCrc - crp) != 0) {
        return (crp);
      }
    }

    return (_oleCrc);
  }

  private int is_f256(int _oleCrp, int _oleCrc) {

    int k, crp;

    // Fewer than 256 bytes left cannot hold a complete run.
    k = Math.min(_oleCrc, 256);

    if (k < 256) {
      return (0);
    }
    for (crp = 0; crp < k; crp++) {
      try {
        if (Lim.getchar(taroMp, _oleCrp + crp) != 0xff) {
          return (0);
        }
      } catch (JavaCatExceptions e) {
        return (0);
      }
    }

    return (1);
  }

}
