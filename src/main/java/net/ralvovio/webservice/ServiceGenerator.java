package net.ralvovio.webservice;

import android.os.Handler;
import android.os.Looper;

import net.ralvovio.DomainURL;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for ApiInterface. The base URL is DomainURL.BaseURL unless the system
 * property "ralvovio.baseUrl" names another server; it must end with "/".
 */
public class ServiceGenerator {
    /**
     * Non-final: reassigning it affects only services created afterwards with the new value.
     */
    public static String baseUrl = System.getProperty("ralvovio.baseUrl", DomainURL.BaseURL);

    /**
     * Replies are delivered on the main thread, as on a device: Retrofit chooses its default
     * callback thread from the VM name, so the executor is given explicitly.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(command -> mainHandler.post(command))
                .build();
        return retrofit.create(serviceClass);
    }
}
