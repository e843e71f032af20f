/*
 * Shows two LevelFragment pages, at indices 0 and 1, in a ViewPager with a title tab strip, and
 * sizes a header background view from what those pages report. onCreate inflates the layout, finds
 * the views in initView, then builds the pager in initViewPager. Each fragment gets this activity
 * as its LevelFragmentListener, so its onDataShow calls drive the header's height and visibility.
 */
package com.pelvonor.chat.modules.me.level;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.TitleTabAdapter;
import com.pelvonor.chat.modules.index.adpater.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.me.fragment.LevelFragment;

import java.util.ArrayList;
import java.util.List;

public class LevelActivity extends BaseActivity implements LevelFragment.LevelFragmentListener {


    public List<String> mTabList;
    private ViewPager mViewPager;
    public GalaTabLayout mTabLayout;
    private View mViewHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_level);
        // initView must run first because initViewPager uses mViewPager and mTabLayout, which are
        // only assigned there.
        initView();
        initViewPager();
    }

    public void initView() {
        findViewById(R.id.backBtn).setOnClickListener(v -> {
            finish();
        });

        mViewPager = (ViewPager) findViewById(R.id.rate_fragment_viewpager);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewHeader = findViewById(R.id.view_header_bg);
    }

    /**
     * viewPager加载
     */
    private void initViewPager() {
        List<Fragment> fragmentList = new ArrayList<>();

        // Indices 0 and 1 line up with the two tab titles added below in the same order, so
        // reordering one list means reordering the other.
        LevelFragment levelFragment_1 = LevelFragment.newInstance(0, LevelActivity.this);
        LevelFragment levelFragment_2 = LevelFragment.newInstance(1, LevelActivity.this);

        fragmentList.add(levelFragment_1);
        fragmentList.add(levelFragment_2);


        IndexFragmentStatePagerAdapter mPagerAdapter = new IndexFragmentStatePagerAdapter(getSupportFragmentManager());
        mPagerAdapter.setFragments(fragmentList);

        mTabList = new ArrayList<>();
        mTabList.add(getString(R.string.rich_level));
        mTabList.add(getString(R.string.charm_level));

        mPagerAdapter.setTitles(mTabList);
        mViewPager.setAdapter(mPagerAdapter);
        // The limit equals the page count (2), so neither fragment is torn down when the other
        // page is shown.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        // The tab adapter is built from the pager after its adapter is set, so the tabs can read
        // the titles passed to setTitles.
        mTabLayout.setAdapter(new TitleTabAdapter(mViewPager));
    }

    @Override
    public void onDataShow(int headerHeight) {
        // Zero or negative heights are ignored and leave the header as it was, hidden or not.
        if (headerHeight > 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mViewHeader.getLayoutParams();
            // Layout params are written back only when the height actually changes, so repeated
            // reports of the same height do not request a new layout.
            if (headerHeight != layoutParams.height) {
                layoutParams.height = headerHeight;
                mViewHeader.setLayoutParams(layoutParams);
            }


            // Shown on every positive report, even when the height was already correct.
            mViewHeader.setVisibility(View.VISIBLE);
        }
    }
}
