/*
 * Exposes the shared repository's app list as LiveData for the UI. The LiveData is fetched once
 * when the view model is built, and the same instance is returned on every call.
 */
package com.lordatra.freezone.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lordatra.freezone.data.AppRepository;
import com.lordatra.freezone.model.AppModel;

import java.util.List;

public class AppListViewModel extends AndroidViewModel {
    private final LiveData<List<AppModel>> apps = AppRepository.getInstance().getApps();

    public AppListViewModel(@NonNull Application application) {
        super(application);
    }

    public final LiveData<List<AppModel>> getApps() {
        return this.apps;
    }
}
