/*
 * Holds one scheduled lesson as strings as received: its date, teacher, lesson name, and start and
 * end time, with getters only.
 */
package com.gardalin.oral.entity;

/**
 * 课程表的一节课：date 为 yyyy-MM-dd，bt/et 为 HH:mm:ss
 */
public class List_DataEntity extends Base {

	private static final long serialVersionUID = 1L;
	private String date;
	private String tch;
	private String name;
	private String bt;
	private String et;

	public String getDate() {
		return date;
	}

	public String getTch() {
		return tch;
	}

	public String getName() {
		return name;
	}

	public String getBt() {
		return bt;
	}

	public String getEt() {
		return et;
	}
}
