/*
 * Wraps the booking server calls. Each public method hands its UICallback and a BackGroundTask to
 * doAsyncTask. The task's doInBackground starts from getBaseParamsWithOrgId, adds the method's own
 * parameters, sends a GET (a POST for confirm and cancelMyBooking) to a fixed endpoint and returns
 * the reply parsed into the named entity class. This class declares no fields of its own, and
 * results reach the caller only through the callback.
 */
package com.zalmeto.crm.ui.booking;

import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.ui.booking.entity.CalendarSchemaEntity;
import com.zalmeto.crm.ui.booking.entity.ConfirmEntity;
import com.zalmeto.crm.ui.booking.entity.MyBookingInfoEntity;
import com.zalmeto.crm.ui.booking.entity.MyBookingListEntity;
import com.zalmeto.crm.ui.booking.entity.SchemaListEntity;
import com.zalmeto.crm.ui.hospital.entity.CRMSubspecialtyListEntity;
import com.zalmeto.crm.ui.user.entity.PeriodTime;

import java.util.HashMap;

public class BookingManager extends BaseManager{
	
	/**
	 * Subspecialty list request that sends only the base parameters.
	 */
	public void getSubspecailtyList(UICallback<CRMSubspecialtyListEntity> callback){
		doAsyncTask(callback, new BackGroundTask<CRMSubspecialtyListEntity>(){

			@Override
			public CRMSubspecialtyListEntity doInBackground() throws Exception {
				final HashMap<String, String> requestParams = getBaseParamsWithOrgId();
				String requestUrl = "http://app.health-portal.example:7000/app/v13/booking/subspecialtylist";
				CRMSubspecialtyListEntity result = simpleGetRequest(requestUrl, requestParams, CRMSubspecialtyListEntity.class);
				return result;
			}
		});
	}
	
	/**
	 * Schema list for one subspecialty; subspecialtyId is added to the base parameters as given.
	 */
	public void getSchemaList(UICallback<SchemaListEntity> callback, final String subspecialtyId){
		doAsyncTask(callback, new BackGroundTask<SchemaListEntity>(){

			@Override
			public SchemaListEntity doInBackground() throws Exception {
				final HashMap<String, String> requestParams = getBaseParamsWithOrgId();
				requestParams.put("subspecialtyId", subspecialtyId);
				String requestUrl = "http://app.health-portal.example:7000/app/v13/booking/subschemalist";
				SchemaListEntity result = simpleGetRequest(requestUrl, requestParams, SchemaListEntity.class);
				return result;
			}
		});
	}
	
	public void getSubSchemaCalendar(UICallback<CalendarSchemaEntity> callback,final String subspecialtyId, final String regnTypeId, final String orgId){
		doAsyncTask(callback, new BackGroundTask<CalendarSchemaEntity>(){

			@Override
			public CalendarSchemaEntity doInBackground() throws Exception {
				final HashMap<String, String> requestParams = getBaseParamsWithOrgId();
				// orgId is written only when non-null, so a null argument leaves whatever the base
				// parameters hold under that key.
				if(null!=orgId){
					requestParams.put("orgId", orgId);
				}
				requestParams.put("subspecialtyId", subspecialtyId);
				requestParams.put("regnTypeId", regnTypeId);
				String requestUrl = "http://app.health-portal.example:7000/app/v13/booking/subschemacalendar";
				CalendarSchemaEntity result = simpleGetRequest(requestUrl, requestParams, CalendarSchemaEntity.class);
				return result;
			}
		});
	}
	
	/**
	 * Works like getSubSchemaCalendar, but is keyed by careproviderId instead of regnTypeId and
	 * goes to the care-provider calendar endpoint.
	 */
	public void getCpSchemaCalendar(UICallback<CalendarSchemaEntity> callback,final String subspecialtyId, final String careproviderId, final String orgId){
		doAsyncTask(callback, new BackGroundTask<CalendarSchemaEntity>(){

			@Override
			public CalendarSchemaEntity doInBackground() throws Exception {
				final HashMap<String, String> requestParams = getBaseParamsWithOrgId();
				if(null!=orgId){
					requestParams.put("orgId", orgId);
				}
				requestParams.put("subspecialtyId", subspecialtyId);
				requestParams.put("careproviderId", careproviderId);
				String requestUrl = "http://app.health-portal.example:7000/app/v13/booking/cpschemacalendar";
				CalendarSchemaEntity result = simpleGetRequest(requestUrl, requestParams, CalendarSchemaEntity.class);
				return result;
			}
		});
	}

	
	/**
	 * Posts regnSchemaId to the confirm endpoint and returns the parsed ConfirmEntity.
	 */
	public void confirm(UICallback<ConfirmEntity> callback, final String regnSchemaId){
		doAsyncTask(callback, new BackGroundTask<ConfirmEntity>(){

			@Override
			public ConfirmEntity doInBackground() throws Exception {
				final HashMap<String, String> requestParams = getBaseParamsWithOrgId();
				requestParams.put("regnSchemaId", regnSchemaId);
				String requestUrl = "http://app.health-portal.example:7000/app/v13/booking/confirm";
				ConfirmEntity result = simplePostRequest(requestUrl, requestParams, ConfirmEntity.class);
				return result;
			}
		});
	}
	
	/**
	 * 我的预约记录列表查询
	 * @param callback
	 * @param periodTime
	 * @param pageNo
	 */
	public void getMyBookingList(UICallback<MyBookingListEntity > callback, final PeriodTime periodTime, final int pageNo){
		// The arguments are final so the anonymous task can read them. A null periodTime sends
		// "all", otherwise its periodTimeId, and pageNo goes as its decimal string, so 2 becomes
		// "2".
		doAsyncTask(callback, new BackGroundTask<MyBookingListEntity>(){

			@Override
			public MyBookingListEntity doInBackground() throws Exception {
				final HashMap<String, String> requestParams = getBaseParamsWithOrgId();
				if(null!=periodTime){
					requestParams.put("periodTime", periodTime.periodTimeId);
				}else{
					requestParams.put("periodTime", "all");
				}
				requestParams.put("pageNo", String.valueOf(pageNo));
				String requestUrl = "http://app.health-portal.example:7000/app/v13/mybooking/list";
				MyBookingListEntity result = simpleGetRequest(requestUrl, requestParams, MyBookingListEntity.class);
				return result;
			}
		});
	}
	
	/**
	 * 获取我的预约详情
	 * @param callback
	 * @param regnBookingId
	 */
	public void getMyBookingInfo(UICallback<MyBookingInfoEntity> callback, final String regnBookingId){
		// Detail of one booking, looked up by regnBookingId.
		doAsyncTask(callback, new BackGroundTask<MyBookingInfoEntity>(){

			@Override
			public MyBookingInfoEntity doInBackground() throws Exception {
				final HashMap<String, String> requestParams = getBaseParamsWithOrgId();
				requestParams.put("regnBookingId", regnBookingId);
				String requestUrl = "http://app.health-portal.example:7000/app/v13/mybooking/info";
				MyBookingInfoEntity result = simpleGetRequest(requestUrl, requestParams, MyBookingInfoEntity.class);
				return result;
			}
		});
	}
	
	/**
	 * 取消我的预约单
	 * @param callback
	 * @param regnBookingId
	 */
	public void cancelMyBooking(UICallback<CRMBaseEntity> callback, final String regnBookingId, final String cancelReason){
		// Cancels by POST with regnBookingId and cancelReason; the reply is parsed only as a
		// CRMBaseEntity, so callers get no booking-specific fields back.
		doAsyncTask(callback, new BackGroundTask<CRMBaseEntity>(){

			@Override
			public CRMBaseEntity doInBackground() throws Exception {
				final HashMap<String, String> requestParams = getBaseParamsWithOrgId();
				requestParams.put("regnBookingId", regnBookingId);
				requestParams.put("cancelReason", cancelReason);
				String requestUrl = "http://app.health-portal.example:7000/app/v13/mybooking/cancel";
				CRMBaseEntity result = simplePostRequest(requestUrl, requestParams, CRMBaseEntity.class);
				return result;
			}
		});
	}
		

}
