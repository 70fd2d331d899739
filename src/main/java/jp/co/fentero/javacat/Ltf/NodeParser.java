/*
 * Finds tags in a byte array between pos and parentEndPoint. Each tag gets an outer span from '<'
 * to its final '>' and, when it has content, an inner span between its opening and closing tags.
 * next locates one tag and leaves pos just inside it, so another next reads its first child; skip
 * moves pos past the whole tag to its sibling. A parser initialised from this one or from a
 * TagParser scans only the inner span. Throughout, XmlUtil.xmlLookCmp2 returning parentEndPoint is
 * treated as not found.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Include.InterCommon;

class NodeParser implements InterCommon {

	int pos = 0;
	private int outStartPoint = 0;
	private int inStartPoint = 0;
	private int inEndPoint = 0;

	private int outEndPoint = 0;
	TagParser parent = null;
	private int parentEndPoint = 0;
	private static final int EMPTY_TAG = 1;
	private static final int CONTENT_TAG = 0;

	public NodeParser() {
		pos = 1;
	}

	/**
	 * Limits the scan to the parent's inner span and keeps the parent, whose hasChildTag gates
	 * next.
	 */
	public void init(TagParser parent) {
		this.pos = parent.inStartPoint;
		this.parent = parent;
		this.parentEndPoint = parent.inEndPoint;
	}

	/**
	 * Scans the whole array, starting from index 1.
	 */
	public void init(byte[] data) {
		this.pos = 1;
		this.parentEndPoint = data.length - 1;
	}

	/**
	 * Unlike the TagParser form, this does not set parent, so next does no child check unless
	 * parent was set earlier.
	 */
	public void init(NodeParser parent) {
		this.pos = parent.inStartPoint;
		this.parentEndPoint = parent.inEndPoint;
	}

	public int getStartPoint() {
		return this.inStartPoint;
	}

	public int getEndPoint() {
		return this.inEndPoint;
	}

	public int getPos() {
		return this.pos;
	}

	private void updatePos(int pos) {
		this.pos = pos;
	}

	public boolean hasNextTag(byte[] data) {

		int lookStart = XmlUtil.xmlLookCmp2(data, this.pos, this.parentEndPoint,
				"<");

		if (lookStart == this.parentEndPoint) {
			return false;
		}

		return true;

	}


	/**
	 * Returns 1 for a self-closing or closing tag and 0 for a tag with content. Returns -1 when
	 * the parent has no child, no complete tag remains, or no matching close is found.
	 */
	public int next(byte[] data) throws JavaCatExceptions {


		if (this.parent != null) {
			if (!this.parent.hasChildTag(data)) {


				return -1;
			}
		}


		int lookStart = XmlUtil.xmlLookCmp2(data, this.pos, this.parentEndPoint,
				"<");

		if (lookStart == this.parentEndPoint) {
			return -1;
		}

		int lookEnd = XmlUtil.xmlLookCmp2(data, lookStart + 1,
				this.parentEndPoint, ">");

		if (lookEnd == this.parentEndPoint) {
			return -1;
		}



		// A '/' before '>' or after '<' marks a tag with no inner span, so only the outer span and
		// pos are updated.
		if (data[lookEnd - 1] == '/' || data[lookStart + 1] == '/') {



			this.outStartPoint = lookStart;
			this.outEndPoint = lookEnd;
			this.updatePos(lookEnd + 1);

			return EMPTY_TAG;

		} else {


			int cpos;

			// Depth of open tags; the node ends where it drops to zero
			int i = 1;
			cpos = lookEnd + 1;

			while (true) {

				int closeStart = XmlUtil.xmlLookCmp2(data, cpos, this.parentEndPoint,
						"<");

				if (closeStart == this.parentEndPoint) {
					return -1;
				}

				int closeEnd = XmlUtil.xmlLookCmp2(data, closeStart + 1,
						this.parentEndPoint, ">");

				// Closing tags lower the depth, self-closing tags leave it unchanged, and any
				// other tag raises it. Example: for <a><b>x</b></a> the depth is 2 at <b>, 1 at
				// </b> and 0 at </a>, and the inner span runs from after <a> to the '<' of </a>.
				if (data[closeStart + 1] == '/'
						&& data[closeEnd - 1] != '/') {
					i--;
					if (i == 0) {


						// pos stays just past the opening tag so the next call descends into the
						// children; call skip to reach the sibling.
						this.updatePos(lookEnd + 1);

						this.outStartPoint = lookStart;
						this.inStartPoint = lookEnd + 1;
						this.inEndPoint = closeStart;
						this.outEndPoint = closeEnd;

						return 0;

					} else {
						cpos = closeEnd + 1;
						continue;
					}
				} else if (data[closeStart + 1] != '/' && data[closeEnd - 1] == '/') {

					cpos = closeEnd + 1;

				} else {
					i++;
					cpos = closeEnd + 1;
					continue;
				}
			}
		}
	}

	public void skip(byte[] data) {
		this.pos = this.outEndPoint + 1;
	}

	public boolean isTargetTag(byte[] data, String targetTag) {
		return XmlUtil.lookForElement(data, this.outStartPoint, targetTag);
	}

	public boolean isNextTargetTag(byte[] data, String targetTag) {
		return XmlUtil.lookForElement(data, this.outEndPoint + 1, targetTag);
	}

	/**
	 * True only when the inner span starts with '<' not followed by '/'. Leading text or
	 * whitespace, or an empty element, give false.
	 */
	public boolean hasChildTag(byte[] data) {
		if (data[this.inStartPoint] == '<') {
			if (data[this.inStartPoint + 1] == '/') {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	public boolean endTagCheck(byte[] data, String endTag) {


		// True when endTag occurs anywhere from the inner start to parentEndPoint, not only right
		// at the end.
		if (XmlUtil.xmlLookCmp2(data, this.inStartPoint, this.parentEndPoint,
				endTag) == this.parentEndPoint) {


			return false;

		} else {


			return true;
		}
	}


	/**
	 * Byte count from pos to the next '<', or to parentEndPoint when there is none; 0 when pos is
	 * already there.
	 */
	public int getNoTagTextLen(byte[] data) {

		int result;
		if (this.pos == this.parentEndPoint) {
			return 0;
		}

		result = XmlUtil.xmlLookCmp2(data, this.pos, this.parentEndPoint, "<");

		return result - this.pos;

	}

}
