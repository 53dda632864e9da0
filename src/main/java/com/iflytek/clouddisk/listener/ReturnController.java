/*
 * Single-method callback, onLevelChange, taking no arguments and returning nothing.
 */
package com.iflytek.clouddisk.listener;

public interface ReturnController {

    void onLevelChange();
}
