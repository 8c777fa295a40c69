/*
 * Shows one subspecialty's details: its title, an optional header with text and an image, a list
 * of other information, an optional footer listing care providers, and a booking button when
 * anything is bookable. initView builds the header view, the detail adapter and the footer section
 * in memory. initData reads the "subspeicaltyId" extra and requests the info, and the result
 * callback attaches the header and footer to the ListView before giving it the adapter.
 * setSubBooking then decides, from the subspecialty and its care providers, whether to show the
 * title bar's right button, which opens the booking schema screen.
 */
package com.zalmeto.crm.ui.hospital;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.ui.booking.SchemaActivity;
import com.zalmeto.crm.ui.hospital.adapter.SubspecialtyDetailAdapter;
import com.zalmeto.crm.ui.hospital.adapter.SubspecialtyDetailCPListAdapter;
import com.zalmeto.crm.ui.hospital.entity.CRMSubspecialtyInfoEntity;
import com.zalmeto.crm.ui.widget.SectionView;
import com.zalmeto.crm.ui.widget.TextSurroundedImageView;
import com.zalmeto.crm.ui.widget.TitleBarView;

/**
 * 专科频道的详细页面
 * 
 *
 */
@ContentView(R.layout.layout_hospital_subspecialtydetail)
public class CRMSubspecialtyDetailActivity extends BaseActivity {

    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;
    
    @Inject
    private CRMHospitalManager mCrmHospitalManager;
    
    /**
     * Header holding the description text and image. It is added to the list only when the result
     * has at least one of the two.
     */
    private TextSurroundedImageView mTextSurroundedImageView;
    
    @InjectView(R.id.subspecialtydetail_contentLv)
    private ListView mContentLv;
    
    private SubspecialtyDetailAdapter mSubspecialtyDetailAdapter;

    private SubspecialtyDetailCPListAdapter mSubspecialtyDetailCPListAdapter;
    
    /**
     * Footer section that lists care providers. Tapping a row opens that provider's detail screen,
     * using the careproviderId held in the row's ViewHolder.
     */
    private SectionView<CRMSubspecialtyInfoEntity.SubspecialtyInfo_CareproviderList> mFootView;

    /**
     * Read from the intent in initData. It is sent with the info request and forwarded again when
     * the booking screen is opened.
     */
    private String mSubId;

    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mCrmHospitalManager.cancelAllTask();
    }
    
    @Override
    protected void initView() {
        mTextSurroundedImageView = new TextSurroundedImageView(getApplicationContext());
        mSubspecialtyDetailAdapter = new SubspecialtyDetailAdapter(getApplicationContext());
        mSubspecialtyDetailCPListAdapter = new SubspecialtyDetailCPListAdapter();
        mFootView = new SectionView<CRMSubspecialtyInfoEntity.SubspecialtyInfo_CareproviderList>(getApplicationContext(), SectionView.ContentType.List, false);
        mFootView.setAdapter(mSubspecialtyDetailCPListAdapter);
        mFootView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubspecialtyDetailCPListAdapter.ViewHolder holder = (SubspecialtyDetailCPListAdapter.ViewHolder) view.getTag();
                CRMCareproviderDetailActivity.launch(mContext, holder.careproviderId, true);
            }
        });
    }
    
    @Override
    protected void initData() {
        mSubId = getIntent().getStringExtra("subspeicaltyId");
        // This callback implements UICallback directly rather than extending DefaultUICallback. As
        // a result, exceptions, error results, the pre-task step and cancellation all do nothing
        // here, and only a successful result changes the screen.
        mCrmHospitalManager.getSubspecialtyInfo(new BaseManager.UICallback<CRMSubspecialtyInfoEntity>() {
            @Override
            public void onException(Exception exceptions) {
            }

            @Override
            public void onReceivedResult(CRMSubspecialtyInfoEntity result) {
                mTitleBarView.setTitle(result.name);
                // Either field alone is enough to add the header; for example, a result with an
                // image path but empty content still gets a header.
                if (!TextUtils.isEmpty(result.content) || !TextUtils.isEmpty(result.imagePath)) {
                    mTextSurroundedImageView.setContent(result.content, result.imagePath);
                    mContentLv.addHeaderView(mTextSurroundedImageView);
                }
                // The adapter is detached before the header and footer views are added and set
                // again afterwards. Older Android ListView versions only accept these views while
                // no adapter is set.
                mContentLv.setAdapter(null);
                mSubspecialtyDetailAdapter.setList(result.otherInfoList);
                // The footer is added only when the provider list is not empty, and its title
                // comes from the hospital_doctor string.
                if(CollectionUtils.isNotEmpty(result.careproviderList)) {
                    mFootView.setTitle(getResources().getString(R.string.hospital_doctor));
                    mFootView.setListData(result.careproviderList);
                    mContentLv.addFooterView(mFootView);
                }
                // The adapter is set after the header and footer are added so the ListView wraps
                // them together with the adapter rows.
                mContentLv.setAdapter(mSubspecialtyDetailAdapter);
                mSubspecialtyDetailAdapter.notifyDataSetChanged();
                setSubBooking(result);
            }
            
            @Override
            public void onReceivedErrorResult(CRMSubspecialtyInfoEntity result) {
                
            }
            
            @Override
            public void onPreTask() {
            }
            
            @Override
            public void onCanceled() {
            }
        }, mSubId);
    }
    /**
     * Booking is offered when the subspecialty's own bookingInd is true or when any care
     * provider's bookingInd is true. The loop stops at the first bookable provider: with flags
     * [false, true, false] it stops at index 1 and shows the button. When nothing is bookable, the
     * right button's visibility is left as it was.
     */
    private void setSubBooking(final CRMSubspecialtyInfoEntity result) {
        boolean bookingable = false;
        if(result.bookingInd) {
            bookingable = true;
        }
        if(result.careproviderList != null && result.careproviderList.size() > 0) {
            for(int i=0; i<result.careproviderList.size(); i++) {
                if (result.careproviderList.get(i).bookingInd) {
                    bookingable = true;
                    break;
                }
            }
        }
        if(bookingable) {
            mTitleBarView.setRightBtnVisibility(View.VISIBLE);
            // The click sends mSubId and result.name, which the listener captures through the
            // final parameter, under the same "subspeicalty" key spelling used elsewhere.
            mTitleBarView.setRightBtn("预约", new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SchemaActivity.class);
                    intent.putExtra("subspeicaltyId", mSubId);
                    intent.putExtra("subspeicaltyName", result.name);
                    startActivity(intent);
                }
            });
        }
    }
}
