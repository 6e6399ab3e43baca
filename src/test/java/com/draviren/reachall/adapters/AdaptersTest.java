package com.draviren.reachall.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.draviren.reachall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void spinnerShowsLastItemAsHint() {
        SpinnerAdapterUniversity adapter = new SpinnerAdapterUniversity(activity, R.layout.spinner_list_item);
        adapter.addAll("UNESP", "USP", "Select your university");
        Spinner spinner = new Spinner(activity, Spinner.MODE_DROPDOWN);
        spinner.setAdapter(adapter);
        spinner.setSelection(adapter.getCount());
        activity.setContentView(spinner);
        layOut(spinner);

        assertEquals(2, spinner.getCount());
        TextView shown = spinner.getSelectedView().findViewById(R.id.tv_spinner);
        assertEquals("", shown.getText().toString());
        assertEquals("Select your university", shown.getHint().toString());
        // In the drop-down list the hint has its own layout, without the item's text view.
        assertNull(adapter.getDropDownView(2, null, spinner).findViewById(R.id.tv_spinner));
        TextView item = adapter.getDropDownView(1, null, spinner).findViewById(R.id.tv_spinner);
        assertEquals("USP", item.getText().toString());
    }

    @Test
    public void introPagerShowsOnePagePerLayout() {
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new IntroViewPagerAdapter(new int[]{R.layout.layout_alert, R.layout.layout_tab_item}));
        layOut(pager);

        assertEquals(2, pager.getChildCount());
        assertNotNull(pager.getChildAt(0).findViewById(R.id.tv_alert_cta));
        assertNotNull(pager.getChildAt(1).findViewById(R.id.tv_tab_title));
    }

    private static void layOut(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 480, 480);
    }
}
