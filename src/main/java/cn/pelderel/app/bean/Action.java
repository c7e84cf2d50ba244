/*
 * Serializable bean for one action row: a device id, a function id with its value, a parent id and
 * a type code. Every field is boxed, so null means the value was never set.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Action implements Serializable {

	private Long id;
	private Long deviceId;
	private Integer funid;
	private Integer value;
	private Long parent_id;
	private Integer type;

	public Action() {
	}

	/**
	 * Only the id is set here; every other field stays null until its setter or the full
	 * constructor fills it.
	 */
	public Action(Long id) {
		this.id = id;
	}

	/**
	 * Assigns all six values as given, nulls included, with no checks.
	 */
	public Action(Long id, Long deviceId, Integer funid, Integer value, Long parent_id, Integer type) {
		this.id = id;
		this.deviceId = deviceId;
		this.funid = funid;
		this.value = value;
		this.parent_id = parent_id;
		this.type = type;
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

	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
