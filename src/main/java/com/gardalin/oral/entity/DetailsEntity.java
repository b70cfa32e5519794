/*
 * Plain data holder for one detail response: a return code and status, a single List_OwerEntity, a
 * list of List_ElsesEntity entries, and total, totalvoice and refans strings, each with a getter
 * and setter. Unlike most entities here it does not extend Base, so it is not Serializable.
 */
package com.gardalin.oral.entity;

import java.util.List;

public class DetailsEntity{
    private int totallen;


    public int getTotallen() {
        return totallen;
    }

    public void setTotallen(int totallen) {
        this.totallen = totallen;
    }

    /**
     * Numeric return code kept apart from the textual status field.
     */
    private int ret;
    private String status;

    private List_OwerEntity ower;

    /**
     * Stays null until set; callers iterating it must handle the null case.
     */
    private List<List_ElsesEntity> elses;
    private String total;
    private String totalvoice;
    private String refans;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List_OwerEntity getOwer() {
        return ower;
    }

    public void setOwer(List_OwerEntity ower) {
        this.ower = ower;
    }

    public List<List_ElsesEntity> getElses() {
        return elses;
    }

    public void setElses(List<List_ElsesEntity> elses) {
        this.elses = elses;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotalvoice() {
        return totalvoice;
    }

    public void setTotalvoice(String totalvoice) {
        this.totalvoice = totalvoice;
    }

    public String getRefans() {
        return refans;
    }

    public void setRefans(String refans) {
        this.refans = refans;
    }

}
