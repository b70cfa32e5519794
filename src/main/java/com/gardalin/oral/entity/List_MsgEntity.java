/*
 * Notification message record with a getter and setter for every field. msgId carries afinal's @Id
 * annotation, so it is the key column when records go into the local database.
 */
package com.gardalin.oral.entity;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 通知消息；列表项存入本地库，msgId为主键，isRead为本地已读标记
 */
public class List_MsgEntity extends Base {

	private static final long serialVersionUID = 1L;
	@Id
	private String msgId;
	private String title;
	private String content;
	private String releaseTime;
	private String url;
	private String textContent;
	/**
	 * Kept as an int rather than a boolean; nothing here fixes which values mean read.
	 */
	private int isRead;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
