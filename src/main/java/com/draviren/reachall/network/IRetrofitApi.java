/*
 * Declares the Retrofit endpoints for university and student-count data. Their full URLs are built
 * from a base taken from a system property at class load.
 */
package com.draviren.reachall.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface IRetrofitApi {


    /**
     * The system property overrides the built-in gateway address, and both endpoint strings below
     * are fixed from it once.
     */
    String baseUrl = System.getProperty("reachall.analytics.gateway", "https://analytics-gateway.example");
    String urlUniversity = baseUrl + "/dev/v0/university/get/all";
    String urlAnalysis = baseUrl + "/dev/v0/analytics/";

    @GET
    Call<UniversityAllModel> listUniversity(@Url String url);

    @GET
    Call<StudentInfoModel> fetchStudentInfo(@Url String url);

}
