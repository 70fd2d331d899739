/*
 * Derives the file decryption key from an encryption dictionary and a user or owner password, then
 * decrypts individual strings and streams with it. init reads the ID array and the Filter, V,
 * Length, R, O, U and P entries (plus OE, UE and Perms when R is 5) into a T_Encryption, builds
 * the crypt-filter table, tries the owner password before the user password, and on success copies
 * the key and filter table into the T_File. decrypt_string and decrypt_stream read only those
 * T_File fields, so init must succeed on a file before either of them decrypts anything. For
 * filter types other than 3 they derive a per-object key with prepare_key from the object and
 * generation numbers.
 */
package jp.co.fentero.javacat.Mpdf;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Clib;

/**
 * <PRE>
 * Mpdf Encryption クラス。
 * </PRE>
 */
public class Encryption implements InterMpdf {

	/**
	 * Fixed 32-byte pad that prep_passwd appends after short passwords and that the user checks
	 * use as RC4 or MD5 input; changing any byte changes every derived key.
	 */
	static byte[] passwd_pad = {
		(byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, 
		(byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41, 
		(byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, 
		(byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08, 
		(byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, 
		(byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80, 
		(byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, 
		(byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A 
	};

	/**
	 * Three bytes that check_key_AES256 expects at offsets 9 to 11 of the decrypted Perms block.
	 */
	private final static byte[] check_key = { 0x61, 0x64, 0x62 };

	/**
	 * Length of a padded password and of the O and U entries for revisions below 5; compute_key
	 * also places O at this offset in its buffer.
	 */
	private final static int ENCKEY_BUFFER_SIZE = 32;

	private static String className = "Encryption";

	// コンストラクタの隠蔽。
	private Encryption(){
		// Do nothing.
	}

//============================================================
	//
	// Static 関数群。
	//
//============================================================

	private static int prep_passwd(byte[] password,int pwlen,byte buffer[]) {

		// Pads or truncates the password to exactly 32 bytes in buffer: with pwlen 5, bytes 0..4
		// come from the password and bytes 5..31 are the first 27 pad bytes; with pwlen 40 only
		// the first 32 password bytes are kept.
		if (pwlen < ENCKEY_BUFFER_SIZE) {
			if(password!=null){
				System.arraycopy(password,0,buffer,0,pwlen);
			}
			System.arraycopy(passwd_pad,0,buffer,pwlen,ENCKEY_BUFFER_SIZE-pwlen);
		}
		else {
			System.arraycopy(password,0,buffer,0,ENCKEY_BUFFER_SIZE);
		}
		return 0;
	}

	/**
	 * Hashes, with MD5, the 32-byte padded password, the 32 bytes of O, P as four bytes low byte
	 * first, and the ID, plus an optional four-byte marker; enc.length bytes of the result become
	 * the key in enckey. Returns 0, -6 without MD5, or -2 if the buffer cannot be allocated.
	 */
	private static int compute_key(T_Encryption enc,byte[] password,int pwlen,byte[] enckey) {
		byte[] hash;
		byte[] buf = null;
		int buf_len;
		int enckey_len;
		MessageDigest digest = null;
		int fail=1;
		int errcode=0;

		// 68 = 32 + 32 + 4。
		enckey_len = 68 + enc.id_size;

		// MD5のインスタンスを取得。
		try {
			digest = MessageDigest.getInstance("MD5");
			fail=0;
		}
		catch(NoSuchAlgorithmException exception){
			errcode = -6;
		}
		if(fail != 1) {

			// バッファ作成。
			try {
				// The four extra bytes are reserved only when R is at least 4 and EncryptMetadata
				// was read as 0; otherwise the buffer is exactly 68 + id_size bytes, e.g. 84 for a
				// 16-byte ID.
				if (enc.r >= 4 && enc.encrypt_metadata == 0)
					buf_len = enckey_len + 4;
				else
					buf_len = enckey_len;
				buf = new byte[buf_len];
			}
			catch (OutOfMemoryError ex){
				errcode = -2;
				fail = 1;
			}
			if(fail != 1) {

				prep_passwd(password,pwlen, buf);
				System.arraycopy(enc.o, 0, buf,ENCKEY_BUFFER_SIZE, ENCKEY_BUFFER_SIZE);
				// P is stored low byte first: for P = -4 (0xFFFFFFFC) buf[64..67] become FC FF FF
				// FF.
				buf[64] = (byte)(enc.p & 0xFF);
				buf[65] = (byte)((enc.p >> 8) & 0xFF);
				buf[66] = (byte)((enc.p >> 16) & 0xFF);
				buf[67] = (byte)((enc.p >> 24) & 0xFF);
				// When there is no ID, init sets id_size to 0, so the buffer ends at byte 68, or
				// at 72 with the marker.
				if (enc.id != null)
					System.arraycopy(enc.id, 0, buf, 68, enc.id_size);

				if (enc.r >= 4 && enc.encrypt_metadata == 0) {
					enckey_len += 4;
					// enckey_len is raised first so the marker fills the last four bytes of the
					// buffer.
					buf[enckey_len-4] = (byte) 0xFF;
					buf[enckey_len-3] = (byte) 0xFF;
					buf[enckey_len-2] = (byte) 0xFF;
					buf[enckey_len-1] = (byte) 0xFF;
				}

				hash = digest.digest(buf);
				buf = null;

				// Revision 3 and later rehash the first enc.length bytes of the digest 50 more times
				// before taking the first enc.length bytes as the file key.
				if (enc.r >= 3) {
					for (int i = 50; i > 0; --i) {
						digest.update(hash, 0, enc.length);
						hash = digest.digest();
					}
				}

				// Copies enc.length bytes of the final digest into the caller's enckey.
				System.arraycopy(hash, 0, enckey, 0, enc.length);
			}
		}
		return errcode;
	}

	/**
	 * Validates a candidate AES-256 key by decoding the 16-byte Perms entry, placed at offset 16
	 * after a zeroed first half, and requiring check_key at offset 9 of the result; returns 0 on a
	 * match, otherwise -7.
	 */
	protected static int check_key_AES256(T_Encryption enc,byte[] enckey) {

		byte[] buf = new byte[32];
		int[] len = new int[1];

		Clib.memset(buf,(byte)0);
		System.arraycopy(enc.perms, 0, buf, 16, 16);

		// バッファ上でそのまま復号する。
		AES.decodeString(enckey,enckey.length, buf, 32, buf, len);

		if (Clib.memcmp(buf, 9, check_key, 0, 3) != 0) return -7;
		return 0;
	}

	/**
	 * Revision 5 user check: SHA-256 of the password plus U bytes 32..39 must equal U bytes 0..31.
	 * Then SHA-256 of the password plus U bytes 40..47 gives a key that decodes UE into the file
	 * key, which check_key_AES256 confirms against Perms. Returns -6 without SHA-256 and -7 on a
	 * mismatch.
	 */
	protected static int check_user_passwd_AES256(T_Encryption enc,
		byte[] password,int pwlen,byte[] enckey
	) {
		int fail = 0;
		MessageDigest digest = null;
		byte[] buf = new byte[256];
		byte[] key = null;
		byte[] hash = null;
		int buf_len = 0;
		int[] outlen = new int[1];

		if(password != null){
			// The cap keeps the password plus its 8-byte salt well inside the 256-byte buffer.
			if(pwlen>127) pwlen=127;

			System.arraycopy(password,0,buf,buf_len,pwlen);
			buf_len += pwlen;
		}

		// The salt follows the password directly; with a null password it starts at offset 0.
		System.arraycopy(enc.u, 32, buf, buf_len, 8);
		buf_len += 8;

		try {
			digest = MessageDigest.getInstance("SHA-256");
			digest.update(buf,0,buf_len);
			hash = digest.digest();
		}
		catch(NoSuchAlgorithmException exception){
			return -6;
		}

		if (Clib.memcmp(hash,0, enc.u, 0, 32) != 0) return -7;

		// Writes U bytes 40..47 over the first salt at offset pwlen, so the second hash covers the
		// password plus that other salt.
		buf_len=pwlen;
		System.arraycopy(enc.u, 40, buf, buf_len, 8);
		buf_len += 8;

		try {
			digest = MessageDigest.getInstance("SHA-256");
			digest.update(buf,0,buf_len);
			key = digest.digest();
		}
		catch(NoSuchAlgorithmException exception){
			return -6;
		}

		// UE goes to bytes 16..47 behind 16 zero bytes; after in-place decoding, the first
		// enc.length bytes of buf are taken as the key.
		Clib.memset(buf, (byte) 0);
		System.arraycopy(enc.ue, 0, buf, 16, 32);

		// バッファ上でそのまま復号する。
		AES.decodeString(key,key.length, buf, 48, buf, outlen);

		System.arraycopy(buf, 0, enckey, 0, enc.length);

		return  check_key_AES256(enc,enckey);
	}

	/**
	 * Checks the user password for revisions 2 to 4, after computing the key with compute_key. For
	 * R 2 it runs RC4 over the pad and compares all 32 bytes with U; for R 3 and above it runs RC4
	 * over the MD5 of pad plus ID, then 19 more times. Returns the memcmp result, so 0 means a
	 * match; other R values give -6.
	 */
	protected static int check_user_passwd(T_Encryption enc,
		byte[] password,int pwlen,byte[] enckey
	) {
		MessageDigest digest = null;
		int errcode = 0;

		// encryption keyの作成。
		compute_key(enc,password,pwlen,enckey);

		try {
			digest = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException exception){
			return -6;
		}
		if (enc.r == 2) {
			byte[] buffer = new byte[32];
			int[]  int_buf = new int[32];

			RC4.decodeString(enckey, enc.length, passwd_pad, 32, buffer, null);

			for(int i =0; i != 32; i++){
				int_buf[i] = Clib.toUnsigned(buffer[i]);
			}

			return Clib.memcmp(buffer,0, enc.u, 0, 32);
		}
		else if (enc.r >= 3) {
			byte[] buffer = null;
			byte[] xor = null;
			byte[] s_hash = null;
			// Holds the 32 pad bytes followed by the ID, e.g. 48 bytes for id_size 16.
			int buf_len = 32 + enc.id_size;

			try {
              buffer = new byte[buf_len];
			}
			catch(OutOfMemoryError exception){
				return -2;
			}
			System.arraycopy(passwd_pad, 0, buffer, 0, 32);
			if (enc.id != null)
				System.arraycopy(enc.id, 0, buffer, 32, enc.id_size);
			s_hash = digest.digest(buffer);

			buffer = null;

			RC4.decodeString(enckey, enc.length, s_hash, 16, s_hash, null);

			xor = new byte[enc.length];

			// Pass i uses every key byte XORed with i, giving 20 RC4 passes with the one above;
			// check_owner_passwd runs the same keys in reverse order.
			for (int i = 1; i <= 19; ++i) {
				for (int j = 0; j < enc.length; ++j)
					xor[j] = (byte) (enckey[j] ^ i);
				RC4.decodeString(xor, enc.length, s_hash, 16, s_hash, null);
			}
			xor = null;
			// Only the first 16 bytes of U are compared here, unlike the full 32 for R 2.
			errcode = Clib.memcmp(s_hash, 0, enc.u,0, 16);
			s_hash = null;
			return errcode;
		}
		else {
			return -6;
		}
	}

	/**
	 * Revision 5 owner check: SHA-256 over the password (capped at 127 bytes), O bytes 32..39 and
	 * all 48 bytes of U must equal O bytes 0..31. Then the hash with O bytes 40..47 in place of
	 * that salt decodes OE into the file key, which check_key_AES256 confirms.
	 */
	protected static int check_owner_passwd_AES256(T_Encryption enc,
		byte[] password,int pwlen,byte[] enckey
	) {

		byte[] hash = null;
		byte[] buf = null;
		byte[] key = null;
		int buf_len = 0;
		MessageDigest digest = null;
		int[] outlen = new int[1];

		buf = new byte[256];

		if(password != null){
			if(pwlen>127) pwlen=127;

			System.arraycopy(password,0,buf,0,pwlen);
			buf_len += pwlen;
		}

		System.arraycopy(enc.o, 32, buf, buf_len, 8);
		buf_len += 8;

		System.arraycopy(enc.u, 0, buf, buf_len, 48);
		buf_len += 48;

		// hashを作成してコピー。
		try {
			digest = MessageDigest.getInstance("SHA-256");
			digest.update(buf,0,buf_len);
			hash = digest.digest();
		}
		catch(NoSuchAlgorithmException exception){
			return -6;
		}

		if (Clib.memcmp(enc.o,0, hash, 0, 32) != 0) return -7;
		// Overwrites the salt in place at offset pwlen and leaves the U bytes behind it, so
		// buf_len still spans password, salt and U for the key hash.
		System.arraycopy(enc.o, 40, buf,pwlen, 8);

		// 上の続き。
		digest.reset();
		digest.update(buf,0,buf_len);
		key = digest.digest();
		digest = null;

		Clib.memset(buf, (byte) 0);
		System.arraycopy(enc.oe, 0, buf, 16, 32);

		// バッファ上でそのまま復号する。
		AES.decodeString(key,key.length, buf, 48, buf, outlen);

		System.arraycopy(buf, 0, enckey, 0, enc.length);

		return check_key_AES256(enc,enckey);

	}

	/**
	 * Owner check for revisions 2 to 4: the MD5 of the padded owner password gives an RC4 key that
	 * decodes O back into a candidate user password. That 32-byte result goes to
	 * check_user_passwd, which both verifies it and fills enckey.
	 */
	protected static int check_owner_passwd(T_Encryption enc,
		byte[] password, int pwlen, byte[] enckey
	) {
		byte[] key = new byte[32];
		byte[] buffer = new byte[32];
		MessageDigest digest = null;
		int errcode = 0;

		prep_passwd(password,pwlen, buffer);

		try {
			digest = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException exception){
			return -6;
		}

		// Unlike compute_key, each of the 50 rehashes digests the full 16 bytes; RC4 below then
		// uses only the first enc.length of them.
		buffer = digest.digest(buffer);
		if (enc.r >= 3) {
			for (int i = 50; i > 0; --i)
				buffer = digest.digest(buffer);
		}
		if (enc.r == 2)
			RC4.decodeString(buffer, enc.length, enc.o, 32, key, null);
		else if (enc.r >= 3) {
			byte[] xor;
			System.arraycopy(enc.o, 0, key, 0, 32);

			xor = new byte[enc.length];
			// XOR values run from 19 down to 0, the reverse of the user check's order; key starts
			// as O and is decoded in place on each pass.
			for (int i = 19; i >= 0; --i) {
				for (int j = 0; j < enc.length; ++j)
					xor[j] = (byte) (buffer[j] ^ i);
				RC4.decodeString(xor, enc.length, key, 32, key, null);
			}
		}

		errcode =  check_user_passwd(enc,key,32,enckey);

		return errcode;
	}

	/**
	 * Reads the CF dictionary into parallel arrays indexed by entry position: a name, a type code
	 * (1 for V2, 2 for AESV2, 3 for AESV3, else 0) and a key length in bits. A malformed entry
	 * keeps its slot with a null name and type 0, so indices still match Get_Name(i). Returns -6
	 * and stores nothing when CF is missing or not type 6.
	 */
	protected static int encryptionProcessCF(T_Encryption enc,T_Object obj){
		String[] names = null;
		int[] lengths = null;
		int[] types = null;
		int errcode = 0;
		int fail = 0;

		int filter_count = 0;
		T_Object cf = obj.Lookup_Str("CF");
		if(cf == null || cf.type != 6){
			fail = 1;
			errcode = -6;
		}
		else {
			filter_count = cf.Get_Size();
			types = new int [filter_count];
			names = new String[filter_count];
			lengths = new int[filter_count];

			for (int i = 0; i < filter_count; ++i) {
				// Reset first so that any entry rejected by a continue below keeps type 0.
				types[i] = 0;

				//  Name（キー）の取得▼
				T_Object nameObj = cf.Get_Name(i);
				if (nameObj == null || nameObj.type != 4) continue;
				byte[] name_ptr = nameObj.Get_Str();
				String s_name = new String(name_ptr);
				// ▲

				// ﾚｺｰﾄﾞ（バリュー）の取得▼
				T_Object filter = cf.Get_Value(i);
				if (filter == null || filter.type != 6) continue;
				// ▲

				// スタンダード・フィルタ名の取得▼
				T_Object name_obj = filter.Lookup_Str("CFM");
				if (name_obj == null || name_obj.type != 4) continue;

				int s_type = 0;
				if (name_obj.Compare("V2") == 0) {
					s_type = 1;
				}
				else if (name_obj.Compare("AESV2") == 0) {
					s_type = 2;
				}
				else if (name_obj.Compare("AESV3") == 0) {
					s_type = 3;
				}
				// ▲

				// Length（最大キー長）の取得▼
				int s_len = 0;
				T_Object len_obj = filter.Lookup_Str("Length");
				if (len_obj != null) {
					if (len_obj.type != 1) continue;

					// Example: a Length of 16 becomes 128 bits and 128 stays 128, while 8 is
					// outside 40..256 and rejects the entry.
					s_len = len_obj.Get_Num();
					// バイト数で指定された場合はビット数に換算
					if (s_len == 16 || s_len == 32) s_len *= 8;
					// JavaMpdfはbitで処理
					if (s_len < 40 || s_len > 256) continue;
				}
				// ▲

				// AuthEvent の取得▼
				T_Object ev_obj = filter.Lookup_Str("AuthEvent");
				if (ev_obj != null) {
					// The check type is written to the shared enc, so the last entry with a
					// recognised AuthEvent decides it; any other value rejects the entry.
					if (ev_obj.Compare("EFOpen") == 0)
						enc.encrypt_check_type = 2;
					else
						if (ev_obj.Compare("DocOpen") == 0)
							enc.encrypt_check_type = 1;
						else continue;
				}
				// ▲

				// パラメータ値の格納▼
				names[i] = s_name;
				types[i] = s_type;
				lengths[i] = s_len;
				// ▲
			}
		}
		// On success the arrays move into enc, and the count includes any skipped slots.
		if (fail == 0) {
			enc.filter_count = filter_count;
			enc.filter_names = names;
			enc.filter_types = types;
			enc.filter_lengths = lengths;
			return 0;
		}
		else {
			if (types != null)
				types = null;
			if (lengths != null)
				lengths = null;

			int i = 0;
			if (names != null) {
				for (i = 0; i < filter_count; ++i) names[i] = null;
				names = null;
			}
			return errcode;
		}
	}

	/**
	 * Maps a name object to a slot in filters. Returns -1 for Identity, the first index whose name
	 * matches, or -2 when the object is null, is not type 4, or matches nothing.
	 */
	protected static int encryptionGetFilterIndex(T_Object obj,String[] filters,int count){

		T_Object ob = null;
		String name = null;
		int cmp_flag = 0;

		if( filters == null || obj == null
				|| obj.type != 4){
		   return -2;
		}

		byte[] byte_name = obj.Get_Str();
		name = new String(byte_name);

		// Identity is tested before the table, so it never matches a CF entry of that name.
		if("Identity".compareTo(name) == 0)
			return -1;

		for (int i = 0; i < count; ++i) {
			if(filters[i] != null && filters[i].compareTo(name)==0)
				return i;
		}
		return -2;
	}

	/**
	 * <PRE>
	 * 暗号化の初期化。
	 * </PRE>
	 * @param file Fileクラスのインスタンス。
	 * @param user_pwd ユーザー・パスワード。
	 * @param user_pwdLen ユーザー・パスワードの長さ。
	 * @param owner_pwd オーナー・パスワード。
	 * @param owner_pwdLen  オーナー・パスワードの長さ。
	 * @return 処理コード。
	 */
	protected static int init(T_File file,byte[] user_pwd,int user_pwdLen,byte[] owner_pwd,int owner_pwdLen){

		// Returns 0 without touching file when file is null or has no encryption dictionary.
		// Otherwise each step below runs only while fail is false, and the first failure sets ret.
		int ret = 0;
		T_Encryption enc = null;
		T_Object encrypt;
		T_Object dict;
		byte[] enckey = null;
		byte[] ptr = null;
		boolean fail = false;

		if(file == null) return ret;
		encrypt = file.get_encrypt();
		dict = Parser.dereference(file, encrypt);
		if (dict == null) return ret; // 暗号化なし

		// 暗号化構造体の作成。
		try{

			enc = new T_Encryption();
		}
		catch(OutOfMemoryError exception){
			return -2;
		}

		// ＩＤの取得。
		T_Object obj = null;
		// The first ID element must be a string (type 3) with a positive length. For Get_Length
		// 17, id_size is 16 and enc.id holds 18 bytes: 17 copied plus a trailing zero.
		if (file.ID != null) {
			if(file.ID.type != 5){
				ret = -6;
				fail=true;
			}

			if(! fail){
				obj = file.ID.Get_Object(0);
				if(obj == null || obj.type != 3){
					ret = -6;
					fail=true;
				}
			}
			if((! fail) && (! (obj.Get_Length()>0))){
				fail=true;
				ret = -6;
			}

			if(! fail){
				enc.id_size = obj.Get_Length() - 1;
				try {
					enc.id = new byte[obj.Get_Length() + 1];
				}
				catch(OutOfMemoryError exception){
					fail=true;
					ret = -2;
				}
			}
			if(! fail){
				ptr = obj.Get_Str();
				if(ptr==null) {
					ret = -6;
					fail=true;
				}
			}
			if(! fail){
				System.arraycopy(ptr,0,enc.id, 0, obj.Get_Length());
				enc.id[obj.Get_Length()] = 0;
			}
		}
		else {
			enc.id = null;
			enc.id_size = 0;
		}

		if(! fail){
			obj = dict.Lookup_Str("Filter");
			if(obj == null || obj.type != 4){
				ret = -6;
				fail=true;
			}
		}
		if(! fail){
			ptr = obj.Get_Str();
			// Filter is required as a name (type 4); Filter and SubFilter are copied with
			// Clib.strdup.
			enc.filter = (ptr == null) ? null : Clib.strdup(ptr);
			obj = dict.Lookup_Str("SubFilter");
			if (obj != null && obj.type == 4) {
				ptr = obj.Get_Str();
				enc.subfilter = (ptr == null) ? null : Clib.strdup(ptr);
			}
			else enc.subfilter = null;

			obj = dict.Lookup_Str("V");
			// A V outside 0..5 fails with 702; a missing or non-integer V means 0.
			if (obj != null && obj.type == 1) {
				int v = ((T_ObjectInteger)obj).Get_Num();
				if(v < 0 || 5 < v){
					ret = 702;
					fail=true;
				}
				else enc.v = v;
			}
			else enc.v = 0;
		}

		// 鍵ビットの処理。
		if(! fail){
			obj = dict.Lookup_Str("Length");
			// Length is given in bits and stored as bytes: 128 gives 16, and 44 also gives 5 by
			// integer division. A missing Length means 5, and values outside 40..256 fail with
			// 702.
			if (obj != null && obj.type == 1) {
				int bit = ((T_ObjectInteger)obj).Get_Num();
				if(bit < 40 || 256 < bit) {
					ret = 702;
					fail=true;
				}
				else enc.length = bit/8;
			}
			else enc.length = 5;
		}
		if(! fail){
			obj = dict.Lookup_Str("R");
			if(obj == null || obj.type != 1){
				ret = -6;
				fail=true;
			}
		}

		if(!fail){
			int r = ((T_ObjectInteger)obj).Get_Num();

			// Only R 2 to 5 are accepted; R 5 needs 48-byte O and U and adds OE, UE and Perms
			// below.
			if (r < 2 || 5 < r) {
				ret = 702;
				fail=true;
			}
			else {
				enc.r=r;

				obj = dict.Lookup_Str("O");
				if (obj == null || obj.type != 3) {
					ret = -6;
					fail=true;
				}
			}
		}
		int keylen;
		if(!fail) {
			// オーナー・キー長の処理。
			ptr = obj.Get_Str();
			if(ptr == null) {
				ret = -6;
				fail=true;
			}
			else {
				keylen = obj.Get_Length();
				// For R below 5, O is copied only when it has at least 32 bytes; a shorter O is
				// not treated as a failure.
				if (enc.r == 5) {
					if (keylen >= 48)
						System.arraycopy(ptr, 0, enc.o, 0, 48);
					else {
						ret = -6;
						fail = true;
					}
				}
				else {
					if (keylen >= ENCKEY_BUFFER_SIZE)
						System.arraycopy(ptr, 0, enc.o, 0, ENCKEY_BUFFER_SIZE);
				}
			}
		}
		if(!fail) {
			obj = dict.Lookup_Str("U");
			if (obj == null || obj.type != 3) {
				ret = -6;
				fail=true;
			}
		}

		if(!fail) {
			// ユーザ・キー長の処理。
			ptr = obj.Get_Str();
			if(ptr == null) {
				ret = -6;
				fail=true;
			}
			else {
				keylen = obj.Get_Length();
				if (enc.r == 5) {
					if (keylen >= 48)
						System.arraycopy(ptr, 0, enc.u, 0, 48);
					else {
						ret = -6;
						fail = true;
					}
				}
				else {
					if (keylen >= ENCKEY_BUFFER_SIZE)
						System.arraycopy(ptr, 0, enc.u, 0, ENCKEY_BUFFER_SIZE);
					else {
						ret = -6;
						fail = true;
					}
				}
			}
		}
		if(!fail) {
			// P の処理。
			obj = dict.Lookup_Str("P");
			if (obj == null || obj.type != 1){
				ret = -6;
				fail=true;
			}
		}
		if(!fail) {
			enc.p = ((T_ObjectInteger)(obj)).Get_Num();

			if (enc.r == 5) {
				obj = dict.Lookup_Str("OE");
				if (obj == null || obj.type != 3) {

					ret = -6;
					fail=true;
				}
			}
		}
		if(! fail && enc.r == 5) {
			ptr = obj.Get_Str();
			if(ptr == null){
				ret = -6;
				fail=true;
			}
			else {
				// Only the first 32 bytes of OE and UE are kept, and Perms needs at least 16.
				if (obj.Get_Length() < ENCKEY_BUFFER_SIZE) {
					ret = -6;
					fail=true;
				}
				else {
					System.arraycopy(ptr, 0, enc.oe, 0, ENCKEY_BUFFER_SIZE);
					obj = dict.Lookup_Str("UE");
					if (obj == null || obj.type != 3) {
						ret = -6;
						fail=true;
					}
				}
			}
		}

		if(! fail && enc.r == 5) {
			ptr = obj.Get_Str();
			if(ptr == null ) {
				fail=true;
				ret = -6;
			}
			else {
				if (obj.Get_Length() < ENCKEY_BUFFER_SIZE) {
					fail=true;
					ret = -6;
				}
				else {
					System.arraycopy(ptr, 0, enc.ue, 0, ENCKEY_BUFFER_SIZE);
					obj = dict.Lookup_Str("Perms");
					if (obj == null || obj.type != 3) {
						fail=true;
						ret = -6;
					}
				}
			}
		}

		if(! fail && enc.r == 5) {
			ptr = obj.Get_Str();
			if(ptr == null){
				fail=true;
				ret = -6;
			}
			else {
				if (obj.Get_Length() < 16){
					fail=true;
					ret = -6;
				}
				else {
					System.arraycopy(ptr, 0, enc.perms, 0, 16);
				}
			}
		}

		if (!fail) {
			// V 1 and 2 use one implicit filter named Default of type 1 for both strings and
			// streams, with stream index 0. V 4 and 5 take the table from CF and pick the string,
			// stream and embedded-file filters by name.
			if (enc.v == 1 || enc.v == 2) {
				enc.filter_count = 1;
				enc.filter_types = new int[1];
				enc.filter_lengths = new int[1];
				enc.filter_names = new String[1];
				enc.filter_names[0] = "Default";
				enc.filter_types[0] = 1;
				enc.filter_lengths[0] = 0;
				enc.string_filter = 1;
				enc.default_stream = 0;
				enc.default_embedded = 0;
			}
			else if (enc.v == 4 || enc.v == 5){
				ret = encryptionProcessCF(enc,dict);
				if(ret!=0) fail=true;
				else{

					// string_filter holds a type code, while default_stream and default_embedded
					// hold table indices; a missing or unknown StrF leaves strings undecrypted
					// (0).
					enc.string_filter = 0;
					obj = dict.Lookup_Str("StrF");
					if (obj == null || obj.type != 4)
						;
					else {
						int i = encryptionGetFilterIndex(obj,enc.filter_names,enc.filter_count);
						if (i < 0 || i >= enc.filter_count)
							;
						else enc.string_filter = enc.filter_types[i];
					}

					obj = dict.Lookup_Str("StmF");
					if (obj == null || obj.type != 4)
						;
					else enc.default_stream = encryptionGetFilterIndex(obj,enc.filter_names,enc.filter_count);

					enc.default_embedded = -1;
					obj = dict.Lookup_Str("EFF");
					if (obj == null || obj.type != 4)
						;
					else  enc.default_embedded = encryptionGetFilterIndex(obj,enc.filter_names,enc.filter_count);

					// Defaults to 1 and is read only from a type-0 object; compute_key adds its
					// marker only when this is 0 and R is at least 4.
					enc.encrypt_metadata = 1;
					obj = dict.Lookup_Str("EncryptMetadata");
					if (obj != null && obj.type == 0)
						enc.encrypt_metadata = obj.Get_Value();
					// EFOpen combined with an EFF that resolves to anything other than -1 fails
					// with 1281.
					if (enc.encrypt_check_type == 2
							&& enc.default_embedded != -1) {
						ret = 1281;
						fail=true;
					}
				}
			}
		}

		if(! fail) {
			// Sized 32 so that each check can write up to the largest key length.
			enckey = new byte[32];
		}

		if(! fail) {
			boolean is_authentic = false;
			int checkRet;

			// The owner password is tried first and the user password only if that fails. V 5 uses
			// the SHA-256/AES checks and every other version the MD5/RC4 ones; both write into the
			// same enckey.
			if (owner_pwd != null) {
				if (enc.v == 5)
					checkRet = check_owner_passwd_AES256(enc, owner_pwd, owner_pwdLen, enckey);
				else
					checkRet = check_owner_passwd(enc, owner_pwd, owner_pwdLen, enckey);
				if ( checkRet == 0) is_authentic = true;
			}
			if (is_authentic == false) {
				if (enc.v == 5)
					checkRet = check_user_passwd_AES256(enc, user_pwd, user_pwdLen, enckey);
				else
					checkRet = check_user_passwd(enc, user_pwd, user_pwdLen, enckey);
				if (checkRet == 0) is_authentic = true;
			}

			// Copies enc.length key bytes and the filter table into file; decrypt_string and
			// decrypt_stream later read only these file fields.
			if (is_authentic == true) {
				System.arraycopy(enckey, 0,file.enc_key,0,enc.length);
				file.enc_key_length = enc.length;
				file.encrypted = 1;
				file.enc_version = enc.v;
				file.enc_filter_count = enc.filter_count;
				file.enc_filter_types = enc.filter_types;
				enc.filter_types = null;
				file.enc_filter_lengths = enc.filter_lengths;
				enc.filter_lengths = null;
				file.enc_filter_names = enc.filter_names;
				enc.filter_names = null;
				file.enc_string_filter = enc.string_filter;
				file.enc_default_stream = enc.default_stream;
				file.enc_default_embedded = enc.default_embedded;
				ret = 0;
			}
			else
				ret = -7;	// パスワード不一致

			// オブジェクトの解放。
			if (enc.filter != null) {
				enc.filter = null;
			}

			if (enc.subfilter != null) {
				enc.subfilter = null;
			}

			if (enc.id != null) {
				enc.id = null;
			}

			if (enc.filter_types != null)
				enc.filter_types = null;
			if (enc.filter_lengths != null)
				enc.filter_lengths = null;
			if (enc.filter_names != null) {
				enc.filter_names = null;
			}

			obj = null;
			enckey = null;
			enc = null;

		}
		// Reached only when a step fails after enc was created, because earlier failures return
		// directly; file is not modified in this case.
		if (fail) encryption_init_fail(enc);
		return ret;
	}

	/**
	 * Clears enc's filter, subfilter and id references after a failed init.
	 */
	private static void encryption_init_fail(T_Encryption enc){

		if (enc.filter != null) {
			enc.filter = null;
		}

		if (enc.subfilter != null) {
			enc.subfilter = null;
		}

		if (enc.id != null) {
			enc.id = null;
		}

		enc = null;
	}

	/**
	 * Builds a per-object key from the file key, the low three bytes of obj_num and the low two of
	 * gen_num (each low byte first), and, for type 2, the bytes s A l T. MD5 of that is written
	 * over the start of key. Returns min(key length + 5, plus 4 for type 2, and 16): 10 for a
	 * 5-byte key, 16 for a 16-byte key.
	 */
	private static int prepare_key(T_File file,
		int obj_num, int gen_num,int type, byte[] key)
	{
		byte[] miniEnckey = new byte[5];
		byte[] hashKey;
		int keyLen=0;
		int outLen;

		miniEnckey[0] = (byte)(obj_num & 0xFF);
		miniEnckey[1] = (byte)((obj_num >> 8) & 0xFF);
		miniEnckey[2] = (byte)((obj_num >> 16) & 0xFF);
		miniEnckey[3] = (byte)(gen_num & 0xFF);
		miniEnckey[4] = (byte)((gen_num >> 8) & 0xFF);

		keyLen += 5;
		keyLen += file.enc_key_length;

		System.arraycopy(file.enc_key, 0, key, 0, file.enc_key_length);

		System.arraycopy(miniEnckey, 0, key, file.enc_key_length, 5);

		miniEnckey = null;
		if (type == 2) {
			key[keyLen] = 's'; ++keyLen;
			key[keyLen] = 'A'; ++keyLen;
			key[keyLen] = 'l'; ++keyLen;
			key[keyLen] = 'T'; ++keyLen;
		}

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException exception){
			return -6;
		}

		byte[] buffer = new byte[keyLen];
		outLen = keyLen;
		if(outLen > buffer.length) outLen=buffer.length;
		System.arraycopy(key,0, buffer,0, outLen);

		hashKey = digest.digest(buffer);
		buffer = null;
		if(outLen > hashKey.length) outLen=hashKey.length;
		System.arraycopy(hashKey, 0, key,0, outLen);
		hashKey = null;

		if (keyLen > 16)
			keyLen = 16;
		return keyLen;
	}

	/**
	 * <PRE>
	 * Stringの復号化。
	 * </PRE>
	 * @param file Fileクラスのインスタンス。
	 * @param s T_Object＿ストリング。
	 * @param obj_num オブジェクト番号。
	 * @param gen_num  ジェネレーション番号。
	 * @return 処理コード。
	 */
	protected static int decrypt_string(T_File file,T_Object s,int obj_num,int gen_num){
		int s_len = 0;
		byte[] ptr;
		byte[] dec_key=null;
		int length;
		int type;
		int fail = 0;
		int err_ret = 0;

		// Returns 3 for null arguments, 2 for an unencrypted file, 0 with no change when strings
		// use no filter, and 1 when s is not a string (type 3).
		if (file == null | s == null) return 3;
		if (file.encrypted != 1) return 2;
		type = file.enc_string_filter;
		if (type == 0) return 0;
		if (s.type != 3) return 1;

		// Type 3 uses the file key directly; types 1 and 2 get a per-object key whose length
		// prepare_key returns.
		if (type == 3) {
			dec_key = file.enc_key;
			length = file.enc_key_length;
		}
		else {
			dec_key = new byte[32];
			length = prepare_key(file,obj_num,gen_num,type,dec_key);
		}
		int[] outPtr = new int[1];
		ptr = s.Get_Str();
		// Get_Length counts a trailing terminator, so the payload is one byte shorter; an empty
		// payload returns 5.
		s_len = s.Get_Length() - 1;


		if (ptr == null || s_len <= 0) {
			err_ret = 5;
			fail = 1;
		}
		else {

			switch (type) {
			case 3:
			case 2:
				AES.decodeString(dec_key, length, ptr,s_len,ptr, outPtr);
				break;
			case 1:
				RC4.decodeString(dec_key, length, ptr,s_len,ptr,outPtr);
				break;
			case 0:
				break;
			}

			// Decoding runs in place over ptr. When the decoded length is shorter than the input,
			// a zero is written right after it, and the stored length again counts that
			// terminator.
			if(outPtr[0] < s_len){
				ptr[outPtr[0]] = 0;
			}

			s.Set_Length(outPtr[0] + 1);
		}
		if (type == 3)
			dec_key = null;
		ptr = null;
		return fail==0? 0 : err_ret;
	}


	/**
	 * <PRE>
	 * ストリームの復号化。
	 * </PRE>
	 * @param file Fileクラスのインスタンス。
	 * @param dict T_Objectインスタンス。
	 * @param src T_Streamインスタンス。
	 * @param obj_num オブジェクト番号。
	 * @param gen_num  ジェネレーション番号。
	 * @return T_Streamインスタンス。
	 */
	protected static T_Stream decrypt_stream(T_File file, T_Object dict,
			T_Stream src, int obj_num, int gen_num) {
		T_Object obj = null;
		T_Object a = null, ptr=null;
		T_Stream str=null;
		int type=0;
		byte[] dec_key=null;
		byte[] data = null;
		byte[] res = null;
		int length = 0;
		int k_length = 0;
		int entries = 0;
		int i = 0, i_num = 0;
		int[] outPtr = new int[1];
		int fail = 0;

		if (src == null)
			return null;

		// An unencrypted file gets the original stream back unchanged; a null src gives null.
		if (file == null || file.encrypted != 1)
			return src;

		type = 0;              // identity filter
		// A Crypt entry in a Filter array, or a lone Crypt name, selects its filter through
		// DecodeParms Name; with no Crypt entry, the default stream index applies. An index
		// outside the table leaves type 0, and the data is copied without decoding.
		if (dict != null && dict.type == 6) {
			a = null;
			obj = dict.Lookup_Str("Filter");
			ptr = dict.Lookup_Str("DecodeParms");
			if(obj != null && obj.type == 9) {
				obj = Parser.dereference(file,obj);
			}
			if(obj != null && obj.type == 5){
				for (i = 0, entries = obj.Get_Size(); i < entries; ++i) {
					a = obj.Get_Object(i);
					if ( a != null && a.Compare("Crypt") == 0) break;
				}
				if(i < entries) {
					obj = obj.Get_Object(i);
					// DecodeParms is read at the same array position as the Crypt filter.
					ptr = (ptr != null) ? ptr.Get_Object(i) : null;
				}
				else {
					obj = null;
					ptr = null;
				}
			}
			if(obj != null && obj.type == 4){
				if(obj.Compare("Crypt")!=0){
					obj = null;
					ptr = null;
				}
			}
			i_num = -1;
			// A Crypt filter whose DecodeParms is not a dictionary leaves i_num at -1, so nothing
			// is decoded.
			if (obj == null) {
				i_num = file.enc_default_stream;
			}
			else if (ptr != null && ptr.type == 6) {
				a = ptr.Lookup_Str("Name");
				i_num = encryptionGetFilterIndex(a,file.enc_filter_names, file.enc_filter_count);
			}
			if (i_num >= 0 && i_num < file.enc_filter_count) {
				type = file.enc_filter_types[i_num];
			}
		}

		if (type == 3) {
			dec_key = file.enc_key;
			k_length = file.enc_key_length;
		}
		else {
			dec_key = new byte[32];
			k_length = prepare_key(file, obj_num, gen_num, type, dec_key);
		}

		// The whole stream is read byte by byte from position 0. A length of zero or less, or an
		// early end (GetC returning -1), closes src and returns null.
		length = src.Length();
		outPtr[0] = length;
		if(length<=0) {
			fail=1;
			encryption_decrypt_stream_fail(src);
		}

		 if(fail != 1) {
			try {
				data = new byte[length];
			}
			catch(OutOfMemoryError ex){
				fail= 1;
				encryption_decrypt_stream_fail(src);
			}
		}
		if(fail != 1) {
			src.SetPos(0);
			for(i=0;i<length;i++){
				int num = src.GetC();
				if(num==-1){
					fail = 1;
					encryption_decrypt_stream_fail(src);
					break;
				} else data[i]=(byte)num;
			}
		}

		// src is closed once it has been read, so callers must use the returned memory stream; res
		// is a copy that is decoded in place.
		if(fail != 1) {
			src.Close();
			res = new byte[length];
			try {
				System.arraycopy(data, 0, res, 0, length);
			}
			catch(ArrayStoreException exception) {
				fail = 1;
			}
		}

		if(fail != 1) {
			switch (type) {
			case 3:
			case 2:
				AES.decodeString(dec_key,k_length,res,length,res,outPtr);
				break;
			case 1:
				RC4.decodeString(dec_key,k_length,res,length,res,outPtr);
				break;
			case 0:
				break;
			}

			// outPtr[0] was preset to length, so type 0 keeps the full length, while RC4 and AES
			// set the length they report.
			str = T_StreamMemory.Create(res, outPtr[0]);
		}

		return fail != 1 ? str : null;
	}

	/**
	 * Shared failure path for decrypt_stream, which closes the source on each error before
	 * returning null.
	 */
	private static void encryption_decrypt_stream_fail(T_Stream src) {
		src.Close();
	}

}
