#!/bin/sh
# Remakes the OOXML and ODF samples (tests in src/test/java/jp/co/fentero/javacat/Ltf) with
# LibreOffice (Debian: libreoffice-writer-nogui, -calc-nogui, -impress-nogui).
# Run from this folder: sh make_samples.sh ; the ODF files go to ../odf.
set -e
T=$(mktemp -d)
NS='xmlns:office="urn:oasis:names:tc:opendocument:xmlns:office:1.0" xmlns:text="urn:oasis:names:tc:opendocument:xmlns:text:1.0" xmlns:table="urn:oasis:names:tc:opendocument:xmlns:table:1.0" xmlns:draw="urn:oasis:names:tc:opendocument:xmlns:drawing:1.0" xmlns:svg="urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0" xmlns:style="urn:oasis:names:tc:opendocument:xmlns:style:1.0" xmlns:number="urn:oasis:names:tc:opendocument:xmlns:datastyle:1.0" xmlns:meta="urn:oasis:names:tc:opendocument:xmlns:meta:1.0" xmlns:dc="http://purl.org/dc/elements/1.1/" office:version="1.2"'
M=application/vnd.oasis.opendocument
cat > $T/text.fodt <<E
<?xml version="1.0" encoding="UTF-8"?>
<office:document $NS office:mimetype="$M.text"><office:meta><dc:title>題名 Title</dc:title>
<meta:initial-creator>著者 Author</meta:initial-creator><meta:keyword>鍵 key</meta:keyword>
<meta:creation-date>2020-01-02T03:04:05</meta:creation-date><dc:date>2024-05-06T07:08:09</dc:date></office:meta>
<office:body><office:text><text:p>日本語の文書</text:p><text:p>English text</text:p></office:text></office:body></office:document>
E
cat > $T/sheet.fods <<E
<?xml version="1.0" encoding="UTF-8"?>
<office:document $NS office:mimetype="$M.spreadsheet"><office:automatic-styles>
<number:date-style style:name="N1"><number:year number:style="long"/><number:text>-</number:text><number:month number:style="long"/><number:text>-</number:text><number:day number:style="long"/></number:date-style>
<style:style style:name="ce1" style:family="table-cell" style:data-style-name="N1"/></office:automatic-styles>
<office:body><office:spreadsheet><table:table table:name="表&amp;1">
<table:table-row><table:table-cell office:value-type="string"><text:p>日本語</text:p></table:table-cell><table:table-cell office:value-type="string"><text:p>English</text:p></table:table-cell></table:table-row>
<table:table-row><table:table-cell office:value-type="float" office:value="1"/><table:table-cell office:value-type="float" office:value="2.5"/></table:table-row>
<table:table-row><table:table-cell table:style-name="ce1" office:value-type="date" office:date-value="2024-05-06"/></table:table-row>
</table:table></office:spreadsheet></office:body></office:document>
E
PAGE='<draw:page draw:master-page-name="M"><draw:frame svg:x="1cm" svg:y="1cm" svg:width="10cm" svg:height="2cm"><draw:text-box><text:p>'
cat > $T/slides.fodp <<E
<?xml version="1.0" encoding="UTF-8"?>
<office:document $NS xmlns:presentation="urn:oasis:names:tc:opendocument:xmlns:presentation:1.0" office:mimetype="$M.presentation">
<office:master-styles><style:master-page style:name="M"/></office:master-styles><office:body><office:presentation>
${PAGE}一枚目 Slide one</text:p></draw:text-box></draw:frame></draw:page>
${PAGE}二枚目 Slide two</text:p></draw:text-box></draw:frame></draw:page>
</office:presentation></office:body></office:document>
E
# an inline spreadsheet object and an OLE object (a Word 97 file) in one text document
printf 'OLE埋込 inner\n' > $T/inner.txt
soffice --headless --convert-to doc --outdir $T $T/inner.txt >/dev/null
FRAME='<text:p><draw:frame text:anchor-type="as-char" svg:width="4cm" svg:height="1cm">'
cat > $T/embed.fodt <<E
<?xml version="1.0" encoding="UTF-8"?>
<office:document $NS office:mimetype="$M.text"><office:body><office:text><text:p>外側 Outer</text:p>
${FRAME}<draw:object><office:document office:mimetype="$M.spreadsheet" office:version="1.2"><office:body><office:spreadsheet><table:table table:name="S"><table:table-row><table:table-cell office:value-type="string"><text:p>内側 Inner</text:p></table:table-cell></table:table-row></table:table></office:spreadsheet></office:body></office:document></draw:object></draw:frame></text:p>
${FRAME}<draw:object-ole><office:binary-data>$(base64 -w0 $T/inner.doc)</office:binary-data></draw:object-ole></draw:frame></text:p>
</office:text></office:body></office:document>
E
for f in text.fodt embed.fodt; do soffice --headless --convert-to docx --outdir . $T/$f >/dev/null; soffice --headless --convert-to odt --outdir ../odf $T/$f >/dev/null; done
soffice --headless --convert-to xlsx --outdir . $T/sheet.fods >/dev/null
soffice --headless --convert-to ods --outdir ../odf $T/sheet.fods >/dev/null
soffice --headless --convert-to pptx --outdir . $T/slides.fodp >/dev/null
soffice --headless --convert-to odp --outdir ../odf $T/slides.fodp >/dev/null
python3 make_xlsb_xps.py
rm -rf $T
