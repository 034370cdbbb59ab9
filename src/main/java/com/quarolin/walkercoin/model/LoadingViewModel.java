/*
 * Holds a loading flag as observable LiveData, which UI code can watch to show or hide progress.
 */
package com.quarolin.walkercoin.model;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public final class LoadingViewModel extends ViewModel {
    /**
     * Holds no value until setLoading is first called, so observers receive nothing before then.
     */
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();

    public final MutableLiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    /**
     * LiveData.setValue must run on the main thread and throws if it is called from a background
     * thread.
     */
    public final void setLoading(boolean isLoading) {
        loadingState.setValue(isLoading);
    }
}
