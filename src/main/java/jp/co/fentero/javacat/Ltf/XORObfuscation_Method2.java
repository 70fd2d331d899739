/*
 * Holds a byte buffer and a start offset next to the base class. updateKey always returns -8 and
 * analize always returns 0, whatever their arguments.
 */
package jp.co.fentero.javacat.Ltf;

class XORObfuscation_Method2 extends OffCrypto {
	byte[] data;
	int offset;
	public XORObfuscation_Method2 (byte[] _data)
	{
		super(_data);
		data = _data;
		offset = 0;
	}
	public XORObfuscation_Method2 (byte[] _data, int _offset)
	{
		super(_data);
		data = _data;
		offset = _offset;
	}
	public int updateKey (int salt) { return -8; }
	public int analize (byte[] str, int _offset) { return 0; }
}
