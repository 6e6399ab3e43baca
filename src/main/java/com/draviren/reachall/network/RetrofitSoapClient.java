/*
 * Runs the single sign-on SOAP exchange through one lazily created client. The constructor wires
 * OkHttp with 10-second timeouts and a body-level logger into a Retrofit service that returns
 * RxJava Observables. getSessionId fills the assertion template, pulls the session id out of the
 * reply and stores it encrypted. It then starts findUserInSession, which stores the user name.
 * signoffUser posts the sign-off envelope. Results reach callers only as the SOAP_API_SUCCESS or
 * SOAP_API_ERROR strings.
 */
package com.draviren.reachall.network;

import android.text.TextUtils;

import com.draviren.reachall.utils.PreferenceManager;
import com.draviren.reachall.utils.Utility;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RetrofitSoapClient {
    private static RetrofitSoapClient INSTANCE;

    private final static String TAG = "[dmi]soapClient";

    public ISoapApiService service;

    private RetrofitSoapClient() {
         // The logger is given an empty log method, so the BODY level collects output but nothing
         // is written anywhere.
         HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
            }
        });

        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();

        // The scalars converter is added first so that String bodies are sent as plain XML text.
        // If Gson came first, it would take them and wrap them as JSON strings.
        service = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ISoapApiService.urlSessionAuth)
                .build()
                .create(ISoapApiService.class);
    }

    public static RetrofitSoapClient getInstance() {
        if(INSTANCE==null){
            INSTANCE = new RetrofitSoapClient();
        }
        return INSTANCE;
    }

    public interface soapAPICompleteCallback{
        void onSoapAPIComplete(String apiResponse);
    }

    /**
     * These are the only two values passed to onSoapAPIComplete.
     */
    public final static String SOAP_API_SUCCESS = "api_success";
    public final static String SOAP_API_ERROR = "api_error";

    public void getSessionId(String assertId, soapAPICompleteCallback soapAPICompleteCallback) {
        // The id is XML-escaped before it is placed into the SOAP envelope
        service.postSessionAuthRequest(ISoapApiService.soapenvAuth.replace(ISoapApiService.JOSSO_ASSERTION_ID, TextUtils.htmlEncode(assertId)))
                .subscribeWith(new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody body) {
                try {
                    String sessionResponse = body.string();
                    // For example, a reply with "<ssoSessionId>s1</ssoSessionId>" is cut before
                    // the closing tag and then after the last '>', leaving "s1".
                    if(sessionResponse.contains("ssoSessionId")){
                        // Extract the text content of the ssoSessionId element
                        sessionResponse = sessionResponse.substring(0,sessionResponse.indexOf("</ssoSessionId>"));
                        sessionResponse = sessionResponse.substring(sessionResponse.lastIndexOf(">")+1);

                        // Only the encrypted id is saved. The plain id is passed straight on to
                        // the user lookup.
                        PreferenceManager.getInstance().setString(PreferenceManager.KEY_JOSSO_SESSION_ID, Utility.Encrypt(sessionResponse));
                        findUserInSession(sessionResponse);
                        // Success is reported once the lookup has been started. The lookup never
                        // reports back, so its result is visible only through the stored
                        // preference.
                        soapAPICompleteCallback.onSoapAPIComplete(RetrofitSoapClient.SOAP_API_SUCCESS);
                    }
                    else{
                        soapAPICompleteCallback.onSoapAPIComplete(RetrofitSoapClient.SOAP_API_ERROR);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    soapAPICompleteCallback.onSoapAPIComplete(RetrofitSoapClient.SOAP_API_ERROR);
                }catch (Exception e){
                    e.printStackTrace();
                    soapAPICompleteCallback.onSoapAPIComplete(RetrofitSoapClient.SOAP_API_ERROR);
                }
            }

            @Override
            public void onError(Throwable e) {
                soapAPICompleteCallback.onSoapAPIComplete(RetrofitSoapClient.SOAP_API_ERROR);
            }

            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * Stores the name of the session's user under KEY_USER_RA; a fault stores nothing.
     */
    private void findUserInSession(String sessionId) {
        service.postSessionCheckRequest(ISoapApiService.soapenvSessionCheck.replace(ISoapApiService.JOSSO_SESSION_ID, TextUtils.htmlEncode(sessionId)))
                .subscribeWith(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody body) {
                        try {
                            String userResponse = body.string();
                            if (userResponse.contains("</name>")) {
                                // The SSOUser's own name element follows the name/value pairs of its properties
                                userResponse = userResponse.substring(0, userResponse.lastIndexOf("</name>"));
                                userResponse = userResponse.substring(userResponse.lastIndexOf(">") + 1);
                                PreferenceManager.getInstance().setString(PreferenceManager.KEY_USER_RA, userResponse);
                            }
                        } catch (IOException e) {
                            // Read errors are only printed and transport errors are ignored, so a
                            // failed lookup leaves any earlier stored name in place.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void signoffUser(String sessionId, soapAPICompleteCallback soapAPICompleteCallback) {
        service.postSignoffRequest(ISoapApiService.soapenvSignoff.replace(ISoapApiService.JOSSO_SESSION_ID, TextUtils.htmlEncode(sessionId)))
                .subscribeWith(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody body) {
                        try {
                            // Reading the body consumes and closes it. Success here means only
                            // that a reply was read; its content is not inspected.
                            body.string();
                            soapAPICompleteCallback.onSoapAPIComplete(RetrofitSoapClient.SOAP_API_SUCCESS);
                        } catch (IOException e) {
                            e.printStackTrace();
                            soapAPICompleteCallback.onSoapAPIComplete(RetrofitSoapClient.SOAP_API_ERROR);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        soapAPICompleteCallback.onSoapAPIComplete(RetrofitSoapClient.SOAP_API_ERROR);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
