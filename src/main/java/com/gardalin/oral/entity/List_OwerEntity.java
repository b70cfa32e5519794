/*
 * Serializable data holder for the single ower object of DetailsEntity, with a getter and setter
 * per field. Besides the fields it shares with List_ElsesEntity it has question, endtime and
 * totalvoice, and it has no avatar. Because it extends Base, Java serialization of an instance
 * needs every List_ScitemEntity in scitem to be serializable too, or writing it fails with
 * NotSerializableException.
 */
package com.gardalin.oral.entity;

import java.util.List;

public class List_OwerEntity extends Base {
    private static final long serialVersionUID = 1L;
    private int uid;
    private int tl;
    private int tp;
    /**
     * Float score, 0.0 until set; tl, tp, anslen and evalen default to 0.
     */
    private float sc;
    private int anslen;
    private int evalen;
    private String eva;
    private String evavoice;
    /**
     * Same name as DetailsEntity's totalvoice; the two are stored separately and nothing here
     * copies one to the other.
     */
    private String totalvoice;
    private String labels;
    private String ans;
    private String uname;
    /**
     * addtime and endtime are held as unparsed strings.
     */
    private String addtime;
    private String question;
    private String endtime;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getAnslen() {
        return anslen;
    }

    public void setAnslen(int anslen) {
        this.anslen = anslen;
    }

    public int getEvalen() {
        return evalen;
    }

    public void setEvalen(int evalen) {
        this.evalen = evalen;
    }

    public String getAns() {
        return ans;
    }

    public void setAns(String ans) {
        this.ans = ans;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getTl() {
        return tl;
    }

    public void setTl(int tl) {
        this.tl = tl;
    }

    public String getEva() {
        return eva;
    }

    public void setEva(String eva) {
        this.eva = eva;
    }

    public String getEvavoice() {
        return evavoice;
    }

    public void setEvavoice(String evavoice) {
        this.evavoice = evavoice;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public float getSc() {
        return sc;
    }

    public void setSc(float sc) {
        this.sc = sc;
    }

    /**
     * Declared after the accessors but an ordinary field: null until set, and part of the
     * serialized state.
     */
    private List<List_ScitemEntity> scitem;

    public List<List_ScitemEntity> getScitem() {
        return scitem;
    }

    public void setScitem(List<List_ScitemEntity> scitem) {
        this.scitem = scitem;
    }

    public String getTotalvoice() {
        return totalvoice;
    }

    public void setTotalvoice(String totalvoice) {
        this.totalvoice = totalvoice;
    }
}
