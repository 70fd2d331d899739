/*
 * Checks a password against a 52-byte RC4 header of version 1.1 holding a 16-byte salt, an
 * encrypted verifier and its encrypted MD5 hash. analize builds a base hash from an MD5 of the
 * password digest repeated with the salt and stores it in ctx.hash. updateKey(0) derives the block
 * key from that hash, and the verifier pair is then decrypted and compared. It returns 0 on a
 * match, -8 on a wrong password and -6 for a wrong length or version.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.javacat.Lbase.Clib;

/*
 * RC4 暗号化(バージョン 1.1)のパスワード検証
 */
class RC4Encryption extends OffCrypto {

	byte data[] = null;
	int offset = 0;
	int dataLen = 0;

	ArcfourContext_t ctx = null;

	private class RC4Header_t {
		int majVer  = 0;
		int minVer  = 0;

		byte[] Salt = new byte[16];
		byte[] EncryptedVerifier = new byte[16];
		byte[] EncryptedVerifierHash = new byte[16];
	};


	public RC4Encryption(byte data[]) {
		super(data);

		this.data = data;
		offset = 0;
		dataLen = this.data.length;

		ctx = new ArcfourContext_t();
	}

	public RC4Encryption(byte data[], int offset, int dataLen) {
		super(data, offset, dataLen);

		this.data    = data;
		this.offset  = offset;
		this.dataLen = dataLen;

		ctx = new ArcfourContext_t();
	}


	@Override
	public int analize(byte pass[], int passLen ) {
		int result = 0;
		int offsetLocal = 0;

		final RC4Header_t header = new RC4Header_t();

		byte digest[] = new byte[16];
		byte sbuf[] = new byte[16 * 21];	/* (5 + 16) バイト × 16 回 */

		// 52 is 4 version bytes plus three 16-byte fields.
		if(this.dataLen != 52) {
			return -6;
		}

		header.majVer = Ole.get2byteNum(this.data, this.offset);
		header.minVer = Ole.get2byteNum(this.data, this.offset + 2);

		if(
				header.majVer != 1 ||
				header.minVer != 1
		) {
			return -6;		//サポートしてないよん
		}

		offsetLocal += 4;

		Clib.memcpy(header.Salt, 0, this.data, this.offset + offsetLocal, 16);
		offsetLocal += 16;

		Clib.memcpy(header.EncryptedVerifier, 0, this.data, this.offset + offsetLocal, 16);
		offsetLocal += 16;

		Clib.memcpy(header.EncryptedVerifierHash, 0, this.data, this.offset + offsetLocal, 16);

		this.md5Digest(pass, digest);

		// Slice i starts at i * 21, e.g. slice 2 at 42, and holds the first 5 bytes of the
		// password digest followed by the salt.
		for(int i = 0; i < 16; i  ++) {
			Clib.memcpy(sbuf, i * 21, digest, 0, 5);
			Clib.memcpy(sbuf, i * 21 + 5, header.Salt, 0, 16);
		}

		// The MD5 of all 336 bytes becomes the base hash that updateKey reads.
		this.md5Digest(sbuf, this.ctx.hash);

		// The key must be derived before init, and the verifier and its hash are decrypted in this
		// order after one init.
		this.updateKey(0);
		this.ctx.init();

		this.ctx.decrypt(header.EncryptedVerifier);
		this.ctx.decrypt(header.EncryptedVerifierHash);

		this.md5Digest(header.EncryptedVerifier, digest);
		// The password is right when the MD5 of the decrypted verifier equals the decrypted hash
		// over all 16 bytes.
		if(0 == Clib.memcmp(digest, 0x0, header.EncryptedVerifierHash, 0x0, 16)) {
			result =  0x0;
		} else {
			result = -8;
		}

		return result;
	}

	/**
	 * Block key: MD5 of the first 5 base-hash bytes followed by the block number in little-endian
	 * order, e.g. block 1 adds 01 00 00 00.
	 */
	@Override
	public int updateKey( int block ) {

		byte buf[] = new byte[9];

		Clib.memcpy(buf, 0, this.ctx.hash, 0, 5);
		buf[5] = (byte)((block & 0x000000ff) >> 0);
		buf[6] = (byte)((block & 0x0000ff00) >> 8);
		buf[7] = (byte)((block & 0x00ff0000) >> 16);
		// The cast keeps only the low 8 bits, so the sign-extending shift still yields the top
		// byte, e.g. 0x80000000 gives 0x80.
		buf[8] = (byte)((block & 0xff000000) >> 24);

		this.md5Digest(buf, ctx.enc_key);

		return 0;
	}
}
