package com.cylatix.principal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cylatix.feed.FeedFragment;
import com.cylatix.galera.GaleraFragment;
import com.cylatix.grupo.GruposFragment;

/**
 * Main screen tabs. The state adapter creates each fragment afresh and saves the state of
 * off-screen ones.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    /**
     * NumOfTabs should not exceed 3, since getItem has fragments only for positions 0 to 2.
     */
    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                FeedFragment tab1 = new FeedFragment();
                return tab1;
            case 1:
                GruposFragment tab2 = new GruposFragment();
                return tab2;
            case 2:
                GaleraFragment tab3 = new GaleraFragment();
                return tab3;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
