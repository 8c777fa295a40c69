/*
 * Shows a paged, server-searched list of charge items, loaded first from a category code or
 * keyword passed in the launching Intent, then re-queried by the search box and the previous and
 * next buttons. Each non-empty response fills the adapter, and its pageNo, pageQty and queryToken
 * become the paging state of the activity; the token goes back with later page requests. After
 * every response resetButtonState turns that state into enabled blue or disabled gray buttons.
 * Cancelling the progress dialog drops all pending manager requests.
 */
package com.zalmeto.crm.ui.chargeitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.chargeitem.adapter.ChargeItemAdapter;
import com.zalmeto.crm.ui.chargeitem.entity.ChargeItemEntity;
import com.zalmeto.crm.ui.tools.UiTools;

/**
 * 诊金查询列表
 * 
 */
@ContentView(R.layout.layout_chargeitem)
public class ChargeItemActivity extends BaseActivity {

    @Inject
    private ChargeItemAdapter mChargeItemAdapter;

    @InjectView(R.id.search_titlebar_left_btn)
    private ImageButton mBackB;

    @InjectView(R.id.search_titlebar_search_et)
    private EditText mSearchEt;

    @InjectView(R.id.search_titlebar_search_btn)
    private Button mSearchB;

    @InjectView(R.id.chargeitem_preBtn)
    private Button mPreB;

    @InjectView(R.id.chargeitem_nextBtn)
    private Button mNextB;

    @InjectView(R.id.chargeitem_lv)
    private ListView mContentLv;

    @InjectView(R.id.current_page_no_tv)
    private TextView currentPageNo;

    @InjectView(R.id.total_page_qty_tv)
    private TextView totalPageQty;

    @Inject
    private ChargeItemManager mChargeItemManager;

    /**
     * Category code from the launching Intent; null when the screen was opened with a keyword
     * instead.
     */
    private String catCode = null;

    /**
     * Current page as last reported by the server; 0 marks an empty result, and the paging buttons
     * change it by one just before a request.
     */
    private int mPageIndex = 1;
    private int mPageQty;
    /**
     * Token returned with each page and sent back with page requests; cleared whenever a new
     * search starts.
     */
    private String mQueryToken = null;

    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mChargeItemManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        // Runs with page 1 and quantity 0, so Previous starts disabled and Next enabled until the
        // first response sets real values.
        resetButtonState(mPreB, mNextB, mPageIndex, mPageQty);
        mChargeItemAdapter = new ChargeItemAdapter(currentPageNo, totalPageQty, mContext);
        mBackB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiTools.hideSoftKeyBoard(mContext);
                finish();
            }
        });
        mSearchB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Detaching the adapter empties the list at once, even when the keyword is empty
                // and no request follows.
                mContentLv.setAdapter(null);
                // A new search always starts from page 1 with no token, so the request below sends
                // pageNo "1" and a null queryToken.
                mPageIndex = 1;
                mQueryToken = null;
                UiTools.hideSoftKeyBoard(mContext);
                String name = mSearchEt.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    mChargeItemManager.getChargeItemList(new DefaultUICallback<ChargeItemEntity>() {

                        @Override
                        public void onReceivedResult(ChargeItemEntity result) {
                            super.onReceivedResult(result);
                            if (result.chargeItemList != null && result.chargeItemList.size() > 0) {
                                mChargeItemAdapter.setmList(result.chargeItemList);
                                mChargeItemAdapter.setChargeItemEntity(result);
                                // Integer.parseInt throws if pageNo or pageQty is missing or not a
                                // decimal integer.
                                mPageIndex = Integer.parseInt(result.pageNo);
                                mPageQty = Integer.parseInt(result.pageQty);
                                mQueryToken = result.queryToken;
                                mContentLv.setAdapter(mChargeItemAdapter);
                            } else {
                                // Zero page and zero quantity mark the empty result;
                                // resetButtonState then grays both buttons and resetQty shows 0 of
                                // 0.
                                mPageIndex = 0;
                                mPageQty = 0;
                                resetQty();
                                ToastUtil.showMessage(R.string.no_search_result);
                            }
                            resetButtonState(mPreB, mNextB, mPageIndex, mPageQty);
                        }
                    }, catCode, name, mQueryToken, String.valueOf(mPageIndex));
                }
            }
        });
        // 诊金列表上一页
        mPreB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiTools.hideSoftKeyBoard(mContext);
                // The page moves before the request; the response's pageNo then replaces it, so
                // the page shown is the one the server returned.
                mPageIndex--;
                String name = mSearchEt.getText().toString();
                mChargeItemManager.getChargeItemList(new DefaultUICallback<ChargeItemEntity>() {

                    @Override
                    public void onReceivedResult(ChargeItemEntity result) {
                        super.onReceivedResult(result);
                        mChargeItemAdapter.setmList(result.chargeItemList);
                        mChargeItemAdapter.setChargeItemEntity(result);
                        mPageIndex = Integer.parseInt(result.pageNo);
                        mPageQty = Integer.parseInt(result.pageQty);
                        mQueryToken = result.queryToken;
                        mContentLv.setAdapter(mChargeItemAdapter);
                        resetButtonState(mPreB, mNextB, mPageIndex, mPageQty);
                    }
                }, null, name, mQueryToken, String.valueOf(mPageIndex));
            }
        });
        // 诊金列表下一页
        mNextB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same flow as Previous: the index is raised, sent with the keyword and current
                // token, then overwritten by the server's pageNo.
                mPageIndex++;
                UiTools.hideSoftKeyBoard(mContext);
                String name = mSearchEt.getText().toString();
                mChargeItemManager.getChargeItemList(new DefaultUICallback<ChargeItemEntity>() {

                    @Override
                    public void onReceivedResult(ChargeItemEntity result) {
                        super.onReceivedResult(result);
                        mChargeItemAdapter.setmList(result.chargeItemList);
                        mChargeItemAdapter.setChargeItemEntity(result);
                        mPageIndex = Integer.parseInt(result.pageNo);
                        mPageQty = Integer.parseInt(result.pageQty);
                        mQueryToken = result.queryToken;
                        mContentLv.setAdapter(mChargeItemAdapter);
                        resetButtonState(mPreB, mNextB, mPageIndex, mPageQty);
                    }
                }, null, name, mQueryToken, String.valueOf(mPageIndex));
            }
        });
    }

    @Override
    protected void initData() {

        // The category screen sets exactly one of these two extras, so the other one is null here.
        catCode = getIntent().getStringExtra("chargeItemCatCode");
        String mSearchName = getIntent().getStringExtra("keyWord");
        mSearchEt.setText(mSearchName);
        // The first load sends a null token and a null page number, with the category code and
        // keyword from the Intent.
        mChargeItemManager.getChargeItemList(new DefaultUICallback<ChargeItemEntity>() {

            @Override
            public void onReceivedResult(ChargeItemEntity result) {
                super.onReceivedResult(result);
                if (result.chargeItemList != null && result.chargeItemList.size() > 0) {
                    mChargeItemAdapter.setmList(result.chargeItemList);
                    mChargeItemAdapter.setChargeItemEntity(result);
                    mPageIndex = Integer.parseInt(result.pageNo);
                    mPageQty = Integer.parseInt(result.pageQty);
                    mQueryToken = result.queryToken;
                    mContentLv.setAdapter(mChargeItemAdapter);
                } else {
                    mPageIndex = 0;
                    mPageQty = 0;
                    resetQty();
                    ToastUtil.showMessage(R.string.no_search_result);
                }
                resetButtonState(mPreB, mNextB, mPageIndex, mPageQty);
            }
        }, catCode, mSearchName, null, null);
    }

    /**
     * 设置按钮的状态，是否响应等
     */
    private static void resetButtonState(Button mPreB, Button mNextB, int mPageIndex, int mPageQty) {
        // Example: page 1 of 3 gives gray Previous and blue Next; page 3 of 3 gives blue Previous
        // and gray Next; page 1 of 1 disables both.
        if (mPageIndex == 1) {
            mPreB.setEnabled(false);
            mPreB.setBackgroundResource(R.drawable.comm_button_gray_click_bg);
        } else {
            mPreB.setEnabled(true);
            mPreB.setBackgroundResource(R.drawable.comm_button_blue_click_bg);
        }
        // Next is enabled whenever the page differs from the total, so it is decided independently
        // of the Previous check above.
        if (mPageQty == mPageIndex) {
            mNextB.setEnabled(false);
            mNextB.setBackgroundResource(R.drawable.comm_button_gray_click_bg);
        } else {
            mNextB.setEnabled(true);
            mNextB.setBackgroundResource(R.drawable.comm_button_blue_click_bg);
        }
        // Needed for the empty result: with index 0 the first check enabled Previous, and this
        // block grays it again; Next is already off because 0 equals 0.
        if (mPageQty == 0 && mPageIndex == 0) {
            mPreB.setEnabled(false);
            mPreB.setBackgroundResource(R.drawable.comm_button_gray_click_bg);
            mNextB.setEnabled(false);
            mNextB.setBackgroundResource(R.drawable.comm_button_gray_click_bg);
        }
    }

    /**
     * Shows 0 for both the current page and the total; called only from the two empty-result
     * branches.
     */
    private void resetQty() {
        currentPageNo.setText("0");
        totalPageQty.setText("0");
    }
}
