/* Tests of the stand-in server client API over the in-memory server. */
package com.zaldetra.arsys.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldetra.arsys.api.memserver.MemServers;
import com.zaldetra.arsys.api.memserver.QualCodec;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ARServerUserTest {

    private static final String DATA = "{ 'servers': [ { 'name': 'srv',"
            + " 'users': [ { 'name': 'Ann', 'password': 'pw', 'groups': [1] }, { 'name': 'Bob', 'password': 'b' } ],"
            + " 'forms': [ { 'name': 'T', 'views': [ { 'id': 10, 'name': 'Default', 'default': true },"
            + "   { 'id': 11, 'name': 'Fr', 'locale': 'fr_FR' } ],"
            + "  'fields': [ { 'id': 8, 'name': 'Summary', 'type': 'CHAR' },"
            + "   { 'id': 7, 'name': 'Status', 'type': 'ENUM', 'values': ['New', 'Open', 'Closed'],"
            + "     'display': { '11': { '230': '3\\\\0\\\\Neuf\\\\1\\\\Ouvert\\\\2\\\\Ferme' } } },"
            + "   { 'id': 2, 'name': 'Submitter', 'type': 'CHAR' }, { 'id': 9, 'name': 'Cost', 'type': 'REAL' } ],"
            + "  'entries': [ { '8': 'a', '7': 0, '2': 'Ann', '9': 5 }, { '8': 'b', '7': 2, '2': 'Bob', '9': 7 },"
            + "   { '8': 'c', '7': 'Open', '2': 'Ann' }, { '8': 'd', '7': 0, '2': 'Bob', '9': 1.5 } ] } ] } ] }";

    private final ARServerUser ann = new ARServerUser("Ann", "pw", null, "SRV", 0);

    @BeforeEach
    void load() {
        MemServers.reset();
        MemServers.load(DATA);
    }

    private List<String> summaries(String qualification, List<SortInfo> sort, int first, int max,
            OutputInteger n) throws ARException {
        QualifierInfo q = qualification == null ? null
                : ann.parseQualification(qualification, ann.getListFieldObjects("T"), null, 0);
        List<String> result = new ArrayList<>();
        for (Entry e : ann.getListEntryObjects("T", q, first, max, sort, new int[] { 8 }, false, n)) {
            result.add(e.get(8).toString());
        }
        return result;
    }

    @Test
    void loginChecksUserPasswordAndToken() throws Exception {
        ann.login();
        ARException refused = assertThrows(ARException.class,
                () -> new ARServerUser("Ann", "wrong", null, "srv", 0).login());
        assertTrue(refused.getMessage().contains("Authentication failed"));
        assertThrows(ARException.class, () -> new ARServerUser("Ann", "pw", null, "nowhere", 0).login());

        ann.verifyUser();
        ARServerUser byToken = new ARServerUser();
        byToken.setServer("srv");
        byToken.setUser("Ann");
        byToken.setAuthToken(ann.getAuthToken());
        byToken.setValidateWithAuthToken(true);
        assertTrue(byToken.isAdministrator());
        byToken.setUser("Bob");
        assertThrows(ARException.class, byToken::login);

        MemServers.load(Path.of("data/server.json"));
        new ARServerUser("Demo", "demo", null, "localhost", 0).login();
    }

    @Test
    void qualificationsSelectEntriesAndSurviveEncoding() throws Exception {
        assertEquals(List.of("a", "d"), summaries("'Status' = \"New\" AND 'Cost' < 6", null, 0, 0, null));
        assertEquals(List.of("b", "c"), summaries("NOT ('7' = 0) or 'Summary' LIKE \"z%\"", null, 0, 0, null));
        assertEquals(List.of("c"), summaries("'Cost' = $NULL$", null, 0, 0, null));
        assertEquals(List.of("a", "c"), summaries("'Submitter' = $USER$ && 1 = 1", null, 0, 0, null));
        assertEquals(List.of("b"), summaries("'Cost' * 2 > 'Cost' + 6", null, 0, 0, null));
        assertThrows(ARException.class, () -> summaries("'Nope' = 1", null, 0, 0, null));

        QualifierInfo q = ann.parseQualification("T", "('Status' != 1 AND 'Summary' < \"c\") OR 'Cost' >= 7");
        String encoded = QualCodec.encode(q);
        assertEquals(ann.formatQualification("T", q), ann.formatQualification("T", ann.decodeQualification(encoded)));
        assertEquals("1 = 1", ann.formatQualification("T", ann.parseQualification("T", "1=1")));
        assertThrows(ARException.class, () -> ann.decodeARQualifierStruct("'Status' = 1"));
    }

    @Test
    void listsSortPageAndCount() throws Exception {
        OutputInteger n = new OutputInteger();
        List<SortInfo> sort = List.of(new SortInfo(7, 2), new SortInfo(8, 1));
        assertEquals(List.of("c", "a"), summaries(null, sort, 1, 2, n));
        assertEquals(4, n.intValue());
        Entry e = ann.getListEntryObjects("T", null, 3, 1, null, new int[] { 9, 12345 }, false, null).get(0);
        assertEquals(List.of(1, 9), new ArrayList<>(e.keySet()));
        assertEquals(1.5, e.get(9).getValue());
    }

    @Test
    void statisticsAreGrouped() throws Exception {
        List<StatisticsResultInfo> sums = ann.getEntryStatistics("T", null, new ArithmeticOrRelationalOperand(9), 2,
                new int[] { 7 });
        assertEquals(3, sums.size());
        assertEquals(List.of(new Value(0, DataType.ENUM)), sums.get(0).getGroupByValues());
        assertEquals(6.5, sums.get(0).getResult().getValue());
        assertEquals(DataType.NULL, ann.getEntryStatistics("T", null, new ArithmeticOrRelationalOperand(9), 3,
                new int[] { 7 }).get(1).getResult().getDataType());
        QualifierInfo none = ann.parseQualification("T", "'Summary' = \"zz\"");
        assertEquals(0.0, ann.getEntryStatistics("T", none, null, 1, null).get(0).getResult().getValue());
    }

    @Test
    void definitionsComeFromTheData() throws Exception {
        List<Field> fields = ann.getListFieldObjects("T", new int[] { 9, 7, 4 }, new FieldCriteria());
        assertEquals(2, fields.size());
        Field status = fields.get(1);
        assertEquals("Open", ((SelectionFieldLimit) status.getFieldLimit()).getValues().get(1).getEnumItemName());
        assertEquals("3\\0\\Neuf\\1\\Ouvert\\2\\Ferme", status.getDisplayInstance().get(11).get(230).toString());
        assertEquals(List.of("T"), ann.getListForm(0L, FormType.ALL.toInt() | 0x400, null, new int[] { 7, 9 }));
        List<Value> params = List.of(new Value(36), new Value("\"T\""), new Value("3"), new Value("fr_BE"));
        assertEquals("11", ann.executeProcessForActiveLink("*ApplicationCommand", 9999, 0, 0, new Timestamp(0), null,
                params).getOutput());
        assertNotNull(ann.getServerInfo(new int[] { 4 }).get(4));
    }
}
