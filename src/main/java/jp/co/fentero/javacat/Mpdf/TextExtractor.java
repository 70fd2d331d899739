package jp.co.fentero.javacat.Mpdf;

import java.util.ArrayList;

import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterMpdf;

/**
 * Runs a page's content stream through the text operators and hands the text to TextOutput.
 */
public class TextExtractor implements InterMpdf {

	/** how deep Form XObjects may call one another */
	private static final int FORM_DEPTH_MAX = 10;

	private TextExtractor() {
	}

	/**
	 * Extracts the text of one content stream with the fonts of resources. mode is 1 (no layout)
	 * or 2 (layout).
	 */
	static int textExtract(T_File pdf, T_Stream contents, T_Object resources, Mp cap, int mode) {
		T_OutputState pout = new T_OutputState();
		T_FontHandler[] fhl = fontList(pdf, resources);

		TextOutput.textOutputInit(pout, mode, fhl, cap);
		int ret = run(pdf, contents, resources, pout, 0);
		TextOutput.textOutputFinish(pout);
		TextOutput.textOutputDestroy(pout);
		FontHandler.deleteFontList(fhl);
		return ret;
	}

	/**
	 * Writes each code through cap, leaving out 0 and negative codes.
	 */
	static void convert2char(int[] buf, int len, Mp cap) {
		for (int i = 0; i < len; i++) {
			if (buf[i] > 0) cap.mp_set(buf[i]);
		}
	}

	private static T_FontHandler[] fontList(T_File pdf, T_Object resources) {
		if (resources == null) return null;
		T_Object fonts = Parser.dereference(pdf, resources.Lookup_Str("Font"));
		if (fonts == null || fonts.type != DHKPDF_OBJECT_DICTIONARY) return null;
		return FontHandler.createFontList(pdf, fonts);
	}

	private static int run(T_File pdf, T_Stream str, T_Object resources, T_OutputState pout, int depth) {
		ArrayList<T_Object> args = new ArrayList<T_Object>();
		T_Object obj;

		str.SetPos(0);
		while ((obj = Parser.getObject(str, pdf, 0, -1, 0)) != null) {
			if (pout.cap.maxTextOverCheck() != 0) return DHK_LIMIT_OVER;
			if (obj.type != DHKPDF_OBJECT_COMMAND) {
				args.add(obj);
				continue;
			}
			String op = new String(obj.Get_Str(), 0, obj.Get_Length(), java.nio.charset.StandardCharsets.ISO_8859_1);
			int n = args.size();
			T_Object last = (n > 0) ? args.get(n - 1) : null;
			float[] v = numbers(args);

			if (op.equals("BT")) {
				int[] identity = { 1, 0, 0, 1, 0, 0 };
				pout.textmatrix.setAll(identity);
				pout.textlinematrix.setAll(identity);
			} else if (op.equals("Tf") && n >= 2 && args.get(n - 2).type == DHKPDF_OBJECT_NAME) {
				TextOutput.textOutputSetFont(pout, args.get(n - 2).Get_Str(), v[n - 1]);
			} else if (op.equals("Td") && n >= 2) {
				TextOutput.textOutputNewlineAndMove(pout, v[n - 2], v[n - 1]);
			} else if (op.equals("TD") && n >= 2) {
				TextOutput.textOutputSetLeading(pout, -v[n - 1]);
				TextOutput.textOutputNewlineAndMove(pout, v[n - 2], v[n - 1]);
			} else if (op.equals("Tm") && n >= 6) {
				TextOutput.textOutputSetMatrix(pout, last6(v));
			} else if (op.equals("cm") && n >= 6) {
				TextOutput.textOutputSetCTMatrix(pout, last6(v));
			} else if (op.equals("T*")) {
				TextOutput.textOutputNewline(pout);
			} else if (op.equals("Tc") && n >= 1) {
				TextOutput.textOutputSetCharSpace(pout, v[n - 1]);
			} else if (op.equals("Tw") && n >= 1) {
				TextOutput.textOutputSetWordSpace(pout, v[n - 1]);
			} else if (op.equals("Tz") && n >= 1) {
				TextOutput.textOutputSetScale(pout, v[n - 1]);
			} else if (op.equals("TL") && n >= 1) {
				TextOutput.textOutputSetLeading(pout, v[n - 1]);
			} else if (op.equals("Ts") && n >= 1) {
				TextOutput.textOutputSetRise(pout, v[n - 1]);
			} else if (op.equals("Tj")) {
				print(pout, last);
			} else if (op.equals("'")) {
				TextOutput.textOutputNewline(pout);
				print(pout, last);
			} else if (op.equals("\"") && n >= 3) {
				TextOutput.textOutputSetWordSpace(pout, v[n - 3]);
				TextOutput.textOutputSetCharSpace(pout, v[n - 2]);
				TextOutput.textOutputNewline(pout);
				print(pout, last);
			} else if (op.equals("TJ") && last != null && last.type == DHKPDF_OBJECT_ARRAY) {
				for (int i = 0; i < last.Get_Size(); i++) {
					T_Object o = last.Get_Object(i);
					if (o.type == DHKPDF_OBJECT_STRING) {
						print(pout, o);
					} else if (o.type == DHKPDF_OBJECT_INTEGER || o.type == DHKPDF_OBJECT_REAL) {
						TextOutput.textOutputMoveGS(pout, number(o));
					}
				}
			} else if (op.equals("q")) {
				push(pout);
			} else if (op.equals("Q")) {
				pop(pout);
			} else if (op.equals("BI")) {
				skipInlineImage(pdf, str);
			} else if (op.equals("Do") && last != null && last.type == DHKPDF_OBJECT_NAME) {
				form(pdf, resources, last, pout, depth);
			}
			args.clear();
		}
		return DHK_OK;
	}

	/** the number of each operand, 0 for one that is not a number */
	private static float[] numbers(ArrayList<T_Object> args) {
		float[] v = new float[args.size()];
		for (int i = 0; i < v.length; i++) v[i] = number(args.get(i));
		return v;
	}

	private static float number(T_Object o) {
		if (o.type == DHKPDF_OBJECT_INTEGER) return o.Get_Num();
		if (o.type == DHKPDF_OBJECT_REAL) return (float) o.Get_NumDoule();
		return 0;
	}

	private static float[] last6(float[] v) {
		float[] m = new float[6];
		System.arraycopy(v, v.length - 6, m, 0, 6);
		return m;
	}

	private static void print(T_OutputState pout, T_Object s) {
		if (s != null && s.type == DHKPDF_OBJECT_STRING && s.Get_Length() > 1) {
			TextOutput.textOutputPrint(pout, s.Get_Str(), s.Get_Length() - 1);
		}
	}

	/** q: saves the text state and the CTM on the state stack */
	private static void push(T_OutputState pout) {
		if (pout.tstate_stackpos + 1 >= pout.tstate_stack.length) return;
		T_Textstate saved = new T_Textstate();
		T_Textstate ts = pout.tstate;
		saved.charspace = ts.charspace;
		saved.wordspace = ts.wordspace;
		saved.scale = ts.scale;
		saved.leading = ts.leading;
		saved.fontsize = ts.fontsize;
		saved.rise = ts.rise;
		saved.fhp = ts.fhp;
		saved.ctmatrix = new T_Matrix();
		saved.ctmatrix.assignValues(ts.ctmatrix);
		pout.tstate_stack[++pout.tstate_stackpos] = saved;
	}

	/** Q: restores the state saved by the matching q */
	private static void pop(T_OutputState pout) {
		if (pout.tstate_stackpos < 0) return;
		pout.tstate = pout.tstate_stack[pout.tstate_stackpos];
		pout.tstate_stack[pout.tstate_stackpos--] = null;
	}

	/**
	 * Skips the parameters and data of an inline image: up to ID, then to an EI that stands
	 * between white space.
	 */
	private static void skipInlineImage(T_File pdf, T_Stream str) {
		T_Object obj;
		while ((obj = Parser.getObject(str, pdf, 0, -1, 0)) != null) {
			if (obj.type == DHKPDF_OBJECT_COMMAND && obj.Compare("ID") == 0) break;
		}
		int prev = str.GetC(), c = str.GetC(), next;
		while (c != -1) {
			next = str.GetC();
			if (prev != -1 && Tokenizer.Dhkpdf_character_map[prev] == 1 && c == 'E' && next == 'I') {
				int after = str.GetC();
				if (after == -1) return;
				if (Tokenizer.Dhkpdf_character_map[after] == 1) {
					str.UngetC(after);
					return;
				}
				str.UngetC(after);
			}
			prev = c;
			c = next;
		}
	}

	/** Do: runs a Form XObject with its own matrix and, where it has them, its own fonts */
	private static void form(T_File pdf, T_Object resources, T_Object name, T_OutputState pout, int depth) {
		if (depth >= FORM_DEPTH_MAX || resources == null) return;
		T_Object xobjects = Parser.dereference(pdf, resources.Lookup_Str("XObject"));
		if (xobjects == null || xobjects.type != DHKPDF_OBJECT_DICTIONARY) return;
		T_Object xobj = Parser.dereference(pdf, xobjects.Lookup(name));
		if (xobj == null || xobj.type != DHKPDF_OBJECT_STREAM) return;
		T_Object subtype = xobj.Lookup_Str("Subtype");
		if (subtype == null || subtype.Compare("Form") != 0) return;
		T_Stream stream = xobj.Get_Stream();
		if (stream == null) return;

		push(pout);
		T_Object matrix = Parser.dereference(pdf, xobj.Lookup_Str("Matrix"));
		if (matrix != null && matrix.type == DHKPDF_OBJECT_ARRAY && matrix.Get_Size() == 6) {
			float[] m = new float[6];
			for (int i = 0; i < 6; i++) m[i] = number(matrix.Get_Object(i));
			TextOutput.textOutputSetCTMatrix(pout, m);
		}
		T_Object formResources = Parser.dereference(pdf, xobj.Lookup_Str("Resources"));
		T_FontHandler[] pageFonts = pout.fhl;
		T_FontHandler[] formFonts = fontList(pdf, formResources);
		if (formFonts != null) pout.fhl = formFonts;
		run(pdf, stream, (formResources != null) ? formResources : resources, pout, depth + 1);
		pout.fhl = pageFonts;
		FontHandler.deleteFontList(formFonts);
		pop(pout);
	}
}
