/*
 * Contract through which ImmersionHelper asks a fragment whether and how to style the status bar.
 */
package com.pririto.custom.bean;

public interface ImmersionOwner {
    boolean isImmersionEnabled();

    void initImmersion();
}
