/*
 * Pairs a message header with its raw payload bytes; both start null.
 */
package cn.pelderel.app.bean;

public class CustomBufferData {
	public CustomBufferHead head=null;
	public byte[] data=null;
}
