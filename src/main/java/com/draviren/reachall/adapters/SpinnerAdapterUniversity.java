/*
 * Feeds a university Spinner whose last item is a hint row, not a real choice. getCount hides that
 * row, so position getCount() always refers to the hint. Both view methods inflate a fresh row on
 * every call and ignore convertView. getView draws the hint as grey hint text in the closed
 * spinner. getDropDownView uses a separate hint layout for that position.
 */
package com.draviren.reachall.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.draviren.reachall.R;
import com.draviren.reachall.ReachAllApplication;

public class SpinnerAdapterUniversity extends ArrayAdapter<String> {
    public Context context;

    public SpinnerAdapterUniversity(@NonNull Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    // The last item is the hint and is not counted as a selectable entry
    @Override
    public int getCount() {
        int count = super.getCount();
        // Only a non-empty adapter loses its hint row, so an empty adapter reports 0 rather than
        // -1.
        return count > 0 ? count - 1 : count;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        // For example, with items A, B and the hint, getCount is 2, so position 2 is the hint row.
        if (position == getCount()) {
            view = layoutInflater.inflate(R.layout.spinner_hint_list_item_layout, parent, false);
        } else {
            view = layoutInflater.inflate(R.layout.spinner_list_item, parent, false);
            TextView tv = view.findViewById(R.id.tv_spinner);
            tv.setText(getItem(position).toString());
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.spinner_list_item, parent, false);
        TextView tv = view.findViewById(R.id.tv_spinner);

        // The _13ssp dimension in pixels becomes the left and right margin around the text, with
        // top and bottom left at 0.
        int paddingDeviceDefault = ReachAllApplication.getContext().getResources().getDimensionPixelSize(R.dimen._13ssp);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(paddingDeviceDefault, 0, paddingDeviceDefault, 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(layoutParams);

        // The hint position can still be the selected one, so the closed spinner shows the hint
        // string in hint style instead of as chosen text.
        if (position == getCount()) {
            tv.setText("");
            tv.setHint(getItem(position).toString());
            // The one-argument setTextSize takes scaled pixels, so the hint is drawn at 13sp.
            tv.setTextSize(13);
            tv.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
        } else {
            tv.setText(getItem(position).toString());
        }

        return view;
    }
}
