/*
 * Shows a hospital's location on a Baidu map with its phone numbers, and hands a route from the
 * user's position to the hospital to an installed navigation app. onCreate sets up the map and
 * starts a location client. The first location fix is reverse-geocoded through mSearch, and the
 * result becomes originPoint plus a "my location" marker. Separately,
 * CRMHospitalManager.getIntroduce delivers the hospital entity, and refresh() turns it into
 * mDestinationPoint, a destination marker and a row per phone number. The navigation button
 * appears only after both points exist, whichever callback arrives second. showNavigatinAppDialog
 * then builds an intent in the format of the chosen app.
 */
package com.zalmeto.crm.ui.hospital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.DataTypeTool;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.hospital.entity.CRMIntroductionEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.widget.MyAlertDialog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 医院地址电话页面
 */
public class CRMHospitalAddressPhoneActivity extends BaseActivity {

    /**
     * Started in onCreate and stopped by the listener after the first non-null fix; onDestroy
     * stops it only if it is still running.
     */
    LocationClient mLocClient;
    Button mNaviBtn;
    ImageView mFullScreen;
    TextView mAddress;
    // UI相关
    LinearLayout mTelLayout;
    /**
     * Hidden and shown together with mTelLayout when toggling full-screen mode.
     */
    private View mTelScrollView;
    private CRMHospitalManager mCrmHospitalManager;
    /**
     * Null until getIntroduce delivers a result; refresh() does nothing while it is null.
     */
    private CRMIntroductionEntity mCrmIntroductionEntity;
    MapView mMapView = null;
    private MapController mMapController = null;
    // 定位相关
    LocationData locData = null;
    public MyLocationListenner myListener = new MyLocationListenner();
    MKSearch mSearch = null;
    MKSearch mCurGeoPointSearch = null;
    boolean isFirstLoc = true;// 是否首次定位
    TextView popupText;
    View viewCache;
    /**
     * Marker for the user's position, replaced on each successful address result; onTap compares
     * tapped items against it to decide whether to show the "my location" popup.
     */
    OverlayItem startO;
    OverlayItem desO;
    TextView subtext;
    /**
     * Popup content view inflated once by the first cusItemOverlay and rendered to a bitmap on
     * every tap of the user marker.
     */
    View viewCacheM;
    /**
     * Created by the first cusItemOverlay constructor and shared by all later instances, so the
     * popup is built only once per activity.
     */
    PopupOverlay popupViewMyLoc;

    ItemizedOverlay<OverlayItem> originOverlay;
    ItemizedOverlay<OverlayItem> destinationOverlay;

    // 导航起点、终点
    private PoiInfo mDestinationPoint;
    /**
     * Reset to an empty string in refresh() and passed as the destination's region, so the Baidu
     * URL carries an empty destination_region value.
     */
    private String origin_region;
    /**
     * Built from the reverse-geocode result; while it is null the navigation flow shows the "no
     * user location yet" toast.
     */
    private PoiInfo originPoint;
    /**
     * Used by the picker adapter to load each navigation app's icon and label.
     */
    private PackageManager mPackageManager;
    /**
     * Order matters: each resolved package is tested against these entries in turn, and the first
     * entry whose name is a substring of the package name claims it.
     */
    private static final NaviAppType[] kNaviAppType = new NaviAppType[] {
            NaviAppType.google, NaviAppType.baidu, NaviAppType.mapabc,
    };

    /**
     * Order of setup: views and click handlers, map, location client, search listener, then the
     * asynchronous hospital request whose callback fills the markers and phone rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hospital_location);
        mTelLayout = (LinearLayout) findViewById(R.id.tel_layout);
        mFullScreen = (ImageView) findViewById(R.id.fullscreen);
        mNaviBtn = (Button) findViewById(R.id.navi_btn);
        mAddress = (TextView) findViewById(R.id.address);
        mTelScrollView = findViewById(R.id.tel_scrollview);

        mNaviBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNavigatinAppDialog();
            }
        });

        mFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });

        mPackageManager = getApplicationContext().getPackageManager();

        // 地图初始化
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapController = mMapView.getController();
        // Starting zoom level; refresh() later re-centers on the hospital but keeps this zoom.
        mMapController.setZoom(14);
        mMapController.enableClick(true);
        mMapView.setBuiltInZoomControls(true);
        mMapView.showScaleControl(true);

        mLocClient = new LocationClient(getApplicationContext());
        locData = new LocationData();
        // 注册定位监听
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests periodic fixes every 5000 ms, but the listener stops the client after its first
        // non-null fix.
        option.setScanSpan(5000);
        mLocClient.setAK("YOUR_BAIDU_LOCATION_AK");
        mLocClient.setLocOption(option);
        mLocClient.start();
        // Asks for a fix right away instead of waiting for the first scan interval.
        mLocClient.requestLocation();

        originOverlay = new ItemizedOverlay<OverlayItem>(null, mMapView);
        destinationOverlay = new ItemizedOverlay<OverlayItem>(null, mMapView);


        // 初始化搜索功能
        mCurGeoPointSearch = new MKSearch();

        // Only onGetAddrResult does any work; every other search callback is empty because this
        // screen issues reverse-geocode requests only.
        mSearch = new MKSearch();
        mSearch.init(CommUtils.getAppContext().getBMapManager(), new MKSearchListener() {
            @Override
            public void onGetPoiResult(MKPoiResult res, int type, int error) {

            }

            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

            }

            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

            }

            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

            }

            @Override
            public void onGetAddrResult(MKAddrInfo res, int error) {
                // An error code of 0 means success; any other code leaves originPoint unchanged
                // and adds no marker.
                if (error == 0) {
                    // Only reverse-geocode results set originPoint, but the marker below is added
                    // for any successful address result.
                    if (res.type == MKAddrInfo.MK_REVERSEGEOCODE) {
                        //反地理坐标

                        String region = res.addressComponents.city;

                        // GeoPoint holds microdegrees as ints, so dividing by 1e6 yields degrees,
                        // e.g. 31230400 becomes 31.2304.
                        double lat = res.geoPt.getLatitudeE6() / 1e6;
                        double lng = res.geoPt.getLongitudeE6() / 1e6;

                        // The city from the address becomes origin_region in the Baidu navigation
                        // URL.
                        originPoint = new PoiInfo(PoiType.origin, region, "我的位置", lat, lng);
                    }

                    // 添加itemize
                    cusItemOverlay gurOverLay = new cusItemOverlay(null, mMapView, "my");
                    startO = new OverlayItem(res.geoPt, "", null);
                    Drawable marker = getResources().getDrawable(R.drawable.nav_turn_via_1);
                    // A Drawable's bounds start empty, so without setBounds the marker would draw
                    // at zero size.
                    marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
                    startO.setMarker(marker);
                    gurOverLay.addItem(startO);
                    mMapView.getOverlays().add(gurOverLay);
                    // Redraws the map so the newly added overlay becomes visible.
                    mMapView.refresh();

                    // The hospital data and the location fix arrive in either order, so both
                    // refresh() and this callback check whether the other point already exists.
                    if (originPoint != null && mDestinationPoint != null)
                        mNaviBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGetPoiDetailSearchResult(int arg0, int arg1) {

            }

            @Override
            public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

            }

            @Override
            public void onGetShareUrlResult(MKShareUrlResult result, int type,
                                            int error) {

            }

            @Override
            public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {

            }
        });

        mCrmHospitalManager = new CRMHospitalManager();
        // Asynchronous; the callback stores the entity and then rebuilds the map markers and phone
        // list from it.
        mCrmHospitalManager.getIntroduce(new DefaultUICallback<CRMIntroductionEntity>() {
            @Override
            public void onReceivedResult(CRMIntroductionEntity result) {
                super.onReceivedResult(result);
                mCrmIntroductionEntity = result;

                refresh();
            }
        });
        // Both are empty in this class; all setup happens above.
        initView();
        initData();
    }

    /**
     * Expects to be hosted inside HospitalMainActivity, whose title bar and horizontal container
     * it hides or shows together with the phone list so the map fills the screen. The current
     * state is read from mTelLayout's visibility, and the icon switches between narrow and
     * full-screen images.
     */
    private void toggleFullScreen() {
        HospitalMainActivity parent = null;
        if (getParent() != null && getParent() instanceof HospitalMainActivity) {
            parent = (HospitalMainActivity) getParent();
        }


        // When the telephone list is empty, refresh() has already set mTelLayout to GONE, so the
        // first tap takes the restore branch and shows the layout.
        if (mTelLayout.getVisibility() == View.VISIBLE) {
            mTelLayout.setVisibility(View.GONE);
            parent.mTitleBarView.setVisibility(View.GONE);
            parent.mHorizontalContainer.setVisibility(View.GONE);
            mTelScrollView.setVisibility(View.GONE);
            mFullScreen.setImageDrawable(getResources().getDrawable(R.drawable.narrow_icon));
        } else {
            mTelLayout.setVisibility(View.VISIBLE);
            parent.mTitleBarView.setVisibility(View.VISIBLE);
            parent.mHorizontalContainer.setVisibility(View.VISIBLE);
            mTelScrollView.setVisibility(View.VISIBLE);
            mFullScreen.setImageDrawable(getResources().getDrawable(R.drawable.fullsreen_icon));

        }
    }

    /**
     * Rebuilds everything that depends on the hospital entity: the destination point, map
     * centering, destination marker, address text, navigation button visibility and phone rows.
     */
    private void refresh() {
        if (mCrmIntroductionEntity != null) {
            double lat = DataTypeTool.parseDouble(mCrmIntroductionEntity.latitude);
            double lon = DataTypeTool.parseDouble(mCrmIntroductionEntity.longitude);
            origin_region = "";
            // The destination region is the empty origin_region value, so only the name and
            // coordinates identify the hospital in the Baidu URL.
            mDestinationPoint = new PoiInfo(PoiType.destination, origin_region, mCrmIntroductionEntity.orgName, lat, lon);
            // Centers the map on the hospital; transE6GeoPoint converts degrees to the microdegree
            // ints GeoPoint expects.
            mMapView.getController().animateTo(transE6GeoPoint(lat, lon));
            cusItemOverlay d = new cusItemOverlay(null, mMapView, "destination");
            desO = new OverlayItem(transE6GeoPoint(mDestinationPoint.lat, mDestinationPoint.lng), "", null);
            Drawable m = getResources().getDrawable(R.drawable.icon_gcoding);
            m.setBounds(0, 0, m.getIntrinsicWidth(), m.getIntrinsicHeight());
            desO.setMarker(m);
            d.addItem(desO);
            mMapView.getOverlays().add(d);
            mMapView.refresh();
            mAddress.setText(mCrmIntroductionEntity.address);

            if (originPoint != null && mDestinationPoint != null)
                mNaviBtn.setVisibility(View.VISIBLE);

            // Clears old rows first, so calling refresh() again does not duplicate phone entries.
            mTelLayout.removeAllViews();
            // With no phone numbers the whole section is hidden instead of showing an empty list.
            if (CollectionUtils.isEmpty(mCrmIntroductionEntity.telephoneList)) {
                mTelLayout.setVisibility(View.GONE);

            } else {
                mTelLayout.setVisibility(View.VISIBLE);


                for (int i = 0; i < mCrmIntroductionEntity.telephoneList.size(); i++) {
                    View view = getLayoutInflater().inflate(R.layout.listitem_hosp_tel, null, false);
                    UiTools.setText(view, R.id.tel_name, mCrmIntroductionEntity.telephoneList.get(i).name);
                    // Each loop pass captures its own final copy, so each row's button dials its
                    // own number.
                    final String telephone = mCrmIntroductionEntity.telephoneList.get(i).telephone;
                    UiTools.setText(view, R.id.tel_num, telephone);
                    view.findViewById(R.id.tel_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDial(telephone);
                        }
                    });
                    mTelLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    /**
     * Ignores empty numbers. Otherwise it asks for confirmation in a two-button dialog, and only
     * the right button places the call. ACTION_CALL dials directly rather than opening the dialer,
     * which requires the CALL_PHONE permission.
     */
    private void onDial(final String telephone) {
        if (!TextUtils.isEmpty(telephone)) {
            mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton).setTitle("拨打电话")
                    .setContent(telephone)
                    .setLeftButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                        }
                    })
                    .setRightButton("呼叫", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();

                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone));
                            startActivityBySupper(intent);
                        }
                    }).show();
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Left empty; this screen has nothing to cancel when a progress dialog is dismissed.
     */
    @Override
    protected void onProgressDialogCanceled() {

    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Converts degrees to microdegree ints, e.g. 39.915 becomes 39915000, with the cast
         * truncating toward zero. It then starts a reverse geocode whose result arrives in
         * onGetAddrResult, and stops the client so that only this fix is used.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                System.out.println("接收到新位置");
                // 发起反编码搜索
                int lat = (int) (location.getLatitude() * 1e6);
                int lng = (int) (location.getLongitude() * 1e6);
                mSearch.reverseGeocode(new GeoPoint(lat, lng));

                mLocClient.stop();
            }
        }

        @Override
        public void onReceivePoi(BDLocation arg0) {

        }
    }

    /**
     * Item overlay used for both the user and destination markers. Tapping the user marker shows
     * the shared "my location" popup; taps on other items are consumed without any action.
     */
    public class cusItemOverlay extends ItemizedOverlay<OverlayItem> {

        public cusItemOverlay(Drawable marker, MapView mapView, String label) {
            super(marker, mapView);
            // Only the first instance builds the popup view and overlay; later instances reuse
            // them.
            if (popupViewMyLoc == null) {
                viewCacheM = getLayoutInflater().inflate(R.layout.popupview_poi, null);

                ((TextView) viewCacheM.findViewById(R.id.textcache)).setText("我的位置");
                ((TextView) viewCacheM.findViewById(R.id.textsub)).setText(" ");

                // 弹出框点击监听器
                PopupClickListener popListener = new PopupClickListener() {

                    @Override
                    public void onClickedPopup(int index) {
                        Log.v("click", "clickapoapo");
                    }
                };

                // The popup click listener only logs; tapping the popup has no other effect.
                popupViewMyLoc = new PopupOverlay(mMapView, popListener);
            }

        }

        @Override
        public boolean onTap(int index) {
            OverlayItem item = getItem(index);
            if (item.equals(startO)) {
                popupViewMyLoc.showPopup(getBitmapFromView(viewCacheM),
                        item.getPoint(), 1);
            }
            // Returns true for every item, marking the tap as handled.
            return true;
        }
    }

    /**
     * Forwards the activity's pause to the map view so it pauses rendering along with the
     * activity.
     */
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes the map view before the base class resumes, mirroring onPause.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The location listener may already have stopped the client after its first fix, so it is
        // stopped here only if it is still running.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
            mLocClient = null;
        }
        // Releases the map view's resources before the base class tears the activity down.
        mMapView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save its own state into the same bundle as the activity.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMapView.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Degrees to microdegrees with truncation, e.g. lat 31.23045678 becomes 31230456 and the
     * remaining fraction is dropped.
     */
    public GeoPoint transE6GeoPoint(double lat, double lon) {
        return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
    }

    /**
     * Renders a view that is not attached to a window. The old cache is destroyed so that content
     * changes show up. Measuring with UNSPECIFIED lets the view take its natural size, and layout
     * applies that size before the drawing cache is built. The returned bitmap belongs to the
     * view's cache, which the next call destroys.
     */
    public Bitmap getBitmapFromView(View view) {
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache(true);
        return bitmap;
    }

    /**
     * Finds installed apps that handle a "geo:" VIEW intent and keeps those whose package name
     * matches a kNaviAppType entry. With exactly one match it launches that app directly, with
     * several it shows a picker, and with none it shows a toast.
     */
    private void showNavigatinAppDialog() {
        final List<NaviAppIntent> supportApps = new ArrayList<NaviAppIntent>();
        Uri mUri = Uri.parse("geo:");
        Intent filterIntent = new Intent(Intent.ACTION_VIEW, mUri);
        List<ResolveInfo> activities = getApplicationContext()
                .getPackageManager().queryIntentActivities(filterIntent, 0);
        Locale locale = getApplicationContext().getResources().getConfiguration().locale;
        String language = locale.getLanguage();

        for (ResolveInfo info : activities) {
            String packageName = info.activityInfo.packageName;
            for (NaviAppType type : kNaviAppType) {
                // Enum names are already lowercase; e.g. a package named com.baidu.BaiduMap
                // contains "baidu". The break stops an activity from being added twice.
                if (packageName.contains(type.name().toString().toLowerCase().trim())) {
                    supportApps.add(new NaviAppIntent(type, info));
                    break;
                }
            }
        }
        if (supportApps != null && supportApps.size() == 1) {
            // Both points must exist and pass isNull(); otherwise a toast explains which point is
            // missing.
            if (originPoint != null && !originPoint.isNull()
                    && mDestinationPoint != null && !mDestinationPoint.isNull()) {
                NaviAppIntent info = supportApps.get(0);
                Intent in = null;
                if (info.type == NaviAppType.baidu) {
                    String protocol = "intent://map/direction?mode=driving";
                    String scheme = "&src=掌上医患#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                    String url = protocol + originPoint.toString() + mDestinationPoint.toString() + scheme;
                    try {
                        in = Intent.getIntent(url);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else if (info.type == NaviAppType.google) {
                    String demo = "http://maps.google.com/maps?saddr="
                            + originPoint.lat + "," + originPoint.lng
                            + "&daddr=" + mDestinationPoint.lat + "," + mDestinationPoint.lng
                            + "&hl=" + "zh" + "&dirflg=" + "r";
                    in = new Intent(
                            android.content.Intent.ACTION_VIEW, Uri.parse(demo));
                } else {
                    in = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"
                            + mDestinationPoint.lat + "," + mDestinationPoint.lng));
                }
                // Pins the intent to the exact resolved activity, so the matched app handles it
                // instead of a system chooser.
                in.setClassName(info.info.activityInfo.packageName,
                        info.info.activityInfo.name);
                startActivityBySupper(in);
            } else if (originPoint != null && !originPoint.isNull()) {
                if (mDestinationPoint == null || mDestinationPoint.isNull()) {
                    Toast.makeText(mContext, "终点位置信息不全,请返回重试!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "暂时未获取用户的位置信息,请稍后重试!", Toast.LENGTH_SHORT).show();
            }
        } else if (supportApps != null && supportApps.size() > 1) {
            // Lists the matched apps with their icon and label; the chosen position indexes
            // supportApps.
            AlertDialog.Builder buidler = new AlertDialog.Builder(mContext);
            buidler.setTitle("请选择一款导航软件")
                    .setAdapter(new BaseAdapter() {
                        @Override
                        public View getView(int position, View convertView,
                                            ViewGroup parent) {
                            // Reuses a recycled row view when one is given and inflates a new one
                            // only otherwise.
                            if (convertView == null) {
                                convertView = getLayoutInflater().inflate(
                                        R.layout.cell_navigationappselect, null);
                            }
                            NaviAppIntent intent = supportApps.get(position);
                            Drawable icon = intent.info.activityInfo
                                    .loadIcon(mPackageManager);
                            String label = intent.info.activityInfo.loadLabel(
                                    mPackageManager).toString().toString();

                            ImageView iv = (ImageView) convertView
                                    .findViewById(R.id.cellnavigationappselect_icon);
                            TextView tv = (TextView) convertView
                                    .findViewById(R.id.cellnavigationappselect_label);

                            iv.setImageDrawable(icon);
                            tv.setText(label);
                            return convertView;
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public Object getItem(int position) {
                            return supportApps != null && supportApps.size() > 0 ? supportApps
                                    .get(position) : null;
                        }

                        @Override
                        public int getCount() {
                            return supportApps != null && supportApps.size() > 0 ? supportApps
                                    .size() : 0;
                        }
                    }, new DialogInterface.OnClickListener() {

                        // `which` is the tapped row's position in supportApps; the dispatch per
                        // app type matches the single-app branch above.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (originPoint != null && !originPoint.isNull()
                                    && mDestinationPoint != null && !mDestinationPoint.isNull()) {
                                NaviAppIntent info = supportApps.get(which);
                                Intent in = null;
                                if (info.type == NaviAppType.baidu) {
                                    String protocol = "intent://map/direction?mode=driving";
                                    String scheme = "&src=掌上医患#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                                    String url = protocol + originPoint.toString() + mDestinationPoint.toString() + scheme;
                                    try {
                                        in = Intent.getIntent(url);
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                } else if (info.type == NaviAppType.google) {
                                    String demo = "http://maps.google.com/maps?saddr="
                                            + originPoint.lat + "," + originPoint.lng
                                            + "&daddr=" + mDestinationPoint.lat + "," + mDestinationPoint.lng
                                            + "&hl=" + "zh" + "&dirflg=" + "r";
                                    in = new Intent(
                                            android.content.Intent.ACTION_VIEW, Uri.parse(demo));
                                } else {
                                    in = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"
                                            + mDestinationPoint.lat + "," + mDestinationPoint.lng));
                                }
                                in.setClassName(info.info.activityInfo.packageName,
                                        info.info.activityInfo.name);
                                startActivityBySupper(in);
                            } else if (originPoint != null && !originPoint.isNull()) {
                                if (mDestinationPoint == null || mDestinationPoint.isNull()) {
                                    Toast.makeText(mContext, "终点位置信息不全,请返回重试!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, "暂时为获取用户的位置信息,请稍后重试!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            buidler.create().show();
        } else {
            // No installed activity that handles geo URIs has a package name matching any
            // kNaviAppType entry.
            ToastUtil.showMessage("抱歉，您的手机上未找到可用的导航软件");
        }
    }

    /**
     * A navigation endpoint whose type decides the parameter names toString() emits for the Baidu
     * URL.
     */
    class PoiInfo {
        public PoiType type;
        public String region;
        public String name;
        public double lat;
        public double lng;

        public PoiInfo(PoiType type, String region, String name, double lat, double lng) {
            this.type = type;
            this.region = region;
            this.name = name;
            this.lat = lat;
            this.lng = lng;
        }


        /**
         * Produces a URL parameter fragment, e.g. an origin named N at 31.23,121.47 with region R
         * gives "&origin=name:N|latlng:31.23,121.47&origin_region=R".
         */
        @Override
        public String toString() {
            String p = null;
            String poitype = null;
            if (this.type == PoiType.origin) {
                p = "origin";
                poitype = "origin_region";
            } else if (this.type == PoiType.destination) {
                p = "destination";
                poitype = "destination_region";
            }
            String src = "&" + p + "=name:" + name + "|latlng:"+lat+","+lng + "&" + poitype + "=" + region;
            return src;
        }

        /**
         * True when the name is empty or either coordinate is exactly 0, ±Double.MAX_VALUE or
         * ±Double.MIN_VALUE (the smallest positive double). For example, lat 0.0 with lng 121.47
         * counts as missing.
         */
        public boolean isNull() {
            return TextUtils.isEmpty(name)
                    || Math.abs(lat) == 0 || Math.abs(lat) == Double.MAX_VALUE || Math.abs(lat) == Double.MIN_VALUE
                    || Math.abs(lng) == 0 || Math.abs(lng) == Double.MAX_VALUE || Math.abs(lng) == Double.MIN_VALUE;
        }
    }

    /**
     * Pairs a matched app type, which selects the URL format, with its resolved activity, which
     * supplies the package and class to target and the icon and label for the picker.
     */
    class NaviAppIntent {
        public NaviAppType type;
        public ResolveInfo info;

        NaviAppIntent(NaviAppType t, ResolveInfo i) {
            type = t;
            info = i;
        }
    }

    /**
     * Lowercase names are matched as substrings of installed package names.
     */
    enum NaviAppType {
        google, baidu, mapabc,
    }

    /**
     * Selects origin or destination parameter names in PoiInfo.toString().
     */
    enum PoiType {
        origin, destination,
    }
}
