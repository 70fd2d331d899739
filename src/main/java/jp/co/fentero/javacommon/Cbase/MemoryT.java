/*
 * Holds a string and two ints that only classes in this package can reach.
 */
package jp.co.fentero.javacommon.Cbase;

/*
 * Memoryクラス
 */

public class MemoryT	extends Common
{
						String				data;
						int					max;
						int					len;
}
