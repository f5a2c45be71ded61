/*
 * Integration tests for OAUserRepository against a live MariaDB. One static Spring context, built
 * from OAExample, serves every test instance. Each test starts from an empty user table because
 * emptyUserTable deletes all rows through the same DSLContext first. Rows come in through save,
 * which derives most column values from the uid so that expectations can be read off the names.
 * Uid lists are sorted where the repository's order is not under test, and compared unsorted where
 * ordering and the start offset are the point.
 */
package com.jz.jar.oa.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jar.oa.example.OAExample;
import com.jz.jooq.oa.Tables;
import com.jz.jooq.oa.tables.pojos.User;
import com.jz.jooq.oa.tables.records.UserRecord;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jooq.DSLContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * One test a job of ../shared/JOBS.md, then the search rules, on the README's MariaDB, through the
 * repository as the example's Spring configuration creates it.
 */
class OAUserRepositoryTest {

    /**
     * Static, so the context is built once for the class even though JUnit creates a new instance
     * for each test method.
     */
    private static final AnnotationConfigApplicationContext CONTEXT = new AnnotationConfigApplicationContext(OAExample.class);

    /**
     * Each test instance fetches the same singleton bean from the shared context.
     */
    private final OAUserRepository repository = CONTEXT.getBean(OAUserRepository.class);

    @BeforeEach
    void emptyUserTable() {
        // Deleting every row before each test keeps results independent of run order and of
        // earlier data, including rows the example's main writes to the same default database.
        CONTEXT.getBean(DSLContext.class).deleteFrom(Tables.USER).execute();
    }

    /**
     * Names become 员工<uid> and Staff <uid>, the phone tel-<uid>, the certificate cert-<uid> and
     * the annual leave days 5. The last argument is the status: 1 active, 0 inactive.
     */
    private void save(String uid, String companyId, String workAddrId, String deptId, String positionId, String superiorId, String joinDate, int status) {
        repository.insUpdateUser(uid, "员工" + uid, "Staff " + uid, "tel-" + uid, companyId, workAddrId, deptId, positionId, superiorId, joinDate, "full-time", 1, 0, 1, 5, "cert-" + uid, status);
    }

    /**
     * Sorting lets assertions ignore the order in which the repository returns rows.
     */
    private static List<String> uids(List<User> users) {
        return users.stream().map(User::getUid).sorted().toList();
    }

    @Test
    void saveUserUpsertsByUidAndKeepsUnlistedColumns() {
        save("a", "c1", "w1", "d1", "p1", null, "2024-01-01", 1);
        // Sets bank details that insUpdateUser does not take, so after the second upsert the bank
        // must still read ICBC.
        repository.updateUserAccountInfo("a", "6222", "ICBC", "Shanghai", "fund", "city", "Shanghai", "tax", 5, "cert-a");
        // Saving uid a again updates the row rather than adding one, and getUserInfo still finds
        // it with status 0.
        repository.insUpdateUser("a", "新名", "New Name", "tel-new", "c2", "w2", "d2", "p2", "boss", "2024-02-01", "intern", 0, 1, 0, 7, "cert-new", 0);
        User a = repository.getUserInfo("a");
        assertEquals(List.of("新名", "tel-new", "c2", "2024-02-01", "cert-new"), List.of(a.getChineseName(), a.getPhone(), a.getCompanyId(), a.getJoinDate(), a.getCertificate()));
        assertEquals(0, a.getStatus());
        assertEquals(7, a.getAnnualLeaveDays());
        assertEquals("ICBC", a.getBank());

        // Only uid, Chinese name and status are set; the test expects a second createUser with the
        // same uid to overwrite the name rather than fail.
        UserRecord record = new UserRecord();
        record.setUid("b");
        record.setChineseName("李四");
        record.setStatus(1);
        repository.createUser(record);
        record.setChineseName("李五");
        repository.createUser(record);
        assertEquals("李五", repository.getUser("b").getChineseName());
    }

    @Test
    void lookUpOneUser() {
        save("a", "c1", "w1", "d1", "p1", "boss", "2024-01-01", 1);
        save("b", "c1", "w1", "d1", "p2", "a", "2024-01-01", 0);
        assertEquals("员工a", repository.getUser("a").getChineseName());
        // b has status 0, so getUser returns null for it, while getUserInfo returns the row
        // whatever its status.
        assertNull(repository.getUser("b"));
        assertEquals(0, repository.getUserInfo("b").getStatus());

        // Only uid, superior, both names, position and company are filled; phone, department and
        // the rest come back null, and inactive b gives null.
        User simple = repository.getSimpleUser("a");
        assertEquals(List.of("a", "boss", "员工a", "Staff a", "p1", "c1"), List.of(simple.getUid(), simple.getSuperiorId(), simple.getChineseName(), simple.getEnglishName(), simple.getPositionId(), simple.getCompanyId()));
        assertNull(simple.getPhone());
        assertNull(simple.getDeptId());
        assertNull(repository.getSimpleUser("b"));

        assertEquals("a", repository.getUserByPhone("tel-a").getUid());
        assertNull(repository.getUserByPhone("tel-b"));
        // The test expects getUserByPosition to find b even though b is inactive.
        assertEquals("b", repository.getUserByPosition("p2").getUid());
        assertEquals("boss", repository.getSuperiorUid("a"));
        // The test expects null for inactive b although b's superior is a.
        assertNull(repository.getSuperiorUid("b"));
        assertTrue(repository.isIncumbency("a"));
        assertFalse(repository.isIncumbency("b"));
    }

    @Test
    void lookUpManyUsersKeepsInactiveOnlyInAllVariants() {
        save("a", "c1", "w1", "d1", "p1", null, "2024-01-01", 1);
        save("b", "c1", "w2", "d2", "p1", null, "2024-01-01", 1);
        save("c", "c1", "w1", "d1", "p1", null, "2024-01-01", 0);
        List<String> all = List.of("a", "b", "c");
        // c is inactive, so only the All variants return it; empty id collections give empty
        // lists.
        assertEquals(List.of("a", "b"), uids(repository.mutGetUsers(all)));
        assertEquals(all, uids(repository.mutGetAllUsers(all)));
        assertEquals(List.of(), repository.mutGetUsers(List.of()));
        assertEquals(List.of(), repository.mutGetAllUsers(Set.of()));

        List<User> simple = repository.multiGetSimpleUser(List.of("a", "c"));
        assertEquals(List.of("a"), uids(simple));
        assertEquals("Staff a", simple.get(0).getEnglishName());
        assertNull(simple.get(0).getPhone());
        assertEquals(List.of("a", "c"), uids(repository.multiGetAllSimpleUser(List.of("a", "c"))));
        // multiGetUserAddr yields users carrying their work address ids, w1 for a and w2 for b.
        assertEquals(List.of("w1", "w2"), repository.multiGetUserAddr(List.of("a", "b")).stream().map(User::getWorkAddrId).sorted().toList());
        // Of a and c, only active a is kept.
        assertEquals(List.of("a"), uids(repository.getHrList(List.of("a", "c"))));
        // Takes no arguments and returns every active user in the table, here a and b.
        assertEquals(List.of("a", "b"), uids(repository.getRegularEmployees()));
        // d1 in c1 holds a and c; c is inactive, leaving a.
        assertEquals(List.of("a"), uids(repository.getUsersForDepartment("c1", "d1")));
        // Returns uid strings rather than User objects, and includes inactive c.
        assertEquals(all, repository.getUsersByPosition("p1").stream().sorted().toList());
    }

    @Test
    void countStaffPerUnitLeavesOutIdsWithNoActiveUser() {
        save("a", "c1", "w1", "d1", "p1", null, "2024-01-01", 1);
        save("b", "c1", "w1", "d1", "p1", null, "2024-01-01", 1);
        save("c", "c2", "w2", "d2", "p2", null, "2024-01-01", 0);
        // Each count covers active users only; c, the sole user of c2, w2, d2 and p2, is inactive.
        assertEquals(2, repository.cntDeptUser("d1"));
        assertEquals(2, repository.cntPositionUser("p1"));
        assertEquals(2, repository.cntCompanyUser("c1"));
        assertEquals(2, repository.cntWorkAddressUser("w1"));
        assertEquals(0, repository.cntWorkAddressUser("w2"));
        // The All variant counts inactive users too, giving 1 for w2 where the plain count gave 0.
        assertEquals(1, repository.cntAllWorkAddressUser("w2"));
        // The per-id maps leave out ids with no active user rather than mapping them to 0: c2
        // (only inactive c) and c3 (no users) are absent.
        assertEquals(Map.of("c1", 2), repository.getStaffNumByCompanyIds(List.of("c1", "c2", "c3")));
        assertEquals(Map.of("w1", 2), repository.getStaffNumByWorkAddressIds(List.of("w1", "w2")));
        assertEquals(Map.of("d1", 2), repository.getStaffNumByDeptIds(List.of("d1", "d2")));
    }

    @Test
    void detachUsersFromDeletedUnitsRepointsInactiveUsersToo() {
        save("a", "c1", "w1", "d1", "p1", null, "2024-01-01", 1);
        save("b", "c1", "w1", "d1", "p1", null, "2024-01-01", 0);
        save("c", "c2", "w2", "d2", "p2", null, "2024-01-01", 1);
        // Each call takes the id of a removed unit and points every user in it, active or not, to
        // a fixed id such as deptDeleted; c, in other units, keeps its own.
        repository.updateUserDept("d1");
        repository.updateUserPosition("p1");
        repository.updateUserCompany("c1");
        repository.updateUserWorkAddress("w1");
        for (String uid : List.of("a", "b")) {
            User user = repository.getUserInfo(uid);
            assertEquals(List.of("companyDeleted", "workAddrDeleted", "deptDeleted", "positionDeleted"), List.of(user.getCompanyId(), user.getWorkAddrId(), user.getDeptId(), user.getPositionId()));
        }
        assertEquals("d2", repository.getUserInfo("c").getDeptId());
        // No row, active or inactive, still carries the old ids after repointing.
        assertEquals(0, repository.cntAllWorkAddressUser("w1"));
        assertEquals(0, repository.cntDeptUser("d1"));
        assertEquals(0, repository.cntPositionUser("p1"));
        assertEquals(0, repository.cntCompanyUser("c1"));
    }

    @Test
    void searchAndPageKeepEachOrderAndTakeStartAsOffset() {
        // a joins a year before b and c, so join date can order the rows; b and c tie.
        save("a", "c1", "w1", "d1", "p1", null, "2020-01-01", 1);
        save("b", "c1", "w1", "d1", "p1", null, "2021-01-01", 1);
        save("c", "c1", "w1", "d1", "p1", null, "2021-01-01", 1);
        Set<String> none = Set.of();
        // start is an offset, not a page number. With three matches, start 1 and size 2 return the
        // second and third rows of each method's own order. The expected pairs differ because the
        // methods order differently.
        assertEquals(List.of("c", "b"), repository.getUserInfoPage("c1", "", 1, 2).stream().map(User::getUid).toList());
        assertEquals(List.of("c", "b"), repository.filterUidsByConditionsLimit(null, "", "c1", "", "", none, none, 1, 2));
        assertEquals(List.of("c", "b"), repository.filterIncumbentUidsByConditionsLimit(null, "d1", "", "w1", "", none, none, 1, 2));
        assertEquals(List.of("c", "a"), repository.filterUsersByConditionsLimit(null, 1, "", "c1", "", "", 1, 2).stream().map(User::getUid).toList());
        assertEquals(List.of("b", "a"), repository.getUsersForWorkAddress("w1", 1, 2).stream().map(User::getUid).toList());
        // Counts ignore paging, so all three rows match.
        assertEquals(3, repository.cntUsersByConditions(null, "", "c1", "", "", none, none));
        assertEquals(3, repository.cntIncumbentUsersByConditions(null, "", "c1", "", "", none, none));
        assertEquals(3, repository.cntUsers(null, 1, "d1", "c1", "w1", ""));
        // The keyword matches inside English names, so Staff hits all three.
        assertEquals(List.of("a", "b", "c"), repository.filterUids("Staff").stream().sorted().toList());
    }

    @Test
    void searchFiltersBlankArgumentsFilterSetsAndKeywords() {
        save("a", "c1", "w1", "d1", "p1", null, "2020-01-01", 1);
        save("b", "c1", "w2", "d2", "p1", null, "2021-01-01", 1);
        save("c", "c2", "w1", "d1", "p1", null, "2021-01-01", 0);
        Set<String> none = Set.of();
        // blank arguments add no filter; the status filter is the only difference
        assertEquals(3, repository.cntUsersByConditions("a", null, "", null, "", null, none));
        // The incumbent variant leaves out inactive c, giving 2.
        assertEquals(2, repository.cntIncumbentUsersByConditions(null, "", "", "", "", none, none));
        assertEquals(List.of("a", "b", "c"), repository.filterUidsByConditionsLimit(null, "", "", "", "", none, none, 0, 10).stream().sorted().toList());
        assertEquals(List.of("a", "b"), repository.filterIncumbentUidsByConditionsLimit(null, "", "", "", "", none, none, 0, 10).stream().sorted().toList());
        // With 0 as the second argument, only inactive c is counted; 1 in the earlier test counted
        // all three active rows.
        assertEquals(1, repository.cntUsers(null, 0, "", "", "", ""));
        assertEquals(List.of("c"), uids(repository.filterUsersByConditionsLimit(null, 0, "", "", "", "", 0, 10)));
        // Counts existing rows among the given uids, inactive c included, but not the unknown x.
        assertEquals(2, repository.cntUsers(List.of("b", "c", "x")));
        // No company filter, yet inactive c is missing: getUserInfoPage lists active users only.
        assertEquals(List.of("a", "b"), uids(repository.getUserInfoPage("", "", 0, 10)));
        // An empty keyword matches every row, inactive c included.
        assertEquals(List.of("a", "b", "c"), repository.filterUids("").stream().sorted().toList());
        // the two filter sets apply only together
        assertEquals(1, repository.cntUsersByConditions(null, "", "", "", "", Set.of("w1"), Set.of("c1")));
        assertEquals(3, repository.cntUsersByConditions(null, "", "", "", "", Set.of("w1"), none));
        assertEquals(3, repository.cntUsersByConditions(null, "", "", "", "", none, Set.of("c1")));
        // each single filter
        assertEquals(2, repository.cntUsersByConditions(null, "d1", "", "", "", none, none));
        assertEquals(2, repository.cntUsersByConditions(null, "", "c1", "", "", none, none));
        assertEquals(2, repository.cntUsersByConditions(null, "", "", "w1", "", none, none));
        // The full English name narrows c1's active users to b.
        assertEquals(List.of("b"), uids(repository.getUserInfoPage("c1", "Staff b", 0, 10)));
        // the keyword of getConditions matches names and phone, that of getUserInfoPage and filterUids names only
        assertEquals(1, repository.cntUsersByConditions(null, "", "", "", "员工c", none, none));
        assertEquals(1, repository.cntUsersByConditions(null, "", "", "", "tel-b", none, none));
        assertEquals(List.of(), repository.getUserInfoPage("", "tel-b", 0, 10));
        assertEquals(List.of(), repository.filterUids("tel-b"));
        // The Chinese name matches, and filterUids returns inactive c.
        assertEquals(List.of("c"), repository.filterUids("员工c"));
    }

    @Test
    void lookUpUnits() {
        save("a", "c1", "w1", "d1", "p1", null, "2024-01-01", 1);
        save("b", "c1", "w2", "d2", "p1", null, "2024-01-01", 1);
        save("c", "c2", "w1", "d3", "p1", null, "2024-01-01", 0);
        save("d", "c1", "w2", "d2", "p1", null, "2024-01-01", 1);
        // c1's departments come back once each: d2 appears once although b and d both hold it, and
        // d3 belongs only to c2.
        assertEquals(List.of("d1", "d2"), repository.getDeptIdsForCompany("c1").stream().sorted().toList());
        // w1 holds a and inactive c; only a is returned.
        assertEquals(List.of("a"), repository.findUserIdForWorkAddress(List.of("w1")));
        // a and b both give c1 once; c's company c2 is absent because c is inactive.
        assertEquals(List.of("c1"), repository.getCompanyForUser(List.of("a", "b", "c")));
    }

    @Test
    void handSubordinatesToNewSuperior() {
        save("a", "c1", "w1", "d1", "p1", "boss", "2024-01-01", 1);
        save("b", "c1", "w1", "d1", "p1", "boss", "2024-01-01", 0);
        save("c", "c1", "w1", "d1", "p1", "other", "2024-01-01", 1);
        // Every user whose superior is boss moves to newBoss, inactive b included; c, under other,
        // is untouched.
        repository.updateSuperior("boss", "newBoss");
        assertEquals("newBoss", repository.getUserInfo("a").getSuperiorId());
        assertEquals("newBoss", repository.getUserInfo("b").getSuperiorId());
        assertEquals("other", repository.getUserInfo("c").getSuperiorId());
    }

    @Test
    void leaveAndReturn() {
        save("a", "c1", "w1", "d1", "p1", null, "2024-01-01", 1);
        save("b", "c1", "w1", "d1", "p1", null, "2024-01-01", 1);
        // updateUserStatus changes only the status; a stays inactive to the end.
        repository.updateUserStatus("a", 0);
        assertEquals(0, repository.getUserInfo("a").getStatus());
        // Sets the status and the resignation date together.
        repository.changeToResignation("b", 0, "2026-01-31");
        User b = repository.getUserInfo("b");
        assertEquals(0, b.getStatus());
        assertEquals("2026-01-31", b.getResignationDate());
        // Reactivates b, clears its resignation date, and rewrites the join, official join and
        // contract fields in a single call.
        repository.backInOffice("b", "2026-03-01", "2026-06-01", "2026-03-01", "2029-02-28", "fixed", "full-time");
        b = repository.getUserInfo("b");
        assertEquals(1, b.getStatus());
        assertNull(b.getResignationDate());
        assertEquals(List.of("2026-03-01", "2026-06-01", "2026-03-01", "2029-02-28", "fixed", "full-time"), List.of(b.getJoinDate(), b.getOfficialJoinDate(), b.getContractStart(), b.getContractEnd(), b.getContractType(), b.getContractNature()));
        assertEquals(0, repository.getUserInfo("a").getStatus());
    }

    @Test
    void annualLeave() {
        save("a", "c1", "w1", "d1", "p1", null, "2025-01-01", 1);
        save("b", "c1", "w1", "d1", "p1", null, "2024-12-31", 1);
        save("c", "c1", "w1", "d1", "p1", null, "2025-06-01", 0);
        save("d", "c1", "w1", "d1", "p1", null, "2025-06-01", 1);
        // Returns active users who joined on or after the given date: a joined that day and d
        // later, b the day before, and c is inactive.
        assertEquals(List.of("a", "d"), repository.filterRegularEmployee("2025-01-01").stream().sorted().toList());
        // Each call adds one float leave day per listed uid, whatever its status: a, listed in
        // both calls, ends with 2, c with 1, and unlisted b stays at 0.
        repository.addFloatAnnualLeaveDays(List.of("a", "c"));
        repository.addFloatAnnualLeaveDays(List.of("a"));
        assertEquals(2, repository.getUserInfo("a").getFloatAnnualLeaveDays());
        assertEquals(0, repository.getUserInfo("b").getFloatAnnualLeaveDays());
        assertEquals(1, repository.getUserInfo("c").getFloatAnnualLeaveDays());
    }

    @Test
    void editProfileSectionsLeavesOtherColumnsAlone() {
        save("a", "c1", "w1", "d1", "p1", "boss", "2024-01-01", 1);
        save("b", "c1", "w1", "d1", "p1", "boss", "2024-01-01", 1);
        // Four section updates on a; the assertions read at least one column written by each,
        // including status 0 and childFree 1.
        repository.updateUser("a", "新名", "New", "tel-new", 0, "passport", "bak", "CN", "China", "none", "urban", "home", "contact", "021", "Mum", "tel-mum", 0, 1, 0, "2024-02-01");
        repository.updateUserPositionInfo("a", "referral", "b", "2024-05-01", "2024-02-01", "2027-01-31", "fixed", "full-time", "d2", "p2", "b", "intern", "w2", "c2", "union", "cc1");
        repository.updateBackgroundSurvey("a", "passed");
        repository.updateUserAccountInfo("a", "6222", "ICBC", "Shanghai", "fund", "city", "Shanghai", "tax", 12, "cert-new");
        User a = repository.getUserInfo("a");
        assertEquals(List.of("新名", "passport", "Mum", "2024-02-01", "referral", "2027-01-31", "d2", "b", "c2", "cc1", "passed", "ICBC", "cert-new"),
                List.of(a.getChineseName(), a.getCardType(), a.getEmergencyContact(), a.getJoinDate(), a.getJoinChannel(), a.getContractEnd(), a.getDeptId(),
                        a.getSuperiorId(), a.getCompanyId(), a.getCostCenter(), a.getBackgroundSurvey(), a.getBank(), a.getCertificate()));
        assertEquals(List.of(0, 1, 12), List.of(a.getStatus(), a.getChildFree(), a.getAnnualLeaveDays()));
        // b shares a's superior yet keeps its saved name, department, certificate and null bank,
        // so each update touches only the given uid.
        User b = repository.getUserInfo("b");
        assertEquals(List.of("员工b", "d1", "cert-b"), List.of(b.getChineseName(), b.getDeptId(), b.getCertificate()));
        assertNull(b.getBank());
    }
}
