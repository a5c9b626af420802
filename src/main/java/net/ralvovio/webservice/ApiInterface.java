/*
 * Declares the app's server endpoints for Retrofit. The five sign-in calls (login, register,
 * guest, loginWithGoogle, loginWithBday) send only a body and carry no Authorization header. All
 * the other calls carry that header, and getAppInfo and getTestHistory send no body at all.
 */
package net.ralvovio.webservice;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Every call is a POST relative to ServiceGenerator.baseUrl. The String argument is the full
 * Authorization header value ("Bearer " + token) and the JsonObject is the request body; every
 * reply is read as a JSON object.
 */
public interface ApiInterface {

    @POST("login")
    Call<JsonObject> login(@Body JsonObject body);

    /**
     * The trailing slash is part of the relative path, so Retrofit resolves this call against the
     * base URL as "register/".
     */
    @POST("register/")
    Call<JsonObject> register(@Body JsonObject body);

    @POST("guest")
    Call<JsonObject> guest(@Body JsonObject body);

    @POST("loginWithGoogle")
    Call<JsonObject> loginWithGoogle(@Body JsonObject body);

    @POST("loginWithBday")
    Call<JsonObject> loginWithBday(@Body JsonObject body);

    /**
     * Sends no body, only the Authorization header.
     */
    @POST("getAppInfo")
    Call<JsonObject> getAppInfo(@Header("Authorization") String authorization);

    @POST("getTestHistory")
    Call<JsonObject> getTestHistory(@Header("Authorization") String authorization);

    /**
     * The path uses a hyphen where the method name uses an underscore; only the path string
     * reaches the server.
     */
    @POST("get-question")
    Call<JsonObject> get_question(@Header("Authorization") String authorization, @Body JsonObject body);

    @POST("answer")
    Call<JsonObject> answer(@Header("Authorization") String authorization, @Body JsonObject body);

    @POST("get_iq_question")
    Call<JsonObject> get_iq_question(@Header("Authorization") String authorization, @Body JsonObject body);

    @POST("iq_answer")
    Call<JsonObject> iq_answer(@Header("Authorization") String authorization, @Body JsonObject body);

    @POST("get_iq")
    Call<JsonObject> get_iq(@Header("Authorization") String authorization, @Body JsonObject body);

    @POST("getAnalysis")
    Call<JsonObject> getAnalysis(@Header("Authorization") String authorization, @Body JsonObject body);

    @POST("paginationRank")
    Call<JsonObject> paginationRank(@Header("Authorization") String authorization, @Body JsonObject body);
}
