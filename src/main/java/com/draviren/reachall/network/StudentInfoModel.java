/*
 * Gson target for the student-count reply. The values in the map stay untyped (Double or nested
 * map), and RetrofitApiRequest casts them.
 */
package com.draviren.reachall.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class StudentInfoModel {

    @Expose
    @SerializedName("student")
    public Map<String, Object> student;

}
