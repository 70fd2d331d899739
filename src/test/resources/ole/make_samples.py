#!/usr/bin/env python3
# Makes the OLE samples with LibreOffice (Debian's libreoffice-writer/calc/impress): flat ODF
# sources are converted to .doc/.xls/.ppt; enc.xls is saved with the password "pw" by a Basic
# macro. The .ppt files are written again without the thumbnail that LibreOffice puts in
# SummaryInformation (440 KB); fragmented.xls/.doc are book.xls/big.doc with every chain laid out
# backwards; native.ole holds a PDF in a \001Ole10Native stream. Run it in this folder.
import os, random, shutil, struct, subprocess, tempfile

NS = " ".join('xmlns:%s="urn:oasis:names:tc:opendocument:xmlns:%s"' % p for p in (
	("office", "office:1.0"), ("text", "text:1.0"), ("table", "table:1.0"), ("draw", "drawing:1.0"),
	("presentation", "presentation:1.0"), ("svg", "svg-compatible:1.0"), ("meta", "meta:1.0"),
	("style", "style:1.0"), ("number", "datastyle:1.0"))) + ' xmlns:dc="http://purl.org/dc/elements/1.1/"'
META = """<office:meta><dc:title>OLE Title</dc:title><dc:subject>Subj</dc:subject><dc:creator>Taro</dc:creator>
<meta:initial-creator>Taro</meta:initial-creator><meta:keyword>kw1</meta:keyword>
<meta:creation-date>2020-01-02T03:04:05</meta:creation-date></office:meta>"""

def doc(kind, body, head=META):
	return ('<?xml version="1.0" encoding="UTF-8"?><office:document %s office:version="1.2" '
		'office:mimetype="application/vnd.oasis.opendocument.%s">%s<office:body><office:%s>%s'
		'</office:%s></office:body></office:document>' % (NS, kind, head, kind, body, kind)).encode()

def p(t):
	return "<text:p>%s</text:p>" % t

def row(*cells):
	return "<table:table-row>%s</table:table-row>" % "".join(
		'<table:table-cell office:value-type="float" office:value="%s">%s</table:table-cell>' % (c, p(c))
		if isinstance(c, float) or isinstance(c, int) else
		'<table:table-cell office:value-type="string">%s</table:table-cell>' % p(c) for c in cells)

def slide(n, extra=""):
	f = '<draw:frame presentation:class="%s" svg:x="2cm" svg:y="%dcm" svg:width="20cm" svg:height="3cm"><draw:text-box>%s</draw:text-box></draw:frame>'
	return '<draw:page draw:name="p%d">%s%s%s</draw:page>' % (n, f % ("title", 1, p("Slide %d タイトル" % n)),
		f % ("outline", 5, p("Body %d 本文" % n)), extra)

SRC = {
	"small.fodt": doc("text", p("Hello 日本語 World") + p("Second line テスト")),
	"big.fodt": doc("text", p("Big start 長い文書") + "".join(p("Line %d of the long document 長い文書の行です。" % i)
		for i in range(1, 121)) + p("Big end 終わり")),
	"book.fods": doc("spreadsheet", '<table:table table:name="Sheet1">%s%s%s</table:table><table:table table:name="Sheet2">%s</table:table>'
		% (row("名前", "数", "値"), row("りんご", 3, 1.25), row("りんご", 10, 2.5), row("Second", 7))),
	"d1904.fods": doc("spreadsheet", '<table:calculation-settings><table:null-date table:date-value="1904-01-01"/>'
		'</table:calculation-settings><table:table table:name="D"><table:table-row><table:table-cell table:style-name="ce1" '
		'office:value-type="date" office:date-value="2021-05-10T20:00:00">%s</table:table-cell></table:table-row></table:table>'
		% p("2021/05/10"), '<office:automatic-styles><number:date-style style:name="N1"><number:year number:style="long"/>'
		'<number:text>/</number:text><number:month number:style="long"/><number:text>/</number:text><number:day number:style="long"/>'
		'</number:date-style><style:style style:name="ce1" style:family="table-cell" style:data-style-name="N1"/></office:automatic-styles>'),
	"slides.fodp": doc("presentation", slide(1) + slide(2)),
	"embed.fodp": doc("presentation", slide(1, '<draw:frame svg:x="2cm" svg:y="9cm" svg:width="10cm" svg:height="5cm"><draw:object>'
		'<office:document office:mimetype="application/vnd.oasis.opendocument.spreadsheet"><office:body><office:spreadsheet>'
		'<table:table table:name="S">%s</table:table></office:spreadsheet></office:body></office:document></draw:object></draw:frame>'
		% row("Inner cell"))),
	"inpdf.fodt": doc("text", p("PDF inside OLE"), ""),
}

MACRO = """<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE script:module PUBLIC "-//OpenOffice.org//DTD OfficeDocument 1.0//EN" "module.dtd">
<script:module xmlns:script="http://openoffice.org/2000/script" script:name="Module1" script:language="StarBasic">
Sub Enc(sIn As String, sOut As String)
  Dim a(0) As New com.sun.star.beans.PropertyValue
  a(0).Name = "Hidden" : a(0).Value = True
  oDoc = StarDesktop.loadComponentFromURL(ConvertToURL(sIn), "_blank", 0, a())
  Dim b(1) As New com.sun.star.beans.PropertyValue
  b(0).Name = "FilterName" : b(0).Value = "MS Excel 97"
  b(1).Name = "Password" : b(1).Value = "pw"
  oDoc.storeToURL(ConvertToURL(sOut), b())
  oDoc.close(True)
End Sub
</script:module>
""".replace('"Hidden"', "&quot;Hidden&quot;").replace('"_blank"', "&quot;_blank&quot;").replace(
	'"FilterName"', "&quot;FilterName&quot;").replace('"MS Excel 97"', "&quot;MS Excel 97&quot;").replace(
	'"Password"', "&quot;Password&quot;").replace('"pw"', "&quot;pw&quot;")

def cfb_read(path):
	"""Streams of a compound file as (name, data), in directory order."""
	d = open(path, "rb").read()
	nfat, dirst, cut, mfst, nmf = struct.unpack_from("<I I 4x I i I", d, 0x2c)
	fat = []
	for f in struct.unpack_from("<109i", d, 0x4c)[:nfat]:
		fat += struct.unpack_from("<128i", d, 512 + f * 512)
	def chain(s, unit, data, tab):
		out = b""
		while s >= 0:
			out += data[s * unit:(s + 1) * unit]
			s = tab[s]
		return out
	big = lambda s: chain(s, 512, d[512:], fat)
	dr = big(dirst)
	ents = [(dr[i:i + 128][:struct.unpack_from("<H", dr, i + 64)[0] - 2].decode("utf-16le"), dr[i + 66],
		struct.unpack_from("<iI", dr, i + 116)) for i in range(0, len(dr), 128)]
	ms, mfat = big(ents[0][2][0]), struct.unpack("<%di" % (nmf * 128), big(mfst)[:nmf * 512])
	return [(n, (chain(s, 64, ms, mfat) if z < cut else big(s))[:z]) for n, t, (s, z) in ents if t == 2]

def cfb_write(path, streams, backwards=False):
	"""A compound file of the streams (under 4096 bytes in the mini stream); backwards lays every
	chain out from its last block down and shuffles where the chains lie."""
	ms, mfat, start = bytearray(), [], {}
	for n, d in [s for s in streams if len(s[1]) < 4096]:
		k = (len(d) + 63) // 64
		ids = list(range(len(mfat), len(mfat) + k))[::-1 if backwards else 1]
		mfat += [0] * k
		ms += bytes(k * 64)
		for i, s in enumerate(ids):
			mfat[s] = ids[i + 1] if i + 1 < k else -2
			ms[s * 64:s * 64 + 64] = d[i * 64:i * 64 + 64].ljust(64, b"\0")
		start[n] = ids[0] if k else -2
	mfat += [-1] * (-len(mfat) % 128)
	dr = bytearray(512 * ((len(streams) + 4) // 4))
	objs = [["dir", dr], ["mfat", struct.pack("<%di" % len(mfat), *mfat)], ["ms", bytes(ms)]]
	objs += [[n, d] for n, d in streams if len(d) >= 4096]
	nsec = sum((len(d) + 511) // 512 for n, d in objs) + 1
	secs = list(range(1, nsec))
	if backwards:
		random.Random(1).shuffle(secs)
	fat, body = [-3] + [-1] * 127, bytearray(nsec * 512)
	for o in objs:
		k = (len(o[1]) + 511) // 512
		ids = sorted(secs[:k], reverse=backwards)
		secs = secs[k:]
		for i, s in enumerate(ids):
			fat[s] = ids[i + 1] if i + 1 < k else -2
		o.append(ids)
	def ent(name, typ, s, size, child=-1, right=-1):
		nb = name.encode("utf-16le") + b"\0\0"
		return nb.ljust(64, b"\0") + struct.pack("<HBBiii", len(nb), typ, 1, -1, right, child) + bytes(36) + struct.pack("<iI4x", s, size)
	first = lambda o: o[2][0] if o[2] else -2
	dr[0:128] = ent("Root Entry", 5, first(objs[2]), len(ms), child=1)
	for i, (n, d) in enumerate(streams):
		s = start[n] if len(d) < 4096 else [o[2][0] for o in objs if o[0] == n][0]
		dr[128 * (i + 1):128 * (i + 2)] = ent(n, 2, s if d else -2, len(d), right=i + 2 if i + 1 < len(streams) else -1)
	for n, d, ids in objs:
		for i, s in enumerate(ids):
			body[s * 512:s * 512 + 512] = d[i * 512:i * 512 + 512].ljust(512, b"\0")
	body[0:512] = struct.pack("<128i", *fat)
	head = bytes.fromhex("d0cf11e0a1b11ae1") + bytes(16) + struct.pack("<HHHHH6xIIiIIiIiI", 0x3e, 3, 0xfffe, 9, 6, 0, 1,
		first(objs[0]), 0, 4096, first(objs[1]), len(mfat) // 128, -2, 0) + struct.pack("<109i", 0, *[-1] * 108)
	open(path, "wb").write(head + body)

def no_thumbnail(si):
	"""SummaryInformation without its thumbnail property (0x11)."""
	off = struct.unpack_from("<I", si, 44)[0]
	size, n = struct.unpack_from("<II", si, off)
	props = sorted(struct.unpack_from("<II", si, off + 8 + 8 * i) for i in range(n))
	ends = sorted(o for i, o in props) + [size]
	keep = [(i, si[off + o:off + ends[ends.index(o) + 1]]) for i, o in props if i != 0x11]
	base, table, body = 8 + 8 * len(keep), b"", b""
	for i, v in keep:
		table += struct.pack("<II", i, base + len(body))
		body += v
	return si[:off] + struct.pack("<II", base + len(body), len(keep)) + table + body

tmp = tempfile.mkdtemp()
env = dict(os.environ, HOME=tmp)
for name, data in SRC.items():
	open(os.path.join(tmp, name), "wb").write(data)
def soffice(*args):
	subprocess.run(["soffice", "--headless"] + list(args), env=env, cwd=tmp, check=True, capture_output=True)
soffice("--convert-to", "doc", "small.fodt", "big.fodt")
soffice("--convert-to", "xls", "book.fods", "d1904.fods")
soffice("--convert-to", "ppt", "slides.fodp", "embed.fodp")
soffice("--convert-to", "pdf", "inpdf.fodt")
open(os.path.join(tmp, ".config/libreoffice/4/user/basic/Standard/Module1.xba"), "w").write(MACRO)
soffice('macro:///Standard.Module1.Enc("%s/book.fods","%s/enc.xls")' % (tmp, tmp))
for f in ("small.doc", "big.doc", "book.xls", "d1904.xls", "enc.xls"):
	shutil.copy(os.path.join(tmp, f), f)
for f in ("slides.ppt", "embed.ppt"):
	cfb_write(f, [(n, no_thumbnail(d) if n == "\x05SummaryInformation" else d) for n, d in cfb_read(os.path.join(tmp, f))])
cfb_write("fragmented.xls", cfb_read("book.xls"), backwards=True)
cfb_write("fragmented.doc", cfb_read("big.doc"), backwards=True)
pdf = open(os.path.join(tmp, "inpdf.pdf"), "rb").read()
cfb_write("native.ole", [("\x01Ole10Native", struct.pack("<I", len(pdf)) + pdf)])
shutil.rmtree(tmp)
