/*
 * Searches subspecialties and care providers by keyword and shows the matches in a pinned-header
 * list grouped into two sections. The Enter key and the search button both call searchAction.
 * searchAction hides the keyboard and, for a non-empty keyword, asks the hospital manager for
 * results. The callback splits the results by type into 科室 and 医生 groups, then either builds a
 * fresh adapter or shows the no-result view. A delete button clears the field and is shown only
 * while the field has text. Tapping a row opens either the subspecialty or the care-provider
 * detail screen, depending on the row's type.
 */
package com.zalmeto.crm.ui.hospital;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.ui.hospital.adapter.SubspecialtySearchAdapter;
import com.zalmeto.crm.ui.hospital.entity.CRMSearchSubCpEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.widget.PinnedListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.layout_hospital_subspecialtysearch)
public class CRMSubspecialtySearchActivity extends BaseActivity {
    
    @InjectView(R.id.subspecialtysearch_left_btn)
    private ImageButton mBackB;
    @InjectView(R.id.subspecialtysearch_searchEt)
    private EditText mSearchEt;
    @InjectView(R.id.subspecialtysearch_btn)
    private View mSearchB;
    @InjectView(R.id.subspecialtysearch_contentLv)
    private PinnedListView mContentLv;
    @InjectView(R.id.subspecialtysearch_deleteB)
    private Button mDeleteB;
    @InjectView(R.id.subspecialtysearch_result)
    private View mContentNoResult;
    @Inject
    private CRMHospitalManager mCrmHospitalManager;
    /**
     * Assigned at the start of initView, before resizeViews reads it, so that order must be kept.
     */
    private ScreenAdjustManager mScreenManager;

    private SubspecialtySearchAdapter mSubspecialtySearchAdapter;
    
    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mCrmHospitalManager.cancelAllTask();
    }
    
    /**
     * The back and search buttons each get one sixth of the screen width at full parent height.
     * For example, a 1080px screen gives 180px each, and the integer division drops any remainder.
     */
    private void resizeViews() {
    	int width = mScreenManager.getScreenWidth();
    	mScreenManager.resize(mBackB, width * 1 / 6, LayoutParams.MATCH_PARENT);
    	mScreenManager.resize(mSearchB, width * 1 / 6, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void initView() {
    	mScreenManager = ScreenAdjustManager.getInstance(mContext);
    	resizeViews();
        mBackB.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CRMSubspecialtySearchActivity.this.finish();
            }
        });
        mDeleteB.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher below, which hides this button again.
                mSearchEt.setText("");
            }
        });
        mSearchEt.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility follows the text length on every change. GONE rather than INVISIBLE
                // is used so the hidden button takes no space.
                if (s.length() != 0) {
                    mDeleteB.setVisibility(View.VISIBLE);
                } else {
                    mDeleteB.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mSearchEt.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key code is tested. Returning false leaves the event unconsumed, so the
                // EditText still handles the key.
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    searchAction();
                }
                return false;
            }
        });
        mSearchB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchAction();
            }
        });
        mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Intent intent = new Intent();
            	SubspecialtySearchAdapter.ViewHolder holder = (SubspecialtySearchAdapter.ViewHolder) view.getTag();
            	// Rows of type "sspm" open the subspecialty detail screen with the
            	// "subspeicaltyId" key. Any other type opens the care-provider detail screen with
            	// "careproviderId". The same itemId is forwarded in both cases.
            	if(holder.mData.type.equals("sspm")) {
        			intent.putExtra("subspeicaltyId", holder.mData.itemId);
        			intent.setClass(mContext, CRMSubspecialtyDetailActivity.class);
            	}else{
            		intent.putExtra("careproviderId", holder.mData.itemId);
            		intent.setClass(mContext, CRMCareproviderDetailActivity.class);
            	}
            	startActivity(intent);
            }
        });
    }
    
    @Override
    protected void initData() {
        
    }

    private void searchAction() {
        UiTools.hideSoftKeyBoard(mContext);
        String keyWord = mSearchEt.getText().toString();
        // An empty keyword sends no request, so the list and the no-result view keep their current
        // state.
        if (!TextUtils.isEmpty(keyWord)) {
            mCrmHospitalManager.getSearchSubCp(new DefaultUICallback<CRMSearchSubCpEntity>() {
                @Override
                public void onReceivedResult(CRMSearchSubCpEntity result) {
                    super.onReceivedResult(result);
                    // The map is keyed by section label, and each key holds only the entries of
                    // one type.
                    Map<String, List<CRMSearchSubCpEntity.SearchSubCp_ResultList>> datas = 
                    		new HashMap<String, List<CRMSearchSubCpEntity.SearchSubCp_ResultList>>();
                    // A null result or an empty result list leaves the map empty, which leads to
                    // the no-result branch below.
                    if(result != null && result.resultList.size() != 0){
                    	List<CRMSearchSubCpEntity.SearchSubCp_ResultList> sspmList = 
                    			new ArrayList<CRMSearchSubCpEntity.SearchSubCp_ResultList>();
                    	List<CRMSearchSubCpEntity.SearchSubCp_ResultList> cpList = 
                    			new ArrayList<CRMSearchSubCpEntity.SearchSubCp_ResultList>();

                    	// Each entry goes to exactly one group: "sspm" goes to the subspecialty
                    	// group and any other type goes to the provider group. For example, types
                    	// [sspm, cp, sspm] give 科室 two entries and 医生 one.
                    	for (int i = 0; i < result.resultList.size(); i++) {
                    		if (result.resultList.get(i).type.equals("sspm")) {
                                sspmList.add(result.resultList.get(i));
                            }else{
                            	cpList.add(result.resultList.get(i));
                            }
                        }
                    	// A group is put into the map only when it has entries, so no empty
                    	// section reaches the adapter. A search that matches only providers yields
                    	// a map holding just 医生.
                    	if(sspmList.size() > 0) {
                    		datas.put("科室", sspmList);
                        }
                    	if(cpList.size() > 0){
                    		datas.put("医生", cpList);
                    	}
                    }
                    // A non-empty map shows the list and hides the no-result view; otherwise the
                    // list is hidden and the no-result view is shown.
                    if(!CollectionUtils.isEmpty(datas)){
                    	mContentLv.setVisibility(View.VISIBLE);
                    	mContentNoResult.setVisibility(View.GONE);
                    	// A new adapter is built for every search. The pinned header is inflated
                    	// with the list as parent but not attached to it, which gives it the
                    	// list's layout params.
                    	mSubspecialtySearchAdapter = new SubspecialtySearchAdapter(getLayoutInflater(), datas);
                       	mContentLv.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.view_sub_search_header, mContentLv, false));
	            	    mContentLv.setAdapter(mSubspecialtySearchAdapter);
                    }else{
                    	mContentLv.setVisibility(View.GONE);
                    	mContentNoResult.setVisibility(View.VISIBLE);
                    }
                    
                }
            }, keyWord);
        }
    }

}
