/*
 * Shows a bottom-anchored dialog with three tabbed pages: one built by BuyWardFragment from the
 * user values given to show(), and two built by ProtectForMeFragment with the keys "to_ward_list"
 * and "ward_list". show() stores the caller's user id, name, avatar and created_in, which
 * initPager later hands to the first page. onStart styles the window and, after a short delay,
 * binds the TabLayout to a ViewPager whose FragmentStatePagerAdapter holds the three page
 * fragments in a fixed order that matches the three titles. Selecting a ProtectForMeFragment page
 * triggers its lazyLoad.
 */
package com.pelvonor.chat.modules.protect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WardDialogFragment extends AppCompatDialogFragment {

    /**
     * Host activity, used for the fragment manager in show() and for the screen height in
     * setWindowAttributes; it comes from the constructor or, failing that, from onAttach.
     */
    private AppCompatActivity activity;
    private View inflate;
    private String user_id = "";
    private String user_name = "";
    private String user_avatar = "";
    private String created_in = "";

    public WardDialogFragment(Context context) {
        super();
        // The cast requires the context to be an AppCompatActivity; any other context throws
        // ClassCastException here.
        activity = (AppCompatActivity) context;
    }

    public WardDialogFragment() {
        super();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only fills the field when the no-argument constructor was used, so an activity given to
        // the constructor is kept.
        if (activity == null) {
            activity = (AppCompatActivity) context;
        }
    }

    public void show(String uid, String nickname, String avatar, String createdIn) {
        // show() commits its fragment transaction asynchronously, so the user fields assigned
        // below are already set when onStart later runs initPager and passes them to
        // BuyWardFragment.
        super.show(activity.getSupportFragmentManager(), "WardDialogFragment");

        user_id = uid;
        user_name = nickname;
        user_avatar = avatar;
        created_in = createdIn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.layout_ward_dialog_fragment, container, false);

        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();

        setWindowAttributes();

        // Pages are built 50 ms after the window attributes are applied. Only the first run
        // creates the adapter and page list.
        inflate.postDelayed(() -> {
            if (viewPager == null) {
                initView();
            }
        }, 50);
    }

    private void setWindowAttributes() {
        Window window = getDialog().getWindow();
        window.setDimAmount(0.4f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置 Dialog 宽度
        // Height is the full screen height less OtherUtils.dpToPx(120), so the dialog never covers
        // the whole screen.
        params.height = OtherUtils.getScreenHeight(activity) - OtherUtils.dpToPx(120); // 设置 Dialog 高度

        window.setAttributes(params);

        // With MATCH_PARENT width and bottom gravity the dialog spans the screen width and sits
        // against the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private <T extends View> T findViewById(int id) {
        return inflate.findViewById(id);
    }

    private ViewPager viewPager;
    private TabLayout mTabLayout;

    private void initView() {
        viewPager = findViewById(R.id.vp);
        // With three pages, a limit of 3 keeps both non-visible pages created, so switching tabs
        // never destroys a page.
        viewPager.setOffscreenPageLimit(3);
        mTabLayout = findViewById(R.id.tablayout);
        // Tabs take their labels from the adapter's getPageTitle once setAdapter runs in
        // initPager.
        mTabLayout.setupWithViewPager(viewPager);
        initPager();
    }

    private void initPager() {
        viewPager.addOnPageChangeListener(new MyPageChangeListener());

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(BuyWardFragment.getInstance(user_id, user_name, user_avatar, created_in));
        fragmentList.add(ProtectForMeFragment.newInstance("to_ward_list"));
        fragmentList.add(ProtectForMeFragment.newInstance("ward_list"));

        mPagerAdapter = new MyFragmentPageAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(mPagerAdapter);
    }

    private MyFragmentPageAdapter mPagerAdapter;

    private class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;
        private List<String> titles;

        public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
            // Titles are looked up by position, so this list must keep the same length and order
            // as the fragment list or getPageTitle throws.
            titles = Arrays.asList("购买守护", "我守护的", "守护我的");
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance instead of creating one, so the page that
            // onPageSelected lazy-loads is the same object that the pager shows.
            return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList == null || fragmentList.size() == 0 ? 0 : fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever
            // notifyDataSetChanged is called.
            return PagerAdapter.POSITION_NONE;
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // position ,当前页面，及你点击滑动的页面
        // 此方法是页面跳转完后得到调用
        @Override
        public void onPageSelected(int position) {
            if (mPagerAdapter == null) {
                return;
            }
            Fragment item = mPagerAdapter.getItem(position);
            // Only the two list pages are lazy-loaded on selection; the BuyWardFragment page at
            // position 0 is not.
            if (item instanceof ProtectForMeFragment) {
                ((ProtectForMeFragment) item).lazyLoad();
            }
        }
    }
}
