/*
 * Browses house pictures grouped by type. Each PicBean from the "data" extra becomes one
 * PictureFragment page and one radio-button tab labelled with its typename. Selecting a tab moves
 * the pager and scrolls the tab strip, and changing the page checks its tab. tvIndex shows
 * "n/total": total counts image paths over all groups, and setIndex derives n from the sizes of
 * earlier fragments plus the position inside the current one.
 */
package com.quarirex.fmm.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarirex.fmm.BaseFragmentActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.entity.PicBean;
import com.quarirex.fmm.fragment.PictureFragment;
import com.quarirex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HousePictureActivity extends BaseFragmentActivity {
    private TextView tvIndex;
    private RadioGroup radioGroup;
    private HorizontalScrollView scrollView;

    private ViewPager mPager;
    private List<PictureFragment> fragmentList = new ArrayList<PictureFragment>();
    /**
     * Keeps the received groups in order, and list index i is both page i and tab id i.
     */
    List<PicBean> picList = new ArrayList<PicBean>();
    /**
     * Total picture count: a comma-separated image string counts one per path, e.g. "a.jpg,b.jpg"
     * counts 2, and an empty image still counts 1.
     */
    private int mSize = 0;
    /**
     * Index of the page currently shown, which setIndex uses to sum the earlier groups.
     */
    private int mGroupPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_picture);
        tvIndex = (TextView) findViewById(R.id.index_tv);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        @SuppressWarnings("unchecked")
        List<PicBean> tempList = (List<PicBean>) getIntent().getSerializableExtra("data");
        if (tempList != null && tempList.size() > 0) {
            picList.addAll(tempList);
            for (PicBean item : tempList) {
                if (!TextUtils.isEmpty(item.image)) {
                    if (item.image.contains(",")) {
                        String[] paths = item.image.split(",");
                        mSize += paths.length;
                    } else {
                        mSize += 1;
                    }
                } else {
                    mSize += 1;
                }
            }
        }
        tvIndex.setText("1/" + mSize);

        initView();
    }

    private void initView() {
        mPager = (ViewPager) findViewById(R.id.viewpager);
        scrollView = (HorizontalScrollView) findViewById(R.id.hsv);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Half the screen width, used as the target position when scrolling a tab into view.
        final int screenHalf = (DensityUtil.getScreenWidth(context)) / 2;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mPager.setCurrentItem(checkedId);
                int scrollX = scrollView.getScrollX();
                // Tab ids are 0..n-1, so the checked id finds its button directly.
                RadioButton rb = (RadioButton) findViewById(checkedId);
                int left = rb.getLeft();
                int leftScreen = left - scrollX;
                // Moves the tab's left edge to mid-screen. For example, left 600, scrollX 200 and
                // screenHalf 360 give 600 - 200 = 400 on screen, so it scrolls by 40.
                scrollView.smoothScrollBy(leftScreen - screenHalf, 0);
            }
        });
        // 分类按钮的文字颜色，随选中状态变化
        ColorStateList csl = getResources().getColorStateList(R.drawable.btn_checked_text_white_theme);
        for (int i = 0; i < picList.size(); i++) {
            PicBean bean = picList.get(i);
            // Each fragment receives the group's raw image string.
            PictureFragment fragment = new PictureFragment(bean.image);
            RadioButton rbtn = new RadioButton(context);
            // The id equals the index of the fragment added just below, which keeps tab and page
            // aligned.
            rbtn.setId(i);
            rbtn.setText(bean.typename);
            rbtn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            rbtn.setGravity(Gravity.CENTER);
            rbtn.setTextColor(csl);
            rbtn.setBackgroundResource(R.drawable.btn_house_pic_bg);
            fragmentList.add(fragment);
            radioGroup.addView(rbtn);
        }
        // Attached before the adapter and the first setCurrentItem, so page changes from then on
        // keep tvIndex updated.
        mPager.setOnPageChangeListener(pagechange);
        mPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        mPager.setCurrentItem(0);
        // Without pictures there is no button 0 to check.
        if (!picList.isEmpty()) {
            radioGroup.check(0);
        }
    }

    ViewPager.OnPageChangeListener pagechange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Checking the tab fires onCheckedChanged, which asks the pager for the page it is
            // already on.
            radioGroup.check(position);
            mGroupPosition = position;
            // A newly selected group starts counting at its first picture.
            setIndex(0);
        }
    };

    /**
     * 设置每个ViewPager当前的index
     *
     * @param childPosition 当前页面fragment内当前index
     */
    public void setIndex(int childPosition) {
        // Counting starts at 1. For example, with group sizes 3 and 2, mGroupPosition 1 and
        // childPosition 1, the result is 1 + 3 + 1 = 5.
        int index = 1;
        // The size bound keeps the loop inside fragmentList even if mGroupPosition exceeds it.
        for (int i = 0; i < fragmentList.size() && i < mGroupPosition; i++) {
            index += fragmentList.get(i).getSize();
        }
        index += childPosition;
        tvIndex.setText(new StringBuilder(String.valueOf(index)).append("/").append(mSize).toString());
    }

    class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for each position, so the pager uses the same
            // fragments that setIndex asks for sizes.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }
}
