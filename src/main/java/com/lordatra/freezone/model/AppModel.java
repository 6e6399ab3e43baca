package com.lordatra.freezone.model;

/**
 * One catalogue entry. The id is the asset id: an app's package name or a website's URL.
 */
public class AppModel {
    public static final String CATEGORY_APP = "app";
    public static final String CATEGORY_WEB = "web";

    private final String id;
    private final String name;
    private final String category;

    public AppModel(String id, String name, String category) {
        this.id = id;
        this.name = name;
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return name;
    }
}
