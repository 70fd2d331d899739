/*
 * Builds CMaps that map character codes to CIDs, and looks codes up in them. Each CMap is held as
 * a 256-way tree of T_CMapSubRange nodes: an entry of type 1 means "descend into next[byte]", and
 * an entry of type 0 means "cid[byte] is the result". parseCMap drives CMapTokenizer over a
 * stream. Codespacerange blocks create the inner nodes, and cidchar, cidrange and notdef blocks
 * fill the leaves through setCIDs. getCMapByStr loads named CMaps from the file's cmap directory
 * and caches them in cmap_list, and codeToCID walks the tree one byte at a time. Code-space blocks
 * must come before the char and range blocks, because setCIDs fills leaves only under nodes
 * already marked type 1.
 */
package jp.co.fentero.javacat.Mpdf;

import java.io.File;
import java.io.IOException;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Clib;

public class CMap implements InterMpdf {
	private static String className = "CMap";

        private CMap() {
        }

	// ------------------------------------------------------------------------
	// T_CMapSubRange
	// ------------------------------------------------------------------------
	// ..内部関数..
	static T_CMapSubRange subRangeNew(T_CMapSubRange range, int code) {
            range.addSubRange(code);
            return range;
        }

	/**
	 * Recurses into each of the 256 entries whose type is 1, so the whole subtree is visited;
	 * returns 1 for a null node and 0 otherwise.
	 */
	static int subRangeDelete(T_CMapSubRange range) {
            if (range == null) return 1;
            for (int i=0; i < 0x100; ++i) {
                if (range.type[i] == 1) subRangeDelete(range.next[i]);
            }
            range = null;
            return 0;
        }

	// ------------------------------------------------------------------------
	// T_CMap
	// ------------------------------------------------------------------------
	// ..内部関数..
	static T_CMap cnew(byte[] name) {
            T_CMap cmap = new T_CMap();
            if (cmap == null) return null;
            cmap.setName((name!=null) ? name : null);
            return cmap;
        }

        /**
         * Copies the from_name flag, the registry, ordering and supplement (via Clib.strdup), and
         * the whole range tree of src into a new T_CMap. The name is not copied but set to
         * append_name, so clones made by parseCMap start unnamed and later take the CMapName read
         * from the stream. A null src, as when getCMapByStr finds nothing, gives null.
         */
        static T_CMap clone(T_CMap src, byte[] append_name) {
            if (src == null) return null;
            T_CMap cmap = new T_CMap();
            if (cmap == null) return null;
            cmap.setFromName(src.getFromName());
            cmap.setName(append_name);
            if (src.getRegistry() != null) cmap.setRegistry(Clib.strdup(src.getRegistry()));
            if (src.getOrdering() != null) cmap.setOrdering(Clib.strdup(src.getOrdering()));
            if (src.getSupplement() != null) cmap.setSupplement(Clib.strdup(src.getSupplement()));
            // The tree is copied into whatever root the new T_CMap's getRange returns; if that
            // root is null, SubRangeClone does nothing and returns -1.
            CMap.SubRangeClone(cmap.getRange(), src.getRange());
            return cmap;
        }

        /**
         * Copies all 256 cid and type entries of one node. For each type-1 entry it adds a child
         * on dest via addSubRange and recurses, so the tree below src_range is rebuilt depth
         * first.
         */
        static int SubRangeClone(T_CMapSubRange dest_range, T_CMapSubRange src_range) {
            if ((dest_range == null) || (src_range == null)) return -1;
            int i;
            for (i=0; i<0x100; ++i) {
                dest_range.cid[i] = src_range.cid[i];
                dest_range.type[i] = src_range.type[i];
                if (dest_range.type[i] == 1) {
                    dest_range.addSubRange(i);
                    SubRangeClone(dest_range.next[i], src_range.next[i]);
                }
            }
            return 0;
        }

	/**
	 * Clears the four name strings and walks the range tree with subRangeDelete; returns 1 for
	 * null and 0 otherwise.
	 */
	static int delete(T_CMap cmap) {
            if (cmap == null) return 1;
            if (cmap.getName() != null) cmap.setName(null);
            if (cmap.getRegistry() != null) cmap.setRegistry(null);
            if (cmap.getOrdering() != null) cmap.setOrdering(null);
            if (cmap.getSupplement() != null) cmap.setSupplement(null);
            if (cmap.getRange() != null) subRangeDelete(cmap.getRange());
            cmap = null;
            return 0;
        }

	/**
	 * Assigns consecutive CIDs to the codes start..end, each nBytes long. Only the upper bytes of
	 * start are used to find the node; the low bytes of start and end give the leaf span. Example:
	 * start 0x8140, end 0x817E, nBytes 2, cid 633 steps into next[0x81] and sets cid[0x40..0x7E]
	 * to 633..695. Returns 1 when an upper byte is not a type-1 node, 2 for bad bounds, 3 when a
	 * slot in the span is type 1, and 0 on success. cid[0] is left one past the last CID assigned.
	 */
	static int setCIDs(T_CMap cmap, int[] start, int[] end, int nBytes, int[] cid) {
            T_CMapSubRange range;
            int offset;
            int i;
            if ((cmap == null) || (cmap.getRange() == null)) return 2;
            if ((start[0] < 0) || (end[0] < 0) || (start[0] > end[0])) return 2;
            // 上位バイトでサブレンジをたどる
            range = cmap.getRange();
            for (i = nBytes-1; i > 0; --i) {
                offset = (start[0] >> (8*i)) & 0xff;
                if (range.getType(offset) == 1) {
                    range = range.next[offset];
                }
                else {
                    return 1;
                }
            }

            offset = start[0] & 0xff;
            // A span that crosses a node, such as 0x81FF..0x8200, has an end low byte (0x00) below
            // the start low byte (0xFF) and is rejected with 2, since only one node is filled.
            if ((end[0] & 0xff) < offset) return 2;
            // i holds the last low byte while offset climbs to it; a type-1 entry stops the loop
            // with 3, leaving the leaves before it already set.
            for (i = end[0] & 0xff; i >= offset; ++offset) {
                if (range.getType(offset) == 0) {
                    range.setCID(offset, cid[0]++);
                }
                else {
                    return 3;
                }
            }
            return 0;
        }

        /**
         * Reads pairs of hex tokens up to the endcodespacerange keyword. For codes of two to four
         * bytes it creates, and marks type 1, the intermediate nodes for every upper-byte prefix
         * in each range. One-byte ranges need no nodes, because their leaves are the root's own
         * entries. Returns 1 on a malformed or over-long token, 2 to 4 on bad bounds or a missing
         * root, and 0 at the end keyword or end of stream.
         */
        static int parseCMapCodeSpaceRange(T_Stream stream, T_CMap cmap) {
            int status = 0;
            T_CMapToken token = new T_CMapToken();
            T_CMapToken cmin = new T_CMapToken();
	    int[] start = new int[1];
            int[] end = new int[1];
            T_CMapSubRange range = null;
            int offset = 0;
            int clen;
            int i, a;

            if ((stream == null) || (cmap == null)) return 1;
            while ((status = CMapTokenizer.cMapGetToken(stream, token)) == 0) {
                if ((token.getType() == 5) && (0 == Clib.strncmp(token.getStart(), 0, "endcodespacerange"))) break; // 正常終了
                if (token.getType() != 3) {
                    Error.error(0, -1, "error in cmap char 1");
                    return 1;
                }

                status = CMapTokenizer.cMapGetToken(stream, cmin);
                if ((status != 0) || (cmin.getType() != 3)) {
                    Error.error(0, -1, "error in cmap char 2");
                    return 1;
                }
                // Two hex digits make one byte, so "<8140>" has len 4 and clen 2.
                clen = token.len / 2;
                if (token.len != cmin.len) {
                    Error.error(0, -1, "error in cmap csrange 5");
                    return 1;
                }
                if (clen > 4) {
                    Error.error(0, -1, "clen > 4 not supported in cmap csrange");
                    return 1;
                }
                Clib.sscanf(token.getStart(), "%x", start);
                Clib.sscanf(cmin.getStart(), "%x", end);
                if ((start[0] < 0) || (end[0] < 0) || (start[0] > end[0]) || (token.getLen() != cmin.getLen())) return 2;
                // Last
                --clen;
                // After the decrement clen counts only the upper bytes; 0 means a single-byte
                // range needing no nodes.
                if (clen == 0) continue;
                // ツリーを 2 つ以上のレベルに広げているときは、ルートノードを設定する
                range = cmap.getRange();
                if (range == null) cmap.setRange(subRangeNew(range, offset));
                if (cmap.getRange() == null) return 2;
                // Steps by 0x100, so each pass covers one value of the bytes above the lowest.
                // Example: <8140> <9FFC> visits 0x8140, 0x8240 … 0x9F40 and marks root entries
                // 0x81 to 0x9F as type 1.
                for (a = start[0]; a < end[0]; a += 0x100) {
                    range = cmap.getRange();
                    for (i = clen; i > 0; --i) {
                        offset = (a >> (8*i)) & 0xff;
                        if (range.getType(offset) != 1) {
                            subRangeNew(range, offset);
                            if (cmap.getRange() == null) return 3;
                            // Setting type 1 is what makes setCIDs and codeToCID descend into the
                            // new child instead of reading this entry as a leaf.
                            range.setType(offset, 1);
                        }
                        range = range.next[offset];
                        if (cmap.getRange() == null) return 4;
                    }
                }
            }
            token = null;
            cmin = null;
            return 0;
        }

        /**
         * Reads triples "<start> <end> cid" until the keyword given in what (endcidrange or
         * endnotdefrange) and hands each triple to setCIDs. The second token must be hex and the
         * third a number. Reading continues whatever setCIDs returns. Returns 1 on a malformed
         * token, 2 on bad bounds, and 0 at the end keyword or end of stream.
         */
        static int parseCMapRange(T_Stream stream, T_CMap cmap, String what) {
            int status = 0;
            T_CMapToken token = new T_CMapToken();
            T_CMapToken cmin = new T_CMapToken();
            T_CMapToken cbox = new T_CMapToken();
            int[] start = new int[1];
            int[] end = new int[1];
            int[] cid = new int[1];
            int clen;

            if ((stream == null) || (cmap == null) || (what == null)) return 1;
            while ((status = CMapTokenizer.cMapGetToken(stream, token)) == 0) {
                if ((token.getType() == 5) && (0 == Clib.strncmp(token.getStart(), 0, what))) break;
                if (token.getType() != 3) {
                    Error.error(0, -1, "error in cmap range 1");
                    return 1;
                }
                status = CMapTokenizer.cMapGetToken(stream, cmin);
                if ((status != 0) || (cmin.getType() != 3)) {
                    Error.error(0, -1, "error in cmap range 2");
                    return 1;
                }
                status = CMapTokenizer.cMapGetToken(stream, cbox);
                if ((status != 0) || (cbox.getType() != 1)) {
                    Error.error(0, -1, "error in cmap range 3");
                    return 1;
                }

                // clen becomes nBytes; for example "<0020> <007e> 1" gives clen 2 and CIDs 1 to 95
                // under next[0x00].
                clen = token.len / 2;
                Clib.sscanf(token.start, "%x", start);
                Clib.sscanf(cmin.start, "%x", end);
                Clib.sscanf(cbox.start, "%d", cid);
                if ((start[0] < 0) || (end[0] < 0) || (start[0] > end[0]) || (token.getLen() != cmin.getLen())) return 2;
                setCIDs(cmap, start, end, clen, cid);
            }
            token = null;
            cmin = null;
            cbox = null;
            return 0;
        }

        /**
         * Works like parseCMapRange but on pairs "<code> cid", treating each code as a one-code
         * range; it ends at the keyword in what (endcidchar or endnotdefchar).
         */
        static int parseCMapChar(T_Stream stream, T_CMap cmap, String what) {
            int status = 0;
            T_CMapToken token = new T_CMapToken();
            T_CMapToken cbox = new T_CMapToken();
            int[] code = new int[1];
            int[] cid = new int[1];
            int clen;

            if ((stream == null) || (cmap == null) || (what == null)) return 1;
            while ((status = CMapTokenizer.cMapGetToken(stream, token)) == 0) {
                if ((token.getType() == 5) && (0 == Clib.strncmp(token.getStart(), 0, what))) break;

                if (token.getType() != 3) {
                    Error.error(0, -1, "error in cmap char 1");
                    return 1;
                }

                status = CMapTokenizer.cMapGetToken(stream, cbox);
                if ((status != 0) || (cbox.getType() != 1)) {
                    Error.error(0, -1, "error in cmap char 2");
                    return 1;
                }
                Clib.sscanf(token.getStart(), "%x", code);
                Clib.sscanf(cbox.getStart(), "%d", cid);
                clen = token.len / 2;
                if (code[0] < 0) return 2;
                setCIDs(cmap, code, code, clen, cid);
            }
            token = null;
            cbox = null;
            return 0;
        }


        /**
         * 指定された cmap_name を持つ cmap を検索して、その cmap へのポインタを返します。
         * 存在しない場合は parseCMap()を呼び出します。
         * @param file
         * @param cmap_name
         * @return cmap、見つからない場合は null
         */
        static T_CMap getCMapByStr(T_File file, byte[] cmap_name) {
            // Searches the first cmap_list_count slots of the T_File cache by name first, so a
            // CMap loaded earlier is returned as the same object.
            if ((file == null) || (cmap_name == null)) return null;
            // cmap_list から検索してみる
            if (file.cmap_list != null) {
                int i = 0;
                int size = file.cmap_list_count;
                while (size > 0) {
                    if ((file.cmap_list[i] != null) && (0 == Clib.strcmp(file.cmap_list[i].name, 0, cmap_name, 0))) {
                        return file.cmap_list[i];
                    }
                    --size;
                    ++i;
                }
            }
            // Identity は登録しない
            if ((0 == Clib.strcmp( Clib.String2Bytes("Identity")  , 0,cmap_name, 0))     ||
                (0 == Clib.strcmp(Clib.String2Bytes("Identity-H"), 0, cmap_name, 0)) ||
                (0 == Clib.strcmp(Clib.String2Bytes("Identity-V"), 0, cmap_name, 0))    ) {
                // Identity, Identity-H and Identity-V yield null and are neither read from disk
                // nor cached.
                return null;
            }
            // 存在しない場合は parseCMap()を
            String dir = Clib.Bytes2String(file.cmap_dir);
            // The name is appended to cmap_dir with no separator added, so cmap_dir has to end
            // with one.
            String name = dir+(Clib.Bytes2String(cmap_name)); // cmap name のファイル名取得
            // Refuses any name that resolves outside cmap_dir, such as one with "../" segments.
            if (!isInsideDir(dir, name)) return null;
            T_Stream file_stream = T_StreamFile.Open(name, 0);
            name = null;
            if (file_stream == null) return null;
            T_CMap cmap = null;
            cmap = parseCMap(file, file_stream, null);
            file_stream.Close();
            if (cmap != null) {
                // from_name 1 marks a CMap loaded by name; clones made for usecmap get 0.
                cmap.from_name = 1;
                // cmap_list に登録
                if (file.cmap_list_count >= file.cmap_list_size) {
                    int newSize = file.cmap_list_size + 16;
                    file.cmap_list = (T_CMap[]) Util.expandTable(file.cmap_list, file.cmap_list_size, newSize);
                    if (file.cmap_list != null) {
                        file.cmap_list_size = newSize;
                    }
                    else {
                        file.cmap_list_size = file.cmap_list_count = 0;
                    }
                }
                // 追加
                if (file.cmap_list != null) {
                    file.cmap_list[file.cmap_list_count] = cmap;
                    file.cmap_list_count++;
                }
            }
            else {
                return null;
            }
            return cmap;
        }




        /**
         * Takes the parent of dir + "x" as the base, so "/a/cmap/" gives base "/a/cmap" while
         * "/a/cmap" gives "/a". Both paths are made canonical, which resolves "." and "..", and
         * the target must start with the base plus a separator. For example, "/a/cmap/../etc/p"
         * becomes "/a/etc/p" and fails. An IOException gives false.
         */
        private static boolean isInsideDir(String dir, String path) {
            try {
                File base = new File(dir + "x").getAbsoluteFile().getParentFile();
                if (base == null) return false;
                String basePath = base.getCanonicalPath();
                // Appending the separator stops a sibling such as "/a/cmap2" from matching the
                // base "/a/cmap".
                if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
                String target = new File(path).getAbsoluteFile().getCanonicalPath();
                return target.startsWith(basePath);
            }
            catch (IOException e) {
                return false;
            }
        }

        /**
         * ストリームを cmap に変換します。ストリームは複数のトークンを含んでいます。
         * そしてトークンはキーワード、識別子、基本データ型、そしてオブジェクトです。
         * @param file
         * @param stream
         * @param current
         * @return
         */
        static T_CMap parseCMap(T_File file, T_Stream stream, T_CMap current) {
            T_CMap cmap = new T_CMap();
            byte[] cmap_name = null;
            byte[] cmap_registry = null;
            byte[] cmap_ordering = null;
            byte[] cmap_supplement = null;
            T_CMapToken token = new T_CMapToken();
            T_CMapToken token2 = new T_CMapToken();
            int status = 0;
            if ( (file == null) || (stream == null)) return null;
            // When current is given, parsing starts from a copy of it, and its entries are kept
            // and added to. Otherwise the CMap is created later, by usecmap or by the first begin
            // block.
            cmap = (current != null) ? CMap.clone(current, null) : null;
            // Stream の初期化＆CMap構造体に対し初期化
            stream.SetPos(0);
            // Parsing stops at the first non-zero tokenizer status, whether end of stream or a bad
            // token, and whatever was built so far is returned.
            while ((status = CMapTokenizer.cMapGetToken(stream, token)) == 0) {
                // A name token is read together with its value: /CMapName takes a name, /Registry
                // and /Ordering a literal string, /Supplement a number. A value of the wrong type
                // is dropped.
                if (token.getType() == 2) {
                    if (0 == Clib.strncmp(token.getStart(), 0, "CMapName")) {
                        status = CMapTokenizer.cMapGetToken(stream, token);
                        if ((status == 0) && (token.getType() == 2)) {
                            cmap_name = token.getStart();
                        }
                    }
                    else if (0 == Clib.strncmp(token.getStart(), 0, "Registry")) {
                        status = CMapTokenizer.cMapGetToken(stream, token);
                        if ((status == 0) && (token.getType() == 4)) {
                            cmap_registry = token.getStart();
                        }
                    }
                    else if (0 == Clib.strncmp(token.getStart(), 0, "Ordering")) {
                        status = CMapTokenizer.cMapGetToken(stream, token);
                        if ((status == 0) && (token.getType() == 4)) {
                            cmap_ordering = token.getStart();
                        }
                    }
                    else if (0 == Clib.strncmp(token.getStart(), 0, "Supplement")) {
                        status = CMapTokenizer.cMapGetToken(stream, token);
                        if ((status == 0) && (token.getType() == 1)) {
                            cmap_supplement = token.getStart();
                        }
                    }
                    else {
                        status = CMapTokenizer.cMapGetToken(stream, token2);
                        // "/Name usecmap" bases this CMap on another loaded by name, but only when
                        // no CMap exists yet. The clone gets from_name 0, while the cached
                        // original keeps 1.
                        if ((status == 0) && (token2.getType() == 5) && (0 == Clib.strncmp(token2.getStart(), 0, "usecmap")) && (file != null) && (cmap == null)) {
                            cmap = CMap.clone(CMap.getCMapByStr(file, token.getStart()), null);
                            if (cmap != null) {
                                cmap.from_name = 0;
                            }
                        }
                        else {
                            // Otherwise the name token takes the type of the token after it. When
                            // that token is a number, the check below then reads the next token as
                            // a possible begin keyword.
                            token.setType(token2.getType());
                        }
                    }
                }
                // キーワードは cmap 構造を解析するのに使用する
                // start キーワード 重要なもののみ
                if (token.getType() == 1) {
                    status = CMapTokenizer.cMapGetToken(stream, token);
                    if (status != 0) break;
                    if (token.getType() == 5) {  // キーワード終了
                        if (0 == Clib.strncmp(token.getStart(), 0, "begincodespacerange")) {
                            if (cmap == null) cmap = CMap.cnew(null);
                            CMap.parseCMapCodeSpaceRange(stream, cmap);
                        }
                        if (0 == Clib.strncmp(token.getStart(), 0, "beginnotdefchar")) {
                            if (cmap == null) cmap = CMap.cnew(null);
                            CMap.parseCMapChar(stream, cmap, "endnotdefchar");
                        }
                        if (0 == Clib.strncmp(token.getStart(), 0, "beginnotdefrange")) {
                            if (cmap == null) cmap = CMap.cnew(null);
                            CMap.parseCMapRange(stream, cmap, "endnotdefrange");
                        }
                        if (0 == Clib.strncmp(token.getStart(), 0, "begincidchar")) {
                            if (cmap == null) cmap = CMap.cnew(null);
                            CMap.parseCMapChar(stream, cmap, "endcidchar");
                        }
                        if (0 == Clib.strncmp(token.getStart(), 0, "begincidrange")) {
                            if (cmap == null) cmap = CMap.cnew(null);
                            CMap.parseCMapRange(stream, cmap, "endcidrange");
                        }
                    }
                }
            }
            // Values from the stream fill only fields still null. A registry, ordering or
            // supplement copied from a base is kept, while the name, which clone leaves null,
            // comes from CMapName.
            if (cmap == null) return null;
            if (cmap.getName() == null) {
                cmap.setName(cmap_name);
                cmap_name = null;
            }
            if (cmap.getRegistry() == null) {
                cmap.setRegistry(cmap_registry);
                cmap_registry = null;
            }
            if (cmap.getOrdering() == null) {
                cmap.setOrdering(cmap_ordering);
                cmap_ordering = null;
            }
            if (cmap.getSupplement() == null) {
                cmap.setSupplement(cmap_supplement);
                cmap_supplement = null;
            }
            // initArray is called when no block built a range tree; codeToCID uses its two-byte
            // fallback only when getRange is null.
            if (cmap.getRange() == null) cmap.initArray();
            cmap_name = null;
            cmap_registry = null;
            cmap_ordering = null;
            cmap_supplement = null;
            return cmap;
        }


        /**
         * ToUnicodeMap オブジェクトを cmap に変換します。ToUnicodeMpa オブジェクトは２つの形式用意されています
         * @param file
         * @param cmap_object
         * @return cmap
         */
        static T_CMap getCMap(T_File file, T_Object cmap_object) {
            // Type 4 (O_Name in DataTypes) is loaded by name through the cache. Type 7 (O_Stream)
            // is parsed from its stream each time, without caching. Any other type gives null.
            if (cmap_object == null) return null;
            if (cmap_object.type == 4) {
                return CMap.getCMapByStr(file, cmap_object.Get_Str());
            }
            else if (cmap_object.type == 7) {
                return CMap.parseCMap(file, cmap_object.Get_Stream(), null);
            }
            else {
                return null;
            }
        }


        /**
         * 定義された CMap より文字列の文字のためのCID(CharacterID) 調查
         * @param cmap
         * @param str
         * @param len
         * @param offset
         * @return cid
         */
        static int codeToCID(T_CMap cmap, byte str[], int[] len, int[] offset) {
            // Decodes one character of str starting at offset[0] and returns its CID. It advances
            // offset[0] past the bytes used and lowers len[0] by the same count. Returns 0 for
            // null input or len[0] <= 0.
            byte[] p;
            T_CMapSubRange range;
            int i;
            int c, cid;

            if ((cmap == null) || (str == null) || (len == null)) return 0;
            p = str;
            i = len[0];
            if (i <= 0) return 0;
            cid = 0;
            range = cmap.getRange();
            if (range != null) {
                // Each byte indexes the current node: a type-0 entry ends the code with its cid,
                // and a type-1 entry moves to next[c]. Example: bytes 0x81 0x40 with the tree
                // above read next[0x81], then cid[0x40] = 633. If the bytes run out before a leaf,
                // the result is 0.
                while(i > 0) {
                    c = Clib.toUnsigned(p[offset[0]]);
                    ++offset[0];
                    --i;
                    if (range.getType(c) == 0) {
                        cid = range.getCID(c);
                        break;
                    }
                    range = range.next[c];
                }
            }
            else { // Identity-H
                // With no tree, the code is read as a two-byte big-endian CID, so 0x30 0x42 gives
                // 0x3042 = 12354. A lone last byte yields 0 without advancing offset, and len[0]
                // becomes 0.
                if (i < 2) {
                    cid = 0;
                    i = 0;
                }
                else {
                    i -= 2;
                    cid = Clib.toUnsigned(p[offset[0]]) << 8;
                    ++offset[0];
                    cid |= Clib.toUnsigned(p[offset[0]]);
                    ++offset[0];
                }
            }
            str = p;
            len[0] = i;
            return cid;
        }

}
