/*
 * Serializable bean for one district entry: a name, a roomType code, a parent_id link, a sort
 * order, an image and a top flag. Every field is boxed, so null means unset.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class District implements Serializable {

	private Long id;
	private String name;
	private Integer roomType;
	private Long parent_id;
	private Integer sort;
	private String image;
	/**
	 * Boolean object, so getTop may return null, and unboxing that null in a condition throws
	 * NullPointerException.
	 */
	private Boolean top;

	public District() {
	}

	/**
	 * Id-only constructor; the six other fields stay null.
	 */
	public District(Long id) {
		this.id = id;
	}

	/**
	 * Assigns every field exactly as given, nulls included, with no validation.
	 */
	public District(Long id, String name, Integer roomType, Long parent_id, Integer sort, String image, Boolean top) {
		this.id = id;
		this.name = name;
		this.roomType = roomType;
		this.parent_id = parent_id;
		this.sort = sort;
		this.image = image;
		this.top = top;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getRoomType() {
		return roomType;
	}

	public void setRoomType(Integer roomType) {
		this.roomType = roomType;
	}

	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Boolean getTop() {
		return top;
	}

	public void setTop(Boolean top) {
		this.top = top;
	}
}
