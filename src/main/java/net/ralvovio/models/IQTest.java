package net.ralvovio.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One IQ test as returned by get_iq_question. Travels as the "iqTest" intent extra and is stored
 * in preferences while the test runs. The time is in seconds. singleAnswerSubmitted is client
 * state: it turns true once the server has accepted an answer of this test.
 */
public class IQTest implements Serializable {
    private String tkey;
    private String testToken;
    /**
     * Seconds for the whole test, e.g. 600 for ten minutes.
     */
    private int time;
    private ArrayList<Question> questions;
    /**
     * Absent from the server reply; the class has a default constructor, which Gson uses, so this
     * stays false until set.
     */
    private boolean singleAnswerSubmitted = false;

    public String getTkey() {
        return tkey;
    }

    public String getTestToken() {
        return testToken;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<Question> questions) {
        this.questions = questions;
    }

    public boolean isSingleAnswerSubmitted() {
        return singleAnswerSubmitted;
    }

    public void setSingleAnswerSubmitted(boolean singleAnswerSubmitted) {
        this.singleAnswerSubmitted = singleAnswerSubmitted;
    }
}
