/*
 * Plain holder of ten string fields, each with a getter and setter, in two groups marked by the
 * prefixes ans_ and lb_. Every field starts as an empty string, so a getter returns "" rather than
 * null until a setter stores something else.
 */
package net.ralvovio;

public class Model {
    /**
     * The ans_ fields hold four values as text; nothing here checks or converts them.
     */
    String ans_opid = "";
    String ans_optype = "";
    String ans_opans = "";
    String ans_opimg = "";
    /**
     * The lb_ fields are strings too, lb_rank and lb_iq included, so any numeric use must parse
     * them first.
     */
    String lb_uid = "";
    String lb_user = "";
    String lb_rank = "";
    String lb_level = "";
    String lb_dp = "";
    String lb_iq = "";

    public String getLb_uid() {
        return lb_uid;
    }

    public void setLb_uid(String lb_uid) {
        this.lb_uid = lb_uid;
    }

    public String getLb_user() {
        return lb_user;
    }

    public void setLb_user(String lb_user) {
        this.lb_user = lb_user;
    }

    public String getLb_rank() {
        return lb_rank;
    }

    public void setLb_rank(String lb_rank) {
        this.lb_rank = lb_rank;
    }

    public String getLb_level() {
        return lb_level;
    }

    public void setLb_level(String lb_level) {
        this.lb_level = lb_level;
    }

    public String getLb_dp() {
        return lb_dp;
    }

    public void setLb_dp(String lb_dp) {
        this.lb_dp = lb_dp;
    }

    public String getLb_iq() {
        return lb_iq;
    }

    public void setLb_iq(String lb_iq) {
        this.lb_iq = lb_iq;
    }

    public String getAns_opid() {
        return ans_opid;
    }

    public void setAns_opid(String ans_opid) {
        this.ans_opid = ans_opid;
    }

    public String getAns_optype() {
        return ans_optype;
    }

    public void setAns_optype(String ans_optype) {
        this.ans_optype = ans_optype;
    }

    public String getAns_opans() {
        return ans_opans;
    }

    public void setAns_opans(String ans_opans) {
        this.ans_opans = ans_opans;
    }

    public String getAns_opimg() {
        return ans_opimg;
    }

    public void setAns_opimg(String ans_opimg) {
        this.ans_opimg = ans_opimg;
    }
}
