package net.ralvovio.levelmodel;

/**
 * Reply of answer. isCorrect 1 means the answer was right; eligibility is the level the user may
 * play next. correctAns holds the correct option id(s), space separated, or the expected text.
 */
public class SubmitAnswer {
    private int isCorrect;
    /**
     * Several correct options arrive as one string, e.g. "12 15"; split on spaces to compare ids.
     */
    private String correctAns;
    /**
     * Spelled as the JSON field name; Gson maps fields by name, so renaming it breaks parsing.
     */
    private String explaination;
    private int eligibility;
    private int attempted;
    private int correct;
    private String url;

    public int getIsCorrect() {
        return isCorrect;
    }

    public String getCorrectAns() {
        return correctAns;
    }

    public String getExplaination() {
        return explaination;
    }

    public int getEligibility() {
        return eligibility;
    }

    public int getAttempted() {
        return attempted;
    }

    public int getCorrect() {
        return correct;
    }

    public String getUrl() {
        return url;
    }
}
