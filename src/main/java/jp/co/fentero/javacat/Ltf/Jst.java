/*
 * Pulls text out of a document buffer into jstMp. taroanal finds each "Ssmg" block, whose byte
 * length is the product of two 4-byte fields in its header, and hands the block to media_copy.
 * media_copy reads tagged runs of 2-byte big-endian units, drops or skips control units and fixed
 * byte patterns, and writes characters through mpSetCode and Mp.mp_set, ending each block with a
 * 10. A 0x001c unit goes to skip_001c, which may find an inner span and call media_copy on it
 * recursively. taroanal calls Lim.init on jstMp before any block is read, and the Lim checks and
 * lookfor_short's reads all go through that same jstMp.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterOle;
import jp.co.fentero.javacat.Lbase.Asc;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lconv.Ccc;
import jp.co.fentero.javacat.Lconv.Mcc;

public class Jst implements InterOle {

    private byte jst_word1[];
    private int patn1[] = {
        0,45,0,32,0,63,0,32,0,45
    };
    private int patn2[] = {
        0,173,0,32,0,63,0,32,0,173
    };
    private int patn3[] = {
        0,78,0,111,0,116,0,101
    };

    Ole jstOle = null;
    Mp jstMp = null;
    Mcc jstMcc = null;
    Asc jstAsc = null;
    Ccc jstCcc = null;
    static private final String className = "Jst";
    private boolean bFirstFlg = false;

    /**
     * Shares the Mp and Mcc held by the given Ole, but makes its own Ccc and Asc.
     */
    public Jst(Ole ole) {
        jstOle = ole;
        jstMp = ole.oleMp;
        jstMcc = ole.oleMcc;
        jstCcc = new Ccc();
        jstAsc = new Asc();
    }

    /**
     * Walks the buffer block by block and writes text as a side effect, so the result is 0 on
     * every path. For example, "Ssmg" 100 bytes past offset 0 with fields 4 and 10 gives a 40-byte
     * block at 120..159, and the next search starts at 160.
     */
    protected int taroanal(byte bp[], int size) {

        int offset;
        int tmp_offset;
        int ssmglen; /* 実テキスト長 */

        byte bText[];

        int tmpXEndWrh;
        int tmpYEndWrh;

        // Buffers under 512 bytes give no output at all.
        if (size < 512) {
            return 0; // サイズが小さい場合はファイルなしで返す
        }

        if (true) {
            bText = new byte[12];
            for (int i = 0; i < 12; i++) {
                bText[i] = bp[i];
            }
        }

        offset = 0;

        Lim.init(jstMp, bp, size);
        while (offset < size) {
            // tmp_offset is relative to offset, which is why every position below adds offset back
            // in.
            tmp_offset = jstAsc.look_for_string(bp, offset, size - offset,
                    "Ssmg");
            // The tag and its 20-byte header must lie inside the buffer; otherwise scanning stops.
            if (Lim.pos_chk(jstMp, offset, tmp_offset + 20) < 0) {
                return 0;
            }
            try {
                // Bytes 12..15 and 16..19 after the tag hold the two big-endian factors of the
                // block length.
                tmpXEndWrh = i_conv4(bp, offset + tmp_offset + 12);
                tmpYEndWrh = i_conv4(bp, offset + tmp_offset + 16);
            } catch (JavaCatExceptions e) {
                return 0;
            }
            // Each factor is first checked as a length counted from its own field, and the product
            // is then checked from the block start.
            if ((Lim.pos_chk(jstMp, offset + tmp_offset + 12, tmpXEndWrh) < 0)
                    || (Lim.pos_chk(jstMp, offset + tmp_offset + 16, tmpYEndWrh) < 0)) {
                break;
            }
            ssmglen = tmpXEndWrh * tmpYEndWrh;
            if (Lim.pos_chk(jstMp, offset + tmp_offset + 20, ssmglen) < 0) {
                break;
            }
            bFirstFlg = true;
            media_copy(bp, offset + tmp_offset + 20, ssmglen);
            // Skips the 20-byte header and the block, so a block is never read twice.
            offset += tmp_offset + ssmglen + 20;
            // Any non-zero result from maxTextOverCheck ends the scan, even when more blocks
            // follow.
            if (0 != jstMp.maxTextOverCheck()) {
                break;
            }
        }

        return 0;
    }

    /**
     * Joins two bytes, the first as the high byte, after passing each through Str.abs. An offset
     * whose pair would run past the array throws, and callers treat that as end of input.
     */
    private static int i_conv2(byte bp[], int offset) throws JavaCatExceptions {

        if (0 <= offset && offset + 1 < bp.length) {
            return ((Str.abs(bp[offset + 0]) << 8) | (Str.abs(bp[offset + 1])));
        }
        throw new JavaCatExceptions("Jst:: i_conv2(bp=?, ofs=" + offset + ");");
    }

    /**
     * Same as i_conv2 but for four bytes, high byte first.
     */
    private static int i_conv4(byte bp[], int offset) throws JavaCatExceptions {

        if (0 <= offset && offset + 3 < bp.length) {
            return ((Str.abs(bp[offset + 0]) << 24)
                    | (Str.abs(bp[offset + 1]) << 16)
                    | (Str.abs(bp[offset + 2]) << 8) | (Str.abs(bp[offset + 3])));
        }
        throw new JavaCatExceptions("Jst:: i_conv4(bp=?, ofs=" + offset + ");");
    }

    /**
     * Reads tlen bytes starting at l and writes their characters to jstMp. Unless it returns
     * early, it closes the block with a single 10.
     */
    private void media_copy(byte bp[], int l, int tlen) {
        int textLen;
        int rest;
        int step;
        int cd;
        int count = 0;
        int tidx = 0;       /* 未処理の合字数 */
        int uni;
        int[] juni = {0, 0, 0};
        int kannma_f = 0;
        int Kfont_lowf = 0;
        String s = null;

        if (bFirstFlg) {
            bFirstFlg = false;
        }

        int pos = 0;
        if ((l + 1) >= bp.length) return;
        if ((0x00 == bp[l]) && (0x01 == bp[l + 1])) return; // 封筒を無視する

        // A "Text" tag gives a run with its own length. When the first pass finds no tag, the
        // whole block is read as one run; a later pass without a tag ends the loop.
        while (pos < tlen) {
            count++;

            if (l + pos >= bp.length) {
                break;
            }
            textLen = tlen;
            String strCtrl = new String(bp, l + pos, 4);

            if (strCtrl.equals("Text")) {
                // Skips the 4-byte tag and the 4 bytes after it, so the unit count is read at tag
                // + 8.
                pos += 8;
                if (0 > Lim.pos_chk(jstMp, l + pos, 1)) {
                    return;
                }
                try {
                    textLen = i_conv4(bp, l + pos);
                } catch (JavaCatExceptions e) {
                    return;
                }
                if (0 > Lim.pos_chk(jstMp, l + pos, textLen)) {
                    return;
                }

                // The end is the marker's own position plus 12 (the 8-byte marker and the 4-byte
                // count) plus the units. A count of 5 for a marker at pos 0 gives textLen 22, with
                // units at pos 12 to 21.
                textLen = textLen * 2;
                textLen = textLen + pos + 4;
                pos = pos + 4;
                if (textLen > tlen) {
                    textLen = tlen;
                }
            } else {
                // "TCnt" and "Font" end the block at once, without the closing 10.
                if (strCtrl.equals("TCnt")) {
                    return;
                }
                if (strCtrl.equals("Font"))
                {
                    return;
                }
                if (count > 1)
                {
                    break;
                }
            }

            for (; pos < textLen; pos += step) {

                if (l + pos >= bp.length) {
                    break;
                }

                // "QLST" at a unit position ends the current run early.
                s = (l + pos + 4 <= bp.length) ? new String(bp, l + pos, 4) : "";
                if (s.equals("QLST")) {
                    break;
                }

                step = 2;
                try {
                    uni = i_conv2(bp, l + pos);
                } catch (JavaCatExceptions e) {
                    break;
                }

                // When a unit maps through ucs2ieuc to 0x2129, that unit is dropped and the next
                // three units are held in juni[2], juni[1] and juni[0]. For marker, A, B, C, the
                // code writes nothing until C arrives, then writes A and B from juni and C as the
                // current unit, keeping their order.
                if (uni != 0x1c) {
                    if (jstCcc.ucs2ieuc(uni) == 0x2129) {
                        tidx = 3;
                        juni[0] = 0;
                        juni[1] = 0;
                        juni[2] = 0;
                    } else if (tidx > 0) {
                        switch (tidx) {
                            case 1:
                            case 2:
                            case 3:
                                juni[tidx - 1] = uni;
                                break;
                        }

                        tidx = tidx - 1;
                    }
                }

                // rest is the number of bytes left in the run, counted from the current unit.
                rest = textLen - pos;

                if ((uni >= 0x20) && (uni <= 0xffff))
                {
                    switch (uni) {
                        case 0x0088:
                        case 0x0d02:
                        case 0xffff:
                            // 0x0088, 0x0d02 and 0xffff skip at most 10 bytes. With 30 bytes left,
                            // the unit and the four after it are skipped.
                            if (rest > 10) {
                                rest = 10;
                            }
                            // fall through
                        case 0xfe11:
                        case 0xfe14:
                            if (kannma_f == 2 || kannma_f == 1) {
                                jstMp.mp_set(Kfont_lowf);
                                kannma_f = 0;
                            }
                            // With step equal to rest, pos lands on textLen and the run ends. When
                            // under 8 bytes are left, control falls to the pattern test, which
                            // then fails, so the unit is output like any other.
                            if (rest >= 8) {
                                step = rest;   // 残りを読み飛ばす
                                continue;
                            }
                            // fall through
                        case 0x002d: /* ハイフン */
                        case 0x00ad: /* 0x002d以外もあり */
                            if (kannma_f == 2 || kannma_f == 1) {
                                jstMp.mp_set(Kfont_lowf);
                                kannma_f = 0;
                            }
                            // A match against either 10-byte table skips the whole match with no
                            // output; otherwise the unit is output normally.
                            step = pattern(bp, l + pos, rest);
                            if (step > 0) {
                                continue;
                            }
                            step = 2;
                            break;
                        // Writes a 10 instead of the unit, but only outside a held sequence.
                        case 0x00a0:
                            if (tidx == 0) {
                                jstMp.mp_set(10);
                            }
                            continue;
                        // Ends the whole block without the closing 10.
                        case 0x0202:
                            return;
                        default:
                            break;
                    }

                    if (uni != 0x20) {
                        jstCcc.ucs2ieuc(uni);
                    }

                    // Held units are written only once the last of the three has been read, so
                    // nothing leaks out halfway through a sequence.
                    if (tidx == 0) /* 重複してたりしてない */ {

                        if (juni[2] != 0) {
                            jstMp.mp_set(juni[2]);
                            juni[2] = 0;
                        }
                        if (juni[1] != 0) {
                            jstMp.mp_set(juni[1]);
                            juni[1] = 0;
                        }

                        // 合字
                        if (kannma_f == 2) {
                            if (Kfont_lowf != 0x0d) {
                                jstMp.mp_set(Kfont_lowf);
                                if (jstMp.maxTextOverCheck() == 1) {
                                    continue;
                                }
                            }
                            kannma_f = 0;
                        }
                        if (kannma_f == 1) {
                            if (Kfont_lowf >= 0xd800 && Kfont_lowf <= 0xdbff) /* 合字上位 */ {
                                uni = 0xf2ff;
                            } else {
                                if (Kfont_lowf != 0x0d) {
                                    jstMp.mp_set(Kfont_lowf);
                                }
                                kannma_f = 0;
                            }
                        }

                        // A unit with no ucs2ieuc mapping becomes a space, and mpSetCode writes
                        // nothing for a space.
                        if (jstCcc.ucs2ieuc(uni) == 0) {
                            uni = 0x0020;
                        }
                        if (uni < 0xd800 || uni > 0xdbff) {
                            switch (uni) {
                                case 0x00e6:
                                case 0x0254:
                                case 0x0259:
                                case 0x025a:
                                case 0x028c:
                                case 0x02e5:
                                case 0x02e9:
                                case 0x304b:
                                case 0x304d:
                                case 0x304f:
                                case 0x3051:
                                case 0x3053:
                                case 0x309a:
                                case 0x30ab:
                                case 0x30af:
                                case 0x30b1:
                                case 0x30b3:
                                case 0x30bb:
                                case 0x30c4:
                                case 0x30c8:
                                case 0x31f7:
                                    cd = 0;
                                    break;
                                default:
                                    cd = -1;
                                    break;
                            }
                        }
                        mpSetCode(uni);
                    }
                } else
                {
                    switch (uni) {
                        case 0x0000:
                            if (kannma_f == 2 || kannma_f == 1) {
                                jstMp.mp_set(Kfont_lowf);
                                kannma_f = 0;
                            }

                            // The sum is rounded down to an even number: with three zero bytes
                            // from pos+6, step is (6+3) & ~1 = 8.
                            step = 6 + look_for_nonzero(bp, l + pos + 6, rest - 6) & (~0x01);
                            break;
                        // Tab, LF and CR are written unchanged.
                        case 0x09:
                        case 0x0a:
                        case 0x0d:
                            if (kannma_f == 2 || kannma_f == 1) {
                                jstMp.mp_set(Kfont_lowf);
                                kannma_f = 0;
                            }
                            jstMp.mp_set(uni);
                            break;
                        // skip_001c returns the number of bytes to skip, and any held sequence is
                        // dropped.
                        case 0x001c:
                            step = skip_001c(bp, l + pos, rest);
                            tidx = 0;
                            break;
                        // Any other unit below 0x20 is skipped as 2 bytes with no output.
                        default:
                            break;
                    }
                }
            } // of for;
        } // of while;

        jstMp.mp_set(10);
    }

    /**
     * Returns how many bytes to skip from a 0x001c unit, and may first copy an inner span. For
     * example, if the end marker is 40 bytes in, value 29 is 4 bytes and value 30 is 20 bytes past
     * bpofs+2, then media_copy reads 14 bytes at bpofs+8 and the call returns 46.
     */
    private int skip_001c(byte bp[], int bpofs, int len) {

        // Runs under 14 bytes are skipped in full.
        if (len < 14) {
            return len;
        }
        if ((bpofs + 3) >= bp.length) {
            return (0);
        }

        // The end marker repeats the 2 bytes that follow the 0x001c unit, framed by fixed bytes.
        int iFirst = lookfor_mem(bp, bpofs, len, new byte[]{0x00, 0x00, bp[bpofs + 2], bp[bpofs + 3], 0x00, 0x1f}, 6);
        if (iFirst == len) {
            return len;
        }

        // Values 29 and 30 are searched at even offsets only, and only before the end marker.
        int iHally = lookfor_short(bp, bpofs + 2, iFirst, 29);
        if (iHally >= iFirst) {
            return iFirst + 6;
        }

        int iHallx = lookfor_short(bp, bpofs + 2, iFirst, 30);
        if (iHallx >= iFirst) {
            return iFirst + 6;
        }

        if (iHally < iHallx) {

            // The span between the two values is copied only when it does not start with one of
            // the 10-byte patterns. That inner media_copy writes its own closing 10.
            if (0 == pattern(bp, bpofs + 2 + iHally + 2, iHallx - iHally - 2)) {
                if ((2 + iHally + iHallx) <= len) {
                    media_copy(bp, bpofs + 2 + iHally + 2, iHallx - iHally - 2);
                }
            }
        }

        return iFirst + 6;
    }

    private byte[] jst_patn1 = {
        0x00, 0x2d, 0x00, 0x20, 0x00, 0x3f, 0x00, 0x20, 0x00, 0x2d
    };
    private byte[] jst_patn2 = {
        0x00, (byte) 0xad, 0x00, 0x20, 0x00, 0x3f, 0x00, 0x20, 0x00, (byte) 0xad
    };

    /**
     * Returns 10, the number of bytes to skip, when at least 10 bytes remain and they equal either
     * table; otherwise returns 0.
     */
    private int pattern(byte bp[], int m, int tac) {

        if (tac >= 10) {
            if (0 == Clib.memcmp(bp, m, jst_patn1, 0, jst_patn1.length)) {
                return 10;
            }
            if (0 == Clib.memcmp(bp, m, jst_patn2, 0, jst_patn2.length)) {
                return 10;
            }
        }
        return 0;
    }

    /**
     * Counts the zero bytes in a row starting at bpofs, up to len or the end of the array.
     */
    private int look_for_nonzero(byte bp[], int bpofs, int len) {
        int i = 0;
        for (i = 0; i < len; i++) {
            if ((bpofs + i) >= bp.length) {
                break;
            }
            if (0 != bp[bpofs + i]) {
                break;
            }
        }
        return i;
    }

    /**
     * Returns the offset of the first match of term bytes within len - term positions, or len when
     * none is found. When the array ends first, the offset reached is returned just as a match
     * would be. The single-byte compare avoids a full memcmp at most positions.
     */
    private int lookfor_mem(byte btarget[], int offset, int len, byte bterm[], int term) {
        int i;

        for (i = 0; i < len - term; i++) {
            if ((offset + i) >= btarget.length) {
                return i;
            }
            if (btarget[offset + i] == bterm[0]) {
                if (0 == Clib.memcmp(btarget, offset + i, bterm, 0, term)) {
                    return i;
                }
            }
        }
        return len;
    }

    /**
     * Reads through Lim.getchar on jstMp, not from bp. An unreadable position counts as -1 and
     * never matches. When nothing is found, the result is at least len, which callers test with
     * >=.
     */
    private int lookfor_short(byte bp[], int offset, int len, int word) {
        int lp, word1;

        word1 = word;
        for (lp = 0; lp < len; lp = lp + 2) {
            int tmp = -1;
            try {
                tmp = (Lim.getchar(jstMp, offset + lp) << 8)
                        + Lim.getchar(jstMp, offset + lp + 1);
            } catch (JavaCatExceptions e) {
                tmp = -1;
            }
            if (tmp == (int) word1) {
                return lp;
            }
        }
        return lp;
    }

    /**
     * Skips code 0, and any code that is 0x20 or that ucs2sjis maps to 0x20.
     */
    private void mpSetCode(int code) {

        if (0x0 == code) {
            return;
        }
        int jiscd = jstCcc.ucs2sjis(code);
        if (0x20 != jiscd && 0x20 != code) {
            jstMp.mp_set(code);
        }
    }

}
