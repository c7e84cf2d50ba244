/*
 * Serializable pair of an id and an Integer value, both null unless a constructor or setter sets
 * them.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Version implements Serializable {

	private Long id;
	private Integer value;

	public Version() {
	}

	public Version(Long id) {
		this.id = id;
	}

	/**
	 * Sets both fields at once.
	 */
	public Version(Long id, Integer value) {
		this.id = id;
		this.value = value;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}
}
