package net.ralvovio.levelmodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of get_question: status 1 means a question is present. time is the countdown in seconds,
 * as text; queToken goes back as "token" with the answer.
 */
public class LevelQuestionDTO implements Serializable {
    private int status;
    /**
     * Kept as text, so it must be parsed to an int before it is used as a countdown.
     */
    private String time;
    private int score;
    private int attempted;
    private int correct;
    private String queToken;
    private LevelQuestion question;
    /**
     * Null when the reply has no options field, since Gson leaves absent fields unset.
     */
    private ArrayList<Option> options;

    public int getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public int getScore() {
        return score;
    }

    public int getAttempted() {
        return attempted;
    }

    public int getCorrect() {
        return correct;
    }

    public String getQueToken() {
        return queToken;
    }

    public LevelQuestion getQuestion() {
        return question;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }
}
