/*
 * Exercises the form-metadata REST endpoints and the back-channel calls against Sample:Ticket on
 * the localhost server. One HttpClient logs in as Demo before any test runs, and every test sends
 * its requests through that client. Each test parses the JSON reply and checks nested values. The
 * json helper turns single-quoted literals into JSON. The recursive field helper finds a field by
 * id anywhere in the nested children arrays, and menu posts an expandMenu request and parses the
 * reply.
 */
package com.prilevel.arsys.webapp;

import static com.prilevel.arsys.webapp.WebAppServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zaldetra.arsys.api.memserver.MemServers;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The form metadata REST jobs through web.xml, after a REST login, on the form of src/test/resources/rest-forms.json. */
class FormRestTest {

    /**
     * Appended after /form, /fields and /activelink; the segment after the endpoint is the server
     * name, then the form name, and an optional further segment names a view.
     */
    private static final String FORM = "/localhost/Sample:Ticket";

    private static HttpClient demo;

    @BeforeAll
    static void login() throws Exception {
        demo = client();
        // If this login does not answer 200 the whole class stops here, before any test can fail
        // on a misleading 401.
        assertEquals(200, postJson(demo, "/rest/auth/login", json("{ 'userName': 'Demo', 'password': 'demo' }")).statusCode());
    }

    private static JSONObject json(String singleQuoted) {
        // Every apostrophe becomes a double quote, so "{ 'a': 'b' }" becomes {"a":"b"}; string
        // values must therefore not contain apostrophes, and server-provided text is added
        // afterwards with put.
        return new JSONObject(singleQuoted.replace('\'', '"'));
    }

    private static JSONObject menu(JSONObject request) throws Exception {
        // Callers reuse and mutate one request object between calls, so each call sends whatever
        // filter was put last.
        return new JSONObject(postJson(demo, "/rest/v1.0/backchannel/expandMenu", request).body());
    }

    /**
     * Searches depth first: it checks a field, then its children, before the next sibling, so
     * nested panels and table columns are found; it returns null when no field has the id, which
     * the permission test relies on.
     */
    private static JSONObject field(JSONArray fields, int id) {
        for (int i = 0; i < fields.length(); i++) {
            JSONObject f = fields.getJSONObject(i);
            if (f.getInt("id") == id) {
                return f;
            }
            // JSONObject.isNull is true both for a missing key and for JSON null, so leaf fields
            // without children are skipped without an exception.
            JSONObject child = f.isNull("children") ? null : field(f.getJSONArray("children"), id);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    void formMetadataAndItsErrors() throws Exception {
        HttpResponse<String> r = get(demo, "/rest/v1.0/form" + FORM);
        assertEquals(200, r.statusCode(), r.body());
        JSONObject form = new JSONObject(r.body());
        assertEquals("Default", form.getString("view"));
        // Panel 21 sits inside holder 20, so only the recursive search finds it in formFields.
        assertEquals("panel", field(form.getJSONArray("formFields"), 21).getString("type"));
        JSONObject events = form.getJSONObject("alEventMapping").getJSONObject("alMap");
        assertEquals("[\"T:Open\"]", events.getJSONObject("formEvents").getJSONArray("WindowOpen").toString());
        assertEquals("[\"T:Go\"]", events.getJSONObject("fieldEvents").getJSONObject("40").getJSONArray("Button").toString());
        assertEquals("[\"T:Open\"]", form.getJSONObject("guides").getJSONArray("T:Guide").toString());
        assertEquals(1, form.getInt("requestIdField"));
        // A second fetch must give the identical body, so the form answer is stable between
        // requests.
        assertEquals(r.body(), get(demo, "/rest/v1.0/form" + FORM).body());
        // The criteria=form variant leaves the active-link event mapping out of the reply.
        assertFalse(get(demo, "/rest/v1.0/form" + FORM + "?criteria=form").body().contains("alEventMapping"));
        assertEquals("Compact", new JSONObject(get(demo, "/rest/v1.0/form" + FORM + "/Compact").body()).getString("view"));

        assertEquals(404, get(demo, "/rest/v1.0/form/localhost/Nope").statusCode());
        // The same unknown form answers 404 on the form endpoint but 500 on the fields endpoint.
        assertEquals(500, get(demo, "/rest/v1.0/fields/localhost/Nope").statusCode());
        // A new client that never logged in is refused before any form lookup.
        assertEquals(401, get(client(), "/rest/v1.0/form" + FORM).statusCode());
        assertEquals(200, get(demo, "/rest/v1.0/form" + FORM + "/serverinfo").statusCode());
    }

    @Test
    void fieldsOfAView() throws Exception {
        JSONArray fields = new JSONArray(get(demo, "/rest/v1.0/fields" + FORM).body());
        JSONObject holder = field(fields, 20);
        assertEquals("panelholder", holder.getString("type"));
        assertEquals("tabbed", field(holder.getJSONArray("children"), 21).getString("inputType"));
        JSONObject menu = field(fields, 8).getJSONObject("menu");
        assertEquals("[7,2,8]", menu.getJSONArray("labelfields").toString());
        JSONObject table = field(fields, 30);
        assertEquals("[7]", table.getJSONArray("externalFieldIds").toString());
        assertEquals("input", field(table.getJSONArray("children"), 31).getString("fieldType"));
        assertEquals("Go", field(fields, 40).getString("label"));

        // The Compact view gives field 7 its own layout (top 90) and its own options, of which
        // index 1 is Done.
        JSONObject status = field(new JSONArray(get(demo, "/rest/v1.0/fields" + FORM + "/Compact").body()), 7);
        assertEquals(90, status.getInt("top"));
        assertEquals("Done", status.getJSONArray("options").getJSONObject(1).getString("name"));
    }

    @Test
    void aViewKeepsItsLabelsWhereTheServerHasNoneForTheLocale() throws Exception {
        // A client made with the en-US locale reads the French view of Ticket and still gets the
        // label stored in that view.
        JSONArray french = new JSONArray(get(restDemo("en-US"), "/rest/v1.0/fields/localhost/Ticket/French").body());
        assertEquals("Statut", field(french, 7).getString("label"));
    }

    @Test
    void aFieldOnlyForTheGroupsPermittedIt() throws Exception {
        // Group 1000 and its member Ann are added to the in-memory server first, so that field 9
        // can be tested for a permitted user.
        MemServers.get("localhost").addGroup(1000, "Support", 0, 2);
        MemServers.get("localhost").addUser("Ann", "ann", false, List.of(1000));
        HttpClient ann = client();
        postJson(ann, "/rest/auth/login", json("{ 'userName': 'Ann', 'password': 'ann' }"));
        // Field 9 is absent for Demo and present for Ann in both the fields list and the form's
        // formFields, so both endpoints apply the same group check.
        assertNull(field(new JSONArray(get(demo, "/rest/v1.0/fields" + FORM).body()), 9));
        assertNotNull(field(new JSONArray(get(ann, "/rest/v1.0/fields" + FORM).body()), 9));
        assertNull(field(new JSONObject(get(demo, "/rest/v1.0/form" + FORM).body()).getJSONArray("formFields"), 9));
        assertNotNull(field(new JSONObject(get(ann, "/rest/v1.0/form" + FORM).body()).getJSONArray("formFields"), 9));
    }

    @Test
    void activeLinksWithTheirActions() throws Exception {
        JSONArray links = new JSONArray(get(demo, "/rest/v1.0/activelink" + FORM).body());
        JSONObject open = links.getJSONObject(0);
        assertEquals("T:Open", open.getString("name"));
        assertEquals("[\"WindowOpen\"]", open.getJSONObject("executionOptions").getJSONArray("formLevelOptions").toString());
        JSONArray actions = open.getJSONArray("ifActions");
        assertEquals("message", actions.getJSONObject(0).getString("actionType"));
        assertEquals("setField", actions.getJSONObject(1).getString("actionType"));
        assertEquals(2, actions.getJSONObject(1).getInt("sequence"));
        // fieldMapping is keyed by the target field id as a string; here target 8 takes its value
        // from current field 2.
        assertEquals(2, actions.getJSONObject(1).getJSONObject("fieldMapping").getJSONObject("8").getInt("currentFieldId"));

        JSONObject go = links.getJSONObject(1);
        assertEquals("=", go.getJSONObject("runIfQualification").getString("operator"));
        JSONObject window = go.getJSONArray("ifActions").getJSONObject(0);
        assertEquals("openWindow", window.getString("actionType"));
        assertEquals("[2]", window.getJSONArray("mQualFieldIds").toString());
        assertEquals("commit", go.getJSONArray("elseActions").getJSONObject(0).getString("actionType"));
    }

    @Test
    void backChannelEntryAndTableRows() throws Exception {
        HttpResponse<String> entry = postJson(demo, "/rest/v1.0/backchannel/GetEntry/Sample:Ticket",
                json("{ 'server': 'localhost', 'entryId': '000000000000003', 'fields': [8] }"));
        assertEquals(200, entry.statusCode(), entry.body());
        assertEquals("Printer toner", new JSONObject(entry.body()).getJSONArray("entryList").getJSONObject(1).getString("v"));
        // An unknown back-channel name answers 204 with no body rather than an error.
        assertEquals(204, postJson(demo, "/rest/v1.0/backchannel/Nothing/Sample:Ticket", json("{ 'server': 'localhost' }")).statusCode());

        // The table's qualification is read back from field 30 as served and put in after json(),
        // so its quote characters are not rewritten.
        String qual = field(new JSONArray(get(demo, "/rest/v1.0/fields" + FORM).body()), 30).getString("qualStr");
        HttpResponse<String> rows = postJson(demo, "/rest/v1.0/backchannel/grid/GetTableEntryList/Sample:Ticket",
                json("{ 'server': 'localhost', 'tableSchema': 'Sample:Ticket', 'owFieldIds': [7], 'owFieldValues': ['0'],"
                        + " 'owFieldTypes': [6], 'fieldIds': [8], 'numRows': 2, 'sortOrder': [8, 2] }").put("qualification", qual));
        assertEquals(200, rows.statusCode(), rows.body());
        JSONObject table = new JSONObject(rows.body());
        // numMatches counts all 3 matching entries even though numRows limits the page to 2.
        assertEquals(3, table.getInt("numMatches"));
        assertEquals("Printer toner", table.getJSONArray("rows").getJSONObject(0).getJSONArray("data").getJSONObject(1).getString("v"));
    }

    @Test
    void menuEntriesFilteredAndNone() throws Exception {
        String qual = field(new JSONArray(get(demo, "/rest/v1.0/fields" + FORM).body()), 8).getJSONObject("menu")
                .getString("qualification");
        JSONObject request = json("{ 'server': 'localhost', 'schema': 'Sample:Ticket', 'rServer': 'localhost', 'rSchema': 'Sample:Ticket',"
                + " 'labelFields': [7, 2, 8], 'valueField': 8, 'acstyle': '1', 'arautocmb': '1', 'excludefields': [7, 2],"
                + " 'qualFieldIds': [], 'keywordIds': [] }").put("qualification", qual);

        // put returns the same request object, so the three calls below differ only in the filter
        // each one overwrites.
        JSONObject all = menu(request.put("filter", ""));
        assertEquals("Bob", all.getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(1).getString("label"));
        JSONObject printers = menu(request.put("filter", "Printer"));
        assertEquals(2, printers.getInt("totalCount"));
        assertEquals(2, printers.getInt("matchFound"));
        // When the filter matches nothing the reply is a single placeholder item whose value is
        // clearValue, not an empty list.
        JSONObject none = menu(request.put("filter", "zz"));
        assertEquals("(no entries in menu)", none.getString("label"));
        assertEquals("clearValue", none.getString("value"));
    }

    @Test
    void sharedResource() throws Exception {
        HttpResponse<String> r = postJson(demo, "/rest/v1.0/backchannel/getarresource", json("{ 'mServer': 'localhost', 'mResourceName': 'T:Help' }"));
        assertEquals("<b>Help</b>", new JSONObject(r.body()).getString("resourceData"));
        // An unknown resource name still parses as JSON, with resourceData set to JSON null.
        assertTrue(new JSONObject(postJson(demo, "/rest/v1.0/backchannel/getarresource",
                json("{ 'mServer': 'localhost', 'mResourceName': 'None' }")).body()).isNull("resourceData"));
    }
}
