/*
 * Stand-in for the vivo push SDK's switch callback (no registry serves the SDK). state 0 means
 * success.
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
