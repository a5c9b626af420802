/*
 * Serializable holder for a question's id, text, image list and three type strings, read and
 * written only through plain getters and setters that store values without any checks.
 */
package net.ralvovio.levelmodel;

import java.io.Serializable;
import java.util.ArrayList;

public class LevelQuestion implements Serializable {
    private String qid;
    private String question;
    private ArrayList<String> queimg;
    private String questiontype;
    private String optiontype;
    private String anstype;


    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public ArrayList<String> getQueimg() {
        return queimg;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes made through either
     * reference show up in both.
     */
    public void setQueimg(ArrayList<String> queimg) {
        this.queimg = queimg;
    }

    public String getQuestiontype() {
        return questiontype;
    }

    public void setQuestiontype(String questiontype) {
        this.questiontype = questiontype;
    }

    public String getOptiontype() {
        return optiontype;
    }

    public void setOptiontype(String optiontype) {
        this.optiontype = optiontype;
    }

    public String getAnstype() {
        return anstype;
    }

    public void setAnstype(String anstype) {
        this.anstype = anstype;
    }

}
