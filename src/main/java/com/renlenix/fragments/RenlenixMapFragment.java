package com.renlenix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.renlenix.utils.DeviceUtils;

import java.security.Security;

public class RenlenixMapFragment extends SupportMapFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        if (DeviceUtils.needsProviderFix()) {
            // When needsProviderFix() is true, the "SC" provider is removed before the map view is
            // built, then put back in onDestroyView.
            Security.removeProvider("SC");
        }
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (DeviceUtils.needsProviderFix()) {
            // Same check as in onCreateView, so the add here happens only after that removal.
            Security.addProvider(new org.spongycastle.jce.provider.BouncyCastleProvider());
        }
        RenlenixMapFragment.super.onDestroyView();
    }
}
