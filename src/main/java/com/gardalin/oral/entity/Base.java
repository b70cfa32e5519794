/*
 * Abstract serializable root so that entities extending it can be written with Java serialization.
 */
package com.gardalin.oral.entity;

import java.io.Serializable;

public abstract class Base implements Serializable {

	private static final long serialVersionUID = 1L;

}
