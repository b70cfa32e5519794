/*
 * Declares no fields or methods of its own; everything comes from Base.
 */
package com.gardalin.oral.entity;

public class ReadlistEntity extends Base {

	private static final long serialVersionUID = 1L;

}
