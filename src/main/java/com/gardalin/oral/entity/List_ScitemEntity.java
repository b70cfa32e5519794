/*
 * One scored item: its name, the maximum points as an int, and the points earned as a float that
 * may be fractional.
 */
package com.gardalin.oral.entity;

/**
 * 单项评分：nm 项目名称，allsc 该项总分，sc 得分
 */
public class List_ScitemEntity extends Base {

	private static final long serialVersionUID = 1L;
	private String nm;
	private int allsc;
	private float sc;

	public String getNm() {
		return nm;
	}

	public int getAllsc() {
		return allsc;
	}

	public float getSc() {
		return sc;
	}
}
