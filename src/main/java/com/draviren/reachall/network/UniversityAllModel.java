/*
 * Gson target for the university list reply. The universities list may be absent, and is then
 * null.
 */
package com.draviren.reachall.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UniversityAllModel {
    @Expose
    @SerializedName("universities")
    public List<UniversityModel> universities;
}
