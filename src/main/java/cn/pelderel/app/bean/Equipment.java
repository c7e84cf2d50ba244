/*
 * Menu entry whose name, type and image int are fixed by the constructor; the class has no
 * setters.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;

/**
 * 添加设备菜单中的一项：名称、类型和图标
 */
public class Equipment implements Serializable {
	private String name;
	private int type;
	private int image;

	public Equipment(String name, int type, int image) {
		this.name = name;
		this.type = type;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public int getImage() {
		return image;
	}
}
