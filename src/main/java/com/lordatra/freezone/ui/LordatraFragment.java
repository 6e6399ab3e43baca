package com.lordatra.freezone.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.lordatra.freezone.AppSession;
import com.lordatra.freezone.interfaces.IEventCallback;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.viewmodel.AppListViewModel;
import com.lordatra.smi.R;
import com.lordatra.smi.SmiVpnSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The freezone catalogue of one category ("app" or "web"). A website opens in this fragment's own
 * web view, which Back closes; an app opens through an Intent. The optional "deepLink" argument is
 * a query string whose "asset" parameter names the asset id to open, e.g. "asset=com.example.app".
 */
public class LordatraFragment extends LordatraBaseFragment {
    private IEventCallback mListener;
    private String mCategory;
    private String mDeepLink;
    private TextView mSdStatusView;
    private WebView mWebView;
    private String mShownSdState;

    public LordatraFragment() {
    }

    public void setEventListener(IEventCallback listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mCategory = args.getString("category");
            mDeepLink = args.getString("deepLink");
        }
        AppSession.getInstance().setFreeZone(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lordatra, container, false);
        mSdStatusView = view.findViewById(R.id.tv_lordatra_sd_status);
        mWebView = view.findViewById(R.id.wv_lordatra);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        ListView listView = view.findViewById(R.id.lv_lordatra_assets);
        ArrayAdapter<AppModel> adapter = new ArrayAdapter<>(inflater.getContext(),
                android.R.layout.simple_list_item_1, new ArrayList<AppModel>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, item, position, id) -> openAsset(adapter.getItem(position)));

        new ViewModelProvider(this).get(AppListViewModel.class).getApps().observe(getViewLifecycleOwner(), apps -> {
            adapter.clear();
            for (AppModel app : apps) {
                if (app.getCategory().equals(mCategory)) adapter.add(app);
            }
            openDeepLink(apps);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FreezoneUi.setShown(true);
        String sdState = String.valueOf(SmiVpnSdk.getCurrentSdState());
        if (!sdState.equals(mShownSdState)) {
            mShownSdState = sdState;
            String title = getString(R.string.sd_status_title);
            mSdStatusView.setText(title + ": " + sdState);
            if (mListener != null) mListener.sdStatusChanged(sdState, title);
        }
    }

    @Override
    public void onPause() {
        FreezoneUi.setShown(false);
        super.onPause();
    }

    /** Closes an open website; otherwise leaves Back to the host. */
    @Override
    public boolean onBackPressed() {
        if (mWebView == null || mWebView.getVisibility() != View.VISIBLE) {
            return false;
        }
        mWebView.setVisibility(View.GONE);
        mWebView.loadUrl("about:blank");
        if (mListener != null) mListener.onWebViewExit();
        return true;
    }

    /** Opens, once, the asset the deep link names; the whole catalogue is searched. */
    private void openDeepLink(List<AppModel> apps) {
        if (mDeepLink == null) {
            return;
        }
        String assetId = Uri.parse("?" + mDeepLink).getQueryParameter("asset");
        mDeepLink = null;
        for (AppModel app : apps) {
            if (app.getId().equals(assetId)) {
                openAsset(app);
                return;
            }
        }
    }

    private void openAsset(AppModel app) {
        if (mListener != null) mListener.onAssetSelected(app.getId());
        if (AppModel.CATEGORY_WEB.equals(app.getCategory())) {
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(app.getId());
            if (mListener != null) mListener.onWebViewInit();
        } else {
            // The app itself when installed, else its store page.
            Intent intent = requireContext().getPackageManager().getLaunchIntentForPackage(app.getId());
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getId()));
            }
            startActivity(intent);
        }
    }
}
