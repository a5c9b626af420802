/*
 * Typed getters and setters over PreferenceUtil's default preference file, each pair bound to one
 * key constant. Simple values are stored as they are, and a fixed default is returned when the key
 * is absent. User, PackageInfo, AnalysisDTO and IQTest are stored as Gson JSON strings and parsed
 * back on each read. Nothing is cached here, so every call goes through to PreferenceUtil.
 */
package net.ralvovio.refresh.utils;

import com.google.gson.Gson;

import net.ralvovio.models.IQTest;
import net.ralvovio.refresh.models.AnalysisDTO;
import net.ralvovio.refresh.models.PackageInfo;
import net.ralvovio.refresh.models.User;

public class PreferenceHelper {
    /**
     * These strings are the persisted key names, so changing one makes values saved under the old
     * string unreachable.
     */
    private final static String USER_ID = "USER_ID";
    private final static String USER = "USER";
    private final static String levelClk = "levelClk";
    private final static String theme = "lightTheme";
    private final static String streakVisibleDate = "streakVisibleDate";
    private final static String stakeCount = "stakeCount";
    private final static String secondDate = "secondDate";
    private final static String firstDate = "firstDate";
    /**
     * The stored key is the string "remindar", not the constant's name; reads and writes must keep
     * using this exact string.
     */
    private final static String defaultReminder = "remindar";
    private final static String tkey = "tkey";
    private final static String questionCount = "questionCount";
    private final static String SHOW_AD = "SHOW_AD";
    private final static String GOOGLE_SIGN_IN = "GOOGLE_SIGN_IN";
    private final static String PACKAGE_INFO = "PACKAGE_INFO";
    private final static String ANALYSIS_DTO = "AnalysisDTO";
    private final static String NIGHT_MODE_ENABLE = "NIGHT_MODE_ENABLE";
    private final static String IQTEST = "IQTEST";
    private final static String lastTimeSaved = "lastTimeSaved";
    private final static String isTimeOut = "isTimeOut";
    private final static String isSingleAnswerSubmitted = "isSingleAnswerSubmitted";
    private final static String base64Image = "base64Image";
    private final static String lastDateVisited = "lastDateVisited";


    /**
     * Defaults to true, so ads show until setShowAd(false) has been stored.
     */
    public static boolean showAd(){ return PreferenceUtil.getBoolean(SHOW_AD, true); }
    public static void setShowAd(boolean showAd){ PreferenceUtil.putBoolean(SHOW_AD, showAd); }

    /**
     * Returns an empty string, not null, when no id has been saved.
     */
    public static String getUserId(){ return PreferenceUtil.getString(USER_ID, ""); }
    public static void setUserId(String userId){ PreferenceUtil.putString(USER_ID, userId); }

    /**
     * Returns null both when nothing is stored and when the JSON fails to parse; the parse error
     * is printed, not thrown.
     */
    public static User getUser() {
        Gson gson = new Gson();
        User user = null;
        String json = PreferenceUtil.getString(USER, null);
        if (json != null) {
            try{
                user = gson.fromJson(json, User.class);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return user;
    }
    /**
     * Gson writes a null user as the text "null", which getUser parses back to null. If
     * serialization throws, json stays null, and putting a null string removes the key, so getUser
     * also returns null afterwards.
     */
    public static void setUser(User user) {
        Gson gson = new Gson();
        String json = null;
        try{
            json = gson.toJson(user);

        }catch (Exception e){
            e.printStackTrace();
        }
        PreferenceUtil.putString(USER, json);
    }

    public static String getLevelClk(){ return PreferenceUtil.getString(levelClk, ""); }
    public static void setLevelClk(String levelClick){ PreferenceUtil.putString(levelClk, levelClick); }

    /**
     * When no theme has been saved, the result is the string "1".
     */
    public static String getThemeOfApp(){
        return PreferenceUtil.getString(theme,"1");
    }

    public static void setThemeOfApp(String appTheme){
        PreferenceUtil.putString(theme,appTheme);
    }

    /**
     * Returns null until a date string has been saved.
     */
    public static String getLastDateOfStreakVisible(){
        return PreferenceUtil.getString(streakVisibleDate,null);
    }
    public static void setLastDateOfStreakVisible(String date){
        PreferenceUtil.putString(streakVisibleDate,date);
    }

    /**
     * Reads the count under the key "stakeCount", starting at 0.
     */
    public static int getStakeCount(){
        return PreferenceUtil.getInt(stakeCount,0);
    }
    public static void setStakeCount(int count){
        PreferenceUtil.putInt(stakeCount,count);
    }

    /**
     * -1 marks "never set"; callers must check for it before treating the value as a timestamp.
     */
    public static long getFirstDate(){
        return PreferenceUtil.getLong(firstDate,-1);
    }
    public static void setFirstDate(long date){
        PreferenceUtil.putLong(firstDate,date);
    }


    public static long getSecondDate(){
        return PreferenceUtil.getLong(secondDate,-1);
    }
    public static void setSecondDate(long date){
        PreferenceUtil.putLong(secondDate,date);
    }

    /**
     * False until setDefaultReminder(true) has been stored.
     */
    public static boolean isDefaultReminderSet(){
        return PreferenceUtil.getBoolean(defaultReminder, false);
    }
    public static void setDefaultReminder(boolean defaultReminderSet){
        PreferenceUtil.putBoolean(defaultReminder,defaultReminderSet);
    }

    public static String getTKey(){
        return PreferenceUtil.getString(tkey,null);
    }
    public static void setTKey(String testKey){
        PreferenceUtil.putString(tkey,testKey);
    }

    /**
     * The count starts at 1, not 0, when nothing is stored.
     */
    public static int questionCount(){ return PreferenceUtil.getInt(questionCount, 1); }

    public static void setQuestionCount(int questionCount){
        // The class name is needed because the parameter shadows the key field of the same name;
        // without it, the count would be used as its own key.
        PreferenceUtil.putInt(PreferenceHelper.questionCount, questionCount);
    }


    public static boolean isGoogleSignIn(){
        return PreferenceUtil.getBoolean(GOOGLE_SIGN_IN, false);
    }
    public static void setGoogleSignIn(boolean googleSignIn){
        PreferenceUtil.putBoolean(GOOGLE_SIGN_IN, googleSignIn);
    }


    /**
     * Same read pattern as getUser: a missing key or bad JSON both give null.
     */
    public static PackageInfo getPackageInfo() {
        Gson gson = new Gson();
        PackageInfo packageInfo = null;
        String json = PreferenceUtil.getString(PACKAGE_INFO, null);
        if (json != null) {
            try{
                packageInfo = gson.fromJson(json, PackageInfo.class);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    /**
     * Same write pattern as setUser: a null or unserializable value leaves no PACKAGE_INFO entry.
     */
    public static void setPackageInfo(PackageInfo packageInfo) {
        Gson gson = new Gson();
        String json = null;
        try{
            json = gson.toJson(packageInfo);

        }catch (Exception e){
            e.printStackTrace();
        }
        PreferenceUtil.putString(PACKAGE_INFO, json);
    }


    /**
     * A missing key or unparseable JSON gives null; errors are only printed.
     */
    public static AnalysisDTO getAnalysisDTO() {
        Gson gson = new Gson();
        AnalysisDTO analysisDTO = null;
        String json = PreferenceUtil.getString(ANALYSIS_DTO, null);
        if (json != null) {
            try{
                analysisDTO = gson.fromJson(json, AnalysisDTO.class);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return analysisDTO;
    }

    /**
     * A null analysis is stored as "null" and reads back as null.
     */
    public static void setAnalysisDTO(AnalysisDTO analysisDTO) {
        Gson gson = new Gson();
        String json = null;
        try{
            json = gson.toJson(analysisDTO);

        }catch (Exception e){
            e.printStackTrace();
        }
        PreferenceUtil.putString(ANALYSIS_DTO, json);
    }

    public static boolean isNightModeEnable(){
        return PreferenceUtil.getBoolean(NIGHT_MODE_ENABLE, false);
    }
    public static void setNightModeEnable(boolean nightModeEanble){
        PreferenceUtil.putBoolean(NIGHT_MODE_ENABLE, nightModeEanble);
    }

    /**
     * Follows the same pattern, returning the last saved test or null.
     */
    public static IQTest getIQTest() {
        Gson gson = new Gson();
        IQTest iqTest = null;
        String json = PreferenceUtil.getString(IQTEST, null);
        if (json != null) {
            try{
                iqTest = gson.fromJson(json, IQTest.class);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return iqTest;
    }

    /**
     * A failed serialization removes the IQTEST entry instead of keeping the old test.
     */
    public static void setIQTest(IQTest iqTest) {
        Gson gson = new Gson();
        String json = null;
        try{
            json = gson.toJson(iqTest);

        }catch (Exception e){
            e.printStackTrace();
        }
        PreferenceUtil.putString(IQTEST, json);
    }

    public static String getLastTimeSaved(){
        return PreferenceUtil.getString(lastTimeSaved,null);
    }

    public static void setLastTimeSaved(String lastTime){
        PreferenceUtil.putString(lastTimeSaved, lastTime);
    }
    public static boolean isTimeOut(){
        // Inside this method the name isTimeOut refers to the static key field, not the method.
        return PreferenceUtil.getBoolean(isTimeOut,false);
    }
    public static void setTimeOut(boolean isTimeOut){
        // Qualified so that the key field is used rather than the boolean parameter with the same
        // name.
        PreferenceUtil.putBoolean(PreferenceHelper.isTimeOut, isTimeOut);
    }

    public static boolean isSingleAnswerSubmitted(){
        return PreferenceUtil.getBoolean(isSingleAnswerSubmitted,false);
    }
    public static void setSingleAnswerSubmitted(boolean isAnswerSubmitted){
        // Qualified for the same reason: the parameter shadows the key field.
        PreferenceUtil.putBoolean(PreferenceHelper.isSingleAnswerSubmitted, isAnswerSubmitted);
    }

    /**
     * The image is kept as one plain string and returns null when none is saved.
     */
    public static String getBase64Image(){
        return PreferenceUtil.getString(base64Image,null);
    }
    public static void setBase64Image(String imageBase64){
        PreferenceUtil.putString(base64Image,imageBase64);
    }

    /**
     * -1 means no visit has been recorded yet.
     */
    public static long getLastDateVisited(){
        return PreferenceUtil.getLong(lastDateVisited,-1);
    }
    public static void setLastDateVisited(long date){
        PreferenceUtil.putLong(lastDateVisited,date);
    }
}
