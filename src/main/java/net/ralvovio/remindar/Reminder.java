package net.ralvovio.remindar;

/**
 * One reminder row: message, start date ("d/M/yyyy"), time ("HH:mm"), whether it repeats, the
 * repeat count and unit (e.g. "1" and "Day"), and whether it is active ("true"/"false").
 */
public class Reminder {
    private String title;
    private String date;
    private String time;
    /**
     * "true" or "false" as text, like active, since the table stores every column as TEXT.
     */
    private String repeat;
    /**
     * A count as text: "2" with repeatType "Day" means every two days; parse it before use.
     */
    private String repeatNo;
    private String repeatType;
    private String active;

    public Reminder(String title, String date, String time, String repeat, String repeatNo, String repeatType, String active) {
        this.title = title;
        this.date = date;
        this.time = time;
        this.repeat = repeat;
        this.repeatNo = repeatNo;
        this.repeatType = repeatType;
        this.active = active;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getRepeatNo() {
        return repeatNo;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public String getActive() {
        return active;
    }
}
