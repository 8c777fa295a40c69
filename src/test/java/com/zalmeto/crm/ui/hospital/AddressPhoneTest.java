/*
 * Opens the hospital hub on its address-and-phone tab. It checks what the tab derives from the
 * hospital record and the device's position: map markers, phone rows, the call intent, full-screen
 * toggling and the route intent. The device's position is the last known GPS fix set on the
 * LocationManager shadow, and its city comes from FoundGeocoder's shared list. Navigation apps
 * exist only as ResolveInfo entries for a geo: view intent. Position and city are set before the
 * tab opens. Apps can be added later, because they are looked up on each tap of the route button.
 */
package com.zalmeto.crm.ui.hospital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zalmeto.crm.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The address tab. The map draws nothing: the test reads the markers the screen gives it. */
@Config(shadows = AddressPhoneTest.FoundGeocoder.class)
public class AddressPhoneTest extends HospitalTestCase {

    /** The stand-in asks a new Geocoder each time, so the found addresses are set for all of them. */
    @Implements(Geocoder.class)
    public static class FoundGeocoder {
        static final List<Address> FOUND = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns a copy, so the caller's use of the result leaves FOUND unchanged. maxResults
            // is ignored, and an empty FOUND means no address for the fix.
            return new ArrayList<Address>(FOUND);
        }
    }

    @Before
    public void deviceAt() {
        FoundGeocoder.FOUND.clear();
        // Location permissions are granted before any tab opens, so the tab can read the fix set
        // by locateDeviceIn.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static void locateDeviceIn(String city) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Every test puts the device at 39.875, 116.375, which is 39875000 and 116375000 in marker
        // microdegrees and the origin in the route URLs.
        fix.setLatitude(39.875);
        fix.setLongitude(116.375);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // A null city leaves the geocoder list empty: the device has a fix but no address.
        if (city != null) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            FoundGeocoder.FOUND.add(address);
        }
    }

    private static void installNavigationApp(String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".MapActivity";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = packageName;
        // Registers the package as a handler for ACTION_VIEW on a geo: uri. Calling this twice
        // with different packages gives two matches.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:")), app);
    }

    private static CRMHospitalAddressPhoneActivity openAddressTab(String orgId, String orgName) {
        chooseHospital(orgId, orgName);
        HospitalMainActivity hub = launch(HospitalMainActivity.class,
                new Intent().putExtra("SELECTED_CATEGORY", "HOSPITAL_ADDRESSPHONE"));
        // Tab "3" is taken from the hub that was opened with SELECTED_CATEGORY; the wait ends when
        // the address text is filled in.
        CRMHospitalAddressPhoneActivity tab = (CRMHospitalAddressPhoneActivity) tab(hub, "3");
        waitFor(() -> text(tab, R.id.address).length() > 0);
        return tab;
    }

    private static GeoPoint marker(MapView map, int overlay) {
        List<Overlay> overlays = map.getOverlays();
        // Each overlay is a cusItemOverlay whose first item holds the marker's point in
        // microdegrees.
        return ((CRMHospitalAddressPhoneActivity.cusItemOverlay) overlays.get(overlay)).getItem(0).getPoint();
    }

    @Test
    public void addressTabMarksHospitalAndDeviceThenDialsAndRoutesWithBaiduMap() {
        locateDeviceIn("北京市");
        installNavigationApp("com.baidu.BaiduMap");
        CRMHospitalAddressPhoneActivity tab = openAddressTab("H001", "和平医院");
        View navigate = tab.findViewById(R.id.navi_btn);
        waitFor(() -> navigate.getVisibility() == View.VISIBLE);

        assertEquals("北京市东城区和平路1号", text(tab, R.id.address));
        MapView map = (MapView) tab.findViewById(R.id.mapView);
        assertEquals(2, map.getOverlays().size());
        // The test does not rely on overlay order. It finds the hospital by latitude 39910000
        // (39.91 × 1e6), and the other index, 1 - hospital, is the device.
        int hospital = marker(map, 0).getLatitudeE6() == 39910000 ? 0 : 1;
        assertEquals(116410000, marker(map, hospital).getLongitudeE6());
        assertEquals(39875000, marker(map, 1 - hospital).getLatitudeE6());
        assertEquals(116375000, marker(map, 1 - hospital).getLongitudeE6());

        LinearLayout phones = (LinearLayout) tab.findViewById(R.id.tel_layout);
        assertEquals(2, phones.getChildCount());
        assertEquals("急诊", text(phones.getChildAt(1), R.id.tel_name));
        phones.getChildAt(1).findViewById(R.id.tel_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbutton).performClick();
        // Tapping a phone row asks for confirmation first; the right button starts ACTION_CALL
        // with that row's number.
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-65550120", call.getDataString());

        // full screen hides the hub's bars, and a second tap brings them back
        HospitalMainActivity hub = (HospitalMainActivity) tab.getParent();
        tab.findViewById(R.id.fullscreen).performClick();
        assertEquals(View.GONE, hub.findViewById(R.id.titlebar).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.horizontal_container).getVisibility());
        assertEquals(View.GONE, phones.getVisibility());
        tab.findViewById(R.id.fullscreen).performClick();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.titlebar).getVisibility());
        assertEquals(View.VISIBLE, phones.getVisibility());

        navigate.performClick();
        Intent route = nextStarted();
        assertEquals("com.baidu.BaiduMap", route.getComponent().getPackageName());
        // The Baidu route puts the device's coordinates and geocoded city in the origin, and the
        // hospital's name and coordinates in the destination, with an empty destination region.
        assertEquals("bdapp://map/direction?mode=driving&origin=name:我的位置|latlng:39.875,116.375&origin_region=北京市"
                + "&destination=name:和平医院|latlng:39.91,116.41&destination_region=&src=掌上医患", route.getDataString());
    }

    @Test
    public void routeOffersAChoiceOfAppsOrSaysThereIsNone() {
        locateDeviceIn("上海市");
        CRMHospitalAddressPhoneActivity tab = openAddressTab("H003", "浦江医院");
        View navigate = tab.findViewById(R.id.navi_btn);
        waitFor(() -> navigate.getVisibility() == View.VISIBLE);
        // H003 has no phone numbers, so the phone layout is GONE.
        assertEquals(View.GONE, tab.findViewById(R.id.tel_layout).getVisibility());

        navigate.performClick();
        // No app handles geo: yet, so a toast appears and no activity is started.
        waitForToast("抱歉，您的手机上未找到可用的导航软件");
        assertNothingStarted();

        installNavigationApp("com.baidu.BaiduMap");
        installNavigationApp("com.google.android.apps.maps");
        navigate.performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        // With two handlers, a chooser lists both. Item 1 is the second one registered, so the
        // Google Maps route starts, from the device to H003 at 31.23,121.5.
        shadowOf(chooser).clickOnItem(1);
        Intent route = nextStarted();
        assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());
        assertEquals("http://maps.google.com/maps?saddr=39.875,116.375&daddr=31.23,121.5&hl=zh&dirflg=r", route.getDataString());
    }

    @Test
    public void noRouteWithoutTheDevicesPlace() {
        locateDeviceIn(null);
        CRMHospitalAddressPhoneActivity tab = openAddressTab("H002", "朝阳社区医院");
        MapView map = (MapView) tab.findViewById(R.id.mapView);
        // The wait ends once the screen's mLocClient has stopped, and only then are the overlays
        // counted.
        waitFor(() -> !((LocationClient) field(tab, "mLocClient")).isStarted());
        waitFor(() -> true);
        // a fix, but no address for it: only the hospital is marked
        assertEquals(1, map.getOverlays().size());
        assertEquals(39920000, marker(map, 0).getLatitudeE6());
        // With no city for the fix, the route button stays GONE.
        assertEquals(View.GONE, tab.findViewById(R.id.navi_btn).getVisibility());
    }
}
