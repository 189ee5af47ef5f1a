/*
 * Holds a single static switch, off unless something sets it.
 */
package lmsBase;

public class LMSProductInfo {
	public static boolean bTest = false;//测机型
}
