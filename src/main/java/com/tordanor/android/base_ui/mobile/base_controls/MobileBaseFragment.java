package com.tordanor.android.base_ui.mobile.base_controls;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

/**
 * Holds what Dagger injects into every phone screen (the twin of StbBaseFragment).
 */
public class MobileBaseFragment extends Fragment {

    @Inject
    public ViewModelProvider.Factory viewModelFactory;

    public ViewModelProvider.Factory getViewModelFactory() {
        return viewModelFactory;
    }
}
