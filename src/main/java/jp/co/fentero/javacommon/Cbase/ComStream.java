package jp.co.fentero.javacommon.Cbase;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import jp.co.fentero.javacommon.Bean.DhkOffTBean;
import jp.co.fentero.javacommon.Bean.FileTBean;
import jp.co.fentero.javacommon.Bean.MemoryTBean;
import jp.co.fentero.javacommon.Bean.StringTBean;
import jp.co.fentero.javacommon.InterFace.InterBasicCommon;

public class ComStream extends Common implements InterBasicCommon {
	private static int detail = 0;

	//-------------------------------------------------------
	//	Process : ストリーム管理TBean の生成
	//	Argument: [I]メモリ/ファイル
	//				MemoryTBean memoryT : 実際のメモリブロック
	//				ComString look : string 配列オブジェクト
	//	Return  : [I]ストリーム TBean
	//				null     : 失敗
	//	Remarks :
	//-------------------------------------------------------
	public FileTBean fopenM(MemoryTBean memoryT, ComString look) {
		FileTBean fstr = new FileTBean();

		if (memoryT == null)
			return null;

		fstr.memoryT = memoryT;
		// look starts as the whole data. The read position is later derived as look.length() minus
		// data.length() plus point, so it starts at 0.
		fstr.look = memoryT.data;

		return fstr;
	}
	public FileTBean fopenF(String path) {
		FileTBean fstr;

		if (path == null)
			return null;

		if ( (fstr = new FileTBean()) == null) {
			return null;
		}

		fstr.fp = new File(path);
		// An unreadable path yields null, not a stream.
		if(!fstr.fp.canRead()) {
			fstr = null;
			return null;
		}

		return fstr;
	}

	//-------------------------------------------------------
	//	Process : ストリームのクローズ
	//	Argument: [I]ストリーム情報
	//	Return  : [I]0=正常
	//	Remarks :
	//-------------------------------------------------------
	public int fcLose(FileTBean fstr) {

		if ( !paramCheck("fclose", fstr, (int)detail) )
			return -4;	//パラメータチェック

		// A readable file stream drops its File; a memory stream keeps its fields.
		if(fstr.fp != null && fstr.fp.canRead()) {
			fstr.fp = null;
		}else {
			fstr = null;
		}

		return 0;
	}

	//-------------------------------------------------------
	//	Process : ファイルの読み込み
	//	Argument: [I]バッファのアドレス
	//				int size    : バッファサイズ
	//				int count   : 読み込むサイズ
	//				FileTBean fstr : ファイルストリーム
	//	Return  : [I]読み込んだ数
	//					int      : 0以上:読み込んだ個数
	//							   -1   : EOF
	//	Remarks :
	//-------------------------------------------------------
	public int fread(Object []buffer, int size, int count,  FileTBean fstr) {
		String wBuffer;

		int read;
		int i, tmps;

		// Memory mode applies whenever fp is null or unreadable.
		if(fstr.fp == null || !fstr.fp.canRead()){
			//メモリ読み込み
			tmps = fstr.look.length() - fstr.memoryT.data.length() + fstr.point;	//最初からのposition

			// At or past memoryT.len, -1 signals end of data.
			if( (int)tmps >= fstr.memoryT.len )
				return -1;

			wBuffer = "";
			for (i = 0; i < count; i++) {
				// Each item takes min(size, remaining) from point, is added to buffer[0] and
				// advances point. With len 10, size 4 and count 5, the reads are 4, 4, 2; the short
				// read breaks the loop and 2 is returned.
				read = (fstr.memoryT.len - (int)tmps >= size) ? (int)size : (fstr.memoryT.len - (int)tmps);

				if(read > 0){
					if(fstr.look != null){
						wBuffer = wBuffer + fstr.look.substring(fstr.point, fstr.point + read);
						buffer[0] = wBuffer;
					}
					tmps = (int)tmps + read;
					fstr.point += read;
				}

				if(read < size) {
					break;
				}
			}
			return i;
		} else {
			//File読み込み
			// Reads up to size * count bytes from point into buffer[0], one char per byte, advances
			// point and counts whole items. At or past the end, -1 signals end of data; a read
			// error returns 0.
			try (RandomAccessFile raf = new RandomAccessFile(fstr.fp, "r")) {
				if (fstr.point >= raf.length())
					return -1;
				byte[] data = new byte[size * count];
				raf.seek(fstr.point);
				read = raf.read(data);
				buffer[0] = new String(data, 0, read, "ISO-8859-1");
				fstr.point += read;
				return read / size;
			} catch (IOException e) {
			}
		}
		return 0;
	}

	//-------------------------------------------------------
	//	Process : ポインター位置の取り出し
	//	Argument: [O]オフセット
	//				fstr : ファイルストリーム
	//	Return  : [I]ポインタ位置
	//	Remarks :
	//-------------------------------------------------------
	public DhkOffTBean ftell(FileTBean fstr) {
		DhkOffTBean offset = new DhkOffTBean();

		if ( !paramCheck("Dhk_ftell", fstr, (int)detail) )
			return null;	//パラメータチェック

		// A file stream reports its path and point in size. A memory stream reports the derived
		// offset in size.
		if(fstr.fp != null && fstr.fp.canRead()){
			offset.path = fstr.fp.getPath();
			offset.size = fstr.point;
		} else {
			//メモリ内
			offset.size = fstr.look.length() - fstr.memoryT.data.length() + fstr.point;
		}
		return offset;
	}

	//-------------------------------------------------------
	//	Process : ポインタ位置の設定
	//	Argument: [I]ストリーム情報
	//				offset : オフセット
	//				posit  : 起点
	//	Return  : [I]0=正常/-1=エラー
	//	Remarks :
	//-------------------------------------------------------
	public int fseek(FileTBean fstr, DhkOffTBean offset, int posit) {
		StringTBean msg;
		int ret = 0;

		if ( !paramCheck("Dhk_fseek", fstr, (int)detail) )
			return -4;	//パラメータチェック

		if(fstr.fp != null && fstr.fp.canRead()){
			// In file mode point is set as in memory mode below, with the file length as the end.
			// Any other posit returns -1.
			if (posit < 0 || posit > 2)
				return -1;
			long end = fstr.fp.length();
			long pos = (posit == 0) ? offset.size : (posit == 1) ? fstr.point + offset.size : end - offset.size;
			fstr.point = (int) Math.max(0, Math.min(pos, end));

			if ( (int)ret != 0 ) {
				msg = new StringTBean();
				String[] msgs = {"fseek() error ret=", String.valueOf(ret), " errno=", String.valueOf(errno)};
				ret = -1;
			}
		} else {
			//メモリ
			DhkOffTBean tmp = new DhkOffTBean();
			tmp.size = fstr.look.length() - fstr.memoryT.data.length() + fstr.point;

			// posit 0 is absolute, 1 is relative to the current position, and 2 counts back from
			// memoryT.len. Any other value returns -1.
			if(posit == (int)0) {
				tmp.size = offset.size;
			}else if(posit == (int)1) {
				tmp.size += offset.size;
			}else if(posit == 2) {
				tmp.size = fstr.memoryT.len - offset.size;
			}else {
				return -1;
			}

			// Clamps to [0, memoryT.len]. With len 100 and posit 2, offset 30 gives 70 and offset
			// 150 gives 0.
			if(tmp.size < 0){
				tmp.size = 0;
			}else if(tmp.size > fstr.memoryT.len){
				tmp.size = fstr.memoryT.len;
			}
			// point is stored as the bare offset.
			fstr.point = tmp.size;
	
			ret = 0;
		}

		return ret;
	}

	//-------------------------------------------------------
	//	Process : ファイルサイズの取り出し
	//	Argument: [I]ファイル識別名
	//	Return  : [I]パスとサイズ
	//	Remarks : 識別名の確認
	//-------------------------------------------------------
	public DhkOffTBean fsize(FileTBean fstr) {
		DhkOffTBean size = new DhkOffTBean();
		MemoryTBean memoryT;

		if(fstr.fp != null && fstr.fp.canRead()){
			size.path = fstr.fp.getPath();
			size.size = (int) fstr.fp.length();
		} else {
			memoryT = fstr.memoryT;
			// Memory mode returns the data itself as path, and size counts the whole data string,
			// not memoryT.len.
			size.path = fstr.memoryT.data;
			size.size = fstr.memoryT.data.length();
		}
		return size;
	}

	//-------------------------------------------------------
	//	Process : 文字の入力
	//	Argument: [I]ストリーム情報
	//	Return  : [I]1バイト文字データ
	//				0~255 ： 読み込んだ文字のキャラクタコード（文字列） / EOF：-1 / エラー：-4
	//	Remarks :
	//-------------------------------------------------------
	public int fgetc(FileTBean fstr) {
		int res = 0;

		if (!paramCheck("fgetc", fstr, detail)) // パラメータチェック
			return -4;

		// File mode reads the byte at point through fread, which advances point; -1 at the end.
		if(fstr.fp != null && fstr.fp.canRead()){
			Object[] c = new Object[1];
			res = (fread(c, 1, 1, fstr) == 1) ? ((String) c[0]).charAt(0) : -1;
		} else {
			//ファイルの最後
			if(fstr.look.length() - fstr.memoryT.data.length() + fstr.point >= fstr.memoryT.len){
				res = -1;
				return res;
			}else {
				res = fstr.look.charAt(fstr.point) & 0xff;
				fstr.point++;
				return res;
			}
		}
		return res;
	}

	//-------------------------------------------------------
	//	Process : 文字列の入力
	//	Argument: [O]入力文字列
	//				ComString *buffer : 文字列格納構造体
	//				FileTBean *fstr : ファイルストリーム
	//				keepEol : 0 に設定すると、改行文字列が入力文字列に含まれる
	//	Return  : [I]読み込んだ文字数 / エラー時は負の値
	//	Remarks :
	//-------------------------------------------------------
	public int fgets(FileTBean fstr, StringTBean buffer, int keepEol){
		ComString str = new ComString();
		int rest, len, sublen, copylen, ret;
		char[] tmp = null;

		// Any non-null fp goes to stringRead, even an unreadable one.
		if (fstr.fp != null) {
			return str.stringRead(buffer, fstr.fp, keepEol); /* ファイルから */
		}

		/* 文字列の終端を検索、バッファからあふれない時のみ */

		//残り
		rest = fstr.memoryT.len - (fstr.look.length() - fstr.memoryT.data.length()) - fstr.point;

		// Nothing remains, so 0 is returned and buffer is untouched.
		if (rest <= 0) {
			return 0;
		}

		// len becomes the offset from point of the nearer of '\n' and '\r', or -1 when neither
		// is present.
		len = fstr.look.indexOf('\n', fstr.point);
		if (len < 0 || (fstr.look.indexOf('\r', fstr.point) >= 0 && len > fstr.look.indexOf('\r', fstr.point))) {
			len = fstr.look.indexOf('\r', fstr.point);
		}
		if (len >= 0) {
			len -= fstr.point;
		}

		// A line longer than the remaining data, or one with no terminator, is cut at the end,
		// and no terminator is counted.
		if (len < 0 || len > rest) {
			len = rest;
			//endfile next
			sublen = 0;
			copylen = rest;
		} else {
			switch(fstr.look.charAt(fstr.point+len)){
			// sublen is the terminator width: 1 for LF or a lone CR, 2 for CRLF.
			case '\n': //LF
				sublen = (char)1;
				break;
			case '\r': //CR
				if(fstr.look.charAt(fstr.point+len+1) == '\n') //LF
					sublen = (char)2;
				else
					sublen = (char)1;
				break;
			default:
				sublen = (char)0;
				break;
			}
			// keepEol 0 copies the terminator too; any other value drops it.
			if (keepEol == 0) {
				//改行コードが渡される
				copylen = len + sublen;
			} else {
				//改行コードが渡されない
				copylen = len;
			}
		}
	

		// +1 for the trailing '\0' slot.
		ret = str.stringExpand(buffer, copylen + 1);
		if (ret != 0)
			return ret;

		// The buffer is emptied before the copy, so a line never appends to the previous one.
		buffer.data = "";
		buffer.len = 0;

		if (copylen > 0) {
			tmp = new char[fstr.look.length() - fstr.point];
			for(int i=0; i<tmp.length; i++){
				tmp[i] = fstr.look.charAt(fstr.point + i);
			}

			ret = str.stringNconcat(buffer, tmp, copylen);
			if (ret != 0)
				return ret;
		}

		// The position always advances past the terminator, whatever keepEol is; the return value
		// counts it too.
		fstr.point += len + sublen;

		return len + sublen;
	}
}
