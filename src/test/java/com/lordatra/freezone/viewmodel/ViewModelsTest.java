package com.lordatra.freezone.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.draviren.reachall.utils.AppConstants;
import com.lordatra.freezone.data.AppRepository;
import com.lordatra.freezone.model.AppModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ViewModelsTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void catalogueHoldsAppsAndTheSchoolWebsites() {
        List<AppModel> apps = new ViewModelProvider(activity).get(AppListViewModel.class).getApps().getValue();
        Map<String, String> sites = new HashMap<>();
        int appCount = 0;
        for (AppModel app : apps) {
            if (AppModel.CATEGORY_WEB.equals(app.getCategory())) sites.put(app.getName(), app.getId());
            else if (AppModel.CATEGORY_APP.equals(app.getCategory())) appCount++;
        }
        assertEquals(AppConstants.getSchoolMap(), sites);
        assertEquals(45, sites.size());
        assertEquals("https://sites.google.com/a/canoasedu.rs.gov.br/atividadestheodorobogen2/home",
                sites.get("EMEF Theodoro Bogen"));
        assertEquals(apps.size(), sites.size() + appCount);
    }

    @Test
    public void faqViewModelLoadsTheFaqs() {
        List<List<String>> delivered = new ArrayList<>();
        AppRepository.getInstance().loadFaqs().observeForever(delivered::add);
        shadowOf(Looper.getMainLooper()).idle();
        delivered.clear();

        new ViewModelProvider(activity).get(FAQViewModel.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, delivered.size());
        assertFalse(delivered.get(0).isEmpty());
    }
}
