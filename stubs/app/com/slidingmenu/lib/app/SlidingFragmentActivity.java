/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity: a support FragmentActivity whose content
 * view is a SlidingMenu. setContentView puts the layout above, setBehindContentView puts the
 * menu layout behind; both lie below the action bar, which never slides.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    /**
     * Unlike SlidingMenu's own class, setContentView(View) is not redirected here, so it replaces
     * the whole sliding menu.
     */
    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.setContent(layoutResID);
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(layoutResID);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Only the content area slides here, so the action bar is left still whatever is asked. */
    public void setSlidingActionBarEnabled(boolean enabled) {
    }
}
