/*
 * Interface with two no-argument hooks: one for a page shown, one for a page hidden.
 */
package com.galtator.virtual.ui.view.viewpager;

public interface ViewPagerCallback {
    void onPageShown();

    void onPageHidden();
}
