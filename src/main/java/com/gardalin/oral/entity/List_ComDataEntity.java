/*
 * Serializable data holder for one listed item, with getters and setters for its title, tags,
 * labels, question id, add time, voice length, status and score.
 */
package com.gardalin.oral.entity;

public class List_ComDataEntity extends Base{


	private static final long serialVersionUID = 1L;
	/**
	 * The only field with a non-null default: the label string stays until setMtitle replaces it,
	 * even with null.
	 */
	private String mtitle = "测评详情"; 
	private String tags;
	private int qid;
	private String labels;
	/**
	 * Stored as text, not parsed into a time value.
	 */
	private String addtime;

    private String title;
    private int voice_len;
    private int status;
    /**
     * Float score, unlike the int status; defaults to 0.0 when never set.
     */
    private float sc;
	

	public String getMtitle() {
		return mtitle;
	}

	public void setMtitle(String mtitle) {
		this.mtitle = mtitle;
	}

	public String getLabels() {
		return labels;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getVoice_len() {
		return voice_len;
	}

	public void setVoice_len(int voice_len) {
		this.voice_len = voice_len;
	}

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getSc() {
        return sc;
    }

    public void setSc(float sc) {
        this.sc = sc;
    }

}
