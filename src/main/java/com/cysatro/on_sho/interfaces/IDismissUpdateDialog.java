/*
 * Callback contract with one hook for dismissing an update dialog.
 */
package com.cysatro.on_sho.interfaces;

public interface IDismissUpdateDialog {
    void dismissDialog();
}
