/*
 * Reads and writes rows of the OA user table through the jOOQ context `oaCtx` inherited from
 * OABaseRepository. Most reads add `STATUS = 1`, the value `isIncumbency` tests and `backInOffice`
 * restores; the "All" variants drop that filter. When a company, department, position or work
 * address goes away, the matching `updateUser*` method repoints users at a marker string rather
 * than clearing the column. The filtered listings and counts share one condition builder, so a
 * page and its total stay consistent when called with the same arguments.
 */
package com.jz.jar.oa.repository;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.jz.common.utils.collection.ArrayMapTools;
import com.jz.jooq.oa.Tables;
import com.jz.jooq.oa.tables.User;
import com.jz.jooq.oa.tables.records.UserRecord;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jooq.Condition;
import org.jooq.GroupField;
import org.jooq.impl.DSL;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Lazy
@Repository
public class OAUserRepository extends OABaseRepository {

    /**
     * Short alias for the generated USER table, used to name every column in the queries below.
     */
    private static final User U = Tables.USER;

    /**
     * Marker values written into a user's foreign-key column by the matching `updateUser*` method,
     * so the row keeps a non-empty value after its target is gone. Such users still match no real
     * company, department, position or address id.
     */
    private static final String COMPANYDELETED = "companyDeleted";
    private static final String DEPTDELETED = "deptDeleted";
    private static final String POSITIONDELETED = "positionDeleted";
    private static final String WORKADDRDELETED = "workAddrDeleted";
    /**
     * Upsert keyed on the table's unique key. A new uid inserts every given column. An existing
     * key overwrites the same columns except UID through `onDuplicateKeyUpdate`, which is
     * MySQL-style `ON DUPLICATE KEY UPDATE`. A null argument writes NULL in both branches.
     */
    public void insUpdateUser(String uid, String chineseName, String englishName, String phone, String companyId, String workAddrId, String deptId, String positionId, String superiorId, String joinDate, String relations, Integer insurance, Integer childFree, Integer trainAgreement, Integer annualLeaveDays, String certificate, int status) {
        oaCtx.insertInto(U).set(U.UID, uid).set(U.CHINESE_NAME, chineseName).set(U.ENGLISH_NAME, englishName).set(U.PHONE, phone)
                .set(U.COMPANY_ID, companyId).set(U.WORK_ADDR_ID, workAddrId).set(U.DEPT_ID, deptId).set(U.POSITION_ID, positionId).set(U.SUPERIOR_ID, superiorId)
                .set(U.JOIN_DATE, joinDate).set(U.RELATIONS, relations).set(U.INSURANCE, insurance).set(U.CHILD_FREE, childFree)
                .set(U.TRAIN_AGREEMENT, trainAgreement).set(U.ANNUAL_LEAVE_DAYS, annualLeaveDays).set(U.CERTIFICATE, certificate).set(U.STATUS, status)
                .onDuplicateKeyUpdate().set(U.CHINESE_NAME, chineseName).set(U.ENGLISH_NAME, englishName).set(U.PHONE, phone)
                .set(U.COMPANY_ID, companyId).set(U.WORK_ADDR_ID, workAddrId).set(U.DEPT_ID, deptId).set(U.POSITION_ID, positionId).set(U.SUPERIOR_ID, superiorId)
                .set(U.JOIN_DATE, joinDate).set(U.RELATIONS, relations).set(U.INSURANCE, insurance).set(U.CHILD_FREE, childFree)
                .set(U.TRAIN_AGREEMENT, trainAgreement).set(U.ANNUAL_LEAVE_DAYS, annualLeaveDays).set(U.CERTIFICATE, certificate)
                .set(U.STATUS, status).execute();
    }

    /**
     * Changes only STATUS. It touches the row whatever its current status is.
     */
    public void updateUserStatus(String uid, int status) {
        oaCtx.update(U).set(U.STATUS, status).where(U.UID.eq(uid)).execute();
    }

    /**
     * Returns null when the uid is missing or its status is not 1; use `getUserInfo` to read a
     * user with any status.
     */
    public com.jz.jooq.oa.tables.pojos.User getUser(String uid) {
        return oaCtx.selectFrom(U).where(U.UID.eq(uid).and(U.STATUS.eq(1))).fetchAnyInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    public com.jz.jooq.oa.tables.pojos.User getUserInfo(String uid) {
        return oaCtx.selectFrom(U).where(U.UID.eq(uid)).fetchAnyInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    /**
     * Bulk form of `getUser`. Uids with no status-1 row are silently absent from the list, so the
     * result can be shorter than the input and its order is not tied to the input order.
     */
    public List<com.jz.jooq.oa.tables.pojos.User> mutGetUsers(Collection<String> uids) {
        return oaCtx.selectFrom(U).where(U.UID.in(uids).and(U.STATUS.eq(1))).fetchInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    public List<com.jz.jooq.oa.tables.pojos.User> mutGetAllUsers(Collection<String> uids) {
        return oaCtx.selectFrom(U).where(U.UID.in(uids)).fetchInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    /**
     * Only UID and both names are selected, so every other field of the returned pojos is null.
     */
    public List<com.jz.jooq.oa.tables.pojos.User> multiGetSimpleUser(Collection<String> uids) {
        return oaCtx.select(U.UID, U.CHINESE_NAME, U.ENGLISH_NAME).from(U).where(U.UID.in(uids).and(U.STATUS.eq(1))).fetchInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    public List<com.jz.jooq.oa.tables.pojos.User> multiGetAllSimpleUser(Collection<String> uids) {
        return oaCtx.select(U.UID, U.CHINESE_NAME, U.ENGLISH_NAME).from(U).where(U.UID.in(uids)).fetchInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    /**
     * Returns a partial pojo holding only the six selected columns; the rest stay null. Returns
     * null when no status-1 row matches.
     */
    public com.jz.jooq.oa.tables.pojos.User getSimpleUser(String uid) {
        return oaCtx.select(U.UID, U.SUPERIOR_ID, U.CHINESE_NAME, U.ENGLISH_NAME, U.POSITION_ID, U.COMPANY_ID).from(U).where(U.UID.eq(uid).and(U.STATUS.eq(1))).fetchAnyInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    public boolean isIncumbency(String uid) {
        return oaCtx.fetchExists(U, U.UID.eq(uid).and(U.STATUS.eq(1)));
    }

    /**
     * Counts only status-1 users. A department can read zero here while users with other statuses
     * still reference it.
     */
    public int cntDeptUser(String deptId) {
        return oaCtx.fetchCount(U, U.DEPT_ID.eq(deptId).and(U.STATUS.eq(1)));
    }

    /**
     * Repoints every user of the department, whatever their status, to the department marker. This
     * is typically run alongside `cntDeptUser` when the department goes away.
     */
    public void updateUserDept(String deptId) {
        oaCtx.update(U).set(U.DEPT_ID, DEPTDELETED).where(U.DEPT_ID.eq(deptId)).execute();
    }

    public int cntPositionUser(String id) {
        return oaCtx.fetchCount(U, U.POSITION_ID.eq(id).and(U.STATUS.eq(1)));
    }

    public void updateUserPosition(String id) {
        oaCtx.update(U).set(U.POSITION_ID, POSITIONDELETED).where(U.POSITION_ID.eq(id)).execute();
    }

    /**
     * Groups status-1 users by company in SQL and turns each result row into a map entry. Ids with
     * no such users are missing from the map rather than mapped to 0. For example, input {A, B}
     * where only A has three active users gives {A=3}. Callers need a default for absent keys.
     */
    public Map<String, Integer> getStaffNumByCompanyIds(Collection<String> companyIds) {
        List<Map<String, Object>> list = oaCtx.select(U.COMPANY_ID.as("companyId"), DSL.count().as("cnt")).from(U).
                where(U.COMPANY_ID.in(companyIds).and(U.STATUS.eq(1))).groupBy(U.COMPANY_ID).fetchMaps();
        Map<String, Integer> rsMap = Maps.newHashMap();
        // The aliases "companyId" and "cnt" given in the select are the keys of each fetched row
        // map.
        for (Map<String, Object> map : list) {
            rsMap.put(MapUtils.getString(map, "companyId"), MapUtils.getIntValue(map, "cnt"));
        }
        return rsMap;
    }

    public int cntCompanyUser(String id) {
        return oaCtx.fetchCount(U, U.COMPANY_ID.eq(id).and(U.STATUS.eq(1)));
    }

    /**
     * Moves all users of the company, of any status, to the company marker value.
     */
    public void updateUserCompany(String id) {
        oaCtx.update(U).set(U.COMPANY_ID, COMPANYDELETED).where(U.COMPANY_ID.eq(id)).execute();
    }

    /**
     * Same group-and-map pattern as the company count: work addresses without status-1 users are
     * left out of the result.
     */
    public Map<String, Integer> getStaffNumByWorkAddressIds(Collection<String> workAddressIds) {
        List<Map<String, Object>> list = oaCtx.select(U.WORK_ADDR_ID.as("workAddressId"), DSL.count().as("cnt")).from(U).
                where(U.WORK_ADDR_ID.in(workAddressIds).and(U.STATUS.eq(1))).groupBy(U.WORK_ADDR_ID).fetchMaps();
        Map<String, Integer> rsMap = Maps.newHashMap();
        for (Map<String, Object> map : list) {
            rsMap.put(MapUtils.getString(map, "workAddressId"), MapUtils.getIntValue(map, "cnt"));
        }
        return rsMap;
    }

    public int cntWorkAddressUser(String id) {
        return oaCtx.fetchCount(U, U.WORK_ADDR_ID.eq(id).and(U.STATUS.eq(1)));
    }

    /**
     * Unlike `cntWorkAddressUser`, this counts users of every status.
     */
    public int cntAllWorkAddressUser(String id) {
        return oaCtx.fetchCount(U, U.WORK_ADDR_ID.eq(id));
    }

    public void updateUserWorkAddress(String id) {
        oaCtx.update(U).set(U.WORK_ADDR_ID, WORKADDRDELETED).where(U.WORK_ADDR_ID.eq(id)).execute();
    }

    /**
     * Per-department head count of status-1 users. Departments with none are absent from the map.
     */
    public Map<String, Integer> getStaffNumByDeptIds(Collection<String> deptIds) {
        List<Map<String, Object>> list = oaCtx.select(U.DEPT_ID.as("deptId"), DSL.count().as("cnt")).from(U).
                where(U.DEPT_ID.in(deptIds).and(U.STATUS.eq(1))).groupBy(U.DEPT_ID).fetchMaps();
        Map<String, Integer> rsMap = Maps.newHashMap();
        for (Map<String, Object> map : list) {
            rsMap.put(MapUtils.getString(map, "deptId"), MapUtils.getIntValue(map, "cnt"));
        }
        return rsMap;
    }

    /**
     * `limit(start, size)` is offset then row count, so start 20 and size 10 returns the 21st to
     * 30th rows. The UID tie-breaker keeps rows with equal join dates in a fixed order from page
     * to page.
     */
    public List<com.jz.jooq.oa.tables.pojos.User> getUserInfoPage(String companyId, String keyword, int start, int size) {
        return oaCtx.selectFrom(U).where(searchWhereCondition(companyId, keyword)).and(U.STATUS.eq(1)).orderBy(U.JOIN_DATE.asc(), U.UID.desc()).limit(start, size).fetchInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    /**
     * Starts from TRUE so each optional filter can be ANDed on. With both arguments empty it
     * matches every row. The keyword is a substring match on either the Chinese or the English
     * name.
     */
    private Condition searchWhereCondition(String companyId, String keyword) {
        Condition condition = DSL.trueCondition();
        if (StringUtils.isNotEmpty(companyId)) {
            condition = condition.and(U.COMPANY_ID.eq(companyId));
        }
        if (StringUtils.isNotEmpty(keyword)) {
            condition = condition.and(U.CHINESE_NAME.like("%" + keyword + "%").or(U.ENGLISH_NAME.like("%" + keyword + "%")));
        }
        return condition;
    }

    /**
     * Returns an arbitrary single user holding the position, of any status, or null when there is
     * none.
     */
    public com.jz.jooq.oa.tables.pojos.User getUserByPosition(String positionId) {
        return oaCtx.selectFrom(U).where(U.POSITION_ID.eq(positionId)).fetchAnyInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    /**
     * Distinct department ids among the company's status-1 users. Departments with no active staff
     * do not appear.
     */
    public List<String> getDeptIdsForCompany(String companyId) {
        return oaCtx.selectDistinct(U.DEPT_ID).from(U).where(U.COMPANY_ID.eq(companyId).and(U.STATUS.eq(1))).fetchInto(String.class);
    }

    /**
     * Only UID and CHINESE_NAME are filled in the returned pojos.
     */
    public List<com.jz.jooq.oa.tables.pojos.User> getUsersForDepartment(String companyId, String deptId) {
        return oaCtx.select(U.UID, U.CHINESE_NAME).from(U).where(U.COMPANY_ID.eq(companyId).and(U.STATUS.eq(1)).and(U.DEPT_ID.eq(deptId))).fetchInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    /**
     * The phone lookup takes the first matching status-1 row. If several active users share the
     * phone, which one comes back is not defined.
     */
    public com.jz.jooq.oa.tables.pojos.User getUserByPhone(String phone) {
        return oaCtx.selectFrom(U).where(U.PHONE.eq(phone).and(U.STATUS.eq(1))).fetchAnyInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    public String getSuperiorUid(String uid) {
        return oaCtx.select(U.SUPERIOR_ID).from(U).where(U.UID.eq(uid).and(U.STATUS.eq(1))).fetchAnyInto(String.class);
    }

    /**
     * Hands every direct report of `currentlySuperior` to `newSuperior`, including users whose
     * status is not 1.
     */
    public void updateSuperior(String currentlySuperior, String newSuperior) {
        oaCtx.update(U).set(U.SUPERIOR_ID, newSuperior).where(U.SUPERIOR_ID.eq(currentlySuperior)).execute();
    }

    /**
     * No status filter, so users of any status are paged here. Sorting is newest join date first,
     * with UID breaking ties.
     */
    public List<com.jz.jooq.oa.tables.pojos.User> getUsersForWorkAddress(String workAddrId, int start, int size) {
        return oaCtx.select(U.UID, U.CHINESE_NAME, U.ENGLISH_NAME).from(U).where(U.WORK_ADDR_ID.eq(workAddrId))
                .orderBy(U.JOIN_DATE.desc(), U.UID.desc()).limit(start, size).fetchInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    /**
     * Shared filter for the conditional list and count methods. The two collection filters apply
     * only when both are non-empty; if either is empty, neither is used. The keyword matches
     * Chinese name, English name or phone as a substring. Other empty string arguments add no
     * restriction.
     */
    private Condition getConditions(String uid, String departmentId, String companyId, String workAddrId, String keyword, Collection<String> filterWorkAddrIds, Collection<String> filterCompanyIds) {
        Condition condition = DSL.trueCondition();
        if (ArrayMapTools.isNotEmpty(filterWorkAddrIds) && ArrayMapTools.isNotEmpty(filterCompanyIds)) {
            condition = condition.and(U.WORK_ADDR_ID.in(filterWorkAddrIds)).and(U.COMPANY_ID.in(filterCompanyIds));
        }
        if (StringUtils.isNotEmpty(departmentId)) {
            condition = condition.and(U.DEPT_ID.eq(departmentId));
        }
        if (StringUtils.isNotEmpty(companyId)) {
            condition = condition.and(U.COMPANY_ID.eq(companyId));
        }
        if (StringUtils.isNotEmpty(workAddrId)) {
            condition = condition.and(U.WORK_ADDR_ID.eq(workAddrId));
        }
        if (StringUtils.isNotEmpty(keyword)) {
            condition = condition.and(U.CHINESE_NAME.like("%" + keyword + "%").or(U.ENGLISH_NAME.like("%" + keyword + "%")).or(U.PHONE.like("%" + keyword + "%")));
        }
        return condition;
    }

    /**
     * Page of uids of any status. Pair it with `cntUsersByConditions` and the same arguments to
     * get the total.
     */
    public List<String> filterUidsByConditionsLimit(String uid, String departmentId, String companyId, String workAddrId, String keyword, Collection<String> filterWorkAddrIds, Collection<String> filterCompanyIds, int start, int size) {
        return oaCtx.select(U.UID).from(U)
                .where(getConditions(uid, departmentId, companyId, workAddrId, keyword, filterWorkAddrIds, filterCompanyIds))
                .orderBy(U.JOIN_DATE.asc(), U.UID.desc())
                .limit(start, size).fetchInto(String.class);
    }

    /**
     * Same as the method above, limited to status-1 users. Its total comes from
     * `cntIncumbentUsersByConditions`.
     */
    public List<String> filterIncumbentUidsByConditionsLimit(String uid, String departmentId, String companyId, String workAddrId, String keyword, Collection<String> filterWorkAddrIds, Collection<String> filterCompanyIds, int start, int size) {
        return oaCtx.select(U.UID).from(U)
                .where(getConditions(uid, departmentId, companyId, workAddrId, keyword, filterWorkAddrIds, filterCompanyIds).and(U.STATUS.eq(1)))
                .orderBy(U.JOIN_DATE.asc(), U.UID.desc())
                .limit(start, size).fetchInto(String.class);
    }


    /**
     * Total of every row that `filterUidsByConditionsLimit` would page through with the same
     * filters.
     */
    public int cntUsersByConditions(String uid, String departmentId, String companyId, String workAddrId, String keyword, Collection<String> filterWorkAddrIds, Collection<String> filterCompanyIds) {
        return oaCtx.fetchCount(U, getConditions(uid, departmentId, companyId, workAddrId, keyword, filterWorkAddrIds, filterCompanyIds));
    }

    public int cntIncumbentUsersByConditions(String uid, String departmentId, String companyId, String workAddrId, String keyword, Collection<String> filterWorkAddrIds, Collection<String> filterCompanyIds) {
        return oaCtx.fetchCount(U, getConditions(uid, departmentId, companyId, workAddrId, keyword, filterWorkAddrIds, filterCompanyIds).and(U.STATUS.eq(1)));
    }

    public int cntUsers(Collection<String> filterUids) {
        return oaCtx.fetchCount(U, U.UID.in(filterUids));
    }

    /**
     * Picks status-1 users whose join date is on or after `date`. The comparison runs in the
     * database with the value passed as given, so it must match the stored format.
     */
    public List<String> filterRegularEmployee(String date) {
        return oaCtx.select(U.UID).from(U).where(U.STATUS.eq(1).and(U.JOIN_DATE.ge(date))).fetchInto(String.class);
    }

    /**
     * The increment runs in SQL, so every listed uid is raised by exactly 1 in one statement. A
     * NULL value stays NULL, since NULL + 1 is NULL.
     */
    public void addFloatAnnualLeaveDays(Collection<String> filterUids) {
        oaCtx.update(U).set(U.FLOAT_ANNUAL_LEAVE_DAYS, U.FLOAT_ANNUAL_LEAVE_DAYS.add(1)).where(U.UID.in(filterUids)).execute();
    }

    /**
     * Empty sets turn off the work-address and company set filter in `getConditions`. Status is
     * then matched exactly against the argument.
     */
    public int cntUsers(String uid, int status, String departmentId, String companyId, String workAddrId, String keyword) {
        return oaCtx.fetchCount(U, getConditions(uid, departmentId, companyId, workAddrId, keyword, Sets.newHashSet(), Sets.newHashSet()).and(U.STATUS.eq(status)));
    }

    /**
     * Page of full user rows for one status, ordered newest join date first with ascending UID on
     * ties. Its total is `cntUsers` with the same status and filters.
     */
    public List<com.jz.jooq.oa.tables.pojos.User> filterUsersByConditionsLimit(String uid, int status, String departmentId, String companyId, String workAddrId, String keyword, int start, int size) {
        return oaCtx.selectFrom(U).where(U.STATUS.eq(status).and(getConditions(uid, departmentId, companyId, workAddrId, keyword, Sets.newHashSet(), Sets.newHashSet())))
                .orderBy(U.JOIN_DATE.desc(), U.UID.asc())
                .limit(start, size).fetchInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    public List<com.jz.jooq.oa.tables.pojos.User> getRegularEmployees() {
        return oaCtx.selectFrom(U).where(U.STATUS.eq(1)).fetchInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    public List<com.jz.jooq.oa.tables.pojos.User> getHrList(Collection<String> hrs) {
        return oaCtx.select(U.UID, U.CHINESE_NAME, U.ENGLISH_NAME).from(U).where(U.STATUS.eq(1).and(U.UID.in(hrs))).fetchInto(com.jz.jooq.oa.tables.pojos.User.class);
    }

    /**
     * Uids of status-1 users at any of the given work addresses, one entry per user.
     */
    public List<String> findUserIdForWorkAddress(Collection<String> workAddressIds) {
        return oaCtx.select(U.UID).from(U).where(U.WORK_ADDR_ID.in(workAddressIds).and(U.STATUS.eq(1))).fetchInto(String.class);
    }

    /**
     * Distinct company ids of the given users that have status 1.
     */
    public List<String> getCompanyForUser(Collection<String> uids) {
        return oaCtx.selectDistinct(U.COMPANY_ID).from(U).where(U.UID.in(uids).and(U.STATUS.eq(1))).fetchInto(String.class);
    }

    /**
     * Writes the caller's status and resignation date together in one update.
     */
    public void changeToResignation(String uid, int status, String resignationDate) {
        oaCtx.update(U).set(U.STATUS, status).set(U.RESIGNATION_DATE, resignationDate).where(U.UID.eq(uid)).execute();
    }

    /**
     * An empty or null keyword returns every uid in the table, of any status. Otherwise it is a
     * substring match on either name.
     */
    public List<String> filterUids(String keyword) {
        return oaCtx.select(U.UID).from(U)
                .where(StringUtils.isEmpty(keyword)?DSL.trueCondition():U.CHINESE_NAME.like("%"+keyword+"%").or(U.ENGLISH_NAME.like("%"+keyword+"%")))
                .fetchInto(String.class);
    }

    public List<String> getUsersByPosition(String positionId) {
        return oaCtx.select(U.UID).from(U).where(U.POSITION_ID.eq(positionId)).fetchInto(String.class);
    }

    /**
     * Upsert of a prepared record, applying the record's values on both the insert and the
     * duplicate-key branch.
     */
    public void createUser(UserRecord record) {
        oaCtx.insertInto(U).set(record).onDuplicateKeyUpdate().set(record).execute();
    }

    /**
     * Overwrites every listed column for `fuid`, so a null argument clears that column. Callers
     * must pass the current value of any field they mean to keep.
     */
    public void updateUser(String fuid, String chineseName, String englishName, String phone, int status, String cardType,
                           String cardBak, String nationality, String country, String fertility, String residenceType,
                           String residenceAddress, String contactAddress, String landline, String emergencyContact,
                           String emergencyPhone, Integer insurance, Integer childFree, Integer trainAgreement,
                           String joinDate) {
        oaCtx.update(U)
                .set(U.CHINESE_NAME, chineseName).set(U.ENGLISH_NAME, englishName).set(U.PHONE, phone).set(U.STATUS, status)
                .set(U.CARD_TYPE, cardType).set(U.CARD_BAK, cardBak).set(U.NATIONALITY, nationality).set(U.COUNTRY, country)
                .set(U.FERTILITY, fertility).set(U.RESIDENCE_TYPE, residenceType).set(U.RESIDENCE_ADDRESS, residenceAddress)
                .set(U.CONTACT_ADDRESS, contactAddress).set(U.LANDLINE, landline).set(U.EMERGENCY_CONTACT, emergencyContact)
                .set(U.EMERGENCY_PHONE, emergencyPhone).set(U.INSURANCE, insurance).set(U.CHILD_FREE, childFree)
                .set(U.TRAIN_AGREEMENT, trainAgreement).set(U.JOIN_DATE, joinDate)
                .where(U.UID.eq(fuid))
                .execute();
    }

    /**
     * Writes employment, contract and organisation columns together. As with `updateUser`, null
     * arguments write NULL.
     */
    public void updateUserPositionInfo(String fuid, String joinChannel, String referrer, String officialJoinDate, String contractStart, String contractEnd,
                                       String contractType, String contractNature, String deptId, String positionId, String superiorId, String relations, String workAddrId,
                                       String companyId, String laborUnion, String costCenter) {
        oaCtx.update(U).set(U.JOIN_CHANNEL, joinChannel).set(U.REFERRER, referrer).set(U.OFFICIAL_JOIN_DATE, officialJoinDate).set(U.CONTRACT_START, contractStart)
                .set(U.CONTRACT_END, contractEnd).set(U.CONTRACT_TYPE, contractType).set(U.CONTRACT_NATURE, contractNature).set(U.DEPT_ID, deptId)
                .set(U.POSITION_ID, positionId).set(U.SUPERIOR_ID, superiorId).set(U.RELATIONS, relations).set(U.WORK_ADDR_ID, workAddrId)
                .set(U.COMPANY_ID, companyId).set(U.LABOR_UNION, laborUnion).set(U.COST_CENTER, costCenter)
                .where(U.UID.eq(fuid))
                .execute();
    }

    public void updateBackgroundSurvey(String fuid, String backgroundSurvey) {
        oaCtx.update(U).set(U.BACKGROUND_SURVEY, backgroundSurvey).where(U.UID.eq(fuid)).execute();
    }

    public void updateUserAccountInfo(String fuid, String bankAccount, String bank, String bankArea, String fund, String socialSecurityType, String socialSecurityArea, String tax, Integer annualLeaveDays, String certificate) {
        oaCtx.update(U).set(U.BANK_ACCOUNT, bankAccount).set(U.BANK, bank).set(U.BANK_AREA, bankArea)
                .set(U.FUND, fund).set(U.SOCIAL_SECURITY_TYPE, socialSecurityType).set(U.SOCIAL_SECURITY_AREA, socialSecurityArea)
                .set(U.TAX, tax).set(U.ANNUAL_LEAVE_DAYS, annualLeaveDays).set(U.CERTIFICATE, certificate)
                .where(U.UID.eq(fuid)).execute();
    }

    /**
     * Reinstates a user. It resets the join and contract dates, clears RESIGNATION_DATE and sets
     * status back to 1, so the user again passes every status-1 filter. The `(String) null` cast
     * picks the typed `set` overload for a null value.
     */
    public void backInOffice(String uid, String entryDate, String dateOfRegularization, String dateOfContractSigning, String dateOfContract, String contractType, String contractProperty) {
        oaCtx.update(U).set(U.JOIN_DATE, entryDate).set(U.OFFICIAL_JOIN_DATE, dateOfRegularization).set(U.CONTRACT_START, dateOfContractSigning)
                .set(U.CONTRACT_END, dateOfContract).set(U.CONTRACT_TYPE, contractType).set(U.CONTRACT_NATURE, contractProperty)
                .set(U.RESIGNATION_DATE, (String) null).set(U.STATUS, 1).where(U.UID.eq(uid))
                .execute();
    }

    /**
     * Fills only UID, CHINESE_NAME and WORK_ADDR_ID, for users of any status.
     */
    public List<com.jz.jooq.oa.tables.pojos.User> multiGetUserAddr(Collection<String> uids) {
        return oaCtx.select(U.UID, U.CHINESE_NAME, U.WORK_ADDR_ID).from(U).where(U.UID.in(uids)).fetchInto(com.jz.jooq.oa.tables.pojos.User.class);
    }
}
