package net.ralvovio.utils;

import java.util.Random;

/**
 * Text helpers for the daily streak message.
 */
public class CommonUtils {
    private static final String[] THOUGHTS = {
            "Keep going, every puzzle makes you sharper!",
            "Great minds train every day.",
            "Small steps every day lead to big results.",
            "Your brain is a muscle, keep it working!",
            "Consistency is the key to success.",
            "Challenge yourself and watch yourself grow."
    };
    /**
     * One shared Random; nextInt(6) returns 0 to 5, every index of THOUGHTS.
     */
    private static final Random RANDOM = new Random();

    /**
     * One motivating sentence picked at random.
     */
    public static String getRandomThought() {
        return THOUGHTS[RANDOM.nextInt(THOUGHTS.length)];
    }

    /**
     * The number with its English ordinal suffix: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st,
     * 22nd, 101st, 111th.
     */
    public static String getSuffixWithNumber(int number) {
        // abs keeps the remainders non-negative, so -1 gives "-1st" and -12 gives "-12th".
        int lastTwo = Math.abs(number) % 100;
        int last = Math.abs(number) % 10;
        String suffix;
        // 11 to 13 are checked first: 111 ends in 1 but takes "th".
        if (lastTwo >= 11 && lastTwo <= 13) {
            suffix = "th";
        } else if (last == 1) {
            suffix = "st";
        } else if (last == 2) {
            suffix = "nd";
        } else if (last == 3) {
            suffix = "rd";
        } else {
            suffix = "th";
        }
        return number + suffix;
    }
}
