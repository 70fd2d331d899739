#!/usr/bin/env python3
# Writes the smallest files that the Oasys, Word Pro, 1-2-3, Freelance, Ichitaro and DocuWorks
# readers accept, laid out from what those readers check. Run it in this folder.
import struct

def sj(s):
	return s.encode("cp932")

def put(name, data):
	open(name, "wb").write(data)

# Oasys (Oas): signature, two empty 4-byte blocks (size 0x8000), one text block F0 04 + big-endian size
t = sj("Oasysで書いた短い文書です")
put("oasys.oa2", bytes([0xF1, 0x10, 0x80, 0x00, 0xF7, 0x7E, 0x80, 0x00, 0xF0, 0x04]) + struct.pack(">H", len(t)) + t)

# Word Pro (Lts): "WordPro" at 0, "LWP" at 16; record at 0x5d of type 0x9400 whose payload ends in
# "End"; inside, after 18 one-byte items, the map item 'B' with type 0x0202 and size, then the text item
t = sj("WordPro文書です")
rec = struct.pack("<H3xBB", 0x9400, 0, len(t) + 26) + bytes(18) + b"B" + struct.pack("<HB", 0x0202, len(t))
rec += bytes([0x80 | (len(t) - 1)]) + t + b"End\0"
put("wordpro.lwp", b"WordPro".ljust(16, b"\0") + b"LWP".ljust(0x5d - 16, b"\0") + rec)

# 1-2-3 (L123): records type, length, body; BOF, one label (format, column, row, prefix, text, NUL), EOF
t = sj("Lotus 1-2-3のセル")
put("lotus.wk1", struct.pack("<HHH", 0, 2, 0x0406) + struct.pack("<HHB2H", 15, len(t) + 7, 0xFF, 0, 0)
	+ b"'" + t + b"\0" + struct.pack("<HH", 1, 0))

# Freelance (Lfree): record 0x100 holding "FREELANC"; record 0x40 with wn at 0x18, wm at 0x1A, then
# after 48 bytes wn*2 bytes whose first 4 are skipped and the rest is UTF-16LE; end record 0x0E
t = "Freelance図形".encode("utf-16-le")
wn = (len(t) + 4) // 2
body = bytes(0x18) + struct.pack("<HH", wn, 0) + bytes(48 - 0x1C) + bytes(4) + t
put("freelance.prz", struct.pack("<HH", 0x100, 8) + b"FREELANC" + struct.pack("<HH", 0x40, len(body)) + body
	+ struct.pack("<HH", 0x0E, 0))

# Ichitaro, old form (Taro): fixed header words, a value below the file size at 2048, Shift_JIS text at 2052
t = sj("一太郎の文書です")
put("taro.jsw", (b"DOC\0" + bytes(4) + b" " * 8 + struct.pack("<I", 0x20000)).ljust(2048, b"\0")
	+ struct.pack("<I", len(t)) + t)

# DocuWorks (Xdw): the signature; the converter stand-in finds the Shift_JIS text after it
put("docuworks.xdw", bytes([0x60, 0x08, 0x82, 0x01]).ljust(36, b"\0") + sj("DocuWorks文書") + bytes(4))

# Ichitaro, OLE form (Jst, Awd): an OLE2 (CFB v3) file with two streams in normal sectors
# (4096 bytes, the mini-stream limit). Stream 1 starts with an "Ssmg" block: 8 bytes, two big-endian
# sizes whose product is the payload length, payload of two sections "Text", 4 bytes, unit count,
# UTF-16BE units.
# Stream 2 has the tag 0x02000001 and NUL-separated Shift_JIS runs that end in a line feed.
sec = lambda t: b"Text" + bytes(4) + struct.pack(">I", len(t) // 2) + t
t = sec("前半の項目".encode("utf-16-be")) + sec("後半の項目は二十文字ちょうどになるように書いた".encode("utf-16-be"))
ssmg = b"Ssmg" + bytes(8) + struct.pack(">II", len(t), 1) + t
awd = struct.pack("<I", 0x02000001) + b"\0" + sj("統合文書") + b"\r\n\0"
END, FREE = 0xFFFFFFFE, 0xFFFFFFFF

def entry(name, kind, right, child, start, size):
	n = name.encode("utf-16-le") + b"\0\0"
	return n.ljust(64, b"\0") + struct.pack("<HBBIII36xII4x", len(n), kind, 1, FREE, right, child, start, size)

fat, dirs, data = [0xFFFFFFFD, END], entry("Root Entry", 5, FREE, 1, END, 0), b""
for i, (name, s) in enumerate([("Body", ssmg), ("Attach", awd)]):
	fat += list(range(len(fat) + 1, len(fat) + 8)) + [END]
	dirs += entry(name, 2, 2 if i == 0 else FREE, FREE, len(fat) - 8, 4096)
	data += s.ljust(4096, b"\0")
head = bytes.fromhex("D0CF11E0A1B11AE1") + bytes(16) + struct.pack("<5H6x9I", 0x3E, 3, 0xFFFE, 9, 6, 0, 1, 1, 0, 4096, END, 0, END, 0)
put("taro_ole.jtd", head + struct.pack("<I", 0) + struct.pack("<I", FREE) * 108
	+ b"".join(struct.pack("<I", f) for f in fat).ljust(512, b"\xff") + dirs.ljust(512, b"\0") + data)
