/*
 * Task record with a getter and setter for id, title, type, url and read flag. workId carries
 * afinal's @Id annotation as the table key, and isRead is stored as an int flag rather than a
 * boolean.
 */
package com.gardalin.oral.entity;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 我的任务；存入本地库，workId为主键，isRead为本地已读标记。
 * type: "v" 视频，"q" 试题，其它（"r"）阅读
 */
public class List_workData extends Base {

	private static final long serialVersionUID = 1L;
	@Id
	private String workId;
	private String title;
	private String type;
	private String url;
	private int isRead;

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
