/*
 * Serializable wrapper holding a list of ReadlistEntity items under infos, null until set.
 */
package com.gardalin.oral.entity;

import java.util.List;

public class ReadfulEntity extends Base {

	private static final long serialVersionUID = 1L;
	private List<ReadlistEntity> infos;

	public List<ReadlistEntity> getInfos() {
		return infos;
	}

	public void setInfos(List<ReadlistEntity> infos) {
		this.infos = infos;
	}
}
