/*
 * Finds one XML element in a byte buffer by plain start and end tag strings and keeps four offsets
 * for it: outStartPoint at the start tag's '<', inStartPoint just past that tag's '>', inEndPoint
 * at the end tag, and outEndPoint at the end tag's closing '>'. Each parser is bound to a parent
 * with an init overload, and parseTag searches from pos up to the parent's inEndPoint. The code
 * treats a search result equal to the end bound as "not found". isExistTag must come before
 * parseTag, and isExistAttr before getAttrValue, since the second call of each pair throws when
 * the item is missing. After parseTag, pos sits past the element, so calls made again move on to
 * the following element of the same name.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.Exceptions.JavaCatRuntimeExceptions;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Clib;

class TagParser implements InterCommon{
	/**
	 * Enclosing element whose inner or outer end bounds every search this parser makes.
	 */
	protected TagParser parentTag = null;  // TagParserのポインター
	protected int pos = 0; // 論理ポインター
	protected int outStartPoint = 0;
	int inStartPoint = 0;
	int inEndPoint = 0;
	protected int outEndPoint = 0;
	protected String startTag = null;
	protected String endTag = null;
	private int startTagLen = 0;
	private int endTagLen = 0;
	/**
	 * The two values parseTag returns: EMPTY_TAG for a self-closing element, CONTENT_TAG
	 * otherwise.
	 */
	private static final int EMPTY_TAG = 1;
	private static final int CONTENT_TAG = 0;
	private static final String className = "TagParser";
	
	
	/*
	 * コンストラクター
	 */
	protected TagParser(int mrc, int mrn)
	{
		inStartPoint = mrc;
		outStartPoint = mrc;
		inEndPoint = mrn;
		outEndPoint = mrn;
	}
	
	public TagParser(String[] tag)
	{
		pos = 0;
		startTag = tag[0];
		startTagLen = tag[0].length();
		endTag = tag[1];
		endTagLen = tag[1].length();
	}
	
	public TagParser(String start, String end)
	{
		pos = 0;
		startTag = start;
		startTagLen = start.length();
		endTag = end;
		endTagLen = end.length();
	}
	
	/*
	 * public method
	 */
	
	// <Ltf>用
	public void init(byte[] buff)
	{
		// The parent ends at buff.length - 1, the value the '>' check in parseTag treats as the
		// whole-buffer root.
		parentTag = new TagParser(0, buff.length - 1);
		inStartPoint = 0;
		outStartPoint = 0;
		inEndPoint = buff.length;
		outEndPoint = buff.length;
	}
	
	// <Ltf>除く
	public void init(TagParser caller)
	{
		parentTag = caller;
		// Searching starts inside the caller's content, just past its start tag.
		pos = caller.inStartPoint;
		inEndPoint = caller.inEndPoint;
		outEndPoint = caller.outEndPoint;
	}
	public void init(NodeParser caller, byte[] buff)
	{
		parentTag = new TagParser(0, buff.length);
		inStartPoint = 0;
		outStartPoint = 0;
		inEndPoint = buff.length;
		outEndPoint = buff.length;
		// Unlike the byte[] overload, the parent here ends at buff.length, and the start position
		// comes from the caller's pos.
		pos = caller.pos;
	}

	public void init(NodeParser caller, TagParser tag)
	{
		parentTag = tag;
		pos = caller.pos;
	}
	
	protected void updatePos(int newPos)
	{
		pos = newPos;
	}

	protected void updateStartPoints(int mrc, int crn)
	{
		outStartPoint = mrc;
		inStartPoint = crn;
	}

	protected void updateEndPoints(int mlc, int mln)
	{
		inEndPoint = mlc;
		outEndPoint = mln;
	}


	/**
	 * バッファ全体から指定したタグを検索する。
	 * @param buff
	 * @param tag : 検索するタグ
	 * @return 存在すればtrue、存在しなければfalseを返す。
	 */
	public static boolean isExistTag(byte[] buff, String tag)
	{
		int pos = XmlUtil.xmlLookCmp2(buff, 0, buff.length, tag);
		if(buff.length <= pos)
			return false;
		else
			return true;
	}
	

	public boolean isExistTag(byte[] buff)
	{
		int rp = pos;
		int pos = 0;
		while(true)
		{
			// The scan stops at the parent's outer end, not its inner end as in parseTag.
			if(rp >= parentTag.outEndPoint)
				return false;

			pos = XmlUtil.xmlLookCmp2(buff, rp, parentTag.outEndPoint, startTag);
			if(parentTag.outEndPoint == pos)
				return false;
			// A hit counts only when followed by a space, '>' or '/', so "<c" does not match
			// "<col". A rejected hit also advances pos, so parseTag later skips it.
			if(buff[pos + startTagLen] == ' ' || buff[pos + startTagLen] == '>' || buff[pos + startTagLen] == '/' )
				return true;
			rp = pos + startTagLen;
			updatePos(pos + startTagLen);
		}
	}
	
	public int parseTag(byte[] buff) throws JavaCatExceptions
	{
		// タグの先頭を探す
		int mrc = XmlUtil.xmlLookCmp2(buff, pos, parentTag.inEndPoint, startTag);
		// This is a runtime exception because callers are expected to have checked with isExistTag
		// first.
		if(parentTag.inEndPoint == mrc)
			throw new JavaCatRuntimeExceptions("need to check by isExistTag()", -3);
		
		// タグ始まりの最後を探す
		int crn = XmlUtil.xmlLookCmp2(buff, mrc + startTagLen, parentTag.inEndPoint, ">");
		if(parentTag.inEndPoint == crn)
			throw new JavaCatExceptions("Illeagal Xml format, pos = " + crn, -6);
		
		// inStartPoint is one past the '>' so the content begins there.
		updateStartPoints(mrc, crn+1);
		// A self-closing tag has '/' just before its '>'. Its end points are left as they were,
		// and pos moves past the '>'.
		if(buff[crn-1] == '/')
		{
			if(startTag.equals("<numFmt"))
			{
				updatePos(crn + 1);
				return CONTENT_TAG;
			}
			else
			{
				updatePos(crn + 1);
				return EMPTY_TAG;
			}
		}

		int mlc;	// tag の先頭
		while(true)
		{
			// タグ終わりの先頭を探す
			mlc = XmlUtil.xmlLookCmp2(buff, crn + 1, parentTag.inEndPoint, endTag);
			if(parentTag.inEndPoint == mlc)
				throw new JavaCatExceptions("Illegal Xml format, pos = " + mlc, -6);
			
			// The search starts on the end tag's last character. With endTag "</row>" (length 6),
			// mlc + 5 is its own '>'.
			int mln = XmlUtil.xmlLookCmp2(buff, mlc + endTagLen-1, parentTag.inEndPoint, ">");
			if(parentTag.inEndPoint == mln && parentTag.inEndPoint != buff.length-1)	// </Ltf>は存在しない
				throw new JavaCatExceptions("Illegal Xml format, pos = " + mln, -6);
			
			// タグがネストしているかを確認する
			if(hasSameChildTag(buff, crn, mlc))
			{
				// A start tag with the same name lies before the first end tag, so that end tag
				// closes the child. fixEndPoint counts the nesting depth to find the matching end tag.
				updatePos(mln + 1);
				fixEndPoint(buff);
				break;
			}
			
			// With no same-name start tag inside, the first end tag found closes this element.
			updateEndPoints(mlc, mln);
			break;
		}
		
		// pos moves past the closing '>' so the next parseTag starts after this element.
		updatePos(outEndPoint + 1);
		return CONTENT_TAG;
	}

	public boolean hasChildTag(byte[] buff)
	{
		// Content that starts with text or whitespace returns false. An empty element such as
		// "<a></a>" also returns false, because its content starts with "</".
		if(buff[inStartPoint] == '<')
		{
			if(buff[inStartPoint+1] == '/')
				return false;
			else
				return true;
		}
		else
			return false;
	}

	private boolean hasSameChildTag(byte[] buff, int rangeStartPostion, int rangeEndPosition)
	{
		int mrc = 0, crn = 0;
		while(rangeStartPostion < rangeEndPosition)
		{
			mrc = XmlUtil.xmlLookCmp2(buff, rangeStartPostion, rangeEndPosition, startTag);
			if(rangeEndPosition == mrc)
				return false;
			
			// Only a following space or '>' counts here, so a self-closing same-name child does
			// not count as nesting.
			if(buff[mrc + startTagLen] == ' ' || buff[mrc + startTagLen] == '>')
				return true;
			else
				rangeStartPostion = mrc + startTagLen;
		}
		return false;
	}

	private void fixEndPoint(byte[] buff) throws JavaCatExceptions
	{
		int mrc = 0, crn = 0;
		int depth = 0;

		// Each pass finds the next end tag and counts the same-name start tags before it. For
		// "<a><a></a></a>" the first pass sees one inner "<a>", so depth becomes 1 and is then
		// used up. The second pass finds no start tag before the outer "</a>", so depth is 0 and
		// that tag is the match.
		int crc = inStartPoint;
		while (true)
		{
			// タグ終わりの先頭を探す
			crn = XmlUtil.xmlLookCmp2(buff, crc, parentTag.inEndPoint, endTag);
			if (parentTag.inEndPoint <= crn)
				throw new JavaCatExceptions("Illegal Xml format, pos = " + crc, -6);

			mrc = XmlUtil.xmlLookCmp2(buff, crc, crn, startTag);
			while(mrc < crn)
			{
				if(buff[mrc + startTagLen] == ' ' || buff[mrc + startTagLen] == '>')
					depth++;
				mrc = XmlUtil.xmlLookCmp2(buff, mrc + startTagLen, crn, startTag);
			}
			if(depth == 0)
			{
				inEndPoint = crn;
				// The '>' is searched from the end tag onward.
				outEndPoint = XmlUtil.xmlLookCmp2(buff, crn, parentTag.inEndPoint, ">");
				break;
			}
			depth--;
			crc = crn + endTagLen;
		}
	}


	public boolean isExistAttr(byte[] buff, String attr)
	{
		// The search is limited to the start tag's own text, between its '<' and its '>'.
		int crn = XmlUtil.xmlLookCmp2(buff, outStartPoint, inStartPoint, attr);
		if(inStartPoint <= crn)
			return false;
		else
			return true;
	}

	public boolean checkBeforeTag(byte[] buff, TagParser nextTag)
	{
		// This element is taken to be earlier when both its start and its end come before those of
		// nextTag.
		if(outStartPoint < nextTag.outStartPoint && outEndPoint < nextTag.outEndPoint)
			return true;
		else
			return false;	
	}
		
	public boolean checkInclude(TagParser childTag)
	{
		// Both bounds must be strictly inside this element's outer range.
		if(outStartPoint < childTag.outStartPoint && childTag.outEndPoint < outEndPoint)
			return true;
		else
			return false;
	}
	
	public byte[] getAttrValue(byte[] buff, String attr, int padding) throws JavaCatExceptions
	{
		int attrLen = attr.length();
		int mrc = XmlUtil.xmlLookCmp2(buff, outStartPoint, inStartPoint, attr);
		if(inStartPoint <= mrc)
			throw new JavaCatRuntimeExceptions("need to check by isExistAttr()", -3);
		
		// The value ends at the first '"' after the attribute text. With attr "r=\"" and padding
		// 0, the text <c r="A1"> gives a value starting after the opening quote with length 2,
		// which is "A1".
		int mlc = XmlUtil.xmlLookCmp2(buff, mrc + attrLen, inStartPoint, "\"");
		if(inStartPoint <= mlc)
			throw new JavaCatExceptions("Illagal Xml format, pos = " + mrc, -6);
		
		int len = 0;
		// padding moves the value's start forward past the attribute text.
		mrc += (attrLen + padding);
		len = mlc - mrc;
		// An empty value gives null, not an empty array.
		if(len == 0)
			return null;
		byte[] attrValue = new byte[len];
		Clib.strncpy(attrValue, 0, buff, mrc, len);
		return attrValue;
	}
	
}
