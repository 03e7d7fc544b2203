package evbetec.shoutlab.asia;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * One shared Retrofit instance for the app's server. Api paths resolve against BASE_URL.
 */
public class RetrofitClient {

    /**
     * The server's address, set by the "baseUrl" system property. The default is the server
     * stand-in (stubs/server) on this machine.
     */
    private static final String BASE_URL = System.getProperty("baseUrl", "http://localhost:8080/");
    private static RetrofitClient mInstance;
    private Retrofit retrofit;

    private RetrofitClient() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                // An error status carries no reply body for the screens to read, so it fails the
                // call and reaches their onFailure, with the same message as Retrofit's
                // HttpException.
                .client(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        okhttp3.Response response = chain.proceed(chain.request());
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("HTTP " + response.code() + " " + response.message());
                        }
                        return response;
                    }
                }).build())
                // Callbacks run on the main thread, so the screens can show dialogs in them.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }

    public static synchronized RetrofitClient getInstance() {
        if (mInstance == null) {
            mInstance = new RetrofitClient();
        }
        return mInstance;
    }

    public Api getApi() {
        return retrofit.create(Api.class);
    }
}
