/*
 * Serializable holder for one condition record: its own id, a device id, a function id, an
 * operator string, a type code, relation and parent ids, and an integer value. Every field is a
 * nullable wrapper that stays null until it is set through the full constructor or a setter.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Condition implements Serializable {
	private Long id;
	private Long deviceId;

	private Integer funid;
	private String op;
	private Integer cType;
	private Long relation_id;
	private Long parent_id;
	private Integer value;

	/**
	 * String type tags kept for callers; nothing in this class reads them.
	 */
	public static final String TYPES_IF = "if";
	public static final String TYPES_SET = "set";

	public Condition() {
	}

	public Condition(Long id) {
		this.id = id;
	}

	/**
	 * Four Long and three Integer parameters sit side by side, so an argument passed in the wrong
	 * slot still compiles.
	 */
	public Condition(Long id, Long deviceId, Integer funid, String op,
			Integer cType, Long relation_id, Long parent_id, Integer value) {
		this.id = id;
		this.deviceId = deviceId;
		this.funid = funid;
		this.op = op;
		this.cType = cType;
		this.relation_id = relation_id;
		this.parent_id = parent_id;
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

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public Integer getCType() {
		return cType;
	}

	public void setCType(Integer cType) {
		this.cType = cType;
	}

	public Long getRelation_id() {
		return relation_id;
	}

	public void setRelation_id(Long relation_id) {
		this.relation_id = relation_id;
	}

	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

}
