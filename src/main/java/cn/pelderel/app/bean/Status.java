/*
 * Serializable bean pairing a device id and a function id with an Integer value. It has the same
 * shape as Action, without parent_id and type.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Status implements Serializable {

	private Long id;
	private Long deviceId;
	private Integer funid;
	private Integer value;

	public Status() {
	}

	/**
	 * Id-only constructor; the other three fields stay null.
	 */
	public Status(Long id) {
		this.id = id;
	}

	/**
	 * Assigns all four fields as given, nulls included.
	 */
	public Status(Long id, Long deviceId, Integer funid, Integer value) {
		this.id = id;
		this.deviceId = deviceId;
		this.funid = funid;
		this.value = value;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}

	public Integer getFunid() {
		return funid;
	}

	public void setFunid(Integer funid) {
		this.funid = funid;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}
}
