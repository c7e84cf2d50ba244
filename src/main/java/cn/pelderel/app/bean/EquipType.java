/*
 * Serializable bean for an equipment type: an id, a name, an enable flag, a numeric type and a
 * file name.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class EquipType implements Serializable {

	private Long id;
	private String name;
	private Boolean enable;
	private Integer type;
	private String file;

	public EquipType() {
	}

	/**
	 * Id-only constructor; the other fields stay null.
	 */
	public EquipType(Long id) {
		this.id = id;
	}

	public EquipType(Long id, String name, Boolean enable, Integer type, String file) {
		this.id = id;
		this.name = name;
		this.enable = enable;
		this.type = type;
		this.file = file;
	}

	/**
	 * Takes primitives that are autoboxed, so enable and type are never null from this
	 * constructor. The id stays null until setId is called.
	 */
	public EquipType(String name, boolean enable, int type, String file) {
		this.name = name;
		this.enable = enable;
		this.type = type;
		this.file = file;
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

	public Boolean getEnable() {
		return enable;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
