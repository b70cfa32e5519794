/*
 * Holds a joinable class's id and name, readable only through getters.
 */
package com.gardalin.oral.entity;

/**
 * 可加入的班级
 */
public class List_ClassEntity extends Base {

	private static final long serialVersionUID = 1L;
	private int classId;
	private String classname;

	public int getClassId() {
		return classId;
	}

	public String getClassname() {
		return classname;
	}
}
