package jp.co.fentero.javacat.Ltf;

import java.util.List;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacommon.Bean.StringTBean;
import jp.co.fentero.javacommon.Bean.XmlDeclareTBean;
import jp.co.fentero.javacommon.Bean.XmlElementTBean;
import jp.co.fentero.javacommon.Bean.XmlTBean;
import jp.co.fentero.javacommon.Bean.charTBean;
import jp.co.fentero.javacommon.Cbase.ComString;

/**
 * Parses an XML string into an XmlTBean holding the declaration name, element names and text
 * contents, with attributes dropped. The fields are rewritten on every init call, so one instance
 * can run only one parse at a time.
 */
public class DhkXml implements InterCommon {

	StringTBean xmlData    = null;
	ComString   comString  = null;
	XmlTBean    result     = null;
	
	private String className = "Dhkxml";
	
	public DhkXml() {
		comString  = new ComString();
		xmlData    = new StringTBean();
		result     = new XmlTBean();
		
	}

	public XmlTBean init(Object data) {

		// A fresh result on each call keeps a returned XmlTBean from being refilled by a later
		// parse.
		result = null;
		result = new XmlTBean();
		
		// On null input the method returns null, but result has already been replaced by an empty
		// bean.
		if (data == null)
			return null;
		xmlData.data = (String)data;
		// Starts the declaration name as empty, so it stays empty when the input has no "<?"
		// declaration.
		result.declare.xml.data = "";
		
		// The status is ignored, so a failed parse still returns whatever was filled in before the
		// failure.
		xmlAnalize(result, xmlData);
		return result;
	}

	/**
	 * Determines whether character is a whitespace character or not
	 *
	 * Returns true if character is whitespace or false if not
	 */
	private boolean isWhiteSpace(int ch) {
		// These are the four whitespace characters of XML: space, tab, CR and LF.
		if ((ch == 0x0020) || (ch == 0x0009) || (ch == 0x000d) || (ch == 0x000a))
			return true;
		else
			return false;
	}

	/*
	 * Get a value up to the delimiter character
	 */
	private int getAValue(StringTBean   buffer, StringTBean   source, charTBean delimiter, StringTBean   error) {

		int    status = 0;
	    charTBean ch = new charTBean();

	    buffer.len = 0;
	    buffer.data = "\0";

	    while (true) {
	    	ch.data = source.data.charAt(0);
	        int wk = ch.data;
	        
		    StringBuffer sb = new StringBuffer(source.data);
		    sb.deleteCharAt(0);
		    source.data = new String(sb);
		    	        
            if (wk < 0) {
                comString.stringSet(error, "Accidental EOF in get_a_value()");
                status = -3;
                break;
            }

            if (ch.data == delimiter.data) break;

            char[] chArray = new char[1];
            chArray[0] = ch.data;
	        
            status = comString.stringNconcat(buffer, chArray, 1);
	        if (status != 0) {
	            break;
	        }
	    }

	    return status;
	}

	/*
	 * Skip white space; the first non-whitespace character is appended to card
	 * and ch gets the last character read.
	 */
	private int skipWhiteSpace(StringTBean source, StringTBean card, charTBean ch) {

		int status = 0;

		// With a null card, the non-whitespace character goes into a local bean and is lost, so
		// only ch receives it.
		if (card == null) {
			card = new StringTBean();
			card.len = 0;
			if (card.data == null) {
				card.data = "\0";
			}
		}
		if (card.data == null) {
			card.data = "\0";
		}

		// When source runs out, wk stays -1 for the end of input and the method returns -3 with
		// ch unchanged.
		while (true) {
			int wk = -1;
			if (source.data != null && source.data.length() > 0) {
				ch.data = source.data.charAt(0);
				wk = ch.data; 

				StringBuffer sb = new StringBuffer(source.data);
				sb.deleteCharAt(0);
				source.data = new String(sb);
			}
			if (wk < '\0') {
				return -3;
			}

			if (card != null && !isWhiteSpace(wk)) {
				char[] chArray = new char[1];
				chArray[0] = ch.data;
	        
				status = comString.stringNconcat(card, chArray, 1);
				if (status != 0) {
					return status;
				}
			}
			if (!isWhiteSpace(wk)) {
				break;
			}
		}

		return status;
	}

	/*
	 * Get a token, leading with a specified char (if preceedingChar is 0 then don't use preceeding char),
	 * up to one of the characters in delimiterList, which is stored into ch
	 */
	private int getAToken(StringTBean token, StringTBean source, char preceedingChar, String delimiterList, charTBean ch) {

		int  status  = 0;

		if (preceedingChar != 0) {

			char[] chArray = new char[1];
			chArray[0] = preceedingChar;
	    	status = comString.stringMiniset(token, chArray);
		} else {
	        token.len = 0;
	        if (token.data != null) {
	        	token.data = "";
	        }
		}

	    int ok = 1;
	    while (ok == 1) {
	    	int wk = 0;
	        if (source.data == null || source.data.length() <= 0) {
	        	return -3;
	        }
	 	    wk = source.data.charAt(0);
	 	    
	 	    // The delimiter that ends the token is consumed from source but not added to the
	 	    // token. If source runs out first, the method returns -3 and ch keeps its previous value.
	 	    char c = source.data.charAt(0);
		    StringBuffer sb = new StringBuffer(source.data);
		    sb.deleteCharAt(0);
		    source.data = new String(sb);
		    	        
            if (wk < (int)'\0') {
                return -3;
            }

            try {
	            int ico = (int)delimiterList.indexOf(c);
	            if (ico >= 0) {
	            	ch.data = delimiterList.charAt(ico);
		            ok = 0;
		            break;
	            }
            } catch (Exception ex) {
            }
            
            char[] chArray = new char[1];
            chArray[0] = c;
	        
            status = comString.stringNconcat(token, chArray, 1);
	        
	        if (status != 0)
	            return status;
	    }

	    return status;

	}

	/*
	 * Reads the XML declaration "<?name" and stores its name into declare.xml.
	 */
	private int getDeclare(XmlDeclareTBean declare, StringTBean source, StringTBean token) {

		int    status = 0;
		charTBean  ch = new charTBean();

	    status = skipWhiteSpace(source, null, ch);
	    if (status != 0) {
	    	return status;
	    }
	    if (ch.data != '<') {
	        return -3;
	    }

	    status = skipWhiteSpace(source, null, ch);
	    if (status != 0) {
	        return status;
	    }
	    // Without a '?' the '<' and the character after it go back in front of source, so the
	    // root element is read from its start, and the method returns 0 with declare.xml unchanged.
	    if (ch.data != '?') {
	    	source.data = "<" + ch.data + source.data;
	    	return status;
	    }

	    // For example, "<?xml version=..." stores "xml".
	    status = getAToken(token, source, '\0', " \t\n\r?", ch);
	    if (status != 0) 
	    	return status;
	    declare.xml.data = token.data;

	    if (status != 0)
	        return status;

	    if (status != 0)
	        return status;

	    return status;
	}

	/*
	 * Parses the element tree from source into elements.
	 * delimiter is the root name's first character, already consumed; each name and text token
	 * is read with the first character consumed before it (ch) put back in front.
	 */
	private int getElement(List   elements, StringTBean source, char delimiter, StringTBean token) {

		int status  = 0, parseResult = 0;
		charTBean ch = new charTBean();
		XmlElementTBean element = new XmlElementTBean();

		int k = 0;
		ch.data = delimiter;
	    nextElement:
	    while (true) {

	        /*****************************************/
	        /* Get name and the delimiter char.      */
	        /*****************************************/
	        status = getAToken(token, source, ch.data, " \t\n\r>/", ch);
	        if (status != 0) {
		    	parseResult = status;
	    	    break;
	        }
    	    element.name.data = token.data;
    	    token.data = "";
		    if (status != 0) {
		    	parseResult = status;
	    	    break;
		    }

	        if (ch.data == '/') {
	            /* Empty element: "</" goes back in front of its '>', so it is closed as by an end tag. */
	            source.data = "</" + source.data;
	        } else if (ch.data != '>') { /* Else if not end of tag...         */

	        	/* Check for and suppress any attributes */
    	        status = getAToken(token, source, (char)0, String.valueOf('>'), ch);
    	        if (token.data.endsWith("/")) /* Empty element with attributes: closed the same way. */
    	        	source.data = "</>" + source.data;
    	        token.data = "";
    		    if (status != 0) {
    		    	parseResult = status;
    	    		break;
	    	    }
	        }

	        /*************/
	        /* Children. */
	        /*************/
	        status = skipWhiteSpace(source, token, ch);
	        if (status != 0) {
		    	parseResult = status;
	    	    break;
	        }

	        do {
	            if(ch.data == '<') {
		            status = skipWhiteSpace(source, null, ch);
		            if (status != 0) {
			            return status;
		            }
	                if(ch.data == '/') {
	                    /* End of node: skip its closing tag, store it and go back to the parent element. */
	                    getAToken(token, source, (char)0, String.valueOf('>'), ch);
	                    token.data = "";
	                    elements.add(element);
	                    k--;
	                    try {
	                        element = (XmlElementTBean)elements.remove(k);
	                    } catch (Exception ex) {
	                        return parseResult;
	                    }
	                    status = skipWhiteSpace(source, token, ch);
	                    continue;
	                }

			        // An opening child tag puts the current element at index k, above its open ancestors
			        // at 0 to k-1 and before the closed elements, each stored after its children. The
			        // child is a new element, and its name is read at nextElement.
			        elements.add(k, element);
			        k++;
			        element = new XmlElementTBean();
			        continue nextElement;
	            }
	            
	            status = getAToken(token, source, ch.data, "<", ch);
	            if (token.data.length() <= 0) {
	                return parseResult;
	            }
	            // Each run of text before the next '<' becomes one contents entry.
	            element.contents.add(token.data);
	            token.data = "";
	        } while (status == 0);

	        return status;
	    }

        return parseResult;
	}

	private int xmlAnalize(XmlTBean xml, StringTBean source) {

		int   status = 0;
	    StringTBean token   = new StringTBean();
	    charTBean ch = new charTBean();

	    token.data = "";

	    status = getDeclare(xml.declare, source, token);
	    if (status != 0) {
	        return status;
	    }

	    /** Skip up to the '<' of the root element. **/
	    getAToken(token, source,  (char)0, String.valueOf('<'), ch);

	    status = skipWhiteSpace(source, null, ch);

	    if (status != 0) {
	        return status;
	    }

	    token.data = "";
	    // ch.data holds the first character of the root name, which skipWhiteSpace has already
	    // consumed. It is passed in so that getAToken puts it back in front of the name.
	    status = getElement(xml.elements, source, ch.data, token);
	    if (status != 0) {
	        return status;
	    }

	    return status;

	}

	static class Table {
		byte[] reference;
		int len;
		char entity;
		
		Table(byte[] reference, int len, char entity) {
			this.reference = reference;
			this.len = len;
			this.entity= entity; 
		}
	}
	
	/**
	 * Each len must equal its reference length, because strncmp compares exactly len bytes.
	 */
	static Table table[] = {
		new Table(new byte[]{'&','l','t', ';'}, 4, '<'), 
		new Table(new byte[]{'&','g','t', ';'}, 4, '>'), 
		new Table(new byte[]{'&','a','m','p', ';'}, 5, '&'), 
		new Table(new byte[]{'&','a','p','o','s', ';'}, 6, '\''), 
		new Table(new byte[]{'&','q','u','o','t', ';'}, 6, '"')
	};

	/**
	 *  Converts entity references of &lt; &gt; &apos; &amp; &quot; to '<' '>' etc.
	 *  Also converts numeric references like &#xF2; or &#240; to corresponding
	 *  byte values of 0 to 255 (0xFF) inclusive.
	*/
	public static void referenceConvert (byte[] value) throws JavaCatExceptions {
		long hex = 0L;
		
		// Conversion runs in place. dest never passes sour, because every reference shrinks to one
		// byte, so unread bytes are never overwritten.
		int dest = 0;
		for (int sour = 0; sour < Clib.strlen(value);) {
			if (value[sour] == '&') {
				byte code = 0;
				for (int j = 0; j < table.length; j++) {
					if (0 == Clib.strncmp(value,  sour, table[j].reference, 0, table[j].len)) {
						// For example, "&lt;" (4 bytes) becomes the single byte '<'. Every entity
						// is nonzero, so code == 0 means no entity matched.
						code = (byte)(table[j].entity & 0xFF);
						sour += table[j].len;
						break;
					}
				}
				if (code != 0) {
					value[dest] = code;
				} else {
					if (value[sour + 1] == '#') {
						int semi = Clib.strchr(value, sour + 2, ';');
						if (semi >= 0) { 	/* A semi colon was found, and it looks like a numeric reference */
							if (value[sour + 2] == 'x' || value[sour + 2] == 'X') { /* A HEX reference */
								// For example, "&#x41;" parses 41 as hex to 0x41, and sour then
								// skips past the ';'.
								hex = Long.parseLong(new String(value, sour + 3, semi - (sour + 3)), 16);
							} else {
								hex = Long.parseLong(new String(value, sour + 2, semi - (sour + 2)), 10);
							}
							if (hex <= 0xFF) {
								value[dest] = (byte) hex;
								sour = semi + 1;
							} else {
								while (sour < Clib.strlen(value)) { 	/* keep the original numeric reference */
									value[dest++] = value[sour++];
								}
								throw new JavaCatExceptions("illegal reference", -3);
							}
						} else {
							while (sour < Clib.strlen(value)) {   	/* keep the original numeric reference */
									value[dest++] = value[sour++];
							}
							throw new JavaCatExceptions("illegal reference", -3);
						}
					} else {
						value[dest] = value[sour++];
					}
				}
			} else {
				value[dest] = value[sour++];
			}
			dest++;
		}

		// A terminator is written only if the text shrank or the buffer has spare room. Otherwise
		// the converted text fills value exactly.
		if (dest < value.length) { /* Check against array overrun */
			value[dest] = '\0';
		}
	}

}
