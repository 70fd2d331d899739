package jp.co.fentero.javacat.Dtf;

import jp.co.fentero.javacat.Include.DAKU_TAB;
import jp.co.fentero.javacat.Include.InterMp;
import jp.co.fentero.javacat.Lbase.Log;

/**
 * Collects text as 16-bit codes, two bytes each. A counting pass (mp_count_start) counts codes and
 * keeps the first mp_qmax_size bytes in mp_qbuf. A copy pass (mp_copy_start) then writes into the
 * caller's buffer, never more codes than were counted.
 */
public class Mp implements InterMp {
    // [Header Member]
  int NO_SWAP = 1;
  /**
   * 0 during the counting pass, 1 during the copy pass.
   */
  private int  mp_mem_switch =0;     //(bool)
  private int  mp_count =0;
  public int  mp_curpos =0;          //(int)
  private int  mp_oldcode   =0;     //(int)
  private int  mp_return    =0;
  private int  mp_space     =0;
  private byte[] mp_addr = null;
  /**
   * 0 means no output limit.
   */
  public long mp_qmax_outsize = 0;   //(long)
  /**
   * Bytes used in mp_qbuf, two per code, while mp_count counts codes.
   */
  public int  mp_qcnt =0;
  public long mp_qmax_size =0;       //(long)
  public byte[] mp_qbuf = null;
  public int mp_act_type =0;         //(int)
  public int mp_act_html =0;         //(bool)
  public int mp_act_xml  =0;         //(bool)
  private int  mp_dxfln    =0;         //(int)
  private byte[] dxlntab = new byte[4];
  //-----------------------------//
  public int lim_size =0;
  public byte[] lim_buf = null;
  //-----------------------------//
  private int mp_addrpos;          //(unsigned int)
  public int pdf_ume =0;             //(int)
  public int mp_ctl_type =0;         //(int)
  public int mp_zenkana_flag =0;     //(int)
  private int mp_retspc_flag = 1;   //(bool)
  // [Source Member]
  private String className = "Mp";
  public int mp_doc_enable =0;     //(int)
  public final int OLD_ZENKANA  = 1;//(int)
  public final int NORMAL     = 2;//(int)
  public final int DAKUTEN_ZENKANA = 3;//(int)
  //---------------------------------------
  static private final int[] ascii_tab = 
  {	0x0020, 0x0021, 0x0020, 0x0023, 0x0024, 0x0025, 0x0026, 0x0020,
		0x0028, 0x0029, 0x002A, 0x002B, 0x002C, 0x0020, 0x002E, 0x002F,
		0x0030, 0x0031, 0x0032, 0x0033, 0x0034, 0x0035, 0x0036, 0x0037,
		0x0038, 0x0039, 0x003A, 0x003B, 0x003C, 0x003D, 0x003E, 0x003F,
		0x0040, 0x0041, 0x0042, 0x0043, 0x0044, 0x0045, 0x0046, 0x0047,
		0x0048, 0x0049, 0x004A, 0x004B, 0x004C, 0x004D, 0x004E, 0x004F,
		0x0050, 0x0051, 0x0052, 0x0053, 0x0054, 0x0055, 0x0056, 0x0057,
		0x0058, 0x0059, 0x005A, 0x005B, 0x0020, 0x005D, 0x005E, 0x005F,
		0x0060, 0x0061, 0x0062, 0x0063, 0x0064, 0x0065, 0x0066, 0x0067,
		0x0068, 0x0069, 0x006A, 0x006B, 0x006C, 0x006D, 0x006E, 0x006F,
		0x0070, 0x0071, 0x0072, 0x0073, 0x0074, 0x0075, 0x0076, 0x0077,
		0x0078, 0x0079, 0x007A, 0x007B, 0x007C, 0x007D
  };                             
  static private final int[] kana_tab = 
  {	0x3002, 0x300C, 0x300D, 0x3001, 0x30FB, 0x30F2, 0x30A1, 0x30A3,
          0x30A5, 0x30A7, 0x30A9, 0x30E3, 0x30E5, 0x30E7, 0x30C3, 0x30FC,
          0x30A2, 0x30A4, 0x30A6, 0x30A8, 0x30AA, 0x30AB, 0x30AD, 0x30AF,
          0x30B1, 0x30B3, 0x30B5, 0x30B7, 0x30B9, 0x30BB, 0x30BD, 0x30BF,
          0x30C1, 0x30C4, 0x30C6, 0x30C8, 0x30CA, 0x30CB, 0x30CC, 0x30CD,
          0x30CE, 0x30CF, 0x30D2, 0x30D5, 0x30D8, 0x30DB, 0x30DE, 0x30DF,
          0x30E0, 0x30E1, 0x30E2, 0x30E4, 0x30E6, 0x30E8, 0x30E9, 0x30EA,
          0x30EB, 0x30EC, 0x30ED, 0x30EF, 0x30F3, 0x309B, 0x309C
  };
  static private final DAKU_TAB daku_tab[] =
  {		new DAKU_TAB(0xFF76,0xFF9E, 0x30AC),
		new DAKU_TAB(0xFF77,0xFF9E, 0x30AE),
		new DAKU_TAB(0xFF78,0xFF9E, 0x30B0),
		new DAKU_TAB(0xFF79,0xFF9E, 0x30B2),
		new DAKU_TAB(0xFF7A,0xFF9E, 0x30B4),
		new DAKU_TAB(0xFF7B,0xFF9E, 0x30B6),
		new DAKU_TAB(0xFF7C,0xFF9E, 0x30B8),
		new DAKU_TAB(0xFF7D,0xFF9E, 0x30BA),
		new DAKU_TAB(0xFF7E,0xFF9E, 0x30BC),
		new DAKU_TAB(0xFF7F,0xFF9E, 0x30BE),
		new DAKU_TAB(0xFF80,0xFF9E, 0x30C0),
		new DAKU_TAB(0xFF81,0xFF9E, 0x30C2),
		new DAKU_TAB(0xFF82,0xFF9E, 0x30C5),
		new DAKU_TAB(0xFF83,0xFF9E, 0x30C7),
		new DAKU_TAB(0xFF84,0xFF9E, 0x30C9),
		new DAKU_TAB(0xFF8A,0xFF9E, 0x30D0),
		new DAKU_TAB(0xFF8A,0xFF9F, 0x30D1),
		new DAKU_TAB(0xFF8B,0xFF9E, 0x30D3),
		new DAKU_TAB(0xFF8B,0xFF9F, 0x30D4),
		new DAKU_TAB(0xFF8C,0xFF9E, 0x30D6),
		new DAKU_TAB(0xFF8C,0xFF9F, 0x30D7),
		new DAKU_TAB(0xFF8D,0xFF9E, 0x30D9),
		new DAKU_TAB(0xFF8D,0xFF9F, 0x30DA),
		new DAKU_TAB(0xFF8E,0xFF9E, 0x30DC),
		new DAKU_TAB(0xFF8E,0xFF9F, 0x30DD),
		new DAKU_TAB(0xFF73,0xFF9E, 0x30F4),
		new DAKU_TAB(    0,0x0000, 0x0000)
  };
//----------------------------------------------------------------------
  public  void mp_count_start() {
	mp_mem_switch =  0;
	mp_count      =  0;
	mp_curpos     =  0;
	mp_oldcode    =  0;
	mp_return     =  0;
	mp_space      =  0;
	mp_addr       =  null;
	mp_qcnt       =  0;
	// mp_qmax_size is in bytes and is cut to int here.
	mp_qbuf       =  new byte[ (int)mp_qmax_size];
  }

//----------------------------------------------------------------------
  public int mp_copy_start(byte[] addr) {
	mp_mem_switch=1;
	mp_curpos     =  0;
	mp_addr       =  addr;
	mp_oldcode    =  0;
	mp_return     =  0;
	mp_space      =  0;
	// A count equal to the size means mp_qbuf filled up and later codes may have been dropped.
	// Only a smaller count proves it holds the whole text.
	if (mp_qcnt  <  mp_qmax_size) {
	System.arraycopy(mp_qbuf,0, addr,0,mp_qcnt);
	// mp_qcnt is bytes: 10 bytes copied means 5 codes are already in place, so writing continues
	// at position 5.
	mp_curpos    =  mp_qcnt/2;
	return 1;
	}
	return 0;
  }

//----------------------------------------------------------------------
  public void mp_setstring(String str) {
	//Input String ,out for MiniParser Char
	Log.logWrite("mp_setstring str",str,className,"INFO");
	//Check null String/
	if (str==null) return;
	int slen = str.length();
	for (int i=0,j=0;j < slen; j++) { mp_set(str.charAt(j)); }
  }

//----------------------------------------------------------------------
  public void mp_set(int code) {
	//Input code, out for MiniParser buffer//

	Log.logWrite("mp_set code",code,className,"INFO");
	char acode = (char)code;
	Log.logWrite("mp_set code",acode,className,"INFO");
	//Check Output Limit if needed//
	if  (mp_qmax_outsize !=0)	{
		if  (mp_mem_switch !=0)	{
			// Codes are accepted while the counter is at most mp_qmax_outsize: with a limit of
			// 100, 101 codes get through.
			if  (mp_curpos > mp_qmax_outsize) { return; }
		}
		else {
			if  (mp_count > mp_qmax_outsize) { return; }
		}
	}
	//Skip repeated line feeds and spaces//
	if  (mp_retspc_flag !=0)	{
		// At most three line feeds or spaces in a row: the counter reaches 3 on the third and the
		// fourth is dropped. Dropped codes return before the counters, so the run stays closed.
		if  (code == (int)'\n' && mp_return > 2) { return; }
		if  (code == (int)'\040' && mp_space > 2) { return; }
	}
	//Html escape//
	if (mp_act_html == 1) {
		// Escaped characters go out through mp_force_setstring, so the entity text is not escaped
		// again. They return before the counters below, so in HTML mode spaces and line feeds
		// never advance mp_space or mp_return.
		switch (code) {
		  case (int)'&':  mp_force_setstring ("&amp;");   return;
		  case (int)'\"': mp_force_setstring ("&quot;");  return;
		  case (int)'<':  mp_force_setstring ("&lt;");    return;
		  case (int)'>':  mp_force_setstring ("&gt;");    return;
		  case (int)' ':  mp_force_setstring ("&nbsp;");  return;
		  case (int)'\n':  mp_force_setstring ("<br>\n");  return;
			default: break;
		}
	}
	// With both flags set, the HTML branch handles the shared characters; only the apostrophe is
	// left for this switch.
	if  (mp_act_xml == 1) {
		switch  (code) {
		  case (int)'&': mp_force_setstring ("&amp;"); return;
		  case (int)'<': mp_force_setstring ("&lt;");  return;
		  case (int)'>': mp_force_setstring ("&gt;");  return;
		  case (int)'\"':mp_force_setstring ("&quot;"); return;
		  case (int)'\'':mp_force_setstring ("&apos;"); return;
			default: break;
		}
	}
	//Char Out//
	if  (mp_zenkana_flag !=0)	{
		mp_set_kana_act(code);
	}
	else	{
		mp_set_strate(code);
	}
	//Retspc Make Number Counter //
	if  (code == (int)'\n'){
		mp_return++;
	}
	else	{
		mp_return = 0;
	}
	if  (code == (int)'\040') {
		mp_space++;
	}
	else	{
		mp_space = 0;
	}
	return;
  }

//----------------------------------------------------------------------
  public void mp_force_setstring(String str) {
	//Input String ,out for MiniParser Char without escaping
	int slen = str.length();
	for (int i=0,j=0;j < slen; j++) { mp_force_set(str.charAt(j)); }
  }

//----------------------------------------------------------------------
  public void mp_force_set(int code) {
	if  (mp_zenkana_flag !=0)	{
		mp_set_kana_act(code);
	}
	else	{
		mp_set_strate(code);
	}
	return;
  }

//----------------------------------------------------------------------
  public void mp_change_last(int code) {
	if  (mp_curpos > 0)	{
	if  (mp_mem_switch !=0) {
		mp_set_code(mp_addr,mp_addrpos,mp_curpos-1,code);
	}
	else	if  (mp_qcnt < mp_qmax_size) {
		mp_set_code(mp_qbuf,0,mp_count-1,code);
	}
	}
  }

//----------------------------------------------------------------------
  public int mp_set_strate(int code) {
  if  (mp_mem_switch !=0) {
	// In the copy pass writing stops at the number of codes counted, so the caller's buffer needs
	// 2*mp_count bytes.
	if  (mp_count <= mp_curpos) { return -1; }
	mp_set_code(mp_addr,mp_addrpos,mp_curpos,code);
	mp_curpos++;
  }
  else	{
	if  (mp_qcnt < mp_qmax_size) {
		mp_set_code(mp_qbuf,0,mp_count,code);
		// Once mp_qbuf is full, codes are still counted but not stored.
		mp_qcnt = mp_qcnt + 2;
	}
	mp_count++;
  }
	return 0;
  }

//----------------------------------------------------------------------
  public int mp_set_kana_act(int code) {
	int new_code = 0;
	if (mp_mem_switch !=0)	{
		//---------------------------------//
		switch (mp_kana_act(mp_oldcode,code)) {
		//---------------------------------//
			case DAKUTEN_ZENKANA:
				// In the copy pass a half-width kana is written as is and converted only when the
				// next code arrives, so a following mark can replace it with the combined form:
				// 0xFF76 then 0xFF9E become one code 0x30AC.
				if  ((new_code = mp_dakuten_zenkana(mp_oldcode,code))!=0) {
					mp_change_last(new_code);
					mp_oldcode = new_code;
				}
				return 0;
			case OLD_ZENKANA://Convert previous half-width kana
				if  ((new_code = mp_zenkana(mp_oldcode))!=0) {
					mp_change_last(new_code);
					mp_oldcode = 0;
				}
			// No break: after the previous kana is converted, the current code is still written.
			case NORMAL:
				// 0xFF21 - 0xFF00 = 33 selects ascii_tab[33] = 0x0041. The last two codes of the
				// range fall outside the 94-entry table and become spaces in mp_set_code.
				if  (code >= 0xFF00 && code <= 0xFF5F) {
					code = mp_zenascii(code);
				}
				if  (mp_count <= mp_curpos) { return -1; }
				mp_set_code(mp_addr,mp_addrpos,mp_curpos,code);
				mp_oldcode    = code;
				mp_curpos++;
				return 0;
			default:
				return 0;
		}
	}
	else  if  (mp_qcnt < mp_qmax_size) {
		//Half-width kana to full-width//
		if  (code >= 0xFF60 && code <= 0xFF9D) {
			mp_oldcode = code;
			new_code = mp_zenkana(code);
			// The counting pass converts at once: 0xFF76 - 0xFF61 = 21 gives kana_tab[21] =
			// 0x30AB.
			mp_set_code(mp_qbuf,0,mp_count,new_code);
			mp_qcnt = mp_qcnt + 2;
			mp_count++;
			return 0;
		}
		//Daku Kana Act to Hankaku//
		if  (code == 0xFF9E||code == 0xFF9F) {
			// A mark after anything but a half-width kana is stored as its own full-width form:
			// 0xFF9E - 0xFF61 = 61 gives 0x309B.
			if  ((mp_oldcode >= 0xFF60 && mp_oldcode <= 0xFF9D)==false) {
				new_code = mp_zenkana(code);
				mp_set_code(mp_qbuf,0,mp_count,new_code);
				mp_qcnt = mp_qcnt + 2;
				mp_oldcode = new_code;
				mp_count++;
				return 0;
			}
			int dakucode = code;
			if  ((new_code = mp_dakuten_zenkana(mp_oldcode,code))==0) {
				// No combined form: the previous code is rewritten as full-width and the mark is
				// appended as a separate code.
				new_code = mp_zenkana(mp_oldcode);
				mp_set_code(mp_qbuf,0,mp_count-1,new_code);
				mp_oldcode = dakucode;
				new_code = mp_zenkana(dakucode);
				mp_set_code(mp_qbuf,0,mp_count,new_code);
				mp_qcnt = mp_qcnt + 2;
				mp_count++;
				return 0;
			}
			else  {
				mp_oldcode = dakucode;
				// The combined form overwrites the previous code without advancing mp_count, so
				// kana and mark count as one code.
				mp_set_code(mp_qbuf,0,mp_count-1,new_code);
				return 0;
			}
		}
		//Other code as is //
		mp_set_code(mp_qbuf,0,mp_count,code);
		mp_qcnt = mp_qcnt + 2;
		mp_oldcode = code;
		mp_count++;
		return 0;
	} //.... end if (mp_qcnt < mp_qmax_size) ....//
	else	{
		// mp_qbuf is full, so only counting goes on. A combining mark (case 3) adds no code
		// because it merges with the previous one.
		switch  (mp_kana_act(mp_oldcode,code)) {
			case 2 :
			case 1 : mp_count++; mp_oldcode=code;break;
			case 3 : mp_oldcode=0;break;
		}
		return 0;
	}
  }

//----------------------------------------------------------------------
  public int mp_kana_act(int oldcode,int code) {
	if (!(code==0xFF9E||code==0xFF9F)) {
		// A half-width kana was the last code and still waits for conversion.
		if (oldcode >= 0xFF61 && oldcode <= 0xFF9F) { return OLD_ZENKANA; }
		return NORMAL;
	}
	if (mp_dakuten_zenkana(oldcode,code)!=0) {
		return DAKUTEN_ZENKANA;
	}
	return NORMAL;
  }

//----------------------------------------------------------------------
  private int mp_zenascii(int code) {
	// Callers pass only 0xFF00..0xFF5F, so number is never negative.
	int number = code - 0xff00;
	if  (number < 94)    {
	return ascii_tab[number];
	}
	return 0;
  }

//----------------------------------------------------------------------
  private int mp_zenkana(int code) {
	int number = code - 0xff61;
	if  (number >= 0 && number < 63)
	{
		return kana_tab[number];
	}
	return 0;
  }

//----------------------------------------------------------------------
  private int mp_dakuten_zenkana(int hankana,int daku) {
	DAKU_TAB[] dt = daku_tab;
	int i = 0;
	try {
		// The table ends with an entry whose hankana is 0. The catch returns 0 if that entry is
		// ever missing.
		while(dt[i].hankana != 0) {
			if  (dt[i].hankana == hankana && dt[i].daku == daku) {
				return dt[i].zenkana;
			}
			i++;
		}
	}
	catch  (ArrayIndexOutOfBoundsException e) {return 0;}
	return 0;
  }

//----------------------------------------------------------------------
  public void mp_set_code(byte[] addr,int addrpos,int count,int code) {
	//Init Number Count Check//
	if  (count < 0) {return;}
	//Null Code becomes space
	if  (code == 0) {
		// A failed table lookup returns 0 and so comes out as a space.
		code = 0x20;
	}
	//Carriage return becomes line feed//
	else  if  (code == 0x0D) {
		code = 0x0A;
	}
	int pos=0;
	pos = (addrpos+(count*2));
	try { //Ignore writes beyond the buffer
	if  (NO_SWAP ==  1) {
		// Big-endian: code 0x30AC at count 3 with addrpos 0 puts 0x30 at byte 6 and 0xAC at byte
		// 7.
		addr[pos+0] = (byte)((code>>8)&0xff);
		addr[pos+1] = (byte)(code&0xff);
	}
	else {
		addr[pos+1] = (byte)((code>>8)&0xff);
		addr[pos+0] = (byte)(code&0xff);
	}
	return;
	}catch (ArrayIndexOutOfBoundsException e) { return; }
  }

// Public Get Function
//----------------------------------------------------------------------
  public int mp_getsize() {return mp_count;}
//----------------------------------------------------------------------
  private byte mp_getval(int value) {return (byte)(0xFF & value);}
//----------------------------------------------------------------------
protected void set_qmax_size(int size) {mp_qmax_size=size;}
//----------------------------------------------------------------------
public int maxTextOverCheck() {
	//像出力上限を越えているかチェック（最大 : size を超えている = 1）
	if (mp_qmax_outsize > 0 && mp_qcnt > mp_qmax_outsize) {
		return 1;
	}
	return 0;
}
//----------------------------------------------------------------------
}
