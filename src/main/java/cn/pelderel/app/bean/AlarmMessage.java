/*
 * Holds one alarm record: an id, a tick time, a name, an area and room and floor ids. There is
 * only the implicit no-argument constructor, so every field is null until its setter is called.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 报警信息: 网关 GetWarning 回复的一条记录, 名称和区域由界面从本地库补上
 */
@SuppressWarnings("serial")
public class AlarmMessage implements Serializable {
	private Long id;
	private String name;
	/**
	 * The getter and setter pass this Date object through directly, so a change to it is visible
	 * to every holder.
	 */
	private Date tick;
	private Long roomid;
	private Long floorid;
	private String area;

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

	public Date getTick() {
		return tick;
	}

	public void setTick(Date tick) {
		this.tick = tick;
	}

	public Long getRoomid() {
		return roomid;
	}

	public void setRoomid(Long roomid) {
		this.roomid = roomid;
	}

	public Long getFloorid() {
		return floorid;
	}

	public void setFloorid(Long floorid) {
		this.floorid = floorid;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
