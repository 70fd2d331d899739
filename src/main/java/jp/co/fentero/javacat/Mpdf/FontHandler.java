/*
 * Builds per-font decoding state from a PDF font resource dictionary. fnew checks the dictionary
 * and picks a setup routine by its Subtype. That routine fills the handler's ToUnicode map and
 * CMap and installs a converter. fnew then reads the bounding box and the glyph widths into the
 * same handler. Each converter reads one character code from a byte run, writes output to the text
 * buffer and adds that glyph's width to adv[0]. createFontList runs fnew over every entry of a
 * resource dictionary and collects the results in a null-terminated array.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Clib;

public class FontHandler implements InterMpdf {
	private static String className = "FontHandler";
	/* highest CID a font can address */
	private static final int MAX_CID = 0xFFFF;
	private FontHandler() {}

	/**
	 * Returns the width of the glyph, or the default width when the index is out of the table.
	 */
	protected static int getGlyphWidth(T_FontHandler handler, int cidx) {
		// With w_count 3 and dw 1000, cidx 1 gives w[1], while cidx 5 or -1 gives 1000. A handler
		// with no widths table gives 0 for every code.
		int normal_width = 0;
		T_GlyphWidths widths = handler.widths;
		int width;

		if (widths==null) {
			return normal_width;
		}

		if (cidx>=0 && cidx<widths.w_count) {
			width = widths.w[cidx];
		} else {
			width = widths.dw;
		}
		normal_width = width;

		return normal_width;
	}
	
	/**
	 * Chosen by type0Process when the font has neither a CMap nor a ToUnicode map. Each one- or
	 * two-byte code is used as the glyph index and appended to the buffer unchanged.
	 */
	protected static class convert16bitIdentity implements FontHandler_FunctionPoint {
		public int
		conv(T_FontHandler handler, byte istr[], int istr_ofs, int len, T_TextOutbuf outbuf, int adv[]) {
			int cidx = 0;
			
			if (len >= 2) {
				// Big-endian pair: bytes 0x12 0x34 give 0x1234. Masking with 0xFF stops a negative
				// Java byte from spreading its sign into the high bits.
				cidx = ((istr[istr_ofs] & 0xFF)<<8) | (istr[istr_ofs+1]&0xFF);
				istr_ofs += 2;
				len -= 2;
			} else if (len == 1) {
				cidx = (istr[istr_ofs]  & 0xFF);
				istr_ofs += 1;
				len -= 1;
			} else {
				// On empty input it returns 0 with no output and no width added.
				return len;
			}
			TextOutbuf.txtbufferAppend(outbuf, cidx);
			// adv is a one-element out-parameter, so widths add up across calls over a whole
			// string.
			adv[0] += getGlyphWidth(handler, cidx);
			
			// Returns the bytes still unread, so the number consumed is len minus this value.
			return len;
		}
	}
	
	/**
	 * Chosen when there is no CMap but a ToUnicode map exists. Codes are read as in
	 * convert16bitIdentity, then mapped through tuc instead of being copied raw.
	 */
	protected static class convertType0Identity implements FontHandler_FunctionPoint {
		public int
		conv(T_FontHandler handler, byte istr[], int istr_ofs, int len, T_TextOutbuf outbuf, int adv[]) {
			int cidx = 0;

			if (len>=2) {
				cidx = ((istr[istr_ofs] & 0xFF)<<8) | (istr[istr_ofs+1] & 0xFF);
				istr_ofs += 2;
				len -= 2;
			}	else if (len == 1) {
				cidx = (istr[istr_ofs] & 0xFF);
				istr_ofs += 1;
				len -= 1;
			} else {
				return len;
			}
			ToUnicode.toUnicodeCodeToUnicode(handler.tuc, cidx, outbuf);
			adv[0] +=getGlyphWidth(handler, cidx); 
			
			return len;
		}
	}

	/**
	 * Chosen when both a CMap and a ToUnicode map are set, so the code length is whatever the CMap
	 * decodes.
	 */
	protected static class convertType0 implements FontHandler_FunctionPoint {
		public int
		conv(T_FontHandler handler, byte istr[], int istr_ofs, int len, T_TextOutbuf outbuf, int adv[]) {
			// One-element arrays carry the offset and length into CMap.codeToCID and back. The
			// length it leaves in str_len is what this method returns.
			int[] string = new int[1]; string[0] = istr_ofs;
			int[] str_len = new int[1]; str_len[0] = len;
			int cidx = 0;
			
			if (len > 0) {
				cidx = CMap.codeToCID(handler.cmap, istr, str_len, string);
				ToUnicode.toUnicodeCodeToUnicode(handler.tuc, cidx, outbuf);
				
				adv[0] += getGlyphWidth(handler, cidx);
				return str_len[0];
			}
			
			return len;
		}
	}

	/**
	 * Single-byte converter installed for Type1, Type3 and TrueType handlers. Each call maps one
	 * byte through tuc.
	 */
	private static class convert8bit implements FontHandler_FunctionPoint {
		public int
		conv(T_FontHandler handler, byte istr[], int istr_ofs, int len, T_TextOutbuf outbuf, int adv[]) {
			int cidx;

			// Without a map it returns 0, writing nothing and adding no width.
			if (handler.tuc == null) {
				return 0;
			}
			if (len > 0) {
				cidx = (istr[istr_ofs] & 0xFF); istr_ofs += 1; len -= 1;
			}	else {
				return len;
			}
			ToUnicode.toUnicodeCodeToUnicode(handler.tuc, cidx, outbuf);
			adv[0] += getGlyphWidth(handler, cidx);

			return len;
		}
	}
	
	/**
	 * Any name other than these four returns null, which leaves the caller's handler with no map.
	 */
	protected static T_ToUnicode getPredefinedEncoding(T_Object obj) {
		if (obj.Compare("MacRomanEncoding") == 0) {
			return ToUnicodeMaps.getMacRomanEncoding();
		} else if (obj.Compare("MacExpertEncoding") == 0) {
			return ToUnicodeMaps.getMacExpertEncoding();
		} else if (obj.Compare("WinAnsiEncoding") == 0) {
			return ToUnicodeMaps.getWinAnsiEncoding();
		}	else if (obj.Compare("StandardEncoding") == 0) {
			return ToUnicodeMaps.getStandardEncoding();
		}
		
  	return null;
	}
	
	protected static int
	delete(T_FontHandler handler) {
		// Maps whose from-name flag is 1 are skipped, and only the others go to the delete
		// routines. Returns 0 in every case, including null.
		if (handler==null)
  		return 0;
  	if (handler.getCMap() != null) {
 			if (handler.getCMap().getFromName() != 1) {
 				CMap.delete(handler.getCMap());
 			}
 		}
 		if (handler.getToUnicode() != null) {
 			if (handler.getToUnicode().from_name != 1) {
 				ToUnicode.deleteUnicode(handler.getToUnicode());
 			}
 		}
 		if (handler.getName() != null) {
 			handler.setName(null);
 		}
 		
 		handler = null;
  	
  	return 0;
	}
	
	protected static int
	processEncoding(T_File pdf, T_Object encoding, T_FontHandler handler) {
	
		// A type 4 encoding is compared by name against the predefined tables. A type 6 encoding
		// supplies a base plus a Differences list. Any other type returns 1 and leaves the map as
		// it was.
		if (encoding.type == 4) {
			handler.setToUnicode(getPredefinedEncoding(encoding));
		} else if (encoding.type == 6) {
			T_Object baseenc_obj = Parser.dereference(pdf, encoding.Lookup_Str("BaseEncoding"));
			// An unknown base name gives a null map from getPredefinedEncoding. A missing or
			// non-type-4 base falls back to StandardEncoding.
			if (baseenc_obj!=null && baseenc_obj.type == 4) {
				handler.setToUnicode(getPredefinedEncoding(baseenc_obj));
			} else {
				handler.setToUnicode(ToUnicodeMaps.getStandardEncoding());
			}
			T_Object diffobj = Parser.dereference(pdf, encoding.Lookup_Str("Differences"));
			if (diffobj!=null) {
				// applyDiff works on the base map chosen above, and its result replaces that map.
				handler.setToUnicode(ToUnicode.applyDiff(handler.getToUnicode(), diffobj));
			}
		} else {
			return 1;
		}
		
		return 0;
	}

	protected static int
	processToUnicode(T_File pdf, T_FontHandler handler) {
		// Returns -1 only when the handler has no font object, and 0 otherwise, found map or not.
		T_Object obj = handler.getObject();

		if (obj==null)
			return -1;
		obj = Parser.dereference(pdf, obj.Lookup_Str("ToUnicode"));
		// tuc changes only when ToUnicode resolves to a type 7 object, and a type 7 object without
		// a stream clears it. A missing entry leaves any earlier map in place.
		if (obj != null && obj.type == 7) {
			T_Stream s = obj.Get_Stream();
			if (s != null) {
				handler.tuc = ToUnicode.parseCMap(s, null);
			} else {
				handler.tuc = null;
			}
		}
		return 0;
	}
	
	protected static T_FontHandler 
	type0Process(T_File pdf, T_FontHandler handler) {
		T_Object font = handler.getObject();
		T_Object descendant_obj = null;
		T_Object obj;
		T_ToUnicode new_tuc = null;
		byte[] tstr = new byte[1024]; 
		byte[] ttpro_ordering = null;
		byte[] ttpro_regi = null;
		
		if (font==null)
			return handler;
		
		handler.setType(4);
		// A null CMap here means Registry and Ordering must come from the CIDSystemInfo of the
		// first DescendantFonts element.
		handler.setCMap(CMap.getCMap(pdf, Parser.dereference(pdf, font.Lookup_Str("Encoding"))));

		tstr[0] = 0;
		if (handler.getCMap() == null) {
			obj = Parser.dereference(pdf, font.Lookup_Str("DescendantFonts"));

			if (obj!=null) {
				obj = Parser.dereference(pdf, obj.Get_Object(0));
			}
			
			if (obj!=null) {
				obj = Parser.dereference(pdf, obj.Lookup_Str("CIDSystemInfo"));
				if (obj!=null) {
					descendant_obj = Parser.dereference(pdf, obj.Lookup_Str("Registry"));
					if (descendant_obj!=null) {
						tstr = descendant_obj.Get_Str();
						if (tstr!=null) {
							ttpro_regi = tstr;
						}
					}
					descendant_obj = Parser.dereference(pdf, obj.Lookup_Str("Ordering"));
					if (descendant_obj!=null) {
						tstr = descendant_obj.Get_Str();
						if (tstr!=null) {
							ttpro_ordering = tstr;
						}
					}
				}
			} else {
				tstr[0] = 0;
			}
		} else {
			// With a CMap, registry and ordering are used only when both are set.
			if (handler.getCMap().getRegistry() != null && handler.getCMap().getOrdering() != null) {
				tstr = handler.getCMap().getRegistry();
				if (tstr != null) {
					ttpro_regi = tstr;
				}
				tstr = handler.getCMap().getOrdering();
				if (tstr != null) {
					ttpro_ordering = tstr;
				}
			}
		}

		// Looks up a predefined map by name. Registry "Adobe" with ordering "Japan1" gives tlen
		// 5+6+6=17, well under the limit, and the name "Adobe-Japan1-UCS2". The 6 counts the "-"
		// and "-UCS2" added around them.
		if (ttpro_regi!=null && ttpro_ordering!=null) {
			byte[] tmp = new byte[1024];
			int tlen = 0;

			tlen = Clib.strlen(ttpro_regi) + Clib.strlen(ttpro_ordering);
			tlen += 6;
			if (tlen < tmp.length-1) {
				Clib.strcat(tmp, ttpro_regi); 
				Clib.strcat(tmp, "-"); 
				Clib.strcat(tmp, ttpro_ordering); 
				Clib.strcat(tmp, "-UCS2"); 
				new_tuc = ToUnicode.getCMap(pdf, tmp);
			}

			// A registry starting with "Unidocs" gets one retry with "Adobe" as registry. The 11
			// counts "Adobe", "-" and "-UCS2".
			if (new_tuc == null && 0 == Clib.strncmp(ttpro_regi, 0, "Unidocs")) {
				tlen = Clib.strlen(ttpro_ordering) + 11;
				if (tlen < tmp.length-1) {
					// Resets the buffer so strcat starts again from an empty string.
					tmp[0] = 0;
					Clib.strcat(tmp, "Adobe"); 
					Clib.strcat(tmp, "-");
					Clib.strcat(tmp, ttpro_ordering); 
					Clib.strcat(tmp, "-UCS2"); 
					new_tuc = ToUnicode.getCMap(pdf, tmp);
				}
			}
		}

		// The codes of an Identity font are its CIDs, so its own ToUnicode map comes first.
		if (handler.getCMap() == null || new_tuc == null) {
			// The predefined map found above is used only if the font's own ToUnicode stream
			// leaves the map null.
			processToUnicode(pdf, handler);
		}
		if (handler.getToUnicode() == null) {
			handler.setToUnicode(new_tuc);
		}

		// A CMap without a ToUnicode map matches none of these cases, so no converter is set and
		// fnew discards the handler.
		if (handler.getCMap() == null && handler.getToUnicode() != null) {
			handler.setConvert(new convertType0Identity());
		}	else if (handler.getCMap() != null && handler.getToUnicode() != null) {
			handler.setConvert(new convertType0());
		}	else if (handler.getCMap() == null && handler.getToUnicode() == null) {
			handler.setConvert(new convert16bitIdentity());
		}

		return handler;
	}
	
	protected static T_FontHandler
	type1Process(T_File pdf, T_FontHandler handler) {
		T_Object encoding;

		// Looks for a map in this order: the font's ToUnicode stream, then its Encoding entry,
		// then StandardEncoding when there is no Encoding. An Encoding that processEncoding cannot
		// resolve leaves the map null, and the handler is deleted and null returned.
		handler.setType(1);
		processToUnicode(pdf, handler);

		if (handler.getToUnicode() == null) {
			encoding = Parser.dereference(pdf, handler.getObject().Lookup_Str("Encoding"));
			if (encoding != null) {
				processEncoding(pdf, encoding, handler);
			}	else {
				handler.setToUnicode(ToUnicodeMaps.getStandardEncoding());
			}
		}

		if (handler.getToUnicode() != null) {
			handler.setConvert(new convert8bit());
		} else {
			delete(handler);
			handler = null;
		}

		return handler;
	}

	protected static T_FontHandler
	type3Process(T_File pdf, T_FontHandler handler) {
		T_Object font = handler.getObject();
		T_Object encoding;

		// Same order as Type1, but with no fallback when Encoding is absent. A Type3 font with
		// neither a ToUnicode map nor an Encoding is dropped.
		handler.setType(3);
		processToUnicode(pdf, handler);

		if (handler.getToUnicode() == null) {
			encoding = Parser.dereference(pdf, font.Lookup_Str("Encoding"));
			if (encoding != null) {
				processEncoding(pdf, encoding, handler);
			}
		}

		if (handler.getToUnicode() != null) {
			handler.setConvert(new convert8bit());
		} else {
			delete(handler);
			handler = null;
		}

		return handler;
	}

	protected static T_FontHandler
	trueTypeProcess(T_File pdf, T_FontHandler handler) {
		T_Object font = handler.getObject();
		T_Object encoding;

		handler.setType(2);
		processToUnicode(pdf, handler);

		if (handler.getToUnicode() == null) {
			encoding = Parser.dereference(pdf, font.Lookup_Str("Encoding"));
			if (encoding != null) {
				processEncoding(pdf, encoding, handler);
			}	else {
				// A TrueType font with no Encoding falls back to WinAnsiEncoding.
				handler.setToUnicode(ToUnicodeMaps.getWinAnsiEncoding());
			}
		}

		if (handler.getToUnicode() != null) {
			handler.setConvert(new convert8bit());
		} else {
			delete(handler);
			handler = null;
		}
		
		return handler;
	}

	protected static T_FontHandler
	fontHandlerType0Widths(T_File pdf, T_FontHandler handler) {
		T_Object dfonts_obj = null;
		T_Object df_obj = null;
		T_Object obj = null;
		T_Object w_obj = null;
		T_Object dw_obj = null;
		T_Object mobj = null;
		T_Object sub_obj = null;
		int wa_size = 0;      /* size of W array */
		int wa_vidx = 0;      /* W array index */
		int cidx=0, widx=0;   /* first and last CID of an entry */
		int max_cidx = 0;     /* highest CID referenced by the W array */
		int dw;               /* default width */
		int value;
		int[] w;              /* table of widths. In case widths are set individually. */
		T_GlyphWidths widths;

		// Reads the descendant font's W array in two passes: the first sizes the table, the second
		// fills it.
		dfonts_obj = handler.getObject().Lookup_Str("DescendantFonts");
		if (dfonts_obj == null)
			return handler;
		
		df_obj = Parser.dereference(pdf, dfonts_obj);
		if (df_obj == null)
			return handler;
		// DescendantFonts may be an array, whose first element is used, or the dictionary itself.
		// Anything that is not type 6 leaves the widths unset.
		if (df_obj.type == 5) {
			df_obj = Parser.dereference(pdf, df_obj.Get_Object(0));
			if (df_obj == null)
				return handler;
		}
		if (df_obj.type != 6)
			return handler;

		w_obj = df_obj.Lookup_Str("W");
		dw_obj = df_obj.Lookup_Str("DW");

		if (dw_obj!=null && dw_obj.type == 1) {
			dw = dw_obj.Get_Num();
		}	else {
			// Defaults to 1000 when DW is absent or not type 1.
			dw = 1000;
		}
	
		// Without W, an empty table makes getGlyphWidth return dw for every CID.
		if (w_obj == null) {
			try {
				widths = new T_GlyphWidths();
			} catch (OutOfMemoryError e) {
				return handler;
			}
			handler.widths = widths;
			widths.w_count = 0;
			widths.w = null;
			widths.dw = dw;

			return handler;
		}

		mobj = Parser.dereference(pdf, w_obj);
		// If W is not a type 5 array, no table is made and every width lookup returns 0.
		if (mobj != null && mobj.type == 5) {
			wa_size = Objects.objectArrayGetSize(mobj);
			// First pass: find the highest CID. For W [1 [500 600] 10 20 700], the list entry
			// gives 1+2=3 and the range entry gives 20, so max_cidx is 20.
			for (wa_vidx=0; wa_vidx<wa_size;) {
				obj = Objects.objectArrayGetObject(mobj, wa_vidx++);
				if (obj==null) continue;
				if (obj.type == 1) {
					cidx = Objects.objectIntegerGetNum(obj);
				}	else {
					continue;
				}

				obj = Objects.objectArrayGetObject(mobj, wa_vidx++);
				if (obj==null) {
					continue;
				}

				if (obj.type == 1) {
					widx = Objects.objectIntegerGetNum(obj);
					if (cidx >= 0 && widx <= MAX_CID && widx > max_cidx) {
						max_cidx = widx;
					}
					// Skips the range's width value, since only the size matters in this pass.
					wa_vidx++;
				} else if (obj.type == 5) {
					if (cidx >= 0 && cidx <= MAX_CID) {
						// c plus the list length is one past the last CID the list covers. It is
						// clamped to MAX_CID.
						widx = cidx + Objects.objectArrayGetSize(obj);
						if (widx > MAX_CID) {
							widx = MAX_CID;
						}
						if (widx > max_cidx) {
							max_cidx = widx;
						}
					}
				}
			}

			try {
				widths = new T_GlyphWidths();
			} catch (OutOfMemoryError e) {
				return handler;
			}
			handler.widths = widths;
			// One slot per CID from 0 to max_cidx: 21 slots in the example.
			widths.w_count = max_cidx + 1;
			try {
				widths.w = new int[widths.w_count];
			} catch (OutOfMemoryError e) {
				handler.widths = null;
				return handler;
			}
			widths.dw = dw;
			w = widths.w;

			/* set default widths */
			for (int i = 0; i <= max_cidx; i++) {
				w[i] = dw;
			}

			// Second pass on the same example: w[1]=500, w[2]=600, w[10] to w[20]=700, and every
			// other slot keeps dw.
			for (wa_vidx = 0; wa_vidx<wa_size;) {
				obj = Objects.objectArrayGetObject(mobj, wa_vidx++);
				if (obj==null) continue;
				if (obj.type == 1) {
					cidx = Objects.objectIntegerGetNum(obj);
				}	else {
					continue;
				}
				obj = Objects.objectArrayGetObject(mobj, wa_vidx++);
				if (obj==null) {
					continue;
				}

				if (obj.type == 1) {
					/* c_first c_last w */
					widx = Objects.objectIntegerGetNum(obj);
					obj = Objects.objectArrayGetObject(mobj, wa_vidx++);
					// A range is written only when both ends lie inside the table. Its width
					// element is consumed even when skipped, and a range with c_last below c_first
					// writes nothing.
					if (cidx >= 0 && cidx <= max_cidx && widx <= max_cidx &&
							obj!=null && obj.type == 1) {
						value = Objects.objectIntegerGetNum(obj);
						for (int i = cidx; i <= widx; i++) {
							w[i] = value;
						}
					}
				} else if (obj.type == 5) {
					/* c [w1 w2 ...] */
					int sub_size = Objects.objectArrayGetSize(obj);
					sub_obj = obj;

					if (cidx < 0 || cidx > max_cidx)
						continue;

					for (int i = 0; i < sub_size; i++) {
						// Stops at the end of the table, cutting off any list entries beyond it.
						if (i > max_cidx - cidx)
							break;
						obj = Objects.objectArrayGetObject(sub_obj, i);
						// A non-integer width ends this list only, and the outer loop goes on with
						// the next entry.
						if (obj==null || obj.type != 1)
							break;
						value = Objects.objectIntegerGetNum(obj);
						// A negative width stops all parsing. Slots already written stay, and the
						// rest keep dw.
						if (value < 0)
							return handler;
						w[cidx+i] = value;
					}
				}
			}
		}

		return handler;
	}

	protected static T_FontHandler
	fontHandlerWidths(T_File pdf, T_FontHandler handler) {
	  T_Object descriptor = null;
	  T_Object obj = null;
	  T_Object widths_obj = null;
		T_Object firstchar_obj = null;
		T_Object lastchar_obj = null;
		T_FontWidths std_widths_table = null;
		int missing_width = 0;
		int widths_size = 0;
		int first_char = 0;
		int last_char = 0;
		int ofs = 0;
		
		T_GlyphWidths widths;

		obj = handler.getObject();

		// MissingWidth defaults to 0 and negatives are clamped to 0. It becomes dw and fills codes
		// that have no width.
		descriptor = Parser.dereference(pdf, obj.Lookup_Str("FontDescriptor"));
		if (descriptor != null) {
			obj = descriptor.Lookup_Str("MissingWidth");
			if (obj != null && obj.type == 1) {
				missing_width = Objects.objectIntegerGetNum(obj);
				if (missing_width < 0)
				missing_width = 0;
			}
		}
	
		widths_obj = handler.getObject().Lookup_Str("Widths");
		if (widths_obj == null) {
			/* If Widths table doesn't exist, use a standard font table. */
			obj = handler.getObject().Lookup_Str("BaseFont");
			if (obj == null || obj.type != 4) {
				return handler;
			}

			// Walks the standard tables until a null entry or one with a null name. It matches
			// BaseFont against each table's name or alternate name.
			for (std_widths_table = FontWidths.getFontWidthsTable(ofs++);
					std_widths_table != null && std_widths_table.name != null;
					std_widths_table = FontWidths.getFontWidthsTable(ofs++)) {
				if (Objects.objectNameCompareStr(std_widths_table.name, obj) == 0) {
					break;
				}
				if (std_widths_table.altname != null) {
					if (Objects.objectNameCompareStr(std_widths_table.altname, obj) == 0) {
						break;
					}
				}
			}
			// Without a match no table is made, so every width lookup returns 0.
			if (std_widths_table != null && std_widths_table.name != null) {
			} else {
				return handler;
			}

			try {
				widths = new T_GlyphWidths();
			} catch (OutOfMemoryError e) {
				return handler;
			}
			handler.widths = widths;
			widths.w_count = std_widths_table.widths_count;
			try {
				widths.w = new int[widths.w_count];
			} catch (OutOfMemoryError e) {
				return handler;
			}

			// Codes at or beyond widths_count fall back to dw, here MissingWidth.
			System.arraycopy(std_widths_table.widths, 0, widths.w, 0, widths.w_count);
			widths.dw = missing_width;
			
			return handler;
		}

		widths_obj = Parser.dereference(pdf, widths_obj);
	
		// FirstChar and LastChar must both be type 1, non-negative and in order, or no table is
		// built.
		firstchar_obj = handler.getObject().Lookup_Str("FirstChar");
		if (firstchar_obj != null && firstchar_obj.type == 1) {
			first_char = Objects.objectIntegerGetNum(firstchar_obj);
		}	else {
			return handler;
		}

		lastchar_obj = handler.getObject().Lookup_Str("LastChar");
		if (lastchar_obj != null && lastchar_obj.type == 1) {
			last_char = Objects.objectIntegerGetNum(lastchar_obj);
		} else {
			return handler;
		}

		if (first_char < 0 || last_char < 0 || last_char < first_char) {
			return handler;
		}

		try {
			widths = new T_GlyphWidths();
		} catch (OutOfMemoryError e) {
			handler.widths = null;
			return handler;
		}
		handler.widths = widths;
		// The table is indexed by the code itself from 0, so codes below FirstChar get
		// MissingWidth.
		widths.w_count = last_char + 1;
		try {
			widths.w = new int[widths.w_count];
		} catch (OutOfMemoryError e) {
			return handler;
		}
		widths.dw = missing_width;

		for (int i=0; i<first_char; i++)
			widths.w[i] = missing_width;

		// FirstChar 32, LastChar 34, Widths [250 0 400.7] and MissingWidth 300 give w[32]=250,
		// w[33]=300 (zero replaced) and w[34]=400 (real truncated).
		for (int i = first_char; i <= last_char; i++) {
			obj = Objects.objectArrayGetObject(widths_obj, i - first_char);
			widths_size = 0;
			// A missing or non-numeric entry leaves 0, which then becomes MissingWidth.
			if (obj == null) {
			}	else if (obj.type == 1) {
				widths_size = Objects.objectIntegerGetNum(obj);
			}	else if (obj.type == 2) {
				widths_size = (int)Objects.objectRealGetNum(obj);
			}

			if (widths_size <= 0) {
				widths_size = missing_width;
			}
			widths.w[i] = widths_size;
		}

		return handler;
	}

	protected static int
	fontHandlerSetBBox(T_FontHandler handler, T_Object array_obj) {
		T_Object obj = null;
		int vidx = 0;
		float real = 0;
		
		// Reads up to four numbers. A null entry stops early, leaving earlier slots written, and a
		// non-numeric entry stores 0. Returns 0 in every case.
		for (vidx = 0; vidx<4; vidx++) {
			obj = Objects.objectArrayGetObject(array_obj, vidx);
			real = 0;
			if (obj==null)
				return 0;
			if (obj.type == 1) {
				real = Objects.objectIntegerGetNum(obj);
			} else if (obj.type == 2) {
				real = (float)Objects.objectRealGetNum(obj);
			}
			handler.bbox[vidx] = real;
		}

		return 0;
	}

	protected static int
	fontHandlerGetBBoxType3(T_File pdf, T_FontHandler handler) {
		T_Object obj = null;
		
		// A Type3 font's FontBBox is taken from the font dictionary itself, not from a descriptor.
		obj = Objects.objectDictionaryLookupStr("FontBBox", handler.getObject());
		if (obj != null) {
			fontHandlerSetBBox(handler, obj);
		}

		return 0;
	}
	
	protected static int
	fontHandlerGetBBoxSimple(T_File pdf, T_FontHandler handler) {
		T_Object obj = null;
		T_Object descriptor = null;
		T_FontWidths std_widths_table=null;
		T_Object bfont_obj = null;
		int ofs = 0;
		
		// Without a descriptor, the box comes from the matching standard table. Returns -13 when
		// BaseFont is missing or not type 4, and -14 when no table matches.
		descriptor = Objects.objectDictionaryLookupStr("FontDescriptor", handler.getObject());
		if (descriptor == null) {
			bfont_obj = Objects.objectDictionaryLookupStr("BaseFont", handler.getObject());
			if (bfont_obj == null || bfont_obj.type != 4) {
				return -13;
			}

			for (std_widths_table = FontWidths.getFontWidthsTable(ofs++);
					std_widths_table != null && std_widths_table.name != null;
					std_widths_table = FontWidths.getFontWidthsTable(ofs++)) {
				if (Objects.objectNameCompareStr(std_widths_table.name, bfont_obj) == 0) {
					break;
				}
				if (std_widths_table.altname != null) {
					if (Objects.objectNameCompareStr(std_widths_table.altname, bfont_obj) == 0) {
						break;
					}
				}
			}

			if (std_widths_table != null && std_widths_table.name != null) {
			} else {
				return -14;
			}

			handler.bbox[0] = std_widths_table.bbox[0];
			handler.bbox[1] = std_widths_table.bbox[1];
			handler.bbox[2] = std_widths_table.bbox[2];
			handler.bbox[3] = std_widths_table.bbox[3];
			
			return 0;
		}
		
		descriptor = Parser.dereference(pdf, descriptor);
		// A descriptor without FontBBox leaves bbox unchanged and still returns 0.
		obj = Objects.objectDictionaryLookupStr("FontBBox", descriptor);
		if (obj != null) {
			fontHandlerSetBBox(handler, obj);
		}
			
		return 0;
	}
	
	protected static int
	fontHandlerGetBBoxComplex(T_File pdf, T_FontHandler handler) {
		T_Object obj = null;
		T_Object descriptor = null;
		T_Object bfont_obj = null;
		
		// Returns 21 when DescendantFonts is missing or unresolved, 22 when its first element is,
		// and 23 when the result is not type 6. A missing descriptor or FontBBox still returns 0.
		bfont_obj = Objects.objectDictionaryLookupStr("DescendantFonts", handler.getObject());
		if (bfont_obj == null)
			return 21;
		
		bfont_obj = Parser.dereference(pdf, bfont_obj);
		if (bfont_obj == null)
			return 21;
		
		if (bfont_obj.type == 5) {
			bfont_obj = Objects.objectArrayGetObject(bfont_obj, 0);
			if (bfont_obj == null)
				return 22;
			
			bfont_obj = Parser.dereference(pdf, bfont_obj);
			if (bfont_obj==null)
				return 22;
		}
		if (bfont_obj.type != 6) {
			return 23;
		}

		descriptor = Objects.objectDictionaryLookupStr("FontDescriptor", bfont_obj);
		if (descriptor != null) {
			descriptor=Parser.dereference(pdf, descriptor);
			obj = Objects.objectDictionaryLookupStr("FontBBox", descriptor);
			if (obj != null) {
				fontHandlerSetBBox(handler, obj);
			}
		}
		
		return 0;
	}
	
	
	protected static T_FontHandler
	fnew(T_File pdf, T_Object obj,	 T_Object resource_obj) {
		T_FontHandler handler = null;
		T_Object fontobj = null;
		T_Object subtype_obj = null;
		int font_type = -1;
		T_FontHandler r = null;

		// Returns null unless the resource resolves to a type 6 dictionary whose Type compares
		// equal to Font and which has a Subtype.
		if (pdf == null || resource_obj == null)
			return null;
		
		resource_obj = Parser.dereference(pdf, resource_obj);
		if (resource_obj == null || resource_obj.type != 6) {
			return null;
		}

		fontobj = resource_obj.Lookup_Str("Type");
		if (fontobj == null || (fontobj.Compare("Font") != 0)) {
			return null;
		}

		subtype_obj = resource_obj.Lookup_Str("Subtype");
		if (subtype_obj==null)
			return null;
				
		handler = new T_FontHandler();
		if (handler==null)
			return null;

		// obj is the resource key, and it is copied as the handler's name only when it is type 4.
		if (obj != null && obj.type == 4) {
			byte[] tmp = null;
			tmp = obj.Get_Str();
			if (tmp!=null) {
				handler.setName(Clib.strdup(tmp));
			}
		}
			
		handler.setObject(resource_obj);

		// MMType1 is handled as Type1, and an unknown subtype deletes the handler and returns
		// null.
		if (subtype_obj.Compare("Type0") == 0)
			font_type = 4;
		else if (subtype_obj.Compare("Type1") == 0 ||
			subtype_obj.Compare("MMType1") == 0)
			font_type = 1;
		else if (subtype_obj.Compare("Type3") == 0)
			font_type = 3;
		else if (subtype_obj.Compare("TrueType") == 0)
			font_type = 2;
		else
			font_type = -1;
			
		// Each branch sets up the encoding, then the bounding box, then the widths. Bounding-box
		// return codes are ignored, so failing there does not drop the font. A null from the setup
		// step skips both later steps.
		switch (font_type) {
			case 2:
				r = trueTypeProcess(pdf, handler);
				if (r != null) {
					fontHandlerGetBBoxSimple(pdf, r);
					fontHandlerWidths(pdf, r);
				}
				break;
			case 4:
				r = type0Process(pdf, handler);
				if (r != null) {
					fontHandlerGetBBoxComplex(pdf, r);
					fontHandlerType0Widths(pdf, r);
				}
				break;
			case 1:
				r = type1Process(pdf, handler);
				if (r != null) {
					fontHandlerGetBBoxSimple(pdf, r);
					fontHandlerWidths(pdf, r);
				}
				break;
			case 3:
				r = type3Process(pdf, handler);
				if (r != null) {
					fontHandlerGetBBoxType3(pdf, r);
					fontHandlerWidths(pdf, r);
				}
				break;
			default:
				delete(handler);
				handler = null;
				return null;
		}
		
		if (r != null) {
			// Only handlers with a converter are returned. A Type0 font with a CMap but no
			// ToUnicode map, for one, is deleted here.
			if (r.isSetConvert()) {
				return r;
			} else {
				delete(r);
				r = null;
				return null;
			}
		}
		
		return null;
	}

	protected static T_FontHandler[]
	createFontList(T_File pdf, T_Object res_obj) {
		T_FontHandler[] fnew_handler = null;
		T_Object obj = null;
		T_FontHandler handler = null;
		int fnew_size = 0, font_count = 0;
		
		// res_obj must be a T_ObjectDictionary. Each key is dereferenced and used as the font
		// name, and each value as the font resource.
		for (int i = 0; i < res_obj.Get_Size(); i++) {
			obj = ((T_ObjectDictionary) res_obj).Get_Name(i);
			obj = Parser.dereference(pdf, obj);
			handler = fnew(pdf, obj, ((T_ObjectDictionary) res_obj).Get_Value(i));

			/* Create a font handler entry and add it to the table */
			if (handler != null) {
				// Grows by 10 while keeping a spare slot for the null terminator. The first
				// handler grows the table from 0 to 10, and the tenth (font_count 9) grows it to
				// 20.
				if (fnew_size <= font_count + 1) {
					int new_size = fnew_size + 10;
					fnew_handler = Util.expandTable(fnew_handler, fnew_size, new_size);
					// When growth fails, the counters reset and this handler is deleted. A later
					// handler starts a new table.
					if (fnew_handler==null) {
						fnew_size = 0;
						font_count = 0;
						delete(handler);
						continue;
					}
					fnew_size = new_size;
				}
				if (fnew_handler!=null) {
					fnew_handler[font_count++] = handler;
				}
			}
		}
		
		if (fnew_handler!=null) {
			// Terminates the list with null. With no usable font the method returns null.
			fnew_handler[font_count] = null;
		}

		return fnew_handler;
	}

	/* The font list created by createFontList should be deleted using this function. */
	protected static int
	deleteFontList(T_FontHandler[] list) {
		// Clears every slot without passing the handlers to delete. Returns 1 for a null list and
		// 0 otherwise.
		if (list == null)
			return 1;
		
		for (int i = 0; i<list.length; i++) {
			list[i] = null;
		}
		
		return 0;
	}
}
