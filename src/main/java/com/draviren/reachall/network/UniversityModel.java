package com.draviren.reachall.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UniversityModel {
    @Expose
    @SerializedName("name")
    public String name;
}
