/*
 * Serializable bean for one device entry, holding its database id, name, type and factory codes,
 * MAC address and endpoint, state, value, image, sort order, parent link, flags and online code.
 * Identity for equals and hashCode comes only from macaddress plus endpoint. Two objects with the
 * same pair therefore compare equal and collapse into one entry in hash sets and maps, even when
 * their ids or names differ.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Device implements Serializable {

	private Long id;
	private String name;
	private Integer type;
	private String macaddress;
	private Integer endpoint;
	private Integer facid;
	private Integer state;
	private String image;
	private Integer value;
	private Integer sort;
	private Long parent_id;
	private Boolean commonuse;
	private String remark;
	private Boolean open;
	private Integer online;

	public Device() {
	}

	public Device(Long id) {
		this.id = id;
	}

	public Device(Long id, String name, Integer type, String macaddress, Integer endpoint, Integer facid, Integer state, String image, Integer value, Integer sort, Long parent_id, Boolean commonuse, String remark, Boolean open, Integer online) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.macaddress = macaddress;
		this.endpoint = endpoint;
		this.facid = facid;
		this.state = state;
		this.image = image;
		this.value = value;
		this.sort = sort;
		this.parent_id = parent_id;
		this.commonuse = commonuse;
		this.remark = remark;
		this.open = open;
		this.online = online;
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

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getMacaddress() {
		return macaddress;
	}

	public void setMacaddress(String macaddress) {
		this.macaddress = macaddress;
	}

	public Integer getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(Integer endpoint) {
		this.endpoint = endpoint;
	}

	public Integer getFacid() {
		return facid;
	}

	public void setFacid(Integer facid) {
		this.facid = facid;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}

	public Boolean getCommonuse() {
		return commonuse;
	}

	public void setCommonuse(Boolean commonuse) {
		this.commonuse = commonuse;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Boolean getOpen() {
		return open;
	}

	public void setOpen(Boolean open) {
		this.open = open;
	}

	public Integer getOnline() {
		return online;
	}

	public void setOnline(Integer online) {
		this.online = online;
	}

	/**
	 * 同一面板的一个按键: 以MAC地址和端点号判断, 不看id和名称
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// instanceof also rejects null, so equals(null) returns false.
		if (!(o instanceof Device))
			return false;
		Device d = (Device) o;
		// The comparison is null-safe: two null MACs match, and a null endpoint matches only
		// another null endpoint. For example, MAC "A1" with endpoint 2 equals MAC "A1" with
		// endpoint 2 under a different id, but it does not equal MAC "A1" with endpoint 3.
		return (macaddress == null ? d.macaddress == null : macaddress.equals(d.macaddress))
				&& (endpoint == null ? d.endpoint == null : endpoint.equals(d.endpoint));
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal devices hash alike. A null field adds 0, so
		// a device with both fields null hashes to 0. If macaddress or endpoint changes while the
		// device is in a hash set, the device is left in the wrong bucket.
		return (macaddress == null ? 0 : macaddress.hashCode()) * 31
				+ (endpoint == null ? 0 : endpoint.hashCode());
	}
}
