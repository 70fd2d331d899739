/*
 * Command (operator) object under type code 11. Its bytes live in the 64-byte inline buffer ecmd
 * when short, or by reference in cmd otherwise. The static Reset fills one in, Get_Str picks the
 * buffer by comparing cmd_size with ecmd's length, and Compare matches the bytes against a Java
 * string.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lbase.DeepCloneable;

class T_ObjectCommand extends T_Object implements InterMpdf {
	byte[] cmd; // operator
	int cmd_size; // length of operator
	byte[] ecmd; // buffer for operator for small strings

	private static String className = "T_ObjectCommand";

	T_ObjectCommand() {
		super(11);
		Reset();
	}

	protected T_ObjectCommand(T_ObjectCommand obc) {
		super(obc);
		cmd_size = obc.cmd_size;
		// cmd
		cmd = null;
		if (obc.cmd != null) {
			cmd = new byte[obc.cmd.length];
			System.arraycopy(obc.cmd, 0, cmd, 0, obc.cmd.length);
		}
		// ecmd
		ecmd = null;
		if (obc.ecmd != null) {
			ecmd = new byte[obc.ecmd.length];
			System.arraycopy(obc.ecmd, 0, ecmd, 0, obc.ecmd.length);
		}
	}

	public DeepCloneable deepClone() {
		return new T_ObjectCommand(this);
	}

	protected void Reset() {
		super.Reset(11);
		cmd = null;
		cmd_size = 0;
		ecmd = new byte[64];
	}

	protected static T_Object Reset(T_Object aObj, byte[] cmd_buf,
			int cmdbuf_size) {
		T_Object obj = aObj;
		if (obj != null) {
			T_ObjectCommand obco, co = null;
			try {
				obco = (T_ObjectCommand) obj;
			} catch (ClassCastException ce) {
				obco = new T_ObjectCommand();
				obj = obco;
			}
			// command resetting
			Objects.Reset(obj, 11);
			if (cmd_buf == null || cmdbuf_size <= 0)
				return obj;
			// command str resetting
			if (cmdbuf_size < obco.ecmd.length) {
				System.arraycopy(cmd_buf, 0, obco.ecmd, 0, cmdbuf_size);
			} else
				obco.cmd = cmd_buf;
			obco.cmd_size = cmdbuf_size;
		}
		return obj;
	}

	// /destructor
	protected int Delete() {
		super.Delete();
		// The inline ecmd needs no release; cmd is dropped only once no references remain and the
		// operator was long enough to live there.
		if (ref_count <= 0 && cmd_size >= ecmd.length && cmd != null) {
			cmd = null;
		}
		return 0;
	}

	protected int Get_Length() {
		return cmd_size;
	}

	protected byte[] Get_Str() {
		if (cmd_size < ecmd.length)
			return ecmd;
		return cmd;
	}

	protected int Compare(String obj) {
		if (obj == null) {
			Error.error(0, -1, "T_ObjectCommand obj is NULL in command_compare");
			return 1;
		}
		byte[] a = Get_Str();
		if (a == null)
			return -1;
		return Clib.strcmp(Clib.String2Bytes(obj), 0, a, 0);
	}

	protected T_Object DeepCopy() {
		return new T_ObjectCommand(this);
	}
}
