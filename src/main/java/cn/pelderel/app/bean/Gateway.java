/*
 * Serializable record for one gateway: its MAC address, nickname, IP, user id and a status code
 * taken from the three STATUS constants.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;

/**
 * 网关: 保存在 GatewayList 中, 以 MAC 地址为键
 */
@SuppressWarnings("serial")
public class Gateway implements Serializable {
	/** 内网 */
	public static final int STATUS_INNET = 0;
	/** 外网 */
	public static final int STATUS_OUTNET = 1;
	/** 离线 */
	public static final int STATUS_OFFLINE = 2;

	private String macAddress;
	private String nickname;
	private String ip;
	private String userId;
	/**
	 * Primitive int, so a new Gateway starts at 0, which is STATUS_INNET, until setStatus is
	 * called. setStatus accepts any int without checking it.
	 */
	private int status;

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
