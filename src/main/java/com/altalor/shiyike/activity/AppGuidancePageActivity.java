/*
 * Shows a swipeable series of three lead-page fragments in a ViewPager. initDatas builds the
 * fragment list, and the adapter created in initViews reads that list for its page count and
 * pages, so the two calls must run in that order.
 */
package com.altalor.shiyike.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.altalor.shiyike.R;
import com.altalor.shiyike.fragment.LeadPageFirstFragment;
import com.altalor.shiyike.fragment.LeadPageSecFragment;
import com.altalor.shiyike.fragment.LeadPageThirdFragment;

import java.util.ArrayList;
import java.util.List;

public class AppGuidancePageActivity extends BaseActivity {

    private ViewPager mViewPager;
    private List<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidance_pages);
        // The order matters because LeadPageAdapter reads fragmentList, which is still null before
        // initDatas runs.
        initDatas();
        initViews();

    }

    @Override
    public void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mViewPager.setAdapter(new LeadPageAdapter(getSupportFragmentManager()));
    }

    @Override
    public void initDatas() {
        fragmentList = new ArrayList<Fragment>();
        LeadPageFirstFragment fFragment = new LeadPageFirstFragment();
        LeadPageSecFragment sFragment = new LeadPageSecFragment();
        LeadPageThirdFragment threeFragment = new LeadPageThirdFragment();

        fragmentList.add(fFragment);
        fragmentList.add(sFragment);
        fragmentList.add(threeFragment);
    }

    /**
     * Positions map straight onto fragmentList: 0 is the first lead page, 1 the second and 2 the
     * third.
     */
    public class LeadPageAdapter extends FragmentPagerAdapter {

        public LeadPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Returns 3 with the list built in initDatas.
            return fragmentList.size();
        }

    }
}
