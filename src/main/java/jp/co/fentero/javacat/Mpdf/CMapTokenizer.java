/*
 * Splits a CMap stream into tokens, one per call, filling the caller's T_CMapToken with a type and
 * its bytes. The types are 1 number, 2 name, 3 hex string, 4 literal string, 5 keyword or
 * delimiter, 6 comment. Returns 0 for a token and 1 at end of stream. It returns 2 for a character
 * no token may start with, a non-hex character in a hex string, a lone '>', or when
 * token.getCheck() reports true as bytes are added. CMap's parsers call it in loops and branch on
 * the type.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Clib;

/**
 * CMap ストリームを識別子トークンへ変換します。
 */
public class CMapTokenizer implements InterMpdf{
    private CMapTokenizer() {
        super();
        // 使用しない
    }


    protected static int cMapGetToken(T_Stream stream, T_CMapToken token) {
        int c;
        int code;
        boolean comment, backslash;
        // The token is reset first, so a call returning 1 or 2 leaves type 0 or the type of a
        // partly read token.
        token.setType(0);
        token.discountIdx();
        comment = backslash = false;

        // 空白を読み飛ばし
        do {
            if ((c = stream.GetC()) == -1) return 1;
        } while (Clib.isspace(c));

        switch(c) {
            // A comment keeps its text after '%' up to the line end; the line-end character is not
            // stored.
            case '%': // 無視する
                token.setType(6);
                do {
                    if ((c = stream.GetC()) == -1) return 1;
                    if ((c == '\n') || (c == '\r')) {
                        token.setLen();
                        token.setStart(0);  // NULL
                        token.discountIdx();
                        return 0;
                    }
                    else {
                        token.setStart(c);
                        if (token.getCheck()) return 2;
                    }
                } while(true);
            case '<':
                // "<<" becomes keyword "<<". Otherwise every character up to '>' must be a hex
                // digit, so "<81 40>" gives 2. The angle brackets are not stored.
                c = stream.GetC();
                if (c == '<') {
                    token.setType(5);
                    token.setStart(c);
                    token.setStart(c);
                    break;
                }
                token.setType(3);
                do {
                    if (c == -1) return 1;
                    else if (c == '>') {
                        token.setLen();
                        token.setStart(0);
                        token.discountIdx();
                        return 0;
                    }
                    else if (Clib.isxdigit(c) == false) {
                        return 2;
                    }
                    else {
                        token.setStart(c);
                        if (token.getCheck()) return 2;
                    }
                    c = stream.GetC();
                } while(true);
            case '>':
                c = stream.GetC();
                // Only ">>" is valid here; a single '>' is an error, because hex strings consume
                // their own closer.
                if (c == '>') {
                    token.setType(5);
                    token.setStart(c);
                    token.setStart(c);
                    break;
                }
                return 2;
            case '(':
                token.setType(4);
                // The backslash flag toggles, so "\)" does not end the string while "\\)" does.
                // Escapes are kept as raw bytes, not decoded, and the closing ')' is not stored.
                do {
                    c = stream.GetC();
                    if (c == -1) {
                        return 1;
                    }
                    else if ((c == ')') && (backslash == false)) {
                        token.setLen();
                        token.setStart(0);
                        token.discountIdx();
                        return 0;
                    }
                    else if (c == '\\') {
                        backslash = (backslash==false) ? true : false;
                    }
                    else {
                        backslash = false;
                    }
                    token.setStart(c);
                    if (token.getCheck()) return 2;
                } while(true);
            case '/':
                token.setType(2);
                do {
                    // The '/' is not stored. The name ends at whitespace, NUL or a PDF delimiter,
                    // which is pushed back with UngetC so the next call starts on it.
                    c = stream.GetC();
                    if (c == -1) {
                        return 1;
                    }
                    else if ((c == 0x20) || (c == 0x0a) || (c == 0x0d) || (c == 0x09) || (c == 0)
                            || (c == 0x0c) || (c == '>') || (c == '<') || (c == '[') || (c == ']')
                            || (c == '{') || (c == '}') || (c == '/') || (c == '%') || (c == '(')
                            || (c == ')')) {
                        comment = true;
                    }
                    else {
                        comment = false;
                    }
                    // 区切り文字で名前の終わり
                    if (comment == true) {
                        stream.UngetC(c);
                        token.setLen();
                        token.setStart(0);
                        token.discountIdx();
                        return 0;
                    }
                    else {
                        token.setStart(c);
                        if (token.getCheck()) return 2;
                    }
                } while (true);
            case '[':
            case ']':
                token.setType(5);
                token.setStart(c);
                break;
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '.':
                // Only digits may follow the first character, so "12.5" comes out as "12" and then
                // ".5"; a leading '-' falls to the default branch and gives 2.
                token.setType(1);
                do {
                    token.setStart(c);
                    if (token.getCheck()) return 2;
                    c = stream.GetC();
                    if (c == -1) {
                        return 1;
                    }
                    else if (Clib.isdigit(c) == false) {
                        stream.UngetC(c);
                        break;
                    }
                } while(true);
                break;
            default:
                // Letters and digits form a keyword such as begincidrange or usecmap; reading
                // stops at the first other character, which is pushed back.
                if(Clib.isalnum(c) == true) {
                    token.setType(5);
                    do {
                        token.setStart(c);
                        if (token.getCheck()) return 2;
                        c = stream.GetC();
                        if(c == -1) {
                            return 1;
                        }
                        else if(Clib.isalnum(c) == false) {
                            stream.UngetC(c);
                            break;
                        }
                    } while(true);
                }
                else {
                    return 2;
                }
        }
        // Every branch that breaks out of the switch finishes the token the same way: setLen, a 0
        // terminator via setStart(0), then discountIdx.
        token.setLen();
        token.setStart(0);
        token.discountIdx();
        return 0; // normal end
    }

}
