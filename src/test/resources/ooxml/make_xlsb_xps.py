# Writes the hand-made samples (called by make_samples.sh): sample.xlsb (binary workbook records),
# sample.xps (a UTF-8 page and a UTF-16 page, more Japanese than ASCII) and broken.docx (text.docx
# cut short). Run: python3 make_xlsb_xps.py
import struct, zipfile

def rec(rid, body=b""):
	# record id and size in the variable-length form of the binary workbook
	out = bytes([rid & 0x7F | 0x80, rid >> 7]) if rid >= 0x80 else bytes([rid])
	return out + bytes([len(body)]) + body

def wstr(s):
	return struct.pack("<I", len(s)) + s.encode("utf-16-le")

def cell(col, xf):
	return struct.pack("<II", col, xf)

CT = '<?xml version="1.0" encoding="UTF-8"?><Types xmlns="http://schemas.openxmlformats.org/package/2006/content-types">%s</Types>'
REL = '<?xml version="1.0" encoding="UTF-8"?><Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships">%s</Relationships>'
R = '<Relationship Id="rId%d" Type="http://schemas.openxmlformats.org/%s" Target="%s"/>'
X = "application/vnd.ms-excel."

workbook = rec(131) + rec(143) + rec(156, struct.pack("<II", 0, 1) + wstr("rId1") + wstr("表&1")) + rec(144) + rec(132)
sst = rec(159, struct.pack("<II", 2, 2)) + rec(19, b"\0" + wstr("日本語")) + rec(19, b"\0" + wstr("English")) + rec(160)
styles = (rec(278) + rec(615, struct.pack("<I", 1)) + rec(44, struct.pack("<H", 164) + wstr("General")) + rec(616)
	+ rec(617, struct.pack("<I", 2)) + rec(47, struct.pack("<HH", 0, 164) + bytes(12))
	+ rec(47, struct.pack("<HH", 0, 14) + bytes(12)) + rec(618) + rec(279))
row = lambda r: rec(0, struct.pack("<IIH", r, 0, 0x12C) + bytes(3) + struct.pack("<III", 1, 0, 1))
sheet = (rec(129) + rec(148, struct.pack("<IIII", 0, 2, 0, 1)) + rec(145)
	+ row(0) + rec(7, cell(0, 0) + struct.pack("<I", 0)) + rec(7, cell(1, 0) + struct.pack("<I", 1))
	+ row(1) + rec(2, cell(0, 0) + struct.pack("<I", 1 << 2 | 2)) + rec(5, cell(1, 0) + struct.pack("<d", 2.5))
	+ row(2) + rec(5, cell(0, 1) + struct.pack("<d", 45418)) + rec(146) + rec(130))
with zipfile.ZipFile("sample.xlsb", "w", zipfile.ZIP_DEFLATED) as z:
	z.writestr("[Content_Types].xml", CT % ('<Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml"/>'
		'<Override PartName="/xl/workbook.bin" ContentType="' + X + 'sheet.binary.macroEnabled.main"/>'
		'<Override PartName="/xl/worksheets/sheet1.bin" ContentType="' + X + 'worksheet"/>'
		'<Override PartName="/xl/styles.bin" ContentType="' + X + 'styles"/>'
		'<Override PartName="/xl/sharedStrings.bin" ContentType="' + X + 'sharedStrings"/>'))
	z.writestr("_rels/.rels", REL % R % (1, "officeDocument/2006/relationships/officeDocument", "xl/workbook.bin"))
	z.writestr("xl/_rels/workbook.bin.rels", REL % (R % (1, "officeDocument/2006/relationships/worksheet", "worksheets/sheet1.bin")
		+ R % (2, "officeDocument/2006/relationships/styles", "styles.bin") + R % (3, "officeDocument/2006/relationships/sharedStrings", "sharedStrings.bin")))
	z.writestr("xl/workbook.bin", workbook)
	z.writestr("xl/styles.bin", styles)
	z.writestr("xl/sharedStrings.bin", sst)
	z.writestr("xl/worksheets/sheet1.bin", sheet)

XPS = "http://schemas.microsoft.com/xps/2005/06"
PAGE = '<FixedPage Width="816" Height="1056" xmlns="%s"><Glyphs OriginX="96" OriginY="%d" FontRenderingEmSize="16" FontUri="/f.ttf" UnicodeString="%s"/></FixedPage>'
with zipfile.ZipFile("sample.xps", "w", zipfile.ZIP_DEFLATED) as z:
	z.writestr("[Content_Types].xml", CT % ('<Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml"/>'
		'<Default Extension="fdseq" ContentType="application/vnd.ms-package.xps-fixeddocumentsequence+xml"/>'
		'<Default Extension="fdoc" ContentType="application/vnd.ms-package.xps-fixeddocument+xml"/>'
		'<Default Extension="fpage" ContentType="application/vnd.ms-package.xps-fixedpage+xml"/>'))
	z.writestr("_rels/.rels", REL % '<Relationship Id="rId1" Type="%s/fixedrepresentation" Target="FixedDocSeq.fdseq"/>' % XPS)
	z.writestr("FixedDocSeq.fdseq", '<FixedDocumentSequence xmlns="%s"><DocumentReference Source="Documents/1/FixedDoc.fdoc"/></FixedDocumentSequence>' % XPS)
	z.writestr("Documents/1/FixedDoc.fdoc", '<FixedDocument xmlns="%s"><PageContent Source="Pages/1.fpage"/><PageContent Source="Pages/2.fpage"/></FixedDocument>' % XPS)
	z.writestr("Documents/1/Pages/1.fpage", (PAGE % (XPS, 96, "一頁目 Page one")).encode("utf-8"))
	z.writestr("Documents/1/Pages/2.fpage", "\ufeff".encode("utf-16-le") + (PAGE % (XPS, 96, "二頁目 Page two " + "日本語の文章です。" * 24 + "終")).encode("utf-16-le"))

data = open("text.docx", "rb").read()
open("broken.docx", "wb").write(data[:len(data) * 2 // 3])
