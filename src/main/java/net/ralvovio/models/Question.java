/*
 * Serializable model of one question: its content, its options and four choice strings, plus
 * per-question answer state (selection, typed text, answered flags and submitted option id). Every
 * setter stores its value without checks, and no setter updates any other field. Only
 * getOptionSelectedOPId derives a value, turning the 1-based selected position into the id of the
 * matching option.
 */
package net.ralvovio.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {
    private String qid;
    private String question;
    private ArrayList<String> queimg;
    private String questiontype;
    private String optiontype;
    private String anstype;
    private ArrayList<Option> options;
    private String choice1;
    private String choice2;
    private String choice3;
    private String choice4;
    private boolean currentSelected = false;
    /**
     * 1-based position into options; the default of -1 makes getOptionSelectedOPId return null.
     */
    private int optionSelected = -1;
    private int questionNumber;
    /**
     * Starts as an empty string rather than null, so reading it before any answer is typed gives
     * "".
     */
    private String editTextAnswer="";
    /**
     * Set independently of isAnsweredWithOption; changing one flag leaves the other as it was.
     */
    private boolean isAnswered=false;
    private boolean isAnsweredWithOption=false;
    private String optionSelectedOPId=null;
    /**
     * Stays -1 until setFinalOptionIdSubmitted is called.
     */
    private int finalOptionIdSubmitted=-1;

    public String getChoice3() {
        return choice3;
    }

    public void setChoice3(String choice3) {
        this.choice3 = choice3;
    }

    public String getChoice4() {
        return choice4;
    }

    public void setChoice4(String choice4) {
        this.choice4 = choice4;
    }

    public String getChoice1() {
        return choice1;
    }

    public void setChoice1(String choice1) {
        this.choice1 = choice1;
    }

    public String getChoice2() {
        return choice2;
    }

    public void setChoice2(String choice2) {
        this.choice2 = choice2;
    }

    public int getFinalOptionIdSubmitted() {
        return finalOptionIdSubmitted;
    }

    public void setFinalOptionIdSubmitted(int finalOptionIdSubmitted) {
        this.finalOptionIdSubmitted = finalOptionIdSubmitted;
    }

    public boolean isAnsweredWithOption() {
        return isAnsweredWithOption;
    }

    public void setAnsweredWithOption(boolean answeredWithOption) {
        isAnsweredWithOption = answeredWithOption;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    /**
     * Subtracts 1 from optionSelected to index options: with three options and optionSelected 2 it
     * returns options.get(1)'s id. A null list, or a position of 0, -1 or 4, throws inside the
     * try, and that exception becomes null, as does any exception from getOpid.
     */
    public String getOptionSelectedOPId() {
        try{return  options.get(optionSelected-1).getOpid();}catch(Exception e){return null;}
    }

     public int getOptionSelected() {
        return optionSelected;
    }

    /**
     * Accepts any int; a position outside the options list shows up only as null from
     * getOptionSelectedOPId.
     */
    public void setOptionSelected(int optionSelected) {
        this.optionSelected = optionSelected;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public String getEditTextAnswer() {
        return editTextAnswer;
    }

    public void setEditTextAnswer(String editTextAnswer) {
        this.editTextAnswer = editTextAnswer;
    }

    public boolean isCurrentSelected() {
        return currentSelected;
    }

    public void setCurrentSelected(boolean currentSelected) {
        this.currentSelected = currentSelected;
    }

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

    public ArrayList<Option> getOptions() {
        return options;
    }

    /**
     * Keeps the caller's list itself, so options added or removed later also change which id
     * getOptionSelectedOPId returns.
     */
    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }


}
