/*
 * Data holder for each element of DetailsEntity's elses list, with a getter and setter per field.
 * It carries most of List_OwerEntity's fields (uid, tl, tp, sc, lengths, answer, evaluation text
 * and voice, labels, add time, user name, scitem list) but adds avatar and omits question, endtime
 * and totalvoice. It does not extend Base, so it is not Serializable.
 */
package com.gardalin.oral.entity;

import java.util.List;

public class List_ElsesEntity {
    private int uid;
    private int tl;
    private String eva;
    private int tp;
    /**
     * Score as float, defaulting to 0.0.
     */
    private float sc;
    private String avatar;// 头像
    private  String labels;
    private  String addtime;
    /**
     * anslen and evalen are ints defaulting to 0, separate from the ans and evavoice strings they
     * sit beside.
     */
    private int anslen;
    private int evalen;
    private String ans;
    private String uname;
    private String evavoice;
    /**
     * Null until set; holds List_ScitemEntity items for this entry.
     */
    private List<List_ScitemEntity> scitem;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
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

    public List<List_ScitemEntity> getScitem() {
        return scitem;
    }

    public void setScitem(List<List_ScitemEntity> scitem) {
        this.scitem = scitem;
    }

}
