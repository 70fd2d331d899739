"""Makes the PDF samples of PdfTest: python3 make_samples.py (needs qpdf and LibreOffice)."""
import os, subprocess, sys
def pdf(objs, info=None):
    """objs: list of bodies (bytes) for objects 1..n; 1 is the catalog"""
    out = bytearray(b"%PDF-1.4\n")
    offs = []
    for i, body in enumerate(objs, 1):
        offs.append(len(out))
        out += b"%d 0 obj\n" % i + body + b"\nendobj\n"
    x = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)
    for o in offs: out += b"%010d 00000 n \n" % o
    out += b"trailer\n<< /Size %d /Root 1 0 R" % (len(objs) + 1)
    if info: out += b" /Info %d 0 R" % info
    out += b" >>\nstartxref\n%d\n%%%%EOF\n" % x
    return bytes(out)
def stream(data, extra=b""):
    return b"<< /Length %d%s >>\nstream\n" % (len(data), extra) + data + b"\nendstream"
def page_doc(content, fonts, more=[], info=None):
    # 1 catalog, 2 pages, 3 page, 4 content, then fonts, then more
    n = 5
    fres = b""
    for name, _ in fonts:
        fres += b"/%s %d 0 R " % (name, n); n += 1
    objs = [b"<< /Type /Catalog /Pages 2 0 R >>",
            b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << " + fres + b">> >> >>",
            stream(content)] + [f for _, f in fonts] + more
    return pdf(objs, info)
S = os.path.dirname(os.path.abspath(__file__))
helv = b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"
hello = b"BT /F1 12 Tf 20 150 Td (Hello World) Tj 0 -20 Td (Second line) Tj ET"
# properties: Producer is an indirect object
title = b"A fifty character title for the encrypted document"
info = b"<< /Title (%s) /Author (Taro Yamada) /CreationDate (D:20240102030405+09'00') /Producer 7 0 R >>" % title
open(S + "/props.pdf", "wb").write(page_doc(hello, [(b"F1", helv)], [info, b"(Hand written)"], info=6))
# Japanese fonts not embedded: UniJIS-UCS2-H, 90ms-RKSJ-H, and Identity-H with its own ToUnicode
def cidfont(enc, extra=b""):
    return b"<< /Type /Font /Subtype /Type0 /BaseFont /HeiseiMin-W3 /Encoding /%s /DescendantFonts [<< /Type /Font /Subtype /CIDFontType0 /BaseFont /HeiseiMin-W3 /CIDSystemInfo << /Registry (Adobe) /Ordering (Japan1) /Supplement 2 >> /DW 1000 >>]%s >>" % (enc, extra)
tounicode = stream(b"/CIDInit /ProcSet findresource begin 12 dict begin begincmap /CMapName /X def 1 begincodespacerange <0000> <FFFF> endcodespacerange 2 beginbfchar <0001> <6F22> <0002> <5B57> endbfchar endcmap end end")
jp = (b"BT /F1 12 Tf 20 150 Td <65E5672C8A9E> Tj 0 -20 Td /F2 12 Tf <93FA967B8CEA> Tj"
      b" 0 -20 Td /F3 12 Tf <00010002> Tj ET")
open(S + "/jp.pdf", "wb").write(page_doc(jp, [(b"F1", cidfont(b"UniJIS-UCS2-H")), (b"F2", cidfont(b"90ms-RKSJ-H")),
    (b"F3", cidfont(b"Identity-H", b" /ToUnicode 8 0 R"))], [tounicode]))
# drawn bottom line first: layout mode puts it back in reading order
lay = b"BT /F1 12 Tf 20 130 Td (Second line) Tj ET BT /F1 12 Tf 20 150 Td (Hello World) Tj ET"
open(S + "/layout.pdf", "wb").write(page_doc(lay, [(b"F1", helv)]))
# XMP metadata only: the Info dictionary stays unread under a public-key security handler
xmp = stream(b'<x:xmpmeta xmlns:x="adobe:ns:meta/"><dc:creator>Taro Yamada</dc:creator></x:xmpmeta>', b" /Type /Metadata")
open(S + "/xmp.pdf", "wb").write(page_doc(hello, [(b"F1", helv)], [xmp]).replace(b"/Root 1 0 R",
    b"/Root 1 0 R /Encrypt << /Filter /Adobe.PubSec /SubFilter /adbe.pkcs7.s5 /V 4 /Recipients [<00>] >>"))
def run(*a): subprocess.run(a, check=True, cwd=S)
run("qpdf", "--object-streams=generate", "props.pdf", "objstm.pdf")
run("qpdf", "--allow-weak-crypto", "--encrypt", "user", "owner", "128", "--use-aes=n", "--", "props.pdf", "rc4.pdf")
run("qpdf", "--encrypt", "user", "owner", "256", "--force-R5", "--", "props.pdf", "aes256.pdf")
open(S + "/lo.txt", "w").write("Hello World\n日本語テキスト\n")
run("soffice", "--headless", "--convert-to", "pdf", "lo.txt")
os.remove(S + "/lo.txt")
