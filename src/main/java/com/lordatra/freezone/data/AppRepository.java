package com.lordatra.freezone.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.draviren.reachall.utils.AppConstants;
import com.lordatra.freezone.model.AppModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The freezone catalogue and FAQs. Both ship with the app: the apps below and the school
 * websites of AppConstants.getSchoolMap().
 */
public final class AppRepository {
    private static AppRepository sInstance;

    /** Sponsored apps: package name, display name. */
    private static final String[][] APPS = {
            {"com.google.android.apps.classroom", "Google Classroom"},
            {"com.google.android.apps.docs", "Google Drive"},
    };

    private static final List<String> FAQS = Arrays.asList(
            "What is the free zone? The apps and websites listed here, opened from this app, use sponsored data.",
            "Why is a VPN connection requested? Sponsored data is carried through it; allow it to browse the free zone.");

    private final MutableLiveData<List<AppModel>> apps;
    private final MutableLiveData<List<String>> faqs = new MutableLiveData<>();

    private AppRepository() {
        List<AppModel> list = new ArrayList<>();
        for (String[] app : APPS) {
            list.add(new AppModel(app[0], app[1], AppModel.CATEGORY_APP));
        }
        // Sorted by name: the school map does not keep an order.
        for (Map.Entry<String, String> site : new TreeMap<>(AppConstants.getSchoolMap()).entrySet()) {
            list.add(new AppModel(site.getValue(), site.getKey(), AppModel.CATEGORY_WEB));
        }
        apps = new MutableLiveData<>(Collections.unmodifiableList(list));
    }

    public static synchronized AppRepository getInstance() {
        if (sInstance == null) {
            sInstance = new AppRepository();
        }
        return sInstance;
    }

    /** Every catalogue entry, apps and websites. */
    public LiveData<List<AppModel>> getApps() {
        return apps;
    }

    /** Delivers the FAQs through the returned LiveData (posted to the main thread). */
    public LiveData<List<String>> loadFaqs() {
        faqs.postValue(FAQS);
        return faqs;
    }
}
