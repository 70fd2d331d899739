/*
 * Tracks the path of element qNames from the root and gives each nesting depth a reusable text
 * buffer. startDocument must run before any element event, because startElement and characters use
 * the lists it creates.
 */
package jp.co.fentero.javacommon.Cbase;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ComSaxHandler extends Common implements ContentHandler {
	private String className = "ComSaxHandler";

	protected ArrayList nodePath = null;
	protected ArrayList nodeBufferList = null;
	protected int currentDepth; /** 現在の要素の深さ */

	public ComSaxHandler(){
		//first index is 0
		currentDepth = -1;
	}

	public void startDocument() throws SAXException{
		nodePath = new ArrayList();
		nodeBufferList = new ArrayList();
	}

	public void endDocument() throws SAXException {
		nodePath = null;
		nodeBufferList = null;
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		currentDepth++;
		while(currentDepth >= nodeBufferList.size())
			nodeBufferList.add(null);
		nodePath.add(qName);

		StringBuffer buffer = (StringBuffer) nodeBufferList.get(currentDepth);
		// A null slot gets add(index, ...), which inserts the new buffer ahead of the null and
		// shifts the null up. An existing buffer is cleared instead.
		if(buffer == null)
			nodeBufferList.add(currentDepth, new StringBuffer());
		else{
			buffer.delete(0, buffer.length());
		}
	}

	/**
	 * Text chunks for the current element accumulate across calls, and a child element's text goes
	 * into the deeper buffer.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		StringBuffer buffer = (StringBuffer) nodeBufferList.get(currentDepth);
		buffer.append(ch, start, length);
		return;
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// currentDepth is the index of the last path entry, so this removes the closing element's
		// name while its buffer stays in the list.
		nodePath.remove(currentDepth);
		currentDepth--;
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		return;
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		return;
	}

	public void processingInstruction(String target, String data) throws SAXException {
		return;
	}

	public void setDocumentLocator(Locator locator) {
		return;
	}

	public void skippedEntity(String name) throws SAXException {
		return;
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		return;
	}
}
