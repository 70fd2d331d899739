package jp.co.fentero.javacommon.Cbase;

import jp.co.fentero.javacommon.InterFace.InterBasicCommon;

/*
 * Stream構造体
 */

public class Stream	extends Common implements InterBasicCommon
{
}
