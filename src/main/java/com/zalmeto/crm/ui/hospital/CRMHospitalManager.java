/*
 * Wraps each hospital and navigation endpoint of the backend in an asynchronous task: doAsyncTask
 * runs the BackGroundTask off the UI thread and hands its result to the given UICallback. Every
 * request starts from getBaseParamsWithOrgId, adds its own query parameters and performs a GET,
 * with the JSON parsed into the entity class passed along. Some methods call HttpHelper and
 * CRMJsonParser directly and others go through simpleGetRequest. The navigation lookups return
 * null without a network call when their key arguments are missing.
 */
package com.zalmeto.crm.ui.hospital;

import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.comm.http.HttpHelper;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.ui.hospital.entity.CRMCareproviderInfoEntity;
import com.zalmeto.crm.ui.hospital.entity.CRMDisplayNavigationImageEntity;
import com.zalmeto.crm.ui.hospital.entity.CRMHospitalGroupEntity;
import com.zalmeto.crm.ui.hospital.entity.CRMIntroductionEntity;
import com.zalmeto.crm.ui.hospital.entity.CRMSearchSubCpEntity;
import com.zalmeto.crm.ui.hospital.entity.CRMSubspecialtyInfoEntity;
import com.zalmeto.crm.ui.hospital.entity.CRMSubspecialtyListEntity;
import com.zalmeto.crm.ui.hospital.entity.HospitalBuildingEntity;
import com.zalmeto.crm.ui.hospital.entity.HospitalFloorEntity;
import com.zalmeto.crm.ui.hospital.entity.HospitalLocationEntity;

import java.util.HashMap;

public class CRMHospitalManager extends BaseManager {
	/**
	 * Takes no arguments of its own; the org id in the base parameters selects which hospital's
	 * introduction comes back.
	 */
	public void getIntroduce(final BaseManager.UICallback<CRMIntroductionEntity> ui) {
		doAsyncTask(ui, new BackGroundTask<CRMIntroductionEntity>() {

			@Override
			public CRMIntroductionEntity doInBackground() throws Exception {
				final HashMap<String, String> params = getBaseParamsWithOrgId();
				final String data = HttpHelper.get("http://app.clinic-portal.example:7000/app/v13/org/introduce", params);

				// The raw response text is parsed in the background task, so the callback receives
				// a CRMIntroductionEntity rather than JSON.
				return CRMJsonParser.getInstance().parserJsonFromData(data, CRMIntroductionEntity.class);
			}
		});
	}

	/**
	 * Fetches the org's group data with only the base parameters.
	 */
	public void getGroup(final BaseManager.UICallback<CRMHospitalGroupEntity> ui) {
		doAsyncTask(ui, new BackGroundTask<CRMHospitalGroupEntity>() {

			@Override
			public CRMHospitalGroupEntity doInBackground() throws Exception {
				final HashMap<String, String> params = getBaseParamsWithOrgId();
				final String data = HttpHelper.get("http://app.clinic-portal.example:7000/app/v13/org/group", params);

				return CRMJsonParser.getInstance().parserJsonFromData(data, CRMHospitalGroupEntity.class);
			}
		});
	}

	/**
	 * Fetches the subspecialty list for the org, parsed into CRMSubspecialtyListEntity.
	 */
	public void getSubspecialtyList(final BaseManager.UICallback<CRMSubspecialtyListEntity> ui) {
		doAsyncTask(ui, new BackGroundTask<CRMSubspecialtyListEntity>() {

			@Override
			public CRMSubspecialtyListEntity doInBackground() throws Exception {
				final HashMap<String, String> params = getBaseParamsWithOrgId();
				final String data = HttpHelper.get("http://app.clinic-portal.example:7000/app/v13/org/subspecialtylist", params);

				return CRMJsonParser.getInstance().parserJsonFromData(data, CRMSubspecialtyListEntity.class);
			}
		});
	}

	/**
	 * shortCode is added as a query parameter next to the base parameters and passed through
	 * unchanged.
	 */
	public void getSearchSubCp(final BaseManager.UICallback<CRMSearchSubCpEntity> ui, final String shortCode) {
		doAsyncTask(ui, new BackGroundTask<CRMSearchSubCpEntity>() {

			@Override
			public CRMSearchSubCpEntity doInBackground() throws Exception {
				final HashMap<String, String> params = getBaseParamsWithOrgId();
				params.put("shortCode", shortCode);
				final String data = HttpHelper.get("http://app.clinic-portal.example:7000/app/v13/org/searchsubcp", params);

				return CRMJsonParser.getInstance().parserJsonFromData(data, CRMSearchSubCpEntity.class);
			}
		});
	}

	/**
	 * Fetches one subspecialty's details; subspecialtyId is passed as given, with no null check.
	 */
	public void getSubspecialtyInfo(final BaseManager.UICallback<CRMSubspecialtyInfoEntity> ui,
			final String subspecialtyId) {
		doAsyncTask(ui, new BackGroundTask<CRMSubspecialtyInfoEntity>() {

			@Override
			public CRMSubspecialtyInfoEntity doInBackground() throws Exception {
				final HashMap<String, String> params = getBaseParamsWithOrgId();
				params.put("subspecialtyId", subspecialtyId);
				final String data = HttpHelper.get("http://app.clinic-portal.example:7000/app/v13/org/subspecialtyInfo", params);

				return CRMJsonParser.getInstance().parserJsonFromData(data, CRMSubspecialtyInfoEntity.class);
			}
		});
	}

	/**
	 * fixedSubInd must not be null, because toString is called on it while the parameters are
	 * built; for example, Boolean.TRUE is sent as "true".
	 */
	public void getCareproviderInfo(final BaseManager.UICallback<CRMCareproviderInfoEntity> ui,
			final String careproviderId, final Boolean fixedSubInd) {
		doAsyncTask(ui, new BackGroundTask<CRMCareproviderInfoEntity>() {

			@Override
			public CRMCareproviderInfoEntity doInBackground() throws Exception {
				final HashMap<String, String> params = getBaseParamsWithOrgId();
				params.put("careproviderId", careproviderId);
				params.put("fixedSubInd", fixedSubInd.toString());
				return simpleGetRequest("http://app.clinic-portal.example:7000/app/v13/org/careproviderInfo", params, CRMCareproviderInfoEntity.class);
			}
		});
	}
	
	/**
	 * Sends a follow request for careproviderId; the reply is parsed only as the base entity.
	 */
	public void followCareprovider(final BaseManager.UICallback<CRMBaseEntity> ui, final String careproviderId) {
		doAsyncTask(ui, new BackGroundTask<CRMBaseEntity>() {
			@Override
			public CRMBaseEntity doInBackground() throws Exception {
				final HashMap<String, String> params = getBaseParamsWithOrgId();
				params.put("careproviderId", careproviderId);
				return simpleGetRequest("http://app.clinic-portal.example:7000/app/v13/org/cpfollow", params, CRMBaseEntity.class);
			}
		});
	}
	/**
	 * Needs no key beyond the org id, so it has no null guard, unlike the floor and location
	 * lookups.
	 */
	public void getNavigationBulidingList(final BaseManager.UICallback<HospitalBuildingEntity> ui) {
		doAsyncTask(ui, new BackGroundTask<HospitalBuildingEntity>() {

			@Override
			public HospitalBuildingEntity doInBackground() throws Exception {
				final HashMap<String, String> params = getBaseParamsWithOrgId();
				return simpleGetRequest("http://app.clinic-portal.example:7000/app/v13/navigation/orgbuildinglist", params, HospitalBuildingEntity.class);
			}
		});
	}
	public void getNavigationFloorList(final BaseManager.UICallback<HospitalFloorEntity> ui, final String buildingId) {
		doAsyncTask(ui, new BackGroundTask<HospitalFloorEntity>() {

			@Override
			public HospitalFloorEntity doInBackground() throws Exception {
				// A null buildingId skips the request, and the callback gets null as its result.
				if (buildingId == null) {
					return null;
				}else{
				final HashMap<String, String> params = getBaseParamsWithOrgId();
				params.put("buildingId", buildingId);
				return simpleGetRequest("http://app.clinic-portal.example:7000/app/v13/navigation/floorlist", params, HospitalFloorEntity.class);
				}
			}
		});
	}
	
	public void getNavigationLocationList(final BaseManager.UICallback<HospitalLocationEntity> ui, final String floorId, final String keyWord) {
		doAsyncTask(ui, new BackGroundTask<HospitalLocationEntity>() {

			@Override
			public HospitalLocationEntity doInBackground() throws Exception {
				// The request is skipped only when both floorId and keyWord are null; if just one
				// is null it is still put into the map and the request is made.
				if (floorId == null && keyWord ==null) {
					return null;
				}else{
				final HashMap<String, String> params = getBaseParamsWithOrgId();
				params.put("floorId", floorId);
				params.put("keyWord", keyWord);
				return simpleGetRequest("http://app.clinic-portal.example:7000/app/v13/navigation/locationlist", params, HospitalLocationEntity.class);
				}
			}
		});
	}
	
	/**
	 * relationId names what the indicator is asked for and type gives its kind, as in the
	 * activity's call with the org id and "org".
	 */
	public void getNavigationImage(final BaseManager.UICallback<CRMDisplayNavigationImageEntity> ui, final String relationId, final String type) {
		doAsyncTask(ui, new BackGroundTask<CRMDisplayNavigationImageEntity>() {

			@Override
			public CRMDisplayNavigationImageEntity doInBackground() throws Exception {
				// Without a relationId no request is made and null is returned; a null type is
				// still sent.
				if (relationId == null ) {
					return null;
				}else{
				final HashMap<String, String> params = getBaseParamsWithOrgId();
				params.put("relationId", relationId);
				params.put("type", type);
				return simpleGetRequest("http://app.clinic-portal.example:7000/app/v13/navigation/isdisplaynavigationimage", params, CRMDisplayNavigationImageEntity.class);
				}
			}
		});
	}
}
