/*
 * Serializable data holder for one test question: its text, the requests string, and reference
 * text, voice and length, each with a getter and setter.
 */
package com.gardalin.oral.entity;

public class TestQuetion extends Base{

    private static final long serialVersionUID = 1L;
    private String question;
    /**
     * An int length defaulting to 0, kept apart from the refvoice string.
     */
    private int reflen;
    private String reftext;
    private String refvoice;
    /**
     * Stored as one string; nothing here splits it.
     */
    private String requests;

    public int getReflen() {
        return reflen;
    }

    public void setReflen(int reflen) {
        this.reflen = reflen;
    }

    public String getRequests() {
        return requests;
    }

    public void setRequests(String requests) {
        this.requests = requests;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getReftext() {
        return reftext;
    }

    public void setReftext(String reftext) {
        this.reftext = reftext;
    }

    public String getRefvoice() {
        return refvoice;
    }

    public void setRefvoice(String refvoice) {
        this.refvoice = refvoice;
    }

}
