// Stand-in for the app's backend: the store manager and personal center endpoints (join or change
// a store, scan a store's code, chain-store branches, store authentication, store users and
// privileges, the area tree, identity info, feedback, ID-card OCR, image upload and the images
// served back). State: stubs/server/Store.json, changed in memory.
package standin.server;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreEndpoints {

    static final String IMG = "file-service/img?id=";
    static final String[] AUTH_FIELDS = {"companyFullName", "companyType", "businessLicence", "managerName", "manageIdentify",
            "applicationPicPath", "businessLicencePath", "manageIdentifyFrontPath", "manageIdentifyBackPath"};
    static final String[] BRANCH_FIELDS = {"storeFullName", "managerName", "managePhone", "manageIdentifyFrontPath",
            "manageIdentifyBackPath", "businessLicencePath", "billInfoUrl"};
    static final String[] STATUS_MSG = {"", "已认证", "审核中", "审核未通过"};

    static void register(StandInServer s) {
        String st = "/store-ease/store/";
        s.register(st + "getQuickJoinStoreList/v120", true, StoreEndpoints::getQuickJoinStoreList);
        s.register(st + "joinOrChangeStore/v350", true, StoreEndpoints::joinOrChangeStore);
        s.register(st + "getScanQrCodeJoinStoreName/v362", true, StoreEndpoints::getScanQrCodeJoinStoreName);
        s.register(st + "scanQrCodeJoinStore/v350", true, StoreEndpoints::scanQrCodeJoinStore);
        s.register(st + "getMyDrugstoreList/v100", true, StoreEndpoints::getMyDrugstoreList);
        s.register(st + "joinOrChangeDrugstore/v100", true, StoreEndpoints::joinOrChangeDrugstore);
        s.register(st + "getStoreTypeList/v100", true, StoreEndpoints::getStoreTypeList);
        s.register(st + "getUserAuthenticationInfo/v120", true, StoreEndpoints::getUserAuthenticationInfo);
        s.register(st + "loadIdentifyAuthenticationInfo/v100", true, StoreEndpoints::loadIdentifyAuthenticationInfo);
        s.register(st + "submitIdentifyAuthenticationInfo/v100", true, StoreEndpoints::submitIdentifyAuthenticationInfo);
        s.register(st + "submitIdentifyAuthenticationInfoAgain/v140", true, StoreEndpoints::submitIdentifyAuthenticationInfoAgain);
        s.register("/store-ease/BranchManagement/listBranchManagement", true, StoreEndpoints::listBranchManagement);
        s.register(st + "searchDrugStore/v100", true, StoreEndpoints::searchDrugStore);
        s.register(st + "getQuickJoinChainStoreList/v130", true, StoreEndpoints::getQuickJoinChainStoreList);
        s.register(st + "checkChainStoreAlreadyJoin/v130", true, StoreEndpoints::checkChainStoreAlreadyJoin);
        s.register(st + "loadStoreInfoBeforeJoinChainStore/v130", true, StoreEndpoints::loadStoreInfoBeforeJoinChainStore);
        s.register(st + "joinChainStore/v130", true, StoreEndpoints::joinChainStore);
        s.register(st + "loadJoinChainStoreApplyInfo/v130", true, StoreEndpoints::loadJoinChainStoreApplyInfo);
        s.register(st + "reapplyJoinChainStore/v130", true, StoreEndpoints::reapplyJoinChainStore);
        s.register(st + "checkChainStoreEntrance/v130", true, StoreEndpoints::checkChainStoreEntrance);
        s.register("/commons-api/api/getChildrenAreas/v4070", false, StoreEndpoints::getChildrenAreas);
        s.register("/mybank-api/api/getChildrenAreas/v100", false, StoreEndpoints::getChildrenAreas);
        s.register("/store-ease/user/getUserList/v100", true, StoreEndpoints::getUserList);
        s.register("/store-ease/user/getPrivilegeList/v200", true, StoreEndpoints::getPrivilegeList);
        s.register("/store-ease/user/checkAddStoreUser/v100", true, StoreEndpoints::checkStoreUser);
        s.register("/store-ease/user/batchAddUser/v200", true, StoreEndpoints::batchAddUser);
        s.register("/store-ease/user/modifyUser/v200", true, StoreEndpoints::modifyStoreUser);
        s.register("/store-ease/user/removeUser/v100", true, StoreEndpoints::removeStoreUser);
        s.register("/store-ease/personalCenter/myIdentityInfo/v100", true, StoreEndpoints::myIdentityInfo);
        s.register("/store-ease/personalCenter/uploadFeedback/v100", true, StoreEndpoints::uploadFeedback);
        s.register("/we-shop-mgmt/store/setting/resolveID/v140", true, StoreEndpoints::resolveID);
        s.register("/file-service/api/uploadImage/v4010", true, StoreEndpoints::uploadImage);
        s.register("/file-service/img", false, StoreEndpoints::image);
    }

    // ---------------------------------------------------------------- join and change a store

    /** → userUnJoinInStoreEaseDTOList: the stores the user is not in, with their manager if any. */
    static Object getQuickJoinStoreList(Req r, State st) throws Exception {
        JSONObject d = data(st);
        JSONArray out = new JSONArray();
        for (JSONObject s : st.stores.values()) {
            if (s.optBoolean("pending") || member(d, uid(r), s.getInt("storeId")) != null) continue;
            JSONObject mgr = userById(st, s.optInt("managerUserId"));
            out.put(new JSONObject().put("storeId", s.getInt("storeId")).put("storeFullName", s.optString("storeName"))
                    .put("alreadyHadManager", mgr != null).put("managerName", mgr == null ? "" : mgr.optString("uname"))
                    .put("license", s.optString("license")).put("licenseDomain", url(s.optString("license")))
                    .put("hadManagerTips", mgr == null ? "" : "该门店店长为" + mgr.optString("uname") + "，加入后为店员"));
        }
        return new JSONObject().put("userUnJoinInStoreEaseDTOList", out);
    }

    /** joinId, opsType (0 join, 1 leave the current store and join this one) → message. */
    static Object joinOrChangeStore(Req r, State st) throws Exception {
        JSONObject d = data(st);
        JSONObject s = store(st, r.str("joinId"));
        if ("1".equals(r.str("opsType"))) {
            JSONObject old = member(d, uid(r), r.user.optInt("storeId"));
            if (old != null && old.getInt("storeId") != s.getInt("storeId")) leave(st, d, old);
        }
        join(st, d, r.user, s);
        r.message = "已加入" + s.optString("storeName");
        return null;
    }

    /** joinStoreCode → data: the store's name as a bare string. */
    static Object getScanQrCodeJoinStoreName(Req r, State st) throws Exception {
        JSONObject s = storeByCode(st, r.str("joinStoreCode"));
        if (member(data(st), uid(r), s.getInt("storeId")) != null) throw new Fail("您已加入" + s.optString("storeName"));
        return s.optString("storeName");
    }

    /** joinStoreCode → the user joins the store and works in it from now on. */
    static Object scanQrCodeJoinStore(Req r, State st) throws Exception {
        JSONObject s = storeByCode(st, r.str("joinStoreCode"));
        join(st, data(st), r.user, s);
        r.message = "已加入" + s.optString("storeName");
        return null;
    }

    /** → myDrugstoreListDTOList: the user's stores; status 1 approved, 2 checking, 3 failed. */
    static Object getMyDrugstoreList(Req r, State st) throws Exception {
        JSONObject d = data(st);
        int current = r.user.optInt("storeId");
        JSONArray out = new JSONArray();
        for (JSONObject m : members(d)) {
            if (m.getInt("userId") != uid(r)) continue;
            int sid = m.getInt("storeId"), status = m.getInt("status");
            out.put(new JSONObject().put("storeId", sid).put("storeName", st.store(sid).optString("storeName"))
                    .put("status", status).put("statusMsg", STATUS_MSG[status]).put("applyId", m.optInt("applyId", -1))
                    .put("canChangeStore", status == 1 && sid != current).put("canGoToAuth", status != 1)
                    .put("currentStoreId", current)
                    .put("tips", status != 1 ? "" : sid == current ? "当前门店" : "点击切换到该门店"));
        }
        return new JSONObject().put("myDrugstoreListDTOList", out);
    }

    /**
     * opType 1, changeStoreId: the user's current store becomes that approved store. opType 0: an
     * application to run a store (changeStoreId, or -1 with storeType, streetId, storeAddr for a
     * new one) with submitIdentifyAuthenticationInfoCommonInModel; it waits for review.
     */
    static Object joinOrChangeDrugstore(Req r, State st) throws Exception {
        JSONObject d = data(st);
        int target = r.params.optInt("changeStoreId", -1);
        if (r.params.optInt("opType") == 1) {
            JSONObject m = member(d, uid(r), target);
            if (m == null) throw new Fail("您不是该门店的成员");
            if (m.getInt("status") != 1) throw new Fail("该门店尚未认证通过，不能切换");
            makeCurrent(st, r.user, m);
            r.message = "已切换到" + st.store(target).optString("storeName");
            return null;
        }
        JSONObject info = r.params.optJSONObject("submitIdentifyAuthenticationInfoCommonInModel");
        checkAuth(info);
        JSONObject s;
        if (target > 0) {
            s = store(st, String.valueOf(target));
            if (member(d, uid(r), target) != null) throw new Fail("您已加入该门店");
        } else {
            if (r.str("storeAddr").trim().isEmpty()) throw new Fail("请输入门店地址");
            if (r.params.optInt("storeType") <= 0) throw new Fail("请选择门店类型");
            int id = 0;
            for (int k : st.stores.keySet()) id = Math.max(id, k + 1);
            s = new JSONObject().put("storeId", id).put("storeName", info.optString("companyFullName"))
                    .put("storeAddr", r.str("storeAddr")).put("streetId", r.params.optInt("streetId"))
                    .put("storeType", r.params.optInt("storeType")).put("managerUserId", 0).put("headStoreId", 0)
                    .put("chainHead", r.params.optInt("storeType") == 2).put("joinCode", "SEJOIN-" + id)
                    .put("license", info.optString("businessLicencePath")).put("seType", 1).put("pending", true);
            st.stores.put(id, s);
            d.getJSONArray("stores").put(s);
        }
        JSONObject auth = newAuth(d, uid(r), s.getInt("storeId"), info);
        JSONObject m = addMember(d, uid(r), s.getInt("storeId"), 2, auth.getInt("authId"), new JSONArray());
        if (r.user.optInt("storeStatus") != 1) makeCurrent(st, r.user, m);
        r.message = "提交成功，请等待审核";
        return null;
    }

    // ---------------------------------------------------------------- store authentication

    /** → storeTypeDTOList[type, typeMsg]. */
    static Object getStoreTypeList(Req r, State st) throws Exception {
        return new JSONObject().put("storeTypeDTOList", data(st).getJSONArray("storeTypes"));
    }

    /** → the user's own manager data from the latest authentication, and the application form's URL. */
    static Object getUserAuthenticationInfo(Req r, State st) throws Exception {
        JSONObject d = data(st);
        JSONObject a = latestAuth(d, uid(r));
        JSONObject out = new JSONObject().put("authApplyModelUrl", d.optString("authApplyModelUrl"));
        for (String k : new String[]{"managerName", "manageIdentify", "manageIdentifyFrontPath", "manageIdentifyBackPath"}) {
            String v = a == null ? "" : a.optString(k);
            out.put(k, v);
            if (k.endsWith("Path")) out.put(k + "Domain", url(v));
        }
        return out;
    }

    /** applyId → one of the user's authentications (authStatus 0 checking, 1 failed, 2 passed). */
    static Object loadIdentifyAuthenticationInfo(Req r, State st) throws Exception {
        JSONObject d = data(st);
        JSONObject a = auth(d, uid(r), r.params.optInt("applyId"));
        JSONObject out = new JSONObject(a.toString()).put("authApplyModelUrl", d.optString("authApplyModelUrl"));
        for (String k : AUTH_FIELDS) if (k.endsWith("Path")) out.put(k + "Domain", url(a.optString(k)));
        return out;
    }

    /** authId + the form: a failed authentication that may be sent again goes back to review. */
    static Object submitIdentifyAuthenticationInfo(Req r, State st) throws Exception {
        JSONObject d = data(st);
        JSONObject a = auth(d, uid(r), r.params.optInt("authId"));
        if (a.getInt("authStatus") != 1) throw new Fail("该认证当前不可重新提交");
        if (!a.optBoolean("canSubmitAgain")) throw new Fail("认证失败次数过多，请联系客服");
        checkAuth(r.params);
        for (String k : AUTH_FIELDS) if (r.params.has(k)) a.put(k, r.params.get(k));
        a.put("authStatus", 0).put("authStatusMsg", "资料审核中，请耐心等待");
        JSONObject m = member(d, uid(r), a.getInt("targetStoreId"));
        if (m != null) {
            m.put("status", 2);
            if (r.user.optInt("storeId") == m.getInt("storeId")) r.user.put("storeStatus", 2);
        }
        r.message = "提交成功，请等待审核";
        return null;
    }

    /** The form without authId: the manager sends the current store's qualifications anew. */
    static Object submitIdentifyAuthenticationInfoAgain(Req r, State st) throws Exception {
        JSONObject d = data(st);
        if (r.user.optInt("storeStatus") != 1) throw new Fail("您还未加入药店");
        JSONObject id = identity(d, uid(r));
        JSONObject pending = findAuth(d, uid(r), id.optInt("againApplyId", -1));
        if (pending != null && pending.getInt("authStatus") == 0) throw new Fail("资质审核中，请勿重复提交");
        checkAuth(r.params);
        JSONObject a = newAuth(d, uid(r), r.user.getInt("storeId"), r.params);
        id.put("againApplyId", a.getInt("authId"));
        r.message = "提交成功，请等待审核";
        return null;
    }

    // ---------------------------------------------------------------- chain stores

    /** → the head store's notes and its branch applications (certStatus 1 passed, 2 checking, 3 failed). */
    static Object listBranchManagement(Req r, State st) throws Exception {
        JSONObject d = data(st);
        int head = headStore(st, r);
        JSONArray out = new JSONArray();
        for (JSONObject b : list(d.getJSONArray("branchApplies"))) {
            if (b.getInt("headStoreId") != head) continue;
            out.put(new JSONObject().put("fullName", b.optString("storeFullName")).put("certStatus", b.getInt("certStatus"))
                    .put("certStatusDescription", STATUS_MSG[b.getInt("certStatus")]).put("applyId", b.getInt("applyId"))
                    .put("drugStoreBranchId", Math.max(0, b.getInt("joinStoreId"))));
        }
        return new JSONObject().put("seChainstoreAdminNoteTextList", d.getJSONArray("chainAdminNotes"))
                .put("listBranchManagementDTO", out);
    }

    /** searchKey, streetId (0 = any street) → searchDrugstoreDTOList: stores whose name holds the key. */
    static Object searchDrugStore(Req r, State st) throws Exception {
        data(st);
        String key = r.str("searchKey").trim();
        if (key.isEmpty()) throw new Fail("请输入门店名称");
        int street = r.params.optInt("streetId");
        JSONArray out = new JSONArray();
        for (JSONObject s : st.stores.values()) {
            if (s.optBoolean("pending") || s.getInt("storeId") == r.user.optInt("storeId")
                    || !s.optString("storeName").contains(key) || street > 0 && s.optInt("streetId") != street) continue;
            JSONObject mgr = userById(st, s.optInt("managerUserId"));
            out.put(new JSONObject().put("storeId", s.getInt("storeId")).put("storeName", s.optString("storeName"))
                    .put("storeAddr", s.optString("storeAddr")).put("managerName", mgr == null ? "" : mgr.optString("uname")));
        }
        return new JSONObject().put("searchDrugstoreDTOList", out);
    }

    /** → unJoinZbStoreDTOS: stores in no chain that the head store has not applied for. */
    static Object getQuickJoinChainStoreList(Req r, State st) throws Exception {
        JSONObject d = data(st);
        int head = headStore(st, r);
        JSONArray out = new JSONArray();
        for (JSONObject s : st.stores.values()) {
            if (joinTips(d, head, s).isEmpty() && !s.optBoolean("chainHead")) {
                out.put(new JSONObject().put("storeId", s.getInt("storeId")).put("storeFullName", s.optString("storeName"))
                        .put("storeAddr", s.optString("storeAddr")));
            }
        }
        return new JSONObject().put("unJoinZbStoreDTOS", out);
    }

    /** checkStoreId → alreadyJoin and the reason in tips. */
    static Object checkChainStoreAlreadyJoin(Req r, State st) throws Exception {
        JSONObject d = data(st);
        String tips = joinTips(d, headStore(st, r), store(st, r.str("checkStoreId")));
        return new JSONObject().put("alreadyJoin", !tips.isEmpty()).put("tips", tips);
    }

    /** joinStoreId → joinStoreId, joinStoreTitle and the store's manager, if it has one. */
    static Object loadStoreInfoBeforeJoinChainStore(Req r, State st) throws Exception {
        JSONObject d = data(st);
        JSONObject s = store(st, r.str("joinStoreId"));
        JSONObject mgr = userById(st, s.optInt("managerUserId"));
        return new JSONObject().put("joinStoreId", s.getInt("storeId")).put("joinStoreTitle", s.optString("storeName"))
                .put("checkChainStoreAlreadyJoin", joinTips(d, headStore(st, r), s).isEmpty())
                .put("alreadyAuthStoreManagerName", mgr == null ? "" : mgr.optString("uname")).put("alreadyAuth", mgr != null);
    }

    /** joinStoreId (-1: a new store at streetId, storeAddr), joinChainStoreCommonInfo → an application under review. */
    static Object joinChainStore(Req r, State st) throws Exception {
        JSONObject d = data(st);
        int head = headStore(st, r);
        int join = r.params.optInt("joinStoreId", -1);
        JSONObject info = checkBranch(r.params.optJSONObject("joinChainStoreCommonInfo"));
        if (join == -1) {
            if (r.str("storeAddr").trim().isEmpty()) throw new Fail("请输入药店地址");
            if (info.optString("storeFullName").trim().isEmpty()) throw new Fail("请输入分店名");
            if (!isStreet(d, r.params.optInt("streetId"))) throw new Fail("请选择所在地区");
        } else {
            String tips = joinTips(d, head, store(st, String.valueOf(join)));
            if (!tips.isEmpty()) throw new Fail(tips);
            info.put("storeFullName", st.store(join).optString("storeName"));
        }
        JSONArray applies = d.getJSONArray("branchApplies");
        JSONObject b = new JSONObject().put("applyId", nextId(applies, "applyId")).put("headStoreId", head)
                .put("joinStoreId", join).put("streetId", r.params.optInt("streetId")).put("storeAddr", r.str("storeAddr"))
                .put("certStatus", 2).put("authStatusMsg", "");
        for (String k : BRANCH_FIELDS) b.put(k, info.optString(k));
        applies.put(b);
        r.message = "提交成功，请等待审核";
        return null;
    }

    /** applyId → the application (authStatus = certStatus) with its images' URLs. */
    static Object loadJoinChainStoreApplyInfo(Req r, State st) throws Exception {
        JSONObject b = branchApply(data(st), headStore(st, r), r.params.optInt("applyId"));
        JSONObject out = new JSONObject().put("applyId", b.getInt("applyId")).put("joinStoreId", b.getInt("joinStoreId"))
                .put("authStatus", b.getInt("certStatus")).put("authStatusMsg", b.optString("authStatusMsg"))
                .put("canSubmitAgain", b.getInt("certStatus") == 3);
        for (String k : BRANCH_FIELDS) out.put(k, b.optString(k));
        for (String k : new String[]{"manageIdentifyFrontPath", "manageIdentifyBackPath", "businessLicencePath", "billInfoUrl"}) {
            out.put(k + "Domain", url(b.optString(k)));
        }
        return out;
    }

    /** applyId, joinChainStoreCommonInfo: a failed application goes back to review with the new data. */
    static Object reapplyJoinChainStore(Req r, State st) throws Exception {
        JSONObject b = branchApply(data(st), headStore(st, r), r.params.optInt("applyId"));
        if (b.getInt("certStatus") != 3) throw new Fail("该申请当前不可重新提交");
        JSONObject info = checkBranch(r.params.optJSONObject("joinChainStoreCommonInfo"));
        for (String k : BRANCH_FIELDS) {
            if (!k.equals("storeFullName") || !info.optString(k).trim().isEmpty()) b.put(k, info.optString(k));
        }
        b.put("certStatus", 2).put("authStatusMsg", "");
        r.message = "已重新提交，请等待审核";
        return null;
    }

    /** → success: the user manages a chain head store. */
    static Object checkChainStoreEntrance(Req r, State st) throws Exception {
        data(st);
        JSONObject s = st.store(r.user.optInt("storeId"));
        boolean ok = s != null && r.user.optInt("storeStatus") == 1 && s.optBoolean("chainHead")
                && s.optInt("managerUserId") == uid(r);
        return new JSONObject().put("success", ok);
    }

    /** GET areaId (-1 = provinces) → [id, name, code]: the area's children; a street has none. */
    static Object getChildrenAreas(Req r, State st) throws Exception {
        JSONObject d = data(st);
        String areaId = r.str("areaId").trim();
        if (!areaId.matches("-?\\d+")) throw new Fail("地区不存在");
        int parent = Integer.parseInt(areaId);
        JSONArray out = new JSONArray();
        boolean known = parent == -1;
        for (JSONObject a : list(d.getJSONArray("areas"))) {
            known |= a.getInt("id") == parent;
            if (a.getInt("parentId") == parent) {
                out.put(new JSONObject().put("id", a.getInt("id")).put("name", a.getString("name")).put("code", a.getInt("code")));
            }
        }
        if (!known) throw new Fail("地区不存在");
        return out;
    }

    // ---------------------------------------------------------------- store users and privileges

    /** → [xid, uname, phone, userId, privStr, privileges]: the approved users of the manager's store. */
    static Object getUserList(Req r, State st) throws Exception {
        JSONObject d = data(st);
        int sid = managedStore(st, r);
        JSONArray out = new JSONArray();
        for (JSONObject m : members(d)) {
            if (m.getInt("storeId") != sid || m.getInt("status") != 1) continue;
            JSONObject u = userById(st, m.getInt("userId"));
            JSONArray p = m.getJSONArray("privileges");
            StringBuilder privStr = new StringBuilder();
            for (int i = 0; i < p.length(); i++) privStr.append(i == 0 ? "" : ",").append(p.getInt(i));
            out.put(new JSONObject().put("xid", m.getInt("xid")).put("uname", u.optString("uname")).put("phone", u.optString("phone"))
                    .put("userId", u.getInt("userId")).put("privStr", privStr.toString()).put("privileges", privilegeTree(st, d, p)));
        }
        return out;
    }

    /** → [pid, name, remark, url, isSelect 0, subPrivileges]: the privilege catalogue. */
    static Object getPrivilegeList(Req r, State st) throws Exception {
        return privilegeTree(st, data(st), new JSONArray());
    }

    /** phone: fails when the number is malformed or already a user of the manager's store. */
    static Object checkStoreUser(Req r, State st) throws Exception {
        JSONObject d = data(st);
        int sid = managedStore(st, r);
        String phone = r.str("phone").trim();
        if (!phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        JSONObject u = st.users.get(phone);
        if (u != null && member(d, u.getInt("userId"), sid) != null) throw new Fail("该手机号已是本店店员");
        r.message = "该手机号可以添加";
        return null;
    }

    /** users[uname, phone], privileges[pid, isSelect] → each becomes a user of the store with the selected privileges. */
    static Object batchAddUser(Req r, State st) throws Exception {
        JSONObject d = data(st);
        int sid = managedStore(st, r);
        JSONArray users = r.params.optJSONArray("users");
        if (users == null || users.length() == 0) throw new Fail("请添加店员");
        JSONArray pids = new JSONArray();
        JSONArray flags = r.params.optJSONArray("privileges");
        for (int i = 0; flags != null && i < flags.length(); i++) {
            JSONObject f = flags.getJSONObject(i);
            if (f.optInt("isSelect") == 1) pids.put(checkPid(st, d, f.optInt("pid")));
        }
        for (JSONObject n : list(users)) {
            if (n.optString("uname").trim().isEmpty()) throw new Fail("请输入店员姓名");
            if (!n.optString("phone").matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
            JSONObject u = st.users.get(n.optString("phone"));
            if (u != null && member(d, u.getInt("userId"), sid) != null) throw new Fail(n.optString("phone") + "已是本店店员");
        }
        for (JSONObject n : list(users)) {
            JSONObject u = st.users.get(n.optString("phone"));
            if (u == null) u = st.addUser(n.optString("phone"));
            if (u.optString("uname").isEmpty()) u.put("uname", n.optString("uname").trim());
            JSONObject m = addMember(d, u.getInt("userId"), sid, 1, -1, new JSONArray(pids.toString()));
            if (u.optInt("storeStatus") != 1) makeCurrent(st, u, m);
        }
        String name = st.store(sid).optString("storeName");
        r.message = "添加成功";
        return new JSONObject().put("title", "已添加" + users.length() + "名店员")
                .put("desc", "店员用手机号登录后即可进入" + name).put("url", st.latestVersion.optString("url")).put("logo", "");
    }

    /** xid, uname, privStr ("2,9") → the user's name and privileges in the store. */
    static Object modifyStoreUser(Req r, State st) throws Exception {
        JSONObject d = data(st);
        JSONObject m = storeMember(d, managedStore(st, r), r.params.optInt("xid"));
        String uname = r.str("uname").trim();
        if (uname.isEmpty()) throw new Fail("请输入店员姓名");
        JSONArray pids = new JSONArray();
        for (String p : r.str("privStr").split(",")) {
            if (!p.trim().isEmpty()) pids.put(checkPid(st, d, Integer.parseInt(p.trim())));
        }
        JSONObject u = userById(st, m.getInt("userId"));
        u.put("uname", uname);
        m.put("privileges", pids);
        if (u.optInt("storeId") == m.getInt("storeId")) u.put("privileges", pids);
        r.message = "修改成功";
        return null;
    }

    /** xid → the user leaves the store (the manager cannot be removed). */
    static Object removeStoreUser(Req r, State st) throws Exception {
        JSONObject d = data(st);
        int sid = managedStore(st, r);
        JSONObject m = storeMember(d, sid, r.params.optInt("xid"));
        if (m.getInt("userId") == st.store(sid).optInt("managerUserId")) throw new Fail("不能删除店长");
        leave(st, d, m);
        r.message = "已删除";
        return null;
    }

    // ---------------------------------------------------------------- personal center

    /** → the user's identity: name, phone, store, position (1 manager), the net bank account when open. */
    static Object myIdentityInfo(Req r, State st) throws Exception {
        JSONObject d = data(st);
        JSONObject s = r.user.optInt("storeStatus") == 1 ? st.store(r.user.optInt("storeId")) : null;
        boolean manager = s != null && s.optInt("managerUserId") == uid(r);
        JSONObject id = identity(d, uid(r));
        JSONObject bank = id.optJSONObject("netBank");
        JSONObject a = latestAuth(d, uid(r));
        JSONObject out = new JSONObject().put("userName", a == null ? r.user.optString("uname") : a.optString("managerName"))
                .put("phone", r.user.optString("phone")).put("position", manager ? 1 : 0).put("isJoinStore", s != null)
                .put("storeName", s == null ? "" : s.optString("storeName")).put("address", s == null ? "" : s.optString("storeAddr"))
                .put("seType", s == null ? 0 : s.optInt("seType")).put("hasLoadIdentifyAuthEntrance", manager)
                .put("againApplyId", id.optInt("againApplyId", -1)).put("status", bank == null || !manager ? -1 : bank.optInt("status"));
        for (String k : new String[]{"opername", "identityNo", "bankcardNo", "bankcardTel", "mybankAcct", "ratio", "protocol"}) {
            out.put(k, bank == null || !manager ? "" : bank.optString(k));
        }
        return out;
    }

    /** content → kept with the user and store; blank or over 500 characters fails. */
    static Object uploadFeedback(Req r, State st) throws Exception {
        JSONObject d = data(st);
        String content = r.str("content");
        if (content.trim().isEmpty()) throw new Fail("请输入反馈内容");
        if (content.length() > 500) throw new Fail("反馈内容不能超过500字");
        JSONArray all = d.getJSONArray("feedback");
        all.put(new JSONObject().put("id", all.length() + 1).put("userId", uid(r)).put("storeId", r.user.optInt("storeId"))
                .put("content", content).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        r.message = "感谢您的反馈";
        return null;
    }

    /** storeId, idPictureUrl (an uploaded image) → the ID card's fields, when the picture is a readable card. */
    static Object resolveID(Req r, State st) throws Exception {
        JSONObject img = imageByRef(data(st), r.str("idPictureUrl"));
        if (img == null) throw new Fail("图片不存在，请重新上传");
        if (!img.has("idCard")) throw new Fail("未识别到身份证信息，请重新拍照");
        return img.getJSONObject("idCard");
    }

    /** img (base64 JPEG or PNG), type, category → dbUrl (the path to store) and imageUrl (to show it). */
    static Object uploadImage(Req r, State st) throws Exception {
        JSONObject d = data(st);
        String img = r.str("img").replaceFirst("^data:[^,]*,", "");
        if (img.trim().isEmpty()) throw new Fail("请选择图片");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(img);
        } catch (IllegalArgumentException e) {
            throw new Fail("图片格式不正确");
        }
        boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        boolean png = bytes.length > 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        if (!jpeg && !png) throw new Fail("图片格式不正确");
        JSONArray images = d.getJSONArray("images");
        int id = nextId(images, "id");
        images.put(new JSONObject().put("id", id).put("userId", uid(r)).put("type", r.params.optInt("type"))
                .put("category", r.str("category")).put("data", Base64.getEncoder().encodeToString(bytes)));
        r.message = "上传成功";
        return new JSONObject().put("dbUrl", IMG + id).put("imageUrl", url(IMG + id));
    }

    /** GET id → the stored image's bytes. */
    static Object image(Req r, State st) throws Exception {
        JSONObject img = imageByRef(data(st), IMG + r.str("id"));
        if (img == null) throw new Fail("图片不存在");
        return Base64.getDecoder().decode(img.getString("data"));
    }

    /** For other parts: the URL that shows an uploaded image, or null when no upload has that dbUrl. */
    static String uploadedImageUrl(State st, String dbUrl) throws Exception {
        return imageByRef(data(st), dbUrl) == null ? null : url(dbUrl);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The part's state. On first use its stores join the server's stores (so getUserInfo names
     * them) and each seeded user's current store becomes a membership sharing the user's privileges.
     */
    static JSONObject data(State st) throws Exception {
        JSONObject d = st.part("Store");
        if (d.optBoolean("_ready")) return d;
        JSONArray stores = d.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++) {
            JSONObject mine = stores.getJSONObject(i), s = st.stores.get(mine.getInt("storeId"));
            if (s == null) {
                st.stores.put(mine.getInt("storeId"), mine);
            } else {
                for (String k : StandInServer.iterable(mine.keys())) if (!s.has(k)) s.put(k, mine.get(k));
                stores.put(i, s);
            }
        }
        JSONArray seeded = d.getJSONArray("members");
        d.put("members", new JSONArray());
        for (JSONObject u : st.users.values()) {
            if (u.optInt("storeId") > 0 && member(d, u.getInt("userId"), u.getInt("storeId")) == null) {
                addMember(d, u.getInt("userId"), u.getInt("storeId"), u.optInt("storeStatus"), u.optInt("applyId"),
                        u.optJSONArray("privileges")).put("xid", u.getInt("userId"));
            }
        }
        for (JSONObject m : list(seeded)) d.getJSONArray("members").put(m);
        d.put("_ready", true);
        return d;
    }

    static int uid(Req r) throws JSONException {
        return r.user.getInt("userId");
    }

    static String url(String path) {
        return path == null || path.isEmpty() ? "" : "{base}" + path;
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static int nextId(JSONArray a, String key) throws JSONException {
        int id = 1;
        for (JSONObject o : list(a)) id = Math.max(id, o.getInt(key) + 1);
        return id;
    }

    static JSONObject userById(State st, int userId) {
        for (JSONObject u : st.users.values()) if (u.optInt("userId") == userId) return u;
        return null;
    }

    static JSONObject store(State st, String id) throws Fail {
        JSONObject s = id.matches("\\d+") ? st.store(Integer.parseInt(id)) : null;
        if (s == null || s.optBoolean("pending")) throw new Fail("门店不存在");
        return s;
    }

    static JSONObject storeByCode(State st, String code) throws Exception {
        data(st);
        for (JSONObject s : st.stores.values()) {
            if (!s.optBoolean("pending") && !code.isEmpty() && code.trim().equals(s.optString("joinCode"))) return s;
        }
        throw new Fail("无法识别的门店二维码");
    }

    static List<JSONObject> members(JSONObject d) throws JSONException {
        return list(d.getJSONArray("members"));
    }

    static JSONObject member(JSONObject d, int userId, int storeId) throws JSONException {
        for (JSONObject m : members(d)) if (m.getInt("userId") == userId && m.getInt("storeId") == storeId) return m;
        return null;
    }

    static JSONObject storeMember(JSONObject d, int storeId, int xid) throws Exception {
        for (JSONObject m : members(d)) if (m.getInt("xid") == xid && m.getInt("storeId") == storeId) return m;
        throw new Fail("店员不存在");
    }

    static JSONObject addMember(JSONObject d, int userId, int storeId, int status, int applyId, JSONArray privileges) throws JSONException {
        JSONArray all = d.getJSONArray("members");
        JSONObject m = new JSONObject().put("xid", nextId(all, "xid")).put("userId", userId).put("storeId", storeId)
                .put("status", status).put("applyId", applyId).put("privileges", privileges == null ? new JSONArray() : privileges);
        all.put(m);
        return m;
    }

    /** The user joins at once as a store user with the default privileges and works in that store. */
    static void join(State st, JSONObject d, JSONObject u, JSONObject s) throws Exception {
        if (member(d, u.getInt("userId"), s.getInt("storeId")) != null) throw new Fail("您已加入" + s.optString("storeName"));
        JSONArray privileges = new JSONArray(d.getJSONArray("defaultPrivileges").toString());
        makeCurrent(st, u, addMember(d, u.getInt("userId"), s.getInt("storeId"), 1, -1, privileges));
    }

    /** The membership ends; a user who worked in that store moves to another approved one, or to none. */
    static void leave(State st, JSONObject d, JSONObject m) throws JSONException {
        JSONArray all = d.getJSONArray("members");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i) == m) {
                all.remove(i);
                break;
            }
        }
        JSONObject s = st.store(m.getInt("storeId"));
        if (s.optInt("managerUserId") == m.getInt("userId")) s.put("managerUserId", 0);
        JSONObject u = userById(st, m.getInt("userId"));
        if (u.optInt("storeId") != m.getInt("storeId")) return;
        for (JSONObject other : members(d)) {
            if (other.getInt("userId") == u.getInt("userId") && other.getInt("status") == 1) {
                makeCurrent(st, u, other);
                return;
            }
        }
        u.put("storeId", 0).put("storeName", "").put("storeStatus", 0).put("applyId", 0).put("privileges", new JSONArray());
    }

    /** The seed user (the object getUserInfo reads) now works in the membership's store. */
    static void makeCurrent(State st, JSONObject u, JSONObject m) throws JSONException {
        u.put("storeId", m.getInt("storeId")).put("storeName", st.store(m.getInt("storeId")).optString("storeName"))
                .put("storeStatus", m.getInt("status")).put("applyId", m.optInt("applyId")).put("privileges", m.getJSONArray("privileges"));
    }

    /** The store the user manages now, or a Fail. */
    static int managedStore(State st, Req r) throws Exception {
        data(st);
        JSONObject s = st.store(r.user.optInt("storeId"));
        if (s == null || r.user.optInt("storeStatus") != 1) throw new Fail("您还未加入药店");
        if (s.optInt("managerUserId") != uid(r)) throw new Fail("只有店长可以管理店员");
        return s.getInt("storeId");
    }

    /** The chain head store the user works in now, or a Fail. */
    static int headStore(State st, Req r) throws Exception {
        data(st);
        JSONObject s = st.store(r.user.optInt("storeId"));
        if (s == null || r.user.optInt("storeStatus") != 1) throw new Fail("您还未加入药店");
        if (!s.optBoolean("chainHead")) throw new Fail("当前门店不是连锁总部");
        return s.getInt("storeId");
    }

    /** Why the store cannot join the head's chain, or "" when it can. */
    static String joinTips(JSONObject d, int head, JSONObject s) throws JSONException {
        int sid = s.getInt("storeId");
        if (s.optBoolean("pending")) return "门店不存在";
        if (sid == head) return "不能加入自己的连锁总部";
        if (s.optInt("headStoreId") == head) return "该门店已加入您的连锁总部";
        if (s.optInt("headStoreId") > 0) return "该门店已加入其他连锁总部";
        for (JSONObject b : list(d.getJSONArray("branchApplies"))) {
            if (b.getInt("headStoreId") == head && b.getInt("joinStoreId") == sid && b.getInt("certStatus") == 2) {
                return "该门店的入网申请正在审核中";
            }
        }
        return "";
    }

    static JSONObject branchApply(JSONObject d, int head, int applyId) throws Exception {
        for (JSONObject b : list(d.getJSONArray("branchApplies"))) {
            if (b.getInt("applyId") == applyId && b.getInt("headStoreId") == head) return b;
        }
        throw new Fail("申请不存在");
    }

    static JSONObject checkBranch(JSONObject info) throws Fail {
        if (info == null) throw new Fail("请填写门店资料");
        if (info.optString("managerName").trim().isEmpty()) throw new Fail("请输入管理员姓名");
        if (!info.optString("managePhone").trim().matches("1\\d{10}")) throw new Fail("请输入正确的管理员账号");
        if (info.optString("businessLicencePath").isEmpty()) throw new Fail("请上传营业执照");
        if (info.optString("manageIdentifyFrontPath").isEmpty()) throw new Fail("请上传身份证正面照片");
        if (info.optString("manageIdentifyBackPath").isEmpty()) throw new Fail("请上传身份证反面照片");
        return info;
    }

    static boolean isStreet(JSONObject d, int areaId) throws JSONException {
        boolean found = false;
        for (JSONObject a : list(d.getJSONArray("areas"))) {
            if (a.getInt("parentId") == areaId) return false;
            found |= a.getInt("id") == areaId;
        }
        return found;
    }

    static void checkAuth(JSONObject info) throws Fail {
        if (info == null) throw new Fail("请填写认证资料");
        if (info.optString("companyFullName").trim().isEmpty()) throw new Fail("请输入企业名称");
        if (info.optString("businessLicence").trim().isEmpty()) throw new Fail("请输入营业执照注册号");
        if (info.optString("businessLicencePath").isEmpty()) throw new Fail("请上传营业执照");
        if (info.optString("managerName").trim().isEmpty()) throw new Fail("请输入管理人员姓名");
        if (!info.optString("manageIdentify").matches("\\d{17}[\\dXx]")) throw new Fail("请输入正确的身份证号");
        if (info.optString("manageIdentifyFrontPath").isEmpty()) throw new Fail("请上传身份证正面照片");
        if (info.optString("manageIdentifyBackPath").isEmpty()) throw new Fail("请上传身份证反面照片");
        if (info.optString("applicationPicPath").isEmpty()) throw new Fail("请上传认证申请书");
    }

    static JSONObject newAuth(JSONObject d, int userId, int storeId, JSONObject info) throws JSONException {
        JSONArray all = d.getJSONArray("auths");
        JSONObject a = new JSONObject().put("authId", nextId(all, "authId")).put("userId", userId).put("targetStoreId", storeId)
                .put("authStatus", 0).put("authStatusMsg", "资料审核中，请耐心等待").put("canSubmitAgain", false);
        for (String k : AUTH_FIELDS) a.put(k, info.opt(k) == null ? "" : info.get(k));
        all.put(a);
        return a;
    }

    static JSONObject findAuth(JSONObject d, int userId, int authId) throws JSONException {
        for (JSONObject a : list(d.getJSONArray("auths"))) {
            if (a.getInt("authId") == authId && a.getInt("userId") == userId) return a;
        }
        return null;
    }

    static JSONObject auth(JSONObject d, int userId, int authId) throws Exception {
        JSONObject a = findAuth(d, userId, authId);
        if (a == null) throw new Fail("认证信息不存在");
        return a;
    }

    static JSONObject latestAuth(JSONObject d, int userId) throws JSONException {
        JSONObject last = null;
        for (JSONObject a : list(d.getJSONArray("auths"))) if (a.getInt("userId") == userId) last = a;
        return last;
    }

    static JSONObject identity(JSONObject d, int userId) throws JSONException {
        JSONObject all = d.getJSONObject("identities");
        if (!all.has(String.valueOf(userId))) all.put(String.valueOf(userId), new JSONObject().put("againApplyId", -1));
        return all.getJSONObject(String.valueOf(userId));
    }

    /** The catalogue (seed privileges, each with its sub-privileges) marked with the selected pids. */
    static JSONArray privilegeTree(State st, JSONObject d, JSONArray selected) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject subs = d.getJSONObject("subPrivileges");
        for (int i = 0; i < st.privileges.length(); i++) {
            JSONObject p = privilege(st.privileges.getJSONObject(i), selected);
            JSONArray sub = new JSONArray();
            JSONArray s = subs.optJSONArray(String.valueOf(p.getInt("pid")));
            for (int j = 0; s != null && j < s.length(); j++) sub.put(privilege(s.getJSONObject(j), selected));
            out.put(p.put("subPrivileges", sub));
        }
        return out;
    }

    static JSONObject privilege(JSONObject p, JSONArray selected) throws JSONException {
        int on = 0;
        for (int i = 0; i < selected.length(); i++) if (selected.getInt(i) == p.getInt("pid")) on = 1;
        return new JSONObject().put("pid", p.getInt("pid")).put("name", p.optString("name"))
                .put("remark", p.optString("remark")).put("url", p.optString("url")).put("isSelect", on);
    }

    static int checkPid(State st, JSONObject d, int pid) throws Exception {
        for (JSONObject p : list(privilegeTree(st, d, new JSONArray()))) {
            if (p.getInt("pid") == pid) return pid;
            for (JSONObject s : list(p.getJSONArray("subPrivileges"))) if (s.getInt("pid") == pid) return pid;
        }
        throw new Fail("权限不存在");
    }

    /** An image by its path or full URL ("...file-service/img?id=N"). */
    static JSONObject imageByRef(JSONObject d, String ref) throws JSONException {
        Matcher m = Pattern.compile("file-service/img\\?id=(\\d+)").matcher(ref);
        if (!m.find()) return null;
        for (JSONObject img : list(d.getJSONArray("images"))) {
            if (img.getInt("id") == Integer.parseInt(m.group(1))) return img;
        }
        return null;
    }
}
