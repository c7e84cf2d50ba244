package cn.pelderel.app.bean;

/**
 * 定义数据传输的消息头
 * 
 */

public class CustomBufferHead {
	/*
	 * 协议头，比如可以用一个int值表示，也可以是一个字符串。 //比如是 10101010 类似这样有具体规律的整数或者字符串
	 */
	public int startcode;

	/*
	 * 数据长度 (除去该协议头的长度)，在数据发送过来后，会首先读这个长度，然后根据这个长度创建一个固定长度的字节数组 来截取后面对应长度的数据
	 */
	public int length;
}
