/*
 * Applies an owner fragment's immersive status bar only once its activity is created and the
 * fragment is visible. The fragment forwards its lifecycle and visibility callbacks here; each one
 * reruns lazyLoad, which checks both conditions plus isImmersionEnabled before calling
 * initImmersion.
 */
package com.pririto.custom.bean;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ImmersionHelper {

    private  boolean activityCreated;

    private Fragment fragment;
    private ImmersionOwner owner;

    /**
     * Throws IllegalArgumentException unless the fragment implements ImmersionOwner.
     */
    public ImmersionHelper(Fragment fragment) {
        this.fragment = fragment;
        if (fragment instanceof ImmersionOwner) {
            owner = (ImmersionOwner) this.fragment;
        } else {
            throw new IllegalArgumentException("Fragment请实现SimpleImmersionOwner接口");
        }
    }



    private void lazyLoad() {

        // Activity已创建且Fragment可见时初始化沉浸式
        if (fragment != null && activityCreated && fragment.getUserVisibleHint() && owner.isImmersionEnabled()) {
            // Reached again on each qualifying callback, so initImmersion must tolerate repeated
            // calls.
            owner.initImmersion();
        }
    }

   public boolean getIsFragmentVisible() {
        if (fragment != null) {
            return fragment.getUserVisibleHint();
        }
        return false;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        activityCreated = true;
        lazyLoad();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        lazyLoad();
    }

    public void release() {
        // Once both are null, every later callback does nothing.
        fragment = null;
        owner = null;
    }

    public void onHiddenChanged(boolean hidden) {
        if (fragment != null) {
            // Maps hidden to the visibility hint; the fragment's setUserVisibleHint override then
            // reaches onUserVisibleChanged.
            fragment.setUserVisibleHint(!hidden);
        }
    }

    public void onUserVisibleChanged(boolean isVisibleToUser) {
        lazyLoad();
    }
}
