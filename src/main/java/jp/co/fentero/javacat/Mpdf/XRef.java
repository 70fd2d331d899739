/*
 * Locates and loads the cross-reference data of a PDF held in a T_Stream, producing a T_File whose
 * reference table maps object numbers to a type, offset and generation, plus the trailer's Size,
 * Root, Encrypt, Info and ID. openStream is reached from open for a named file and from openMemory
 * for a byte buffer. It calls validate to check the %PDF-1. header and read the startxref offset
 * before %%EOF. readXRef then hands off to readXRefTable plus readTrailer for a classic table, or
 * to readXRefStream for a cross-reference stream, following XRefStm and Prev links while a chain
 * of Xref_pos nodes blocks revisiting an offset. If validation or reading fails, reconstruct
 * rescans the whole stream for "num gen obj ... endobj" patterns with skipObject, skipEndStream
 * and xrefReadTrailer; Encryption.init then decides whether the file is returned or closed, and
 * close deletes the table, trailer objects and stream.
 */
package jp.co.fentero.javacat.Mpdf;

import java.util.StringTokenizer;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Clib;

/**
 * All methods work on the T_File and T_Stream passed to them; the class itself has only static
 * fields, so no state is carried between calls on one instance.
 */
public class XRef implements InterMpdf {
    /**
     * Keyword matched character by character by skipEndStream to find where unparsed stream data
     * ends.
     */
    private static final String token = "endstream";
    /**
     * Restart positions for skipEndStream: after a mismatch at match position n, matching resumes
     * at token_miss[n]; every entry is 0 except index 6, which resumes at 1. Its length equals the
     * token's 9 characters, so the length guard in skipEndStream always holds while n is below 9.
     */
    private static final int token_miss[] = { 0, 0, 0, 0, 0, 0, 1, 0, 0 };
    private static String className = "XRef";

    /**
     * Consumes characters until the whole token is matched or the stream ends, then consumes one
     * more. Returns 0 when endstream was matched and followed by CR, LF or end of data, and 1 when
     * the data ended before a match or the match is followed by any other character. Its one
     * caller here ignores the result and uses only the movement of the position.
     */
    protected int skipEndStream(T_Stream str) {
        int tokenLength = token.length();
        boolean found_endstream = false;
        int n = 0;
        while (n < tokenLength) {
            int c = str.GetC();
            // Running out of data before a full match sets the flag, so the trailing-character
            // check below is skipped and 1 is returned.
            if (c == -1) {
                found_endstream = true;
                break;
            }
            if (c == token.charAt(n)) {
                n++;
            } else if (n < token_miss.length) {
                n = token_miss[n];
            }
            if (n == tokenLength) {
                found_endstream = false;
                break;
            }
        }
        // After a match the next character is consumed and not pushed back; with CR LF only the CR
        // is taken.
        if (!found_endstream) {
            int c = str.GetC();
            if (c != -1 && c != '\r' && c != '\n') {
                found_endstream = true;
            }
        }
        return found_endstream ? 1 : 0;
    }

    /**
     * Skips one PDF object at the current position without building it and reports what it saw: -1
     * when no token can be read (also from inside an unclosed array or dictionary), -2 for an
     * unexpected keyword, 1 for ']' and 2 for '>>' so the enclosing loops can stop, 0 for most
     * values, and for the names Type, XRefStm, ObjStm and Catalog the bits 256, 512, 1024 and
     * 2048. A dictionary returns the OR of the bits found inside it, nested dictionaries included,
     * which reconstruct reads as status >> 8.
     */
    protected int skipObject(T_Stream str) {
        int depth = 0;
        int result = 0;
        T_Object obj1 = Tokenizer.getToken(str, new T_Object());
        if (obj1 == null) {
            return -1;
        } else if (obj1.type == 11) {
            if (obj1.Compare(">>") == 0) {
                return 2;
            } else if (obj1.Compare("]") == 0) {
                return 1;
            } else if (obj1.Compare("<<") == 0) {
                // Children are skipped recursively until the '>>' result; flag values above 0xFF
                // are merged with OR. Example: << /Type /Catalog /Pages 2 0 R >> yields 256 | 2048
                // = 0x900, which reconstruct reads as 9.
                int count = 0;
                int status = 0;
                int stat = 0;
                do {
                    if ((stat = skipObject(str)) < 0) {
                        status = stat;
                        break;
                    }
                    if (stat > 0xFF) {
                        status |= stat & 0xF00;
                    } else if (stat == 2) {
                        break;
                    }
                } while (true);
                // The loop ends without the '>>' result only on a child error, and status then
                // holds that negative code, which is returned.
                if (stat != 2) {
                    return status < 0 ? status : -2;
                }
                // A dictionary may be followed by stream data; the saved position lets a token
                // other than the stream keyword be pushed back by seeking.
                count = str.GetPos();
                T_Object obj2 = Tokenizer.getToken(str, obj1);
                if (obj2 == null) {
                    str.SetPos(count);
                    return status;
                } else if (obj2.type != 11 || obj2.Compare("stream") != 0) {
                    str.SetPos(count);
                    return status;
                }
                // The stream body is passed by scanning for endstream, not by reading a Length
                // entry, so its bytes are never handed to the tokenizer.
                skipEndStream(str);
                return status;
            } else if (obj1.Compare("[") == 0) {
                // Elements are skipped until the ']' result; flag bits from names or dictionaries
                // inside the array are dropped and 0 is returned.
                int stat = 0;
                do {
                    if ((stat = skipObject(str)) < 0) {
                        return stat;
                    }
                } while (stat != 1);
                return 0;
            } else {
                return -2;
            }
        } else if (obj1.type == 1) {
            // An integer may start an indirect reference "num gen R". All three tokens are
            // consumed only when the full pattern is present; otherwise, unless the stream has
            // ended, the position is reset to just after the first integer so the next token is
            // read again. Every path returns 0.
            int count = str.GetPos();
            T_Object obj2 = Tokenizer.getToken(str, obj1);
            if (obj2 == null) {
                return result;
            } else if (obj2.type != 1) {
                str.SetPos(count);
                return result;
            } else {
                T_Object obj3 = Tokenizer.getToken(str, obj2);
                if (obj3 == null) {
                    str.SetPos(count);
                    return result;
                } else if (obj3.type == 11 && obj3.Compare("R") == 0) {
                    return result;
                } else {
                    str.SetPos(count);
                    return result;
                }
            }
        } else if (obj1.type == 4) {
            // name flags, combined by the enclosing dictionary
            if (obj1.Compare("Type") == 0) {
                return 256;
            } else if (obj1.Compare("XRefStm") == 0) {
                return 512;
            } else if (obj1.Compare("ObjStm") == 0) {
                return 1024;
            } else if (obj1.Compare("Catalog") == 0) {
                return 2048;
            }
        }
        // Any other token type, and any other name, counts as a plain value and returns 0.
        return result;
    }

    /**
     * Reads a dictionary directly from the stream during reconstruction and stores its entries
     * into the file as they are met. Returns 0 at the closing '>>', 1 when a token or value cannot
     * be read or the data ends first, 2 when the first token is not '<<' or a key is not a name
     * (type 4), and 3 when Size is not an integer or Root is not of type 9. Entries stored before
     * an error stay in the file.
     */
    protected int xrefReadTrailer(T_File file, T_Stream str) {
        T_Object obj1 = Tokenizer.getToken(str, new T_Object());
        if (obj1 == null) {
            return 1;
        }
        if (obj1.type != 11 || obj1.Compare("<<") != 0) {
            return 2;
        }
        while ((obj1 = Tokenizer.getToken(str, obj1)) != null) {
            if (obj1.type == 11 && obj1.Compare(">>") == 0) {
                return 0;
            }
            if (obj1.type != 4) {
                return 2;
            }
            // Values are parsed with a null file argument, while readTrailer passes the file.
            T_Object obj2 = Parser.getObject(str, null, 0, -1, 0);
            if (obj2 == null) {
                return 1;
            }
            if (obj1.Compare("Size") == 0) {
                if (obj2.type != 1) {
                    obj2.Delete();
                    Error.error(0, -1, "size object is not integer  --XRef.readTrailer");
                    return 3;
                }
                int Num = ((T_ObjectInteger)obj2).Get_Num();
                obj2.Delete();
                // Size only grows here, so the largest Size among all dictionaries read during a
                // scan is kept.
                if (Num > file.get_size()) {
                    file.set_size(Num); 
                }
            } else if (obj1.Compare("Root") == 0) {
                if (obj2.type != 9) {
                    obj2.Delete();
                    Error.error(0, -1, "root object is not indirect");
                    return 3;
                }
                // Unlike readTrailer, a later dictionary always replaces Root, Encrypt, Info and
                // ID, deleting the old value first; the parsed value is stored without cloning, so
                // the file takes ownership of it.
                if (file.get_root() != null) {
                    file.get_root().Delete(); 
                }
                file.set_root(obj2);
            } else if (obj1.Compare("Encrypt") == 0) {
                if (file.get_encrypt() != null) {
                    file.get_encrypt().Delete(); 
                }
                file.set_encrypt(obj2);
            } else if (obj1.Compare("Info") == 0) {
                if (file.get_info() != null) {
                    file.get_info().Delete(); 
                }
                file.set_info(obj2);
            } else if (obj1.Compare("ID") == 0) {
                if (file.get_ID() != null) {
                    file.get_ID().Delete(); 
                }
                file.set_ID(obj2);
            } else {
                // Keys not used here, such as Prev, are parsed and discarded.
                obj2.Delete();
            }
        }
        // The tokens ran out before '>>'.
        return 1;
    }

    /**
     * Skips a classic cross-reference table during reconstruction by reading lines until one
     * starts with trailer, then reads the dictionary after it with xrefReadTrailer; the table
     * entries are ignored because reconstruct finds objects by scanning. Returns 1 if it gives up
     * after more than one line with a 0 first byte, otherwise 0; the trailer result is not passed
     * on.
     */
    protected int skipXRef(T_File file, T_Stream str) {
        int result = 0;
        int blank_count = 0;
        byte[] buf = new byte[1024];
        do {
            Util.fgets(buf, 1023, str);
            // A line whose first byte is 0 counts as blank; the second such line stops the scan
            // with result 1.
            if (buf[0] == 0) {
                blank_count++;
            }
            if (blank_count > 1) {
                result = 1;
                break;
            }
        } while (0 != Clib.strncmp (buf, 0, "trailer"));
        // True only when the loop ended on the trailer line; after the blank-line exit the buffer
        // starts with 0.
        if (0 == Clib.strncmp (buf, 0, "trailer")) {
            xrefReadTrailer(file, str);
        }
        return result;
    }

    /**
     * Sets entry num of the file's table to an unloaded reference with the given generation, type
     * and offset, marked set (0x01), growing the table first when num is beyond it. Growth uses
     * max(2 * size, 100, num + 1): from size 0 with num 5 the table becomes 100; from size 150
     * with num 400 it becomes 401. Returns 0, or -1 when num is negative or growth failed, in
     * which case the table is dropped and size 0 stored.
     */
    protected int addReference (T_File file, int num, int gen, int off, int type) {
        int ret = 0;
        int new_size = 0;
        T_ReferenceList[] refs = file.get_references();
        int size = file.get_references_size();
        if (num >= size) {
            int CUR_SIZE = 100;
            new_size = Clib.max( Clib.max(2 * size, CUR_SIZE), num + 1);
            T_ReferenceList[] tmp_refs = Util.expandTable( refs, size, new_size); 
            if (tmp_refs != null) {
                refs = tmp_refs;
                size = new_size;
            } else {
                refs = null;
                size = 0;
            }
        }
        if (num >= 0 && num < size) {
            // A previously cached object is dropped here without Delete; reconstruct deletes
            // cached objects before its scan.
            refs[num].set_usecount(0);
            refs[num].set_obj(null);
            refs[num].set_gen(gen);
            refs[num].set_type(type);
            refs[num].set_offset(off);
            refs[num].set_set(0x01);
        } else {
            ret = -1;
        }
        // The possibly new array and size are written back on every path, the failure path
        // included.
        file.set_references(refs);; 
        file.set_references_size(size); 
        return ret;
    }

    /**
     * Rebuilds the reference table by tokenizing the whole stream from offset 0, for when the
     * normal cross-reference data cannot be read. Each "num gen obj <object> endobj" is recorded
     * with addReference as type 1 at the position where that pattern began, and trailer, xref and
     * flagged object dictionaries fill in Root and the other trailer values. Returns 1 for a null
     * file, 2 for a file without a stream and 0 otherwise, even when nothing is found.
     */
    protected int reconstruct(T_File file) {
        T_Stream str = null;
        T_ReferenceList[] refs = null;
        int start = 0, end = 0, pos = 0, num = 0, the_temp = 0;
        T_Object obj1 = new T_Object();
        int stat = 0;

        if (file == null) {
            return 1;
        }
        str = file.get_str();
        if (str == null) {
            return 2;
        }
        str.SetPos(0);
        // Existing entries are reset in place, deleting cached objects of set entries, so no
        // offset from a failed read survives; the array and its size stay on the file and
        // addReference reuses them.
        if (file.get_references() != null && file.get_references_size() > 0) {
            refs = file.get_references();
            num = file.get_references_size();
            start = 0;
            end = start + num;
            for (int n = start; n < end; n++) {
                if (refs[n].get_set() == 0x01 && refs[n].get_obj() != null) {
                    refs[n].get_obj().Delete();
                }
                refs[n].set_type (0);
                refs[n].set_usecount(0);
                refs[n].set_set (0);
                refs[n].set_offset(0);
                refs[n].set_gen(0);
                refs[n].set_obj(null);
            }
            // Only the local is cleared; the file keeps its array.
            refs = null;
        }
        while (true) {
            // Position before this candidate's first token; it becomes the recorded offset of the
            // object and the point to return to for a trailer-like dictionary.
            pos = str.GetPos();
            obj1 = Tokenizer.getToken(str, obj1);
            if (obj1 == null) {
                break;
            }
            if (obj1.type == 1) {
                num = ((T_ObjectInteger)obj1).Get_Num();
                obj1 = Tokenizer.getToken(str, obj1);
                if (obj1 == null) {
                    break;
                }
                // A token that breaks the pattern is consumed and scanning resumes with the token
                // after it.
                if (obj1.type != 1) {
                    continue;
                }
                int gen = ((T_ObjectInteger)obj1).Get_Num();
                obj1 = Tokenizer.getToken(str, obj1);
                if (obj1 == null) {
                    break;
                }
                if (obj1.type != 11 
                     || obj1.Compare("obj") != 0) {
                    continue;
                }
                // The body is skipped and its name flags returned; a negative result drops the
                // candidate and scanning continues from wherever skipObject stopped.
                stat = skipObject(str);
                if (stat < 0) {
                    continue;
                }
                obj1 = Tokenizer.getToken(str, obj1);
                if (obj1 == null) {
                    break;
                }
                // An entry is recorded only when endobj follows the body directly, so a truncated
                // or damaged object is not added.
                if (obj1.type == 11 
                     && obj1.Compare("endobj") == 0) {
                    // Exactly Type and XRefStm (3) marks a dictionary treated as trailer data: the
                    // stream goes back to pos, the tokens num, gen and obj are read again, the
                    // dictionary is read by xrefReadTrailer, and the position returns to just
                    // after endobj.
                    if ((stat >> 8) == 3) {
                        the_temp = str.GetPos();
                        str.SetPos(pos);
                        obj1 = Tokenizer.getToken(str, obj1);
                        obj1 = Tokenizer.getToken(str, obj1);
                        obj1 = Tokenizer.getToken(str, obj1);
                        xrefReadTrailer(file,str);
                        str.SetPos(the_temp);
                    } else if ((stat >> 8) == 5) { 
                    } else if ((stat >> 8) == 9) {
                        // Exactly Type and Catalog (9) makes this object the root as an indirect
                        // reference num gen, replacing any earlier root, so the last such object
                        // in the file wins.
                        if (file.get_root() != null) {
                            file.get_root().Delete(); 
                        }
                        file.set_root(T_ObjectIndirect.New(num, gen));
                    }
                    // Recorded as type 1 at pos; a later object with the same number overwrites
                    // the earlier entry.
                    addReference(file, num, gen, pos, 1); 
                }
            } else if ( obj1.type != 11) { 
                continue;
            } else if (obj1.Compare("xref") == 0) {
                skipXRef(file, str);
            } else if (obj1.Compare("trailer") == 0) {
                xrefReadTrailer(file, str);
            } else if (obj1.Compare("startxref") == 0) {
                // The token after startxref is consumed so the offset number is not taken as the
                // start of an object header.
                obj1 = Tokenizer.getToken(str, obj1);
                if (obj1 == null) {
                    break;
                }
                if (obj1.type != 1) {
                }
            }
        }
        return 0;
    }

    /**
     * Creates an empty T_File: no stream, xref offset 0, no reference table, not encrypted, error
     * number 0. Logs and returns null if allocation throws OutOfMemoryError.
     */
    protected T_File fileNew() {
        T_File file = null;
        try {
            file =  new T_File();
        } catch (OutOfMemoryError oom) {
            Error.error(0, -1, "cannot allocate memory");
            return null;
        }
        file.set_str(null); 
        file.set_xref_offset(0);
        file.set_references(null);
        file.set_references_size(0);
        file.set_encrypted(0);
        file.set_pdf_error_number(0);
        return file;
    }

    /**
     * Builds a T_File over an already opened stream, which the file then owns. The normal path is
     * validate, seek to the startxref offset and readXRef; if validation or the read fails,
     * reconstruct rebuilds the table, and if that fails too the file is closed and null returned.
     * Encryption.init runs only after the table and trailer values are loaded.
     */
    protected T_File openStream(T_Stream stream, byte[] user_password,
        int user_passwordlen, byte[] owner_password, int owner_passwordlen,
        byte[] cmap_dir) {
        T_File file = null;
        int ret = 0;
        // Head of the visited-offset chain; it is seeded below with the startxref offset so
        // check_Xref_pos refuses a Prev or XRefStm link that points back to it.
        Xref_pos xref_pos = new Xref_pos();
        file = fileNew();
        if (file == null) {
            Error.error(0, -1, "cannot allocate memory"); 
            // The caller handed over the stream, so it is closed here when no file can own it.
            stream.Close();
            return null;
        }
        file.set_str(stream);
        ret = validate(file);
        if (ret != 0) {
            Error.error(0, -1, "error in pdf file  --XRef.openStream"); 
            Error.error(0, -1, "attempting to reconstruct xref : 0");
            ret = reconstruct(file);
            if (ret != 0) {
                Error.error(0, -1, "cannot reconstruct xref");
                close(file);
                return null;
            }
        } else {
            // validate has stored the offset from the startxref line; reading starts there.
            stream.SetPos(file.get_xref_offset());
            xref_pos.offset = file.get_xref_offset();
            ret = readXRef(file, 1, xref_pos);
            free_Xref_pos(xref_pos);
            if (ret != 0) {
                Error.error(0, -1, "cannot read xref table : 0");
                Error.error(0, -1, "attempting to reconstruct xref : 1");
                ret = reconstruct(file);
                if (ret != 0) {
                    Error.error(0, -1, "cannot reconstruct xref");
                    close(file);
                    return null;
                }
            }
        }
        // A nonzero result is sorted: -7, and 0x2be stored as -24, are recorded in
        // pdf_error_number and the file is still returned without a cmap directory; 1281 is
        // recorded and the cmap directory set as on success; any other code closes the file and
        // returns null.
        ret = Encryption.init(file, user_password, user_passwordlen, owner_password,owner_passwordlen);
        if (ret != 0) {
            if (ret == -7 ) {
                file.set_pdf_error_number(-7); 
            } else if (ret == 0x2be) {
                file.set_pdf_error_number(-24); 
            } else if (ret == 1281) {
                file.set_pdf_error_number(1281); 
                file.set_cmap_dir(cmap_dir);
                int set_dummy_trailer = 0;
            } else {
                close(file);
                return null;
            }
        } else {
            file.set_cmap_dir(cmap_dir);
        }
        return file;
    }

    /**
     * Opens the named file as a stream with mode 0 and passes it to openStream, which owns it from
     * then on; returns null when the stream cannot be opened or the document cannot be loaded.
     */
    protected T_File open(String fname, byte[] user_password,
        int user_passwordlen, byte[] owner_password, int owner_passwordlen,
        byte[] cmap_dir) {
        T_StreamFile str = null;
        str = T_StreamFile.Open(fname, 0);
        if (str == null) {
            Error.error(0, -1, "cannot open file stream"); 
            return null;
        }
        T_File file = null;
        file = openStream(str, user_password, user_passwordlen,
                owner_password, owner_passwordlen, cmap_dir);
        return file;
    }

    /**
     * Loads a document from the first size bytes of buf. Bytes before a %PDF- marker found within
     * the first min(1024, size) - 8 positions are dropped, so the marker becomes offset 0 of the
     * stream; e.g. with size 2000 and the marker at 3, 1997 bytes are copied. With no marker in
     * range, or size 8 or less so the search does not run, every byte is kept.
     */
    protected T_File openMemory(byte[] buf, int size,
        byte[] user_password, int user_passwordlen,
        byte[] owner_password, int owner_passwordlen,
        byte[] cmap_dir) {
        byte[] buf2 = null;
        int offset = 0, new_offset = 0;
        int read_bytes = 0;
        try {
            // A fresh array of size bytes receives the copy and backs the stream; only its first
            // read_bytes are used.
            buf2 = new byte[size];
        } catch (OutOfMemoryError omu) {
            return null;
        }
        int n;
        for (n = 0; n < Clib.min(1024, size) - 8; n++) {
            if (buf[n] == '%') {
                if (0 == Clib.strncmp(buf, n, "%PDF-")) {
                    break;
                }
            }
        }
        // n reaching the bound means no marker was found in range.
        offset = (n < Clib.min(1024, size) - 8) ? n : 0;
        read_bytes = size - offset;
        System.arraycopy(buf, offset, buf2, new_offset, read_bytes);
        T_Stream str = T_StreamMemory.Create(buf2, read_bytes);
        if (str == null) {
            Error.error(0, -1, "cannot create memory"); 
            return null;
        }
        T_File file = openStream(str, user_password, user_passwordlen,
                                 owner_password, owner_passwordlen,
                                 cmap_dir); 
        return file;
    }

    /**
     * Releases what a T_File holds: closes its stream, deletes cached objects in the table and
     * drops the table, deletes Root, Encrypt, Info and ID, deletes every CMap and ToUnicode entry
     * and drops those lists. Returns 1 for null and 0 otherwise. The closed stream and deleted
     * objects stay reachable through the file's getters, so the T_File must not be used
     * afterwards.
     */
    protected int close(T_File file) {
        if (file == null) {
            return 1;
        }
        if (file.get_str() != null) {
            file.get_str().Close();
        }
        if (file.get_references() != null) {
           int size = file.get_references_size();
           T_ReferenceList[] refs = file.get_references();
           for (int n = 0; n < size; n++) {
               // Every entry with a cached object is deleted, whether or not its set flag is on.
               if (refs[n].get_obj() != null) {
                   refs[n].get_obj().Delete();
               }
           }
           file.set_references(null); 
        }
        if (file.get_root() != null) {
            file.get_root().Delete(); 
        }
        if (file.get_encrypt() != null) {
            file.get_encrypt().Delete(); 
        }
        if (file.get_info() != null) {
            file.get_info().Delete(); 
        }
        if (file.get_ID() != null) {
            file.get_ID().Delete(); 
        }
        if (file.get_cmap_list() != null) {
            for (int n = 0; n < file.get_cmap_list_count(); n++) {
                if (file.get_cmap_list(n) != null) {
                    CMap.delete(file.get_cmap_list(n)); 
                }
            }
            file.set_cmap_list(null);
        }
        if (file.get_tuc_list() != null) {
            for (int n = 0; n < file.get_tuc_list_count(); n++) {
                if (file.get_tuc_list(n) != null) {
                    ToUnicode.deleteUnicode(file.get_tuc_list(n)); 
                }
            }
            file.set_tuc_list(null);
        }
        // Only the local parameter is cleared; the caller keeps its own reference.
        file = null;
        return 0;
    }

    /**
     * Checks the document's frame and finds the main cross-reference offset, storing it in the
     * file and returning 0. It needs a %PDF-1. header in the first 1024 bytes, a %%EOF in the last
     * 1024 bytes of the final block of up to 4096, an integer on the line before it and startxref
     * on the line before that. Codes: 1 unreadable data or no header, 2 no %%EOF, 3 offset not an
     * integer, 4 offset past the end, 5 no startxref.
     */
    protected int validate(T_File file) {
        T_Stream str = file.get_str();
        if (str == null) {
            return 1;
        }
        // One byte larger than the biggest read, so a terminating 0 can always be stored after the
        // data.
        byte[] buf = new byte[4096 + 1];
        long end_pos = str.Length();
        int offset = 0, line_offset = 0;
        int[] chk_int = new int[1];
        str.SetPos(0);
        int read_bytes;
        // At least 9 bytes are needed for the header search, whose bound is min(1024, read_bytes)
        // - 8.
        if ((read_bytes = str.Read(buf, 1024)) <= 8) {
            Error.error(0, -1, "cannot read input file  --XRef.validate1"); 
            return 1;
        }
        buf[read_bytes] = 0;
        int n;
        // Stops at the first %PDF-1.; with none, n ends at the bound.
        for (n = 0; n < Clib.min(1024, read_bytes) - 8; n++) {
            if (    buf[n] != '%'
                    || 0 != Clib.strncmp(buf, n, "%PDF-1.") ) {
                continue;
            }
            break;
        }
        offset = n;
        // offset is at most 1016 here, so this check always runs; it rejects the case where the
        // loop reached its bound, e.g. 1024 bytes read, no header, n is 1016 and the comparison
        // there fails.
        if (offset + 7 < 1024) {
            if (0 != Clib.strncmp (buf, offset, "%PDF-1.")) {
                Error.error(0, -1, "header not found: " + new String(buf));
                return 1;
            }
        }
        // Copies 10 bytes starting at the header into file.version.
        Clib.strncpy (file.version, 0, buf, offset, 10);
        // Reads the last 4096 bytes, or the whole stream when it is shorter.
        if (str.Length() - 4096 > 0) {
            str.SetPos(str.Length() - 4096);
        } else {
            str.SetPos(0);
        }
        if ((read_bytes = str.Read(buf, 4096)) <= 5) {
            Error.error(0, -1, "cannot read input file  --XRef.validate2"); 
            return 1;
        }
        buf[read_bytes] = 0;
        // The backward search starts 5 bytes from the end of the data, the last place the
        // five-character marker fits, and stops at read_bytes - 1024 or 0; the check after the
        // loop also covers that stop position.
        line_offset = read_bytes - 5;
        if (read_bytes > 1024) {
            offset = read_bytes - 1024;
        } else {
            offset = 0;
        }
        while (line_offset > offset) {
            if (buf[line_offset] == '%') {
                if (0 == Clib.strncmp (buf, line_offset, "%%EOF")) {
                    break;
                }
            }
            --line_offset;
        }
        if ((0 != Clib.strncmp(buf, line_offset, "%%EOF"))) {
            Error.error(0, -1, "%%%%EOF not found  --XRef.validate"); 
            return 2;
        }
        // Example tail: startxref, 12345 and %%EOF on three lines gives xref offset 12345; the two
        // lines above %%EOF are taken one at a time backwards with findPrevLine and clearEol
        // before being parsed.
        int next_line_offset = line_offset - 1;
        line_offset = Util.findPrevLine (buf, next_line_offset, 0);
        Util.clearEol (buf, line_offset);
        if ((int)Clib.sscanf(buf, line_offset, "%d", chk_int, 0) != 1) {
            Error.error(0, -1, "xref offset not valid");
            return 3;
        }
        file.set_xref_offset(chk_int[0]);
        // The offset may not exceed the stream length taken before the header check.
        if (file.get_xref_offset() > end_pos) {
            Error.error(0, -1, "xref offset greater than file length");
            return 4;
        }
        next_line_offset = line_offset - 1;
        line_offset = Util.findPrevLine (buf, next_line_offset, 0);
        Util.clearEol (buf, line_offset);
        // The line must start with startxref; 9 characters, the keyword's length, is the minimum.
        if ((Clib.strlen(buf, line_offset) < 9) 
            || (0 != Clib.strncmp (buf, line_offset, "startxref")) ) {
            Error.error(0, -1, "startxref not found");
            return 5;
        }
        return 0;
    }

    /**
     * Reads one cross-reference section at the current position and, through readTrailer or
     * readXRefStream, every older section it links to. A leading xref keyword selects a classic
     * table and its trailer; a "num gen obj" header selects a cross-reference stream. is_main is 1
     * only for the section found through startxref; linked sections use 0. Returns 0 on success,
     * and 1 for a start that is neither form or an integer header not followed by "int obj".
     */
    protected int readXRef(T_File file, int is_main, 
                Xref_pos xref_pos) {
        T_Object obj1 = new T_Object();
        T_Object obj2 = null;
        int ret = 1;
        T_Stream str = file.get_str();
        if ((obj2 = Tokenizer.getToken(file.get_str(), obj1)) == null) {
            Error.error(0, -1, "cannot read xref start");
            return 1;
        }
        if (obj2.type == 11 
                && obj2.Compare("xref") == 0) {
            ret = readXRefTable(file, is_main);
            if (ret == 0) {
                ret = readTrailer(file, is_main, xref_pos);
                if (ret != 0) {
                    Error.error(0, -1, "cannot read trailer");
                }
            } else {
                Error.error(0, -1, "cannot read xref table (!= 0)");
            }
        } else if (obj2.type == 1) {
            if ((obj2 = Tokenizer.getToken(file.get_str(), obj2)) == null) {
                Error.error(0, -1, "cannot read xref start  --XRef.readXRef start");
                return 1;
            }
            if (obj2.type == 1) { 
                if ((obj2 = Tokenizer.getToken(file.get_str(), 
                                                      obj2)) == null) {
                    Error.error(0, -1, "cannot read xref start  --XRef.readXRef start");
                    return 1;
                }
                if (obj2.type == 11 
                    && obj2.Compare("obj") == 0) {
                    ret = readXRefStream(file, is_main, xref_pos);
                    if (ret != 0) {
                        Error.error(0, -1, "cannot read xref table : 2  --XRef.readXRef");
                    }
                }
            }
        } else {
            Error.error(0, -1, "xref offset is invalid");
        }
        return ret;
    }

    /**
     * Parses the dictionary after a classic table (it must be of type 6) and applies it: for the
     * main section Size, Root, Encrypt, Info and ID replace earlier values; for a linked section
     * each is taken only when still unset, Size only while it is 0. Values are cloned because the
     * dictionary is deleted before returning. XRefStm and Prev are then followed, each only if
     * check_Xref_pos has not seen its offset, by calling readXRef with is_main 0. Returns 0, -6
     * for a bad dictionary or wrongly typed entry, 3 for a non-integer XRefStm, or a linked
     * section's error.
     */
    protected int readTrailer(T_File file, int is_main, Xref_pos xref_pos) {
        int ret = 0;
        int xrefstm_offset = 0;
        int prev_offset = 0;
        T_Object obj = Parser.getObject(file.get_str(), file, 0, -1, 0);
        if (obj == null) {
            Error.error(0, -1, "cannot read trailer dictionary");
            return -6;
        }
        if (obj.type != 6) {
            Error.error(0, -1, "trailer object is not a dictionary");
            obj.Delete();
            return -6;
        }
        T_Object tobj = null;
        if ((tobj = obj.Lookup_Str("Size")) != null) {
            if (is_main == 1 || file.get_size() == 0) {
                if (tobj.type != 1) {
                    Error.error(0, -1, "size object is not integer");
                    obj.Delete();
                    return -6;
                }
                int Num = Objects.objectIntegerGetNum(tobj);
                // A Size of 0 or less is ignored and the earlier size kept.
                if (Num > 0) {
                    file.set_size(Num);
                }
            }
        }
        if ((tobj = obj.Lookup_Str("Root")) != null) {
            if (is_main == 1 || file.get_root() == null) {
                if (tobj.type != 9) {
                    Error.error(0, -1, "root object is not indirect");
                    obj.Delete();
                    return -6;
                } else {
                    if (file.get_root() != null) {
                        file.get_root().Delete();
                    }
                    file.set_root(Objects.Clone(tobj));
                }
            }
        }
        if ((tobj = obj.Lookup_Str("Encrypt")) != null) {
            if (is_main == 1 || file.get_encrypt() == null) {
                if (file.get_encrypt() != null) {
                    file.get_encrypt().Delete();
                }
                file.set_encrypt(Objects.Clone(tobj));
            }
        }
        if ((tobj = obj.Lookup_Str("Info")) != null) {
            if (is_main == 1 || file.get_info() == null) {
                if (file.get_info() != null) {
                    file.get_info().Delete();
                }
                file.set_info(Objects.Clone(tobj));
            }
        }
        if ((tobj = obj.Lookup_Str("ID")) != null) {
            if (is_main == 1 || file.get_ID() == null) {
                if (file.get_ID() != null) {
                    file.get_ID().Delete();
                }
                file.set_ID(Objects.Clone(tobj));
            }
        }
        // XRefStm is followed before Prev, so in a hybrid file the stream's entries are filled in
        // before those of older sections; as linked sections only fill unset entries, the section
        // read first wins.
        if ((tobj = obj.Lookup_Str("XRefStm")) != null) {
            if (tobj.type != 1) {
                Error.error(0, -1, "xrefstm object is not integer");
                obj.Delete();
                return 3;
            } else {
                int Num = Objects.objectIntegerGetNum(tobj);
                if (Num > 0) {
                    xrefstm_offset = Num;
                    // An offset already visited is skipped silently, ending a loop of links
                    // without error.
                    if (check_Xref_pos(xref_pos, xrefstm_offset) == 0) {
                        file.str_set_pos(xrefstm_offset);
                        ret = readXRef(file, 0, xref_pos);
                        if (ret != 0) {
                            obj.Delete();
                            return ret;
                        }
                    } else {
                        xrefstm_offset = 0;
                    }
                }
            }
        }
        if ((tobj = obj.Lookup_Str("Prev")) != null) {
            if (tobj.type != 1) {
                Error.error(0, -1, "prev object is note integer");
                obj.Delete();
                return -6;
            } else {
                prev_offset = ((T_ObjectInteger)tobj).Get_Num();
                if (prev_offset > 0) {
                    if (check_Xref_pos(xref_pos, prev_offset) == 0) {
                        file.str_set_pos(prev_offset);
                        ret = readXRef(file, 0, xref_pos);
                        if (ret != 0) {
                            obj.Delete();
                            return ret;
                        }
                    } else {
                        prev_offset = 0;
                    }
                }
            }
        }
        tobj = null;
        obj.Delete();
        obj = null;
        return 0;
    }

    /**
     * Reads classic table lines after the xref keyword into the file's table until a line starting
     * with trailer or the end of input. A two-number line opens a subsection "first count"; each
     * three-token line "offset gen type" fills the next object number, 'n' as type 1 at that
     * offset and 'f' as free type 0 with offset 0. Example: "0 3" and three entries fill objects
     * 0, 1 and 2. Returns 0, or -6 for a malformed line, a bad header or a subsection with missing
     * or extra entries.
     */
    protected int readXRefTable(T_File file, int is_main) {
        T_ReferenceList[] refs = null;
        T_ReferenceList[] return_refs = null;
        int size = 0, new_size = 0, ret = 0;
        int[] obj_count = new int[1];
        T_Stream str = file.get_str();
        // Starts from the existing table so entries from sections read earlier are kept.
        if (file.get_references() != null && file.get_references_size() > 0) {
            refs = file.get_references(); 
            size = file.get_references_size(); 
        }
        int start = 0;
        int num = 0, gen = 0;
        char type = '\0';
        byte[] buf = new byte[1024];
        int index = 0;
        obj_count[0] = 0;
        while (true) {
            index = str.GetPos();
            if (Util.fgets (buf, 1024, str) == null) {
                break;
            }
            if (Clib.strlen(buf) == 0) {
                continue;
            }
            // The position is set just past the seven-letter keyword, not past the line, so
            // readTrailer can parse a dictionary starting on the same line.
            if (0 == Clib.strncmp (buf, 0, "trailer")) {
                str.SetPos(index + 7);
                break;
            }
            String buf_str = new String(buf, 0, Clib.strlen(buf));
            StringTokenizer st = new StringTokenizer(buf_str, " ");
            int token_count = st.countTokens();
            // The first two tokens are parsed alike for both line kinds: start and gen hold first
            // and count for a header, offset and generation for an entry.
            if (token_count >= 2) {
                try {
                    start = Integer.parseInt(st.nextToken());
                    gen = Integer.parseInt(st.nextToken());
                } catch(NumberFormatException nfe) {
                    Error.error(0, -1, "bad xref table - error in line");
                    ret = -6;
                    break;
                }
            }
            if (token_count == 3) {
                type = st.nextToken().charAt(0);
            }
            // A new header is accepted only after the previous subsection's count is used up.
            if (token_count == 2) {
                if (obj_count[0] != 0) {
                    ret = -6;
                    break;
                }
                num = start;
                obj_count[0] = gen;
                // Rejects negative values, a range whose end would overflow int, and a count
                // larger than the number of bytes left in the stream.
                if (num < 0 || obj_count[0] < 0
                        || obj_count[0] > Integer.MAX_VALUE - 1 - num
                        || obj_count[0] > str.Length() - str.GetPos()) {
                    Error.error(0, -1, "bad xref table - error in subsection header");
                    ret = -6;
                    break;
                }
                // Growth is max(num + count + 1, 2 * size): from size 0 with "0 6" the table
                // becomes 7, and from size 7 with "10 2" it becomes 14.
                if (num + obj_count[0] > size) {
                    new_size = Clib.max(num + obj_count[0] + 1, 2 * size);
                    T_ReferenceList[] tmp_refs 
                                = Util.expandTable(refs, size, new_size); 
                    if (tmp_refs != null) {
                        refs = tmp_refs;
                        size = new_size;
                    } else {
                        refs = null;
                        size = 0;
                    }
                }
            } else if (token_count == 3) {
                if (obj_count[0] == 0) {
                    Error.error(0, -1, "bad xref table - obj_count 0");
                    ret = -6;
                    break;
                }
                // The header has already grown the table past num + count, so this runs only when
                // that growth failed and size became 0.
                if (num >= size) {
                    new_size = Clib.max(Clib.max(2 * size, 100), num + 1);
                    T_ReferenceList[] tmp_refs
                                = Util.expandTable(refs, size, new_size);
                    if (tmp_refs != null) {
                        refs = tmp_refs;
                        size = new_size;
                    } else {
                        refs = null;
                        size = 0;
                    }
                }
                if (num >= 0 && num < size) {
                    // The main section overwrites entries; a linked section only fills entries
                    // still unset.
                    if (is_main == 1 || refs[num].get_set() == 0) {
                        refs[num].set_usecount(0);
                        refs[num].set_obj(null);
                        refs[num].set_gen(gen);
                        switch (type) {
                        case 'f':
                            refs[num].set_type(0);
                            refs[num].set_offset(0);
                            refs[num].set_set(0x01);
                            break;
                        case 'n':
                            refs[num].set_type(1);
                            refs[num].set_offset(start);
                            refs[num].set_set(0x01);
                            break;
                        // An unknown type is logged and the entry left unchanged, but num still
                        // advances below.
                        default:
                            Error.error(0, -1, "unknown object type " + type + ", skipping object");
                        }
                    }
                }
                num++;
                obj_count[0] --;
            } else {
                Error.error(0, -1, "bad xref table - error in line");
                ret = -6;
                break;
            }
        }
        if (ret == 0) {
            // Input ended or trailer was reached while entries of the last subsection were still
            // expected.
            if (obj_count[0] != 0) {
                ret = -6;
            }
        }
        file.set_references(refs);  
        file.set_references_size(size); 
        return ret;
    }

    /**
     * Reads a cross-reference stream object at the current position: it must be of type 7 with
     * Type XRef; its dictionary supplies the trailer values under the same rules as readTrailer
     * and its decoded data supplies packed binary entries. W gives the byte width of each entry's
     * three fields, and Index lists "first count" pairs of object numbers, by default 0 to Size.
     * Only Prev is followed afterwards. Returns 0, -6 for a malformed object, -2 when growth or
     * the Index buffer fails, or a linked section's error.
     */
    protected int readXRefStream(T_File file, int is_main, 
                                 Xref_pos xref_pos) {
        T_Stream str = file.get_str();
        T_ReferenceList[] refs = null;
        T_ReferenceList[] return_refs = null;
        int size = 0, new_size = 0, ret = 0;
        T_Object xref_str = null;
        T_Object obj1 = null;
        int[] w = new int[1 + 1 + 1], decode = null;
        int index = 0;
        int w_count = 0;
        T_Object tobj1 = null;
        int type = 0;
        int offset = 0, gen = 0;
        int objects_count = -1, obj_num = 0;
        T_Object obj = Parser.getObject(file.get_str(), file, 0, -1, 0);
        if (obj == null) {
            Error.error(0, -1, "cannot read cross reference stream");
            return -6;
        }
        if (obj.type != 7) {
            Error.error(0, -1, "cross reference stream object not a stream");
            return -6;
        }
        T_Object tobj = null;
        if ((tobj = obj.Lookup_Str("Type")) == null
                || tobj.type != 4 
                || 0 != tobj.Compare("XRef")) {
            Error.error(0, -1, "xref object not xref type");
            return -6;
        }
        if ((tobj = obj.Lookup_Str("Size")) != null) {
            if (is_main == 1 || file.get_size() == 0) {
                if (tobj.type != 1) {
                    Error.error(0, -1, "size object is not integer");
                    return -6;
                } else {
                    int Num = Objects.objectIntegerGetNum(tobj);
                    if (Num > 0) {
                        file.set_size(Num);
                    }
                }
            }
        }
        if ((tobj = obj.Lookup_Str("Root")) != null) {
            // Same rule as the other fields, written with int flags: replace for the main section,
            // otherwise only when no root is set.
            if (((is_main == 1 ? 1 : 0) | (file.get_root() == null ? 1 : 0)) != 0) {
                if (tobj.type != 9) {
                    Error.error(0, -1, "root object is not indirect");
                    return -6;
                } else {
                    if (file.get_root() != null) {
                        file.get_root().Delete();
                    }
                    file.set_root(Objects.Clone(tobj));
                }
            }
        }
        if ((tobj = obj.Lookup_Str("Encrypt")) != null) {
            if (is_main == 1 || file.get_encrypt() == null) {
                if (file.get_encrypt() != null) {
                    file.get_encrypt().Delete();
                }
                file.set_encrypt(Objects.Clone(tobj));
            }
        }
        if ((tobj = obj.Lookup_Str("Info")) != null) {
            if (((is_main == 1 ? 1 : 0) | (file.get_info() == null ? 1 : 0)) != 0) {
                if (file.get_info() != null) {
                    file.get_info().Delete();
                }
                file.set_info(Objects.Clone(tobj));
            }
        }
        if ((tobj = obj.Lookup_Str("ID")) != null) {
            if (is_main == 1 || file.get_ID() == null) {
                if (file.get_ID() != null) {
                    file.get_ID().Delete();
                }
                file.set_ID(Objects.Clone(tobj));
            }
        }
        T_Stream str_2 = obj.Get_Stream(); 
        if (str_2 == null) {
            Error.error(0, -1, "null stream in xref stream");
            return -6;
        }
        if (file.get_references() != null) {
            refs = file.get_references();
            size = file.get_references_size();
        }
        // The table is grown to exactly Size entries; object numbers outside it are skipped below
        // instead of growing the table again.
        if (size < file.get_size()) {
            new_size = file.get_size();
            T_ReferenceList[] tmp_refs 
                    = Util.expandTable(refs, size, new_size);
            if (tmp_refs == null) {
                ret = -2;
                refs = null;
                size = 0;
                obj1 = null;
                file.set_references(refs);  
                file.set_references_size(size); 
                return ret;
            } else { 
                refs = tmp_refs;
                size = new_size;
            }
        }
        xref_str = obj.Lookup_Str("W");
        if (xref_str == null || xref_str.type != 5) {
            Error.error(0, -1, "cref stream doesn't containW");
            ret = -6;
            obj1 = null;
            file.set_references(refs);  
            file.set_references_size(size); 
            return ret;
        }
        else {
            // Only the first three W values are read; a longer array is accepted.
            if (xref_str.Get_Size() < 3) {
                Error.error(0, -1, "xref stream W object corrupt");
                ret = -6;
                obj1 = null;
                file.set_references(refs);  
                file.set_references_size(size); 
                return ret;
            }
            index = 0;
            while (index < 4 - 1) {
                tobj1 = xref_str.Get_Object(index);
                if (tobj1 != null 
                     && tobj1.type == 1) {
                    w[index] = ((T_ObjectInteger)tobj1).Get_Num();
                } else {
                    ret = -6;
                    obj1 = null;
                    file.set_references(refs);  
                    file.set_references_size(size); 
                    return ret;
                }
                index++;
            }
        }
        // Without Index the whole range is covered as the pair {0, Size} followed by the -1 end
        // marker.
        if ((xref_str = obj.Lookup_Str("Index")) == null) {
            try {
                decode = new int[3];
            } catch (OutOfMemoryError oom) {
                return -2;
            }
            decode[0] = 0;
            decode[1] = file.get_size();
            decode[2] = -1;
        } else {
            if (xref_str.type != 5) {
                ret = -6;
                obj1 = null;
                file.set_references(refs);  
                file.set_references_size(size); 
                return ret;
            }
            // Index values are copied in order with -1 appended, so the pair loop stops at the end
            // of the list, also when an odd-length array leaves a last pair ending on the marker.
            index = xref_str.Get_Size();
            decode = new int[index + 1];
            for (int n = 0; n < index; n++) {
                tobj1 = xref_str.Get_Object(n);
                if (tobj1 != null 
                          && tobj1.type == 1) {
                        decode[n] = ((T_ObjectInteger)tobj1).Get_Num();
                } else {
                    decode = null;
                    obj1 = null;
                    file.set_references(refs);  
                    file.set_references_size(size); 
                    return -6;
                }
            }
            decode[index] = -1;
        }

        w_count = 0;
        index = 0;
        // index is not changed inside the loop, so it ends only when the data runs out or the
        // Index pairs are used up.
        while (index >= 0) {
            if (str_2.Eof()) {
                break;
            }
            // When the current pair is exhausted the next "first count" pair is taken; a negative
            // first value (the end marker) or count stops decoding.
            if (objects_count <= 0) {
                if (decode[w_count + 0] < 0 || decode[w_count + 1] < 0) {
                    break;
                }
                obj_num = decode[0 + w_count];
                objects_count = decode[1 + w_count];
                w_count += 2;
            }
            type = 0;
            offset = 0;
            gen = 0;
            // Each field is read big-endian over its W width; width 0 means type 1 for the type
            // field and 0 for offset and generation. Example: W [1 2 1] with bytes 01 00 0F 00
            // gives type 1, offset 15, generation 0.
            if (w[0] == 0) {
                type = 1;
            } else {
                for (int n = 0; n < w[0]; ++n) {
                    type = (type << 8) + ( str_2.GetC() & 0xFF); 
                }
            }
            for (int n = 0; n < w[1]; ++n) {
                offset = (offset << 8) + ( str_2.GetC() & 0xFF); 
            }
            for (int n = 0; n < w[2]; ++n) {
                gen = (gen << 8) + ( str_2.GetC() & 0xFF); 
            }
            // Entries outside the table are still read from the data and then skipped; the main
            // section overwrites, a linked one only fills unset entries.
            if (obj_num >= 0 && size > obj_num) {
                if (is_main == 1 || refs[obj_num].get_set() == 0) {
                    refs[obj_num].set_usecount(0);
                    refs[obj_num].set_obj(null);
                    switch (type) {
                    case 0:
                        refs[obj_num].set_type(0);
                        refs[obj_num].set_offset(offset);
                        refs[obj_num].set_gen(gen);
                        refs[obj_num].set_set(0x01);
                        break;
                    case 1:
                        refs[obj_num].set_type(1);
                        refs[obj_num].set_offset(offset);
                        refs[obj_num].set_gen(gen);
                        refs[obj_num].set_set(0x01);
                        break;
                    // For type 2 the two fields are also stored as offset and gen; in the PDF
                    // cross-reference stream format they are the number of the containing object
                    // stream and the index within it.
                    case 2:
                        refs[obj_num].set_type(2);
                        refs[obj_num].set_offset(offset);
                        refs[obj_num].set_gen(gen);
                        refs[obj_num].set_set(0x01);
                        break;
                    default:
                        Error.error(0, -1, "unknown object type " + type + ", skip object");
                    }
                }
            }
            obj_num++;
            objects_count--;
        }
        obj1 = null;
        // The table is written back before Prev is followed so the linked section works on these
        // entries.
        file.set_references(refs);  
        file.set_references_size(size); 
        if ((tobj = obj.Lookup_Str("Prev")) != null) {
            if (tobj.type != 1) {
                Error.error(0, -1, "prev object is not integer");
                return -6;
            } else {
                // A Prev offset already visited is ignored without error.
                if (check_Xref_pos(xref_pos, ((T_ObjectInteger)tobj).Get_Num()) == 0) {
                    file.str_set_pos(((T_ObjectInteger)tobj).Get_Num());
                    ret = readXRef(file, 0, xref_pos);
                    if (ret != 0) {
                        obj.Delete();
                        return ret;
                    }
                }
            }
        }
        obj.Delete();
        return 0;
    }

    /**
     * Records offset in the chain of visited section offsets: returns 1 if it is already there,
     * otherwise appends a node for it and returns 0, and callers read a linked section only on 0.
     * Example: chain {5000}; checking 3000 appends it and returns 0; checking 3000 or 5000 again
     * returns 1. xref_pos must not be null.
     */
    protected int check_Xref_pos(Xref_pos xref_pos, int offset) {
        Xref_pos pos_p = null;
        pos_p = xref_pos;
        while (pos_p.offset != offset) {
            if (pos_p.next == null) {
                pos_p.next = new Xref_pos();
                pos_p.next.offset = offset;
                return 0;
            }
            pos_p = pos_p.next;
        }
        return 1;
    }

    /**
     * Walks the chain from xref_pos to its end; only local variables are assigned and the nodes
     * are left unchanged.
     */
    protected void free_Xref_pos(Xref_pos xref_pos) {
        Xref_pos pos_p1 = xref_pos, pos_p2;
        while (pos_p1 != null) {
            pos_p2 = pos_p1.next;
            pos_p1 = null;
            pos_p1 = pos_p2;
        }
    }

    /**
     * Singly linked node holding one cross-reference offset already read; as a non-static inner
     * class each node belongs to an enclosing XRef instance.
     */
    protected class Xref_pos {
        public int offset;
        public Xref_pos next;

        public Xref_pos() {
            offset = 0;
            next = null;
        }
    }
}
