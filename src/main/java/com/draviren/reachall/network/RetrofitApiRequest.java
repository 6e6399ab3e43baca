/*
 * Fetches the university list and student counts over Retrofit through one shared instance and a
 * lazily built API interface. Each public method queues an asynchronous call and reports back
 * through its own callback interface. A non-2xx response or a network failure is reported as null,
 * so callers must handle null results.
 */
package com.draviren.reachall.network;

import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiRequest {

    private static String TAG = "[dmi]RetrofitApiRequest";
    private static RetrofitApiRequest mInstance;

    private RetrofitApiRequest() {
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized RetrofitApiRequest getInstance() {
        if (mInstance == null) {
            mInstance = new RetrofitApiRequest();
        }

        return mInstance;
    }

    private IRetrofitApi mRetrofitAPI;

    /**
     * The Retrofit service is built on first use and kept. The base URL is required by the
     * builder, though each call passes its own full URL.
     */
    private IRetrofitApi getNetworkInterface() {
        if (mRetrofitAPI == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(IRetrofitApi.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            mRetrofitAPI = retrofit.create(IRetrofitApi.class);
        }
        return mRetrofitAPI;
    }


    public interface getUniversityListCallback {
        void onResponse(UniversityAllModel response);
    }

    public void getUniversityList(getUniversityListCallback callback) {
        Log.i(TAG, "getUniversityList : ");
        IRetrofitApi api = getNetworkInterface();
        String url = IRetrofitApi.urlUniversity;
        api.listUniversity(url)
                .enqueue(new Callback<UniversityAllModel>() {
                    @Override
                    public void onResponse(Call<UniversityAllModel> call, Response<UniversityAllModel> response) {
                        Log.i(getTag(), "getUniversityList Response : \n" +
                                "code:" + response.code() + "\n" +
                                "isSuccessful: " + response.isSuccessful()
                        );

                        if (response.isSuccessful()) {
                            UniversityAllModel model = response.body();
                            int uniCount = model.universities.size();
                            for (UniversityModel universityModel : model.universities) {
                                String uniCode = universityModel.name;
                            }
                            // A successful response forwards the parsed body as is. An HTTP error
                            // or a failure both report null.
                            callback.onResponse(model);
                        } else {
                            callback.onResponse(null);
                        }

                    }

                    @Override
                    public void onFailure(Call<UniversityAllModel> call, Throwable t) {
                        callback.onResponse(null);
                    }
                });
    }

    public interface getStudentInfoCallback {
        void onStudentInfoResponse(String active, String total);
    }

    /**
     * The URL is urlAnalysis followed by univCode, a slash and sd. For example, codes "U1" and
     * "2020" append "U1/2020".
     */
    public void getStudentCount(String univCode, String sd, getStudentInfoCallback callback) {

        Log.i(TAG, "getStudentCount");
        IRetrofitApi api = getNetworkInterface();

        String url = IRetrofitApi.urlAnalysis + univCode + "/" + sd;
        api.fetchStudentInfo(url).enqueue(new Callback<StudentInfoModel>() {
            @Override
            public void onResponse(Call<StudentInfoModel> call, Response<StudentInfoModel> response) {
                Log.i(getTag(), "getStudentCount Response : \n" +
                        "code:" + response.code() + "\n" +
                        "isSuccessful: " + response.isSuccessful());
                String active = "";
                String total = "";
                // A success yields strings that may be empty when a key is absent. An HTTP error
                // or failure yields nulls, so callers can tell "no data" from "request failed".
                if (response.isSuccessful()) {
                    StudentInfoModel model = response.body();
                    try {
                        if (model != null && model.student != null) {
                            // Counts arrive as doubles; keep only the integer part
                            if (model.student.containsKey("today")) {
                                // Gson reads untyped JSON numbers as Double. For example, 42
                                // arrives as 42.0, prints as "42.0" and is cut to "42".
                                active = Double.toString((double) model.student.get("today"));
                                if (active.contains(".")) {
                                    active = active.substring(0, active.indexOf("."));
                                }

                            }
                            // The university entry is a nested object keyed by sd, which Gson
                            // returns as a LinkedTreeMap. Its value for sd is the total.
                            if (model.student.containsKey(univCode)) {
                                LinkedTreeMap universityCounts = (LinkedTreeMap) model.student.get(univCode);
                                total = Double.toString((double) universityCounts.get(sd));
                                if (total.contains(".")) {
                                    total = total.substring(0, total.indexOf("."));
                                }
                            }

                        }
                    } catch (Exception e) {
                        // A parsing error is swallowed. Whatever was parsed before it is still
                        // sent, for example a filled active count with an empty total.
                        e.printStackTrace();
                    }

                    callback.onStudentInfoResponse(active, total);
                } else {
                    callback.onStudentInfoResponse(null, null);
                }
            }

            @Override
            public void onFailure(Call<StudentInfoModel> call, Throwable t) {
                callback.onStudentInfoResponse(null, null);
            }
        });
    }
}
