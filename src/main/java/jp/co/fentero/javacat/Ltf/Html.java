/*
 * Recognises HTML in a byte buffer and passes the text of its title or body to the Mp instance
 * shared with Ml. head scores a buffer 15 when the html and body tags are all present and nested
 * in order, and 0 otherwise. proc and prop find the body or title block through Ml and hand its
 * range to Ml.loop. loop splits a UTF-16LE range into runs between tags and writes a title header
 * before run 0, each run's text through html_out, and /title at the end. Runs made only of
 * whitespace are skipped, and CDATA contents are written without their markers.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Asc;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lbase.Ucs;

// *****************************************************************************************
// *                                                                                       *
// * HTML アナライザ                                                                       *
// *                                                                                       *
// *****************************************************************************************
public class Html implements InterCommon
{
  Asc htmlAsc;                  // asc 処理 CLASS
  Mp htmlMp;                    // markup処理 CLASS
  Ml htmlMl;                    // HTML処理 CLASS
  Ucs htmlUcs;

  // ---------------------------------------------------------------------------------------
  // * 生成
  // ---------------------------------------------------------------------------------------
  public Html(Ml pml)
  {
    // Takes the Mp from the given Ml, so this class and Ml write to the same Mp instance.
    htmlMl=pml;
    htmlMp=htmlMl.mlMp;
    htmlAsc=new Asc();
    htmlUcs=new Ucs();
  }

  // ---------------------------------------------------------------------------------------
  // 先頭チェック
  // ---------------------------------------------------------------------------------------
  protected int head(byte[] buf,int pos, int len)
  {
	  int pos1,pos2,pos3,pos4;

    // Each search returns len when its tag is absent, and any absent tag gives 0.
    pos1 =htmlAsc.look_for_string_lower(buf,pos,len,"<html");// if tag開始位置
    if (pos1==len) return 0;

    pos2 =htmlAsc.look_for_string_lower(buf,pos,len,"<body");// if tag開始位置
    if (pos2==len) return 0;

    pos3=htmlAsc.look_for_string_lower(buf,pos,len,"</html");// if tag開始位置
    if (pos3==len) return 0;

    pos4 =htmlAsc.look_for_string_lower(buf,pos,len,"</body>");// if tag開始位置
    if (pos4==len) return 0;

    // ドキュメント構造に従っているか
    if (pos1>pos3) return 0;
    if (pos2>pos4) return 0;
    // The empty statement carries on when the tags are in order; otherwise 0 is returned.
    if (pos1<pos2 && pos2<pos3);
    else return 0;
    if (pos1<pos4 && pos4<pos3);
    else return 0;
    return 15;
  }

  // ---------------------------------------------------------------------------------------
  // コンテントできる場所
  // ---------------------------------------------------------------------------------------
  protected int proc(byte[] buf,int len)
  {
    int pos=0;
    int end;

    pos=htmlMl.look_for_ucsstr_ex(buf,pos,len,"<body",5);
    if (pos==len) return 0;

    // 1. buf内にblockがあるか ----------------------
    end = htmlMl.look_for_ucsstr_ex(buf,pos,len-pos,"</body>",7);
    // Only the first <body is used; if no </body> follows it, the result is 0.
    if (end==len) return 0;
    return htmlMl.loop(buf,pos,end);// ucsstr
  }

  // ---------------------------------------------------------------------------------------
  // プロパティ (title)
  // ---------------------------------------------------------------------------------------
  protected int prop(int k,int v,byte[] buf,int len)
  {
    int pos=0;
    int end;

    pos=htmlMl.look_for_ucsstr_ex(buf,pos,len,"<title",6);
    // Same steps as proc, applied to the first <title block.
    if (pos==len) return 0;

    // 1. buf内にblockがあるか ----------------------
    end = htmlMl.look_for_ucsstr_ex(buf,pos,len-pos,"</title>",8);
    if (end==len) return 0;
    return htmlMl.loop(buf,pos,end);// ucsstr
  }

  /**
   * UTF-16LE bytes of <![CDATA[, 9 characters in 18 bytes; html_ptn2 is ] in the same encoding.
   */
  byte[] html_ptn1={'<',0x00	,'!',0x00	,'[',0x00	,'C',0x00	,'D',0x00	,'A',0x00	,'T',0x00	,'A',0x00	,'['	,0x00};
  byte[] html_ptn2={']',0x00};

  // ---------------------------------------------------------------------------------------
  // コンテントできる場所
  // ---------------------------------------------------------------------------------------
  protected int loop(byte[] buf,int pos,int len)
  {
    int ret=0;
    int off=0,cnt=0;
    int head,rsz;

    // look_for_a_short2 counts 2-byte characters, hence each *2; head is the count before the
    // first '>', and rsz the count from just after it to the next '>'.
    head =htmlUcs.look_for_a_short2(buf, pos+off,      len-off,        (short)'>');
    rsz  =htmlUcs.look_for_a_short2(buf, pos+off+head*2+2, len-off-head*2-2, (short)'>');

    for (;off<len;)
    {
      // CDATA section
      if (off+head*2+2<=len-18
          && 0 == Clib.memcmp(buf, pos+off+head*2+2,html_ptn1, 0, html_ptn1.length))
      {
        rsz =htmlUcs.look_for_a_short2( buf, pos+off+head*2+20, len-(off+head*2+20), (short)'>');
        // The content is written only if the character before its closing '>' is ']', and two
        // characters are dropped, so ab]]> gives rsz 4 and writes the 4 bytes of ab.
        if (0 == Clib.memcmp(buf, pos+off+head*2+20+rsz*2-2,html_ptn2, 0, html_ptn2.length))// add end tag
        {
          html_do(buf, pos+off+head*2+20, (rsz -2)*2, cnt);
        }
        // Steps past the '>' (2 bytes), the 18-byte marker, the rsz*2 content bytes and the
        // closing '>' (2 bytes).
        off+=head*2+22+rsz*2;
        if (off>=len) break;
        rsz =htmlUcs.look_for_a_short2( buf, pos+off, len-off, (short)'<');
        off-=2;
        cnt++;
      }
      // html
      html_do(buf, pos+off+head*2+2, rsz*2, cnt);

      off+=head*2+2+rsz*2;
      if (off<len)
      {
        off-=2;
        head=0;
        // The next segment runs from off+2 up to the next '<' after its first character, so the
        // segments after it start at a '<', where a CDATA section is looked for.
        rsz =htmlUcs.look_for_a_short2(buf, pos+off+4, len-off-4, (short)'<')+1;
        // cnt counts runs, and html_do writes the title header only for run 0.
        cnt++;
      }
    }

    // </title>出力
    write_header(buf,pos,rsz*2,"/title");

    return ret;
  }

  // -------------------------------------------------------------------------------------------------------
  // 表示本体
  // -------------------------------------------------------------------------------------------------------
  private void html_do(byte buf[], int inicio, int len, int prev_cnt)
  {
  	// スペース
  	if (space(buf, inicio, len)== 1) return;

  	// Only run 0 gets the title header; every later run goes straight to html_out.
  	switch (prev_cnt)
  	{
  		case 0:  write_header(buf, inicio, len, "title");break;
  		case 1:  break;
  	}
  	html_out(buf, inicio, len);
  }

  // ---------------------------------------------------------------------------------------
  // skip
  // ---------------------------------------------------------------------------------------
  protected int space(byte[] buf,int pos,int len)
  {
    int umarc;
    int i;

    // unicode
    for (i=0; i<len;)
    {
      // An odd trailing byte makes the run count as content, while a zero-length run counts as
      // space.
      if (i+1>=len) return 0; 

      // Characters are read little-endian, low byte first.
      umarc = ((buf[pos+i+1]&0xff)<<8)|(buf[pos+i]&0xff);
      switch (umarc)
      {
        case 0x0020:// 日本語半角空白
        case 0x000A:// 通常改行
        case 0x000D:// Win,Epson改行
        // Space, LF, CR and tab are the only characters skipped; anything else makes the run
        // content.
        case 0x0009:
          i+=2;
          continue;
      }
      return 0;
    }
    return 1;
  } 

  // ---------------------------------------------------------------------------------------
  // 出力
  // ---------------------------------------------------------------------------------------
  protected void html_out(byte[] buf,int pos,int len)
  {
    int i;
    int umarc;
    int[] img=new int[2];

    // unicode
    for (i=0; i<len && i+1<len;)
    {
      // Reads one UTF-16LE unit; the loop stops before an odd last byte.
      umarc=((buf[pos+i+1]&0xff)<<8)|(buf[pos+i]&0xff);i+=2;
      // CR and LF are dropped; other control characters such as tab still reach mp_set.
      if (umarc< 0x0020)
      {
        switch (umarc)
        {
          case 0x000D:
          case 0x000A:
            continue;
        }
      }
      else if (umarc==0x0026 && umarc==htmlMl.entity(buf,pos+i,len-i,img))
      {
        // When entity returns 0x26 for this '&', i also skips the img[0] bytes entity reports, and
        // '&' itself is still passed to mp_set.
        i+=img[0];
      }

      // p-code
      htmlMp.mp_set(umarc);
    }
  }

  // ---------------------------------------------------------------------------------------
  // write header
  // ---------------------------------------------------------------------------------------
  protected void write_header(byte[] buf,int pos,int len,String str)
  {
    // Both activation flags are saved, cleared for the write and then restored, so the caller's
    // settings survive.
    int p_xml=htmlMp.mp_act_xml;
    int p_html=htmlMp.mp_act_html;

    // アクティブ化 ----------
    htmlMp.mp_act_xml=0;
    htmlMp.mp_act_html=0;
    // Types 16 and 32 always write str; other types hold back only the exact string "/", so
    // "title" and "/title" are always written.
    if (htmlMp.mp_act_type==16)
    {
      htmlMp.mp_setstring(str);
    }
    else if (htmlMp.mp_act_type==32)
    {
      htmlMp.mp_setstring(str);
    }
    else if ("/".compareTo(str)==0)
    {
    }
    else
    {
      htmlMp.mp_setstring(str);
    }
    htmlMp.mp_act_xml=p_xml;
    htmlMp.mp_act_html=p_html;
  }
}
