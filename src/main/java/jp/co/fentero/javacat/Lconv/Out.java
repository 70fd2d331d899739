/*
 * Builds two lookup tables of 16-bit codes block by block and logs them as C-style source text.
 * conv walks 256 blocks of 256 codes, and one records for each block a start, count and offset
 * into the shared value array, appends that block's codes and advances the fill count. print reads
 * that same table, so conv must run first; the fill count is never reset, so a second run appends
 * after the first.
 */
package jp.co.fentero.javacat.Lconv;

import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Log;
import jp.co.fentero.javacommon.InterFace.InterBasicCommon;

public class Out implements InterCommon{
	private Out_tab		out_stou;
	private Out_tab		out_utos;
	private Ccc			outCcc;
	
	private String		className = Out.class.getSimpleName();

	public Out() {
		out_stou = new Out_tab();
		out_utos = new Out_tab();
		outCcc = new Ccc();
	}
	
	 private void stou(short dfrom)
	{
		conv(dfrom,out_stou);
		print(out_stou,"stou");
	}

	private void utos(short dfrom)
	{
	 	conv(dfrom,out_utos);
		print(out_utos,"utos");
	}

	private void conv(short dfrom,Out_tab tab)
	{
		int	j;

		for(j=0; j<256; j++){
			// The sum is cast to short, so blocks past 32767 wrap to negative starts: dfrom 0 with
			// j 128 gives -32768.
			one((short)(dfrom+j*256),tab.ot_idx[j],tab);
		}
	}

	private void one(short from,Out_idx idx,Out_tab tab)
	{
		int	j,n,s;

		if((s=countFront(from))==256) return;
		if(s==0) {
			if((n=countBack(from))==0) {
				// With nothing trimmed at either end, 255/255 marks a full block and all 256 codes
				// are appended.
				idx.oi_st = 255;
				idx.oi_n  = 255;
				n = 256;
			}
			else {
				idx.oi_st = s;
				// Example: s 0 and n 1 record a count of 255 codes starting at the block's first
				// code.
				idx.oi_n = 256-s-n;
				n = idx.oi_n;
			}
		}
		else {
			idx.oi_st = s;
			idx.oi_n = 256-s-countBack(from);
			n = idx.oi_n;
		}
		idx.oi_ofs = tab.ot_n;
		try {
			for(j=0; j<n; j++) {
				tab.ot_tab[tab.ot_n+j] = (short) (from+s+j);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		// ot_n grows by n even when ot_tab could not hold every value, which is why print checks
		// the array length before reading.
		tab.ot_n += n;
	}

	private int countFront(short from) {
		int j, n;

		for(n=j=0; j<256; j++,from++) {
			if(from!=0) break;
			n++;
		}
		return(n);
	}

	private int countBack(short from) {
		int j, n;

		for(n=j=0; j<256; j++) {
			if (from + (255 - j) == 0)
				n++;
			else
				break;
		}
		return(n);
	}

	private void print(Out_tab tab, String title) {
		int	i;
		Log.logWrite("struct out_idx Dhk%s_idx[] = {", title, className, InterBasicCommon.LEVEL_INFO);
		for(i=0; i<256; i++) {
			if(i<tab.ot_idx.length) {
				Out_idx oi = tab.ot_idx[i];
				Log.logWrite(" {" + oi.oi_st + "," + oi.oi_n + "," + oi.oi_ofs + "},", className, InterBasicCommon.LEVEL_INFO);
				// Breaks the index listing after every third entry; the value listing below breaks
				// after every eighth.
				if(i%3==2) Log.logWrite("\n", className, InterBasicCommon.LEVEL_INFO);
			}
		}
		Log.logWrite("\n};\n\n", className, InterBasicCommon.LEVEL_INFO);
		Log.logWrite("unsigned short s_tab[] = {\n Dhk", title, className, InterBasicCommon.LEVEL_INFO);
		for(i=0; i<tab.ot_n; i++) {
			if(i<tab.ot_tab.length) {
				Log.logWrite("0x", tab.ot_tab[i], className, InterBasicCommon.LEVEL_INFO);
			}
			if(i%8==7) Log.logWrite("\n", className, InterBasicCommon.LEVEL_INFO);
		}
		Log.logWrite("\n};\n\n", className, InterBasicCommon.LEVEL_INFO);
		Log.logWrite("conv(int code)\n", className, InterBasicCommon.LEVEL_INFO);
		Log.logWrite("{\n", className, InterBasicCommon.LEVEL_INFO);
		StringBuffer buffMessageSB = new StringBuffer();
		buffMessageSB.append("\treturn(Ccc.Ccc_conv(code, Dhk");
		buffMessageSB.append(title);
		buffMessageSB.append("_idx, Dhk");
		buffMessageSB.append(title);
		buffMessageSB.append("_tab, 0x25a0));\n");
		Log.logWrite(buffMessageSB.toString(), className, InterBasicCommon.LEVEL_INFO);
		Log.logWrite("}\n\n", className, InterBasicCommon.LEVEL_INFO);
	}
}
