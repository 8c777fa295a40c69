/*
 * Shows the subspecialty list as a three-column grid inside a drawer that can be pulled down from
 * the top to reveal a search field. initView attaches the MenuDrawer and gives it its content and
 * menu layouts first, because the grid and the search field are looked up from those layouts
 * afterwards. It then sizes the cells from the screen width and wires taps to the detail and
 * search screens. A scroll listener turns drawer dragging on or off whenever scrolling stops.
 * initData requests the list from the hospital manager, and a HOSPITAL_REFESH_SUBSPECIALTY event
 * can later replace the grid data with an entity carried in the event's intent.
 */
package com.zalmeto.crm.ui.hospital;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.ui.hospital.adapter.SubspecialtyItemAdapter;
import com.zalmeto.crm.ui.hospital.entity.CRMSubspecialtyListEntity;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * 显示所有科室信息的专科频道首页
 * 
 *
 */
public class CRMHospitalSubspecialtyActivity extends BaseActivity {
    
    private GridView mGridView;
    private EditText mSearchEt;
    private SubspecialtyItemAdapter mSubspecialtyItemAdapter;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Pixel width handed to the adapter for each grid cell, derived in initView from the screen
     * width.
     */
    private int mCellWidth;
    @Inject
    private CRMHospitalManager mCrmHospitalManager;
    private MenuDrawer mMenuDrawer;
    /**
     * 5dp in pixels. The scroll listener compares it with the top of the first visible grid child
     * to tell whether the grid is at its start.
     */
    private int mFiveDp;
    
    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mCrmHospitalManager.cancelAllTask();
    }
    
    @Override
    protected void initView() {
        // The drawer sits at the top with a 50dp menu. Content and menu layouts are set through
        // the drawer, and the findViewById calls below rely on these layouts having been set
        // first.
        mMenuDrawer = MenuDrawer.attach(this, Position.TOP);
        mMenuDrawer.setDropShadowSize(0);
        mMenuDrawer.setMenuSize(ScreenAdjustManager.getInstance(this).dip2px(50));
        mMenuDrawer.setContentView(R.layout.layout_hospital_subspecialty);
        mMenuDrawer.setMenuView(R.layout.view_hospitalsubspecialty_search);
        // The drawer starts in full-screen touch mode so it can be dragged open from anywhere; the
        // scroll listener switches this mode later.
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
        
        mGridView = (GridView) findViewById(R.id.hospital_subspecialty_gridview);
        mSearchEt = (EditText) findViewById(R.id.hospital_subspecialty_searchEt);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell's ViewHolder supplies the id. The extra key is spelled
                // "subspeicaltyId", and the detail screen reads it back with the same spelling.
                SubspecialtyItemAdapter.ViewHolder holder = (SubspecialtyItemAdapter.ViewHolder) view.getTag();
                Intent intent = new Intent();
                intent.setClass(mContext, CRMSubspecialtyDetailActivity.class);
                intent.putExtra("subspeicaltyId", holder.subId);
                
                startActivity(intent);
            }
        });
        // The search field works as a button: lifting the finger opens the search screen.
        // Returning true consumes every touch event, so the field itself does not take focus from
        // touches.
        mSearchEt.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, CRMSubspecialtySearchActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });
        
        mDisplayMetrics = super.getResources().getDisplayMetrics();
        // Worked example: on a 1080px-wide screen at density 3, 30dp is 90px, the grid width is
        // 990px and each cell is 330px. The integer division drops any remainder, so a 1000px grid
        // gives 333px cells.
        int widthgap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mDisplayMetrics);
        int gvWidth = mDisplayMetrics.widthPixels - widthgap;
        mCellWidth = gvWidth / 3;
        mSubspecialtyItemAdapter = new SubspecialtyItemAdapter(this, mCellWidth);
        mGridView.setAdapter(mSubspecialtyItemAdapter);
        // This value is converted with ScreenAdjustManager.dip2px rather than TypedValue, so it
        // matches how the drawer's menu size above was computed.
        mFiveDp = ScreenAdjustManager.getInstance(mContext).dip2px(5);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state is acted on, so the touch mode changes after a scroll
                // settles and not while the grid is moving.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The grid counts as being at the top only when it is empty or the first visible
                    // child sits exactly 5dp from the top. Only then can the drawer be pulled open;
                    // otherwise the pull scrolls the grid.
                    if (view.getChildCount() == 0 || view.getChildAt(0).getTop() == mFiveDp) {
                        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
                    } else {
                        // Once the grid is scrolled away from its start, the drawer ignores drags,
                        // so a downward pull scrolls the grid back up instead of opening the
                        // search drawer.
                        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The event's REFRESH_DATA extra is cast to the list entity, and its list replaces the
        // adapter data; notifyDataSetChanged then redraws the grid.
        mEventManager.registerEvent("HOSPITAL_REFESH_SUBSPECIALTY", new EventManager.EventListener() {
            
            @Override
            public void onEventReceived(Intent data) {
                CRMSubspecialtyListEntity entity = (CRMSubspecialtyListEntity) data.getSerializableExtra("REFRESH_DATA");
                mSubspecialtyItemAdapter.setmList(entity.subspecialtyList);
                mSubspecialtyItemAdapter.notifyDataSetChanged();
            }
        });
        
    }
    
    @Override
    protected void initData() {
        getIntent().getBooleanExtra("CLICK_INIT", false);
        // Initial load of the grid. This callback and the refresh event both write to the same
        // adapter, so whichever result arrives last is what the grid shows.
        mCrmHospitalManager.getSubspecialtyList(new DefaultUICallback<CRMSubspecialtyListEntity>() {
            
            @Override
            public void onReceivedResult(CRMSubspecialtyListEntity result) {
                super.onReceivedResult(result);
                mSubspecialtyItemAdapter.setmList(result.subspecialtyList);
                mSubspecialtyItemAdapter.notifyDataSetChanged();
            }
        });
    }
    
}
