/*
 * A FragmentPagerAdapter base whose subclasses must also supply, for each page position, a normal
 * icon and a selected icon.
 */
package com.ralmenix.communitystaff.ui.widget;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class LTabFragmentPagerAdapter extends FragmentPagerAdapter {

    public LTabFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract Drawable getIcon(int position);

    public abstract Drawable getSelectedIcon(int position);
}
