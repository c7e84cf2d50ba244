/*
 * Serializable bean for one function of a device: its row id, a Long funId, an endpoint number, a
 * type code, a name, a String value and a parent_id link.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Function implements Serializable {

	private Long id;
	private Long funId;
	/**
	 * Integer, so null means no endpoint has been set.
	 */
	private Integer endpoint;
	private Integer type;
	private String name;
	/**
	 * Stored as a String here, while Action and Status keep their value as an Integer.
	 */
	private String value;
	private Long parent_id;

	public Function() {
	}

	/**
	 * Id-only constructor; the other six fields stay null.
	 */
	public Function(Long id) {
		this.id = id;
	}

	/**
	 * Assigns all seven fields directly, with no validation.
	 */
	public Function(Long id, Long funId, Integer endpoint, Integer type, String name, String value, Long parent_id) {
		this.id = id;
		this.funId = funId;
		this.endpoint = endpoint;
		this.type = type;
		this.name = name;
		this.value = value;
		this.parent_id = parent_id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getFunId() {
		return funId;
	}

	public void setFunId(Long funId) {
		this.funId = funId;
	}

	public Integer getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(Integer endpoint) {
		this.endpoint = endpoint;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}
}
