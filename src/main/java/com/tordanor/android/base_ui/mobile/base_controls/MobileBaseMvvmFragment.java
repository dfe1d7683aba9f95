package com.tordanor.android.base_ui.mobile.base_controls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.tordanor.android.base_core.FeatureEnableChecker;
import com.tordanor.android.base_core.domain.AppTheme;
import com.tordanor.android.base_core.domain.NavigationItems;
import com.tordanor.android.base_ui.ThemeObservable;
import com.tordanor.android.base_ui.common.AppConfigProvider;
import com.tordanor.android.base_ui.common.OutSideEventManager;
import com.tordanor.android.base_ui.di.AppTordanor;
import com.tordanor.android.base_ui.mobile.MobileRouter;
import com.tordanor.android.base_ui.mobile.ScreenDataRefresher;
import com.tordanor.android.base_ui.views_fabric.ViewsFabric;

/**
 * Base of the phone screens (the twin of StbBaseMvvmFragment): injects the screen, makes its view
 * model and painters for the current theme, tells the host activity when the screen starts and
 * stops, and rebuilds the view when the theme changes. Java, so subclasses may use either the
 * property or the getter form of its members.
 */
public abstract class MobileBaseMvvmFragment<VM extends MobileBaseViewModel> extends MobileBaseFragment
        implements ScreenDataRefresher {

    protected VM viewModel;
    protected ViewsFabric viewFabric;
    protected OutSideEventManager outSideEventManager;
    protected ThemeObservable themeObservable;
    protected boolean isGoingAnotherFeature = true;
    private AppTheme currentTheme;

    private final Observer<AppTheme> themeObserver = theme -> {
        // Only a theme other than the one the views were built with rebuilds them.
        if (currentTheme != theme) refreshDataScreen();
    };

    @Override
    public void onAttach(@NonNull Context context) {
        injectComponents();
        super.onAttach(context);
        themeObservable = ((AppTordanor) context.getApplicationContext()).getThemeObservable();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewModel = provideViewModel();
        return inflater.inflate(provideLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        provideOutSideEventManager();
        viewModel.setDefaultStrategy();
        isGoingAnotherFeature = true;
        currentTheme = themeObservable.getThemeDataForObserve().getValue();
        viewFabric = new ViewsFabric(view.getContext().getApplicationContext(), currentTheme);
        themeObservable.getThemeDataForObserve().observe(getViewLifecycleOwner(), themeObserver);
        MobileRouter router = getRouter();
        if (router != null) router.setScreenDataRefresher(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        MobileRouter router = getRouter();
        if (router != null) router.onStartScreen(this, getFragmentNavigationItemIdentification(), isNeedRefreshSessionWhenScreenOnStarting());
    }

    @Override
    public void onStop() {
        super.onStop();
        MobileRouter router = getRouter();
        if (router != null) router.onStopScreen(this, getFragmentNavigationItemIdentification());
    }

    @Override
    public void onDestroyView() {
        outSideEventManager = null;
        MobileRouter router = getRouter();
        if (router != null) router.setScreenDataRefresher(null);
        super.onDestroyView();
    }

    /** Rebuilds the view: detaching and attaching the fragment makes it anew. */
    @Override
    public void refreshDataScreen() {
        boolean primary = getParentFragmentManager().getPrimaryNavigationFragment() == this;
        getParentFragmentManager().beginTransaction().detach(this).commitNow();
        // The detach drops it as the navigation's current fragment; it takes that place again, so the next move detaches it.
        getParentFragmentManager().beginTransaction().attach(this).setPrimaryNavigationFragment(primary ? this : getParentFragmentManager().getPrimaryNavigationFragment()).commitNow();
    }

    /** Subclasses override this to keep the router from refreshing the session when this screen starts. */
    public boolean isNeedRefreshSessionWhenScreenOnStarting() {
        return true;
    }

    /** Each lookup is null when the fragment is detached or the host does not offer it. */
    @Nullable
    public MobileRouter getRouter() {
        return getContext() instanceof MobileRouter ? (MobileRouter) getContext() : null;
    }

    @Nullable
    public FeatureEnableChecker getFeatureChecker() {
        return getContext() instanceof FeatureEnableChecker ? (FeatureEnableChecker) getContext() : null;
    }

    @Nullable
    public AppConfigProvider getAppConfigProvider() {
        return getContext() instanceof AppConfigProvider ? (AppConfigProvider) getContext() : null;
    }

    public VM getViewModel() {
        return viewModel;
    }

    public ViewsFabric getViewFabric() {
        return viewFabric;
    }

    public OutSideEventManager getOutSideEventManager() {
        return outSideEventManager;
    }

    public void setOutSideEventManager(OutSideEventManager outSideEventManager) {
        this.outSideEventManager = outSideEventManager;
    }

    public ThemeObservable getThemeObservable() {
        return themeObservable;
    }

    public boolean getGoingAnotherFeature() {
        return isGoingAnotherFeature;
    }

    public void setGoingAnotherFeature(boolean goingAnotherFeature) {
        isGoingAnotherFeature = goingAnotherFeature;
    }

    public abstract int provideLayoutId();

    public abstract VM provideViewModel();

    public abstract void provideOutSideEventManager();

    public abstract void injectComponents();

    public abstract NavigationItems getFragmentNavigationItemIdentification();
}
