/*
 * Runs the CRM query screens' server lookups: the organisation list, outpatient and inpatient
 * visits, their charges and charge groups, exams, labs and the latest inpatient visit. Each public
 * method follows the same path. It starts from the shared parameters of getBaseParams or
 * getBaseParamsWithOrgId, adds its own keys, and passes an anonymous BackGroundTask to doAsyncTask
 * together with the caller's UICallback. Inside the task, simpleGetRequest parses the reply into
 * the entity class named for that method. The class keeps no state of its own, so calls don't
 * depend on order, and only listOrgs and listOpVisits change the parsed result before returning
 * it.
 */
package com.zalmeto.crm.ui.query;

import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.query.entity.ChargeGroupMstrListEntity;
import com.zalmeto.crm.ui.query.entity.ChargeListEntity;
import com.zalmeto.crm.ui.query.entity.ExamListEntity;
import com.zalmeto.crm.ui.query.entity.LabListEntity;
import com.zalmeto.crm.ui.query.entity.OrgListEntity;
import com.zalmeto.crm.ui.query.entity.VisitListEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryManager extends BaseManager {

    /**
     * Each URL_ constant is the endpoint of one query, and the PARAM_ constants are the query keys
     * that the methods put into the parameter map.
     */
    public static final String URL_LIST_ORG = "http://app.example:7000/app/v13/myorg/followlist";

    /**
     * Every method except listOrgs and getLastIpVisit sends this key explicitly; getLastIpVisit
     * relies on getBaseParamsWithOrgId instead.
     */
    public static final String PARAM_ORGID = "orgId";

    public static final String URL_LIST_OPVISITS = "http://app.example:7000/app/v13/patient/listopvisits";

    /**
     * Page numbers go out as decimal strings built with pageNo + "", so page 3 is sent as "3".
     */
    public static final String PARAM_PAGENO = "pageNo";

    public static final String PARAM_TIMETYPE = "timeType";

    public static final String PARAM_QUERYTOKEN = "queryToken";

    public static final String URL_LIST_OPCHARGESBYVISIT = "http://app.example:7000/app/v13/patient/listopchargesbyvisit";

    public static final String PARAM_HISPATIENTID = "hisPatientId";

    public static final String PARAM_VISITNO = "visitNo";

    public static final String URL_LIST_OPCHARGES = "http://app.example:7000/app/v13/patient/listopcharges";

    public static final String PARAM_GROUPCODE = "groupCode";

    public static final String PARAM_DATEFROM = "dateFrom";

    public static final String PARAM_DATETO = "dateTo";

    public static final String URL_LIST_OPCHARGEGROUPS = "http://app.example:7000/app/v13/patient/listopchargegroups";

    public static final String URL_LIST_IPVISITS = "http://app.example:7000/app/v13/patient/listipvisits";

    /**
     * The value is the literal text "true" or "false", taken from a Java boolean in the inpatient
     * charge queries.
     */
    public static final String PARAM_SUMSAMECHARGEITEM = "sumSameChargeItem";

    public static final String URL_LIST_IPCHARGESBYVISIT = "http://app.example:7000/app/v13/patient/listipchargesbyvisit";

    public static final String URL_LIST_IPCHARGES = "http://app.example:7000/app/v13/patient/listipcharges";

    public static final String URL_LIST_IPCHARGEGROUPS = "http://app.example:7000/app/v13/patient/listipchargegroups";

    public static final String URL_LIST_EXAMS = "http://app.example:7000/app/v13/patient/listexams";

    public static final String PARAM_EXAMNO = "examNo";

    public static final String PARAM_REPORTNO = "reportNo";

    public static final String URL_SHOW_EXAMREPORT = "http://app.example:7000/app/v13/patient/showexamreport";

    public static final String URL_LIST_LABS = "http://app.example:7000/app/v13/patient/listlabs";

    public static final String PARAM_LABNO = "labNo";

    public static final String URL_SHOW_LABREPORT = "http://app.example:7000/app/v13/patient/showlabreport";

    public static final String URL_GET_LASTIPVISIT = "http://app.example:7000/app/v13/patient/lastipvisit";

    /**
     * Fetches one page of organisations, then rewrites the list so that the user's own
     * organisation, read from the user profile, leads page 1 and is missing from every other page.
     */
    public void listOrgs(UICallback<OrgListEntity> uiCallback, final int pageNo) {
        doAsyncTask(uiCallback, new BackGroundTask<OrgListEntity>() {

            @Override
            public OrgListEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParams();
                // Unlike the other list queries, this request sends no organisation id or query
                // token, only the base parameters and the page.
                params.put(PARAM_PAGENO, pageNo + "");

                OrgListEntity orgListEntity = simpleGetRequest(URL_LIST_ORG, params, OrgListEntity.class);

                // A failed reply (status false) is returned exactly as parsed, with no profile
                // lookup and no reordering.
                if (orgListEntity.status) {
                    // 本医院放在列表最前头 (only on the first page; later pages leave it out)
                    String orgId = UserProfileManager.getInstance().getUserProfileValue("org_id");
                    String orgName = UserProfileManager.getInstance().getUserProfileValue("org_name");
                    // Stays null when the user's organisation isn't in this page's list, which
                    // selects between moving the entry and creating a new one below.
                    OrgListEntity.OrgEntity localOrgEntity = null;

                    // Guards the loop, because the reply may carry a null or empty list.
                    if (orgListEntity.orgList != null && orgListEntity.orgList.size() > 0) {
                        for (OrgListEntity.OrgEntity orgEntity : orgListEntity.orgList) {
                            // Matching compares organisation ids as exact strings, and the break
                            // means only the first matching entry is taken.
                            if (orgId.equals(orgEntity.orgId)) {
                                localOrgEntity = orgEntity;
                                break;
                            }
                        }
                    }
                    // Example: page 1 arrives as [A, B, L, C] with L the user's organisation and
                    // becomes [L, A, B, C]; page 2 arrives as [D, L, E] and becomes [D, E].
                    // Removing L from later pages stops it from showing up twice once the pages
                    // are appended.
                    if (localOrgEntity != null) {
                        // 移除后重新添加
                        orgListEntity.orgList.remove(localOrgEntity);
                        // remove(Object) drops only the first equal element, so the entity found
                        // above is the one moved to index 0.
                        if (pageNo == 1)
                            orgListEntity.orgList.add(0, localOrgEntity);
                    } else if (pageNo == 1) {
                        // The synthesized entry carries only the id and name from the profile, and
                        // its other fields keep their defaults.
                        OrgListEntity.OrgEntity newLocalOrgEntity = new OrgListEntity.OrgEntity();
                        newLocalOrgEntity.orgId = orgId;
                        newLocalOrgEntity.orgName = orgName;

                        // A page-1 reply with no list still gets one here, so that the user's own
                        // organisation is always shown at the top.
                        if (orgListEntity.orgList == null) {
                            orgListEntity.orgList = new ArrayList<OrgListEntity.OrgEntity>();
                        }
                        orgListEntity.orgList.add(0, newLocalOrgEntity);
                    }
                }

                return orgListEntity;
            }
        });
    }

    /**
     * Queries one page of outpatient visits, filtered by organisation and time type, with the
     * query token passed through unchanged.
     */
    public void listOpVisits(UICallback<VisitListEntity> uiCallback, final String orgId, final String timeType, final int pageNo, final String queryToken) {
        doAsyncTask(uiCallback, new BackGroundTask<VisitListEntity>() {

            @Override
            public VisitListEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParams();
                params.put(PARAM_ORGID, orgId);
                params.put(PARAM_TIMETYPE, timeType);
                params.put(PARAM_PAGENO, pageNo + "");
                params.put(PARAM_QUERYTOKEN, queryToken);

                VisitListEntity visitListEntity = simpleGetRequest(URL_LIST_OPVISITS, params, VisitListEntity.class);

                // Both checks are needed: a failed reply or a missing list skips the marking and
                // is returned as parsed.
                if (visitListEntity.status && visitListEntity.visitList != null) {
                    for (VisitListEntity.VisitEntity visitEntity : visitListEntity.visitList) {
                        // Marks every visit from this endpoint as outpatient, so the shared
                        // VisitListEntity type can tell these visits apart from inpatient ones.
                        visitEntity.opFlag = true;
                    }
                }

                return visitListEntity;
            }
        });
    }

    /**
     * Lists one page of outpatient charges for a single visit, identified by patient id and visit
     * number, and returns the parsed reply unchanged.
     */
    public void listOpChargesByVisit(UICallback<ChargeListEntity> uiCallback, final String orgId, final String hisPatientId, final String visitNo, final int pageNo, final String queryToken) {
        doAsyncTask(uiCallback, new BackGroundTask<ChargeListEntity>() {

            @Override
            public ChargeListEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParams();
                params.put(PARAM_ORGID, orgId);
                params.put(PARAM_HISPATIENTID, hisPatientId);
                params.put(PARAM_VISITNO, visitNo);
                params.put(PARAM_PAGENO, pageNo + "");
                params.put(PARAM_QUERYTOKEN, queryToken);

                ChargeListEntity chargeListEntity = simpleGetRequest(URL_LIST_OPCHARGESBYVISIT, params, ChargeListEntity.class);

                return chargeListEntity;
            }
        });
    }

    /**
     * Lists outpatient charges by charge group and date range instead of by visit, paged the same
     * way as the other list queries.
     */
    public void listOpCharges(UICallback<ChargeListEntity> uiCallback, final String orgId, final String groupCode, final String dateFrom, final String dateTo, final int pageNo, final String queryToken) {
        doAsyncTask(uiCallback, new BackGroundTask<ChargeListEntity>() {

            @Override
            public ChargeListEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParams();
                params.put(PARAM_ORGID, orgId);
                params.put(PARAM_GROUPCODE, groupCode);
                params.put(PARAM_DATEFROM, dateFrom);
                params.put(PARAM_DATETO, dateTo);
                params.put(PARAM_PAGENO, pageNo + "");
                params.put(PARAM_QUERYTOKEN, queryToken);

                ChargeListEntity chargeListEntity = simpleGetRequest(URL_LIST_OPCHARGES, params, ChargeListEntity.class);

                return chargeListEntity;
            }
        });
    }

    /**
     * Fetches the outpatient charge groups for an organisation, in a single request with no paging
     * or token.
     */
    public void listOpChargeGroups(UICallback<ChargeGroupMstrListEntity> uiCallback, final String orgId) {
        doAsyncTask(uiCallback, new BackGroundTask<ChargeGroupMstrListEntity>() {

            @Override
            public ChargeGroupMstrListEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParams();
                params.put(PARAM_ORGID, orgId);

                ChargeGroupMstrListEntity chargeGroupMstrListEntity = simpleGetRequest(URL_LIST_OPCHARGEGROUPS, params, ChargeGroupMstrListEntity.class);

                return chargeGroupMstrListEntity;
            }
        });
    }

    /**
     * Same request shape as listOpVisits, but against the inpatient endpoint, and opFlag is left
     * as parsed rather than set.
     */
    public void listIpVisits(UICallback<VisitListEntity> uiCallback, final String orgId, final String timeType, final int pageNo, final String queryToken) {
        doAsyncTask(uiCallback, new BackGroundTask<VisitListEntity>() {

            @Override
            public VisitListEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParams();
                params.put(PARAM_ORGID, orgId);
                params.put(PARAM_TIMETYPE, timeType);
                params.put(PARAM_PAGENO, pageNo + "");
                params.put(PARAM_QUERYTOKEN, queryToken);

                VisitListEntity visitListEntity = simpleGetRequest(URL_LIST_IPVISITS, params, VisitListEntity.class);

                return visitListEntity;
            }
        });
    }

    /**
     * Lists inpatient charges for one visit, further narrowed by date range and charge group, with
     * the option of having the server sum identical charge items.
     */
    public void listIpChargesByVisit(UICallback<ChargeListEntity> uiCallback, final String orgId, final String hisPatientId, final String visitNo, final String dateFrom, final String dateTo, final String groupCode, final boolean sumSameChargeItem, final int pageNo, final String queryToken) {
        doAsyncTask(uiCallback, new BackGroundTask<ChargeListEntity>() {

            @Override
            public ChargeListEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParams();
                params.put(PARAM_ORGID, orgId);
                params.put(PARAM_HISPATIENTID, hisPatientId);
                params.put(PARAM_VISITNO, visitNo);
                params.put(PARAM_DATEFROM, dateFrom);
                params.put(PARAM_DATETO, dateTo);
                params.put(PARAM_GROUPCODE, groupCode);
                // Booleans are spelled out explicitly so that the server receives exactly "true"
                // or "false".
                params.put(PARAM_SUMSAMECHARGEITEM, sumSameChargeItem ? "true" : "false");
                params.put(PARAM_PAGENO, pageNo + "");
                params.put(PARAM_QUERYTOKEN, queryToken);

                ChargeListEntity chargeListEntity = simpleGetRequest(URL_LIST_IPCHARGESBYVISIT, params, ChargeListEntity.class);

                return chargeListEntity;
            }
        });
    }

    /**
     * Matches listIpChargesByVisit without the visit number, so the charges cover the patient
     * across visits within the date range and group.
     */
    public void listIpCharges(UICallback<ChargeListEntity> uiCallback, final String orgId, final String hisPatientId, final String dateFrom, final String dateTo, final String groupCode, final boolean sumSameChargeItem, final int pageNo, final String queryToken) {
        doAsyncTask(uiCallback, new BackGroundTask<ChargeListEntity>() {

            @Override
            public ChargeListEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParams();
                params.put(PARAM_ORGID, orgId);
                params.put(PARAM_HISPATIENTID, hisPatientId);
                params.put(PARAM_DATEFROM, dateFrom);
                params.put(PARAM_DATETO, dateTo);
                params.put(PARAM_GROUPCODE, groupCode);
                params.put(PARAM_SUMSAMECHARGEITEM, sumSameChargeItem ? "true" : "false");
                params.put(PARAM_PAGENO, pageNo + "");
                params.put(PARAM_QUERYTOKEN, queryToken);

                ChargeListEntity chargeListEntity = simpleGetRequest(URL_LIST_IPCHARGES, params, ChargeListEntity.class);

                return chargeListEntity;
            }
        });
    }

    /**
     * Inpatient counterpart of listOpChargeGroups: the same single parameter, parsed into the same
     * entity type.
     */
    public void listIpChargeGroups(UICallback<ChargeGroupMstrListEntity> uiCallback, final String orgId) {
        doAsyncTask(uiCallback, new BackGroundTask<ChargeGroupMstrListEntity>() {

            @Override
            public ChargeGroupMstrListEntity doInBackground() throws Exception {

                HashMap<String, String> params = getBaseParams();
                params.put(PARAM_ORGID, orgId);

                ChargeGroupMstrListEntity chargeGroupMstrListEntity = simpleGetRequest(URL_LIST_IPCHARGEGROUPS, params, ChargeGroupMstrListEntity.class);

                return chargeGroupMstrListEntity;
            }
        });
    }

    /**
     * Lists one page of exams using the same organisation, time type, page and token keys as the
     * visit queries.
     */
    public void listExams(UICallback<ExamListEntity> uiCallback, final String orgId, final String timeType, final int pageNo, final String queryToken) {
        doAsyncTask(uiCallback, new BackGroundTask<ExamListEntity>() {

            @Override
            public ExamListEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParams();
                params.put(PARAM_ORGID, orgId);
                params.put(PARAM_TIMETYPE, timeType);
                params.put(PARAM_PAGENO, pageNo + "");
                params.put(PARAM_QUERYTOKEN, queryToken);

                ExamListEntity examListEntity = simpleGetRequest(URL_LIST_EXAMS, params, ExamListEntity.class);

                return examListEntity;
            }
        });
    }

    /**
     * Lists one page of lab results with the same parameters as listExams and returns the parsed
     * reply unchanged.
     */
    public void listLabs(UICallback<LabListEntity> uiCallback, final String orgId, final String timeType, final int pageNo, final String queryToken) {
        doAsyncTask(uiCallback, new BackGroundTask<LabListEntity>() {

            @Override
            public LabListEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParams();
                params.put(PARAM_ORGID, orgId);
                params.put(PARAM_TIMETYPE, timeType);
                params.put(PARAM_PAGENO, pageNo + "");
                params.put(PARAM_QUERYTOKEN, queryToken);

                LabListEntity labListEntity = simpleGetRequest(URL_LIST_LABS, params, LabListEntity.class);

                return labListEntity;
            }
        });
    }

    /**
     * Fetches a single VisitEntity instead of a list, and the callback is typed to match.
     */
    public void getLastIpVisit(UICallback<VisitListEntity.VisitEntity> uiCallback, final Boolean allHospitalInd) {
        doAsyncTask(uiCallback, new BackGroundTask<VisitListEntity.VisitEntity>() {

            @Override
            public VisitListEntity.VisitEntity doInBackground() throws Exception {
                // The organisation id comes from getBaseParamsWithOrgId here, not from a caller
                // argument as in the other queries.
                HashMap<String, String> params = getBaseParamsWithOrgId();
                // The key is a literal rather than a PARAM_ constant, and Boolean.toString sends
                // "true" or "false".
                params.put("allHospitalInd", allHospitalInd.toString());

                VisitListEntity.VisitEntity visitEntity = simpleGetRequest(URL_GET_LASTIPVISIT, params, VisitListEntity.VisitEntity.class);

                return visitEntity;
            }
        });
    }

}
