/*
 * Serializable bean for a camera: an id and name, the room it belongs to by room_id, a string
 * equipment id, and a login username and password. Every field is null until it is set by a
 * constructor or setter.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Camera implements Serializable {

	private Long id;
	private String name;
	private Long room_id;
	/**
	 * Kept as a String, unlike the numeric ids.
	 */
	private String equip_id;
	private String username;
	private String password;

	public Camera() {
	}

	/**
	 * Id-only constructor; the other five fields stay null.
	 */
	public Camera(Long id) {
		this.id = id;
	}

	public Camera(Long id, String name, Long room_id, String equip_id, String username, String password) {
		this.id = id;
		this.name = name;
		this.room_id = room_id;
		this.equip_id = equip_id;
		this.username = username;
		this.password = password;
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

	public Long getRoom_id() {
		return room_id;
	}

	public void setRoom_id(Long room_id) {
		this.room_id = room_id;
	}

	public String getEquip_id() {
		return equip_id;
	}

	public void setEquip_id(String equip_id) {
		this.equip_id = equip_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
