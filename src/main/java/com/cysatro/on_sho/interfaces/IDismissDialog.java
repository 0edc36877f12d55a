/*
 * Callback contract with one hook for dismissing a dialog.
 */
package com.cysatro.on_sho.interfaces;

public interface IDismissDialog {
    void dismissDialog();
}
