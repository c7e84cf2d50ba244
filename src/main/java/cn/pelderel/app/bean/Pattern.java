/*
 * Serializable bean for a pattern entry: a name, esType and mode codes, schedule fields (interval,
 * week, year, day and date and time strings), an owning roomid, enable and top flags, and an
 * image. Every field is a boxed type or a String, so each one is null until the full constructor
 * or a setter fills it.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Pattern implements Serializable {

	private Long id;
	private String name;
	private Integer esType;
	private Integer mode;
	private Integer interval;
	private Integer week;
	private String date;
	private String time;
	private Long roomid;
	private Boolean enable;
	private String image;
	private Boolean top;
	private Integer year;
	private Integer day;

	public Pattern() {
	}

	/**
	 * Id-only constructor; the other thirteen fields stay null.
	 */
	public Pattern(Long id) {
		this.id = id;
	}

	/**
	 * Takes all fourteen values in declaration order. With this many Integer and String
	 * parameters, a swapped argument still compiles, so the order must match the field list.
	 */
	public Pattern(Long id, String name, Integer esType, Integer mode, Integer interval, Integer week, String date, String time, Long roomid, Boolean enable, String image, Boolean top, Integer year, Integer day) {
		this.id = id;
		this.name = name;
		this.esType = esType;
		this.mode = mode;
		this.interval = interval;
		this.week = week;
		this.date = date;
		this.time = time;
		this.roomid = roomid;
		this.enable = enable;
		this.image = image;
		this.top = top;
		this.year = year;
		this.day = day;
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

	public Integer getEsType() {
		return esType;
	}

	public void setEsType(Integer esType) {
		this.esType = esType;
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public Integer getInterval() {
		return interval;
	}

	public void setInterval(Integer interval) {
		this.interval = interval;
	}

	public Integer getWeek() {
		return week;
	}

	public void setWeek(Integer week) {
		this.week = week;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Long getRoomid() {
		return roomid;
	}

	public void setRoomid(Long roomid) {
		this.roomid = roomid;
	}

	public Boolean getEnable() {
		return enable;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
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

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Integer getDay() {
		return day;
	}

	public void setDay(Integer day) {
		this.day = day;
	}

	/**
	 * This overload takes a primitive long, which is autoboxed into the same roomid field, so it
	 * can never store null. Passing a Long object selects setRoomid(Long) instead, which can store
	 * null.
	 */
	public void setRoomid(long roomid) {
		this.roomid = roomid;
	}
}
