/*
 * Asks the shared repository to load FAQs once when the view model is created. The class keeps no
 * data of its own.
 */
package com.lordatra.freezone.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.lordatra.freezone.data.AppRepository;

public class FAQViewModel extends AndroidViewModel {

    public FAQViewModel(@NonNull Application application) {
        super(application);

        AppRepository.getInstance().loadFaqs();
    }
}
