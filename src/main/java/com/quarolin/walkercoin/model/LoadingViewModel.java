package com.quarolin.walkercoin.model;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.o;

/**
 * loadingState is created once per ViewModel, so getLoadingState always returns the instance that
 * setLoading updates.
 */
public final class LoadingViewModel extends ViewModel {
    private final o<Boolean> loadingState = new o<>();

    public final o<Boolean> getLoadingState() {
        return loadingState;
    }

    public final void setLoading(boolean isLoading) {
        loadingState.h(isLoading);
    }
}
