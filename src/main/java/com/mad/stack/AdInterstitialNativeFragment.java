/*
 * Builds a view from one native ad fetched from Appodeal, fills its title, description and
 * call-to-action texts, and tells an optional listener whether the ad was shown or none was
 * available. The listener is read inside onCreateView, so it must be set before the fragment's
 * view is created, or the outcome goes unreported. The close button removes the fragment through
 * the parent fragment manager.
 */
package com.mad.stack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;

import java.util.List;

/**
 * Shows one native ad over the main screen, or with none loaded reports an error and stays out of sight.
 */
public class AdInterstitialNativeFragment extends Fragment {

    /**
     * Called once per view creation: onShow after the texts are filled, onError when the ad list
     * comes back empty.
     */
    public interface OnShowListener {
        void onShow();

        void onError();
    }

    private OnShowListener onShowListener;

    public static AdInterstitialNativeFragment newInstance() {
        return new AdInterstitialNativeFragment();
    }

    public void setOnShowListener(OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad, container, false);
        List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
        // With no ad the inflated view is still returned, only hidden with GONE, so the fragment
        // stays attached but takes no space.
        if (nativeAds.isEmpty()) {
            view.setVisibility(View.GONE);
            if (onShowListener != null) onShowListener.onError();
            return view;
        }

        NativeAd nativeAd = nativeAds.get(0);
        ((TextView) view.findViewById(R.id.title)).setText(nativeAd.getTitle());
        ((TextView) view.findViewById(R.id.description)).setText(nativeAd.getDescription());
        ((TextView) view.findViewById(R.id.callToAction)).setText(nativeAd.getCallToAction());
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() is asynchronous, so the fragment leaves only when the main looper runs
                // the transaction.
                getParentFragmentManager().beginTransaction().remove(AdInterstitialNativeFragment.this).commit();
            }
        });
        if (onShowListener != null) onShowListener.onShow();
        return view;
    }
}
