/*
 * Serializable holder for one question in a result analysis. It stores the question text, the
 * answer, option and question type strings, the option list, image paths, the correct and given
 * answers as untyped Objects, a correctness flag, an explanation and a base64 string. It also
 * carries per-item display state: colour and drawable resource ids, expand and collapse icons, and
 * whether the explanation is expanded. A screen can set this state once and rebind from the
 * object. The defaults are a white card and text, a white explanation background, black icons and
 * a collapsed explanation.
 */
package net.ralvovio.refresh.models;

import java.io.Serializable;
import java.util.ArrayList;

import net.ralvovio.R;

public class AnalysisQuestion implements Serializable {
   /**
    * Null until setOptions is called. getOptions returns the stored list itself, so changes made
    * through it show in this object.
    */
   private  ArrayList<OptionQuestion>options;
   private  String question,anstype,optiontype,questiontype;
   private  ArrayList<String> queimg;
   /**
    * Both answers are typed as Object, so callers must cast them to whatever form the data
    * actually has.
    */
   private  Object ans, answered;
   /**
    * isCorrect is an int rather than a boolean; like questionNumber, it is 0 until it is set.
    */
   private  int isCorrect, questionNumber;
   private String exp,base64String;
   /**
    * Each of these ints holds a resource id rather than a resolved colour, so a Context is needed
    * to turn it into a colour or drawable.
    */
   private int cardBackground = R.color.white;
   private int questionTextColor = R.color.white;
   /**
    * Starts false, so the explanation first shows collapsed with expandIcon.
    */
   private boolean expanded=false;
   private int explainationCardBackground = R.drawable.bg_explaination_white;
   private int explainationTextColor = R.color.white;
   private int expandIcon = R.drawable.ic_expand_black;
   private int collapseIcon = R.drawable.ic_collapse_black;

    public int getCollapseIcon() {
        return collapseIcon;
    }

    public void setCollapseIcon(int collapseIcon) {
        this.collapseIcon = collapseIcon;
    }

    public int getExpandIcon() {
        return expandIcon;
    }

    public void setExpandIcon(int expandIcon) {
        this.expandIcon = expandIcon;
    }

    public int getExplainationCardBackground() {
        return explainationCardBackground;
    }

    public void setExplainationCardBackground(int explainationCardBackground) {
        this.explainationCardBackground = explainationCardBackground;
    }

    /**
     * The accessor names differ from the field: this pair reads and writes explainationTextColor.
     */
    public int getViewExplainationLabelTextColor() {
        return explainationTextColor;
    }

    public void setViewExplainationLabelTextColor(int viewExplainationLabelTextColor) {
        this.explainationTextColor = viewExplainationLabelTextColor;
    }

    public int getQuestionTextColor() {
        return questionTextColor;
    }

    public void setQuestionTextColor(int questionTextColor) {
        this.questionTextColor = questionTextColor;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public int getCardBackground() {
        return cardBackground;
    }

    public void setCardBackground(int cardBackground) {
        this.cardBackground = cardBackground;
    }

    public Object getAns() {
        return ans;
    }

    public void setAns(Object ans) {
        this.ans = ans;
    }

    public Object getAnswered() {
        return answered;
    }

    public void setAnswered(Object answered) {
        this.answered = answered;
    }

    public ArrayList<String> getQueimg() {
        return queimg;
    }

    public void setQueimg(ArrayList<String> queimg) {
        this.queimg = queimg;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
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

    public ArrayList<OptionQuestion> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<OptionQuestion> options) {
        this.options = options;
    }

    public int getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(int isCorrect) {
        this.isCorrect = isCorrect;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getBase64String() {
        return base64String;
    }

    public void setBase64String(String base64String) {
        this.base64String = base64String;
    }
}
