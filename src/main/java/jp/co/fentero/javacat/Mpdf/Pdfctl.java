/*
 * Holds the password bytes recorded by Pdf.upw: the current password, its copy as pre_o with their
 * lengths, and pre_pwp, the password that was current before the last call.
 */
package jp.co.fentero.javacat.Mpdf;

public class Pdfctl {
	byte[] pre_o = null;
	byte[] pre_pw = null;
	byte[] pre_pwp = null;
	int pre_o_len = 0;
	int pre_pw_len = 0;

	public Pdfctl(){

		this.pre_o	= null;
		this.pre_pw	= null;
		this.pre_pwp	= null;
		this.pre_o_len	= 0;
		this.pre_pw_len = 0;
	}

	public byte[] getPreO(){
		return pre_o;
	}

	/**
	 * pre_o must already hold at least o.length bytes, and the length field becomes the size of
	 * that array.
	 */
	public void setPreO(byte[] o){
		System.arraycopy(o, 0, this.pre_o, 0, o.length);
		this.pre_o_len = pre_o.length;
	}

    public byte[] getPrePwp(){

		return pre_pwp;
	}

	public byte[] getPrePw(){
		return pre_pw;
	}

	public int getPreOLen(){
		return pre_o_len;
	}

	public int getPrePwLen(){
		return pre_pw_len;
	}

}
