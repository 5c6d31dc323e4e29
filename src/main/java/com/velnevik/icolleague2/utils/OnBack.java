/*
 * Callback for a back press that returns a boolean result.
 */
package com.velnevik.icolleague2.utils;

public interface OnBack {
    public boolean onBackClick();
}
