/*
 * Adds one int constant to InterBasicCommon: DHK_, equal to 0.
 */
package jp.co.fentero.javacommon.InterFace;

public interface InterCommonBinary extends InterBasicCommon {
	public static final		int				DHK_				=  0;
}
