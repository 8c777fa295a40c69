/*
 * Shows a four-page introduction in a ViewPager, opened by the launch screen on first run.
 * initView builds one RelativeLayout per guide drawable, decodes each image into a BitmapDrawable
 * background and adds a start button only to the last page. The pages go into the injected mPages
 * list, which the adapter reads. Tapping the button opens hospital selection and writes
 * first_launch false so later launches skip the guide. onDestroy recycles the decoded bitmaps, and
 * the back key is swallowed so the guide can only be left through the button.
 */
package com.zalmeto.crm.ui.main;

import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;

import java.util.ArrayList;

@ContentView(R.layout.layout_guide)
public class CRMGuideActivity extends BaseActivity {

    @Inject
    private ArrayList<View> mPages;
    @InjectView(R.id.viewpager)
    private ViewPager mViewPager;
    @InjectView(R.id.guide_indicator)
    private LinearLayout mIndicatorLayout;
    /**
     * Pages are prebuilt views reused as their own keys. instantiateItem adds the stored view and
     * returns it, isViewFromObject compares identity, and destroyItem only detaches the view, so
     * it stays in mPages and can be added again.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mPages.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mPages.get(position);
            container.addView(view);
            return view;
        }
    };

    @Override
    protected void onProgressDialogCanceled() {
    }

    @Override
    protected void initView() {
        int[] imgGuidePages = {
                R.drawable.bg_guide1,
                R.drawable.bg_guide2,
                R.drawable.bg_guide3,
                R.drawable.bg_guide4};

        ScreenAdjustManager screen = ScreenAdjustManager.getInstance(this);
        for (int i = 0; i < imgGuidePages.length; i++) {
            RelativeLayout rl = new RelativeLayout(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rl.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    BitmapFactory.decodeResource(getResources(), imgGuidePages[i])));
            rl.setLayoutParams(lp);

            // Only the last page (index 3 of 4) gets the start button.
            if (i == imgGuidePages.length - 1) {
                Button btn = new Button(this);
                int screenWidth = ScreenAdjustManager.getInstance(mContext).getScreenWidth();
                // Width is 194/353 of the screen width, multiplied before the integer division.
                // For example, 1080 px gives 1080*194/353 = 593 px. Height is 50 dp converted to
                // pixels.
                RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(screenWidth * 194 / 353, ScreenAdjustManager.getInstance(mContext).dip2px(50));
                btnLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                btnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                // Keeps the button 150 dp above the bottom of the page.
                btnLp.setMargins(0, 0, 0, screen.dip2px(150));
                btn.setLayoutParams(btnLp);
                btn.setText(R.string.main_start_experience);

                ColorStateList cs = getResources().getColorStateList(R.color.btn_guide_startapp_fontcolor);
                btn.setTextColor(cs);
                btn.setBackgroundResource(R.drawable.guide_startapp_selector);
                btn.setTextSize(17);
                btn.getPaint().setFakeBoldText(true);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(CRMSelectHospitalActivity.class);
                        // The flag is committed so CRMAppLaunchActivity stops routing to this
                        // guide on later launches.
                        UserProfileManager.getInstance().putAndCommit("first_launch", false);
                        finish();
                    }
                });
                rl.addView(btn);
            }

            mPages.add(rl);
        }

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        if (mPages != null && mPages.size() > 0) {
            for (int i = 0; i < mPages.size(); i++) {
                // The cast holds because initView gives every page a BitmapDrawable background.
                // Clearing the callback before recycling detaches the drawable from its view.
                BitmapDrawable bd = (BitmapDrawable) mPages.get(i).getBackground();
                bd.setCallback(null);
                bd.getBitmap().recycle();
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super keeps the default back handling from finishing
            // the guide.
            return false;// 禁用返回键
        }
        return super.onKeyDown(keyCode, event);
    }
}
