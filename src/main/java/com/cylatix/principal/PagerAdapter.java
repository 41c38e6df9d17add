/*
 * Supplies the main screen's swipe pages: position 0 is the feed, 1 the groups and 2 the galera
 * fragment. The constructor fixes the page count.
 */
package com.cylatix.principal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cylatix.feed.FeedFragment;
import com.cylatix.galera.GaleraFragment;
import com.cylatix.grupo.GruposFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    /**
     * numOfTabs should not exceed 3, since getItem has fragments only for positions 0 to 2.
     */
    public PagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // Each call builds a new fragment. The state adapter calls this again for a page it
        // dropped once that page comes back into range.
        switch (position) {
            case 0:
                return new FeedFragment();
            case 1:
                return new GruposFragment();
            case 2:
                return new GaleraFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
