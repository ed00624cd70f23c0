/*
 * Shows a flashboard's data as plain tables: the data XML of the Flash page, the JSON of the HTML
 * page, or the single figure of a server group page. Events go to the plugin through the
 * container's event script, which defines sendPluginEvent(event, data, callback).
 */
var Flashboard = {

    /* Text from the LocalizedMessages script, else the given text. */
    msg: function (key, text) {
        return (window.LocalizedMessages && LocalizedMessages[key]) || text;
    },

    /* Flash page: fetches the data XML by its cache key, or uses the copy in the page. */
    showKey: function (key, xml) {
        if (window.sendPluginEvent && key) {
            sendPluginEvent("get-key", key, function (text) { Flashboard.showXml(text || xml); });
        } else {
            Flashboard.showXml(xml);
        }
    },

    /*
     * <variables> or <flashboard> XML of the Flash page or of the HTML page: each variable's series,
     * and the error messages.
     */
    showXml: function (text) {
        // the HTML page's history data is tagged by sample time, and an XML name may not begin with a digit
        var doc = new DOMParser().parseFromString(text.replace(/<(\/?)(\d[\w.]*)>/g, "<$1_$2>"), "text/xml");
        var vars = [], errors = [];
        var varNodes = doc.getElementsByTagName("variable");
        for (var i = 0; i < varNodes.length; i++) {
            var v = varNodes[i], series = [];
            for (var s = v.firstChild; s; s = s.nextSibling) {
                if (s.nodeName == "series") {
                    series.push(s.getElementsByTagName("values").length ? { values: Flashboard.text(s, "values"),
                        data: Flashboard.text(s, "data") } : Flashboard.jsonSeries(Flashboard.xmlSeries(s)));
                }
            }
            if (series.length) {
                vars.push({ name: v.getAttribute("name"), series: series });
            }
        }
        var errNodes = doc.getElementsByTagName("error");
        for (var e = 0; e < errNodes.length; e++) {
            errors.push(errNodes[e].textContent);
        }
        Flashboard.draw(vars, errors);
    },

    /* HTML page and its error page: the HTML page's data as JSON (a single element is an object, several an array). */
    showJson: function (json) {
        var fb = json.flashboard || json, vars = [], errors = [];
        var list = [].concat((fb.variables && fb.variables.variable) || []);
        for (var i = 0; i < list.length; i++) {
            var series = [].concat(list[i].series || []), out = [];
            for (var s = 0; s < series.length; s++) {
                out.push(Flashboard.jsonSeries(series[s]));
            }
            vars.push({ name: list[i].name, series: out });
        }
        var msgs = (fb.variables && fb.variables.messages) || fb.messages || {};
        if (msgs.error) {
            errors = errors.concat(msgs.error);
        }
        Flashboard.draw(vars, errors);
    },

    /*
     * A series of the HTML page as a table: statistics give the row keys ('|'-separated) and one
     * data_info a group label with its '|'-separated values; history gives the series name and
     * data_info.data as {sample time: value}.
     */
    jsonSeries: function (series) {
        var infos = [].concat(series.data_info || []), lines = [];
        if (series.seriesName != null) {
            var data = (infos[0] && infos[0].data) || {};
            var times = Object.keys(data).sort(function (a, b) { return a - b; });
            for (var t = 0; t < times.length; t++) {
                lines.push(times[t] + "\t" + data[times[t]]);
            }
            return { values: String(series.seriesName), data: lines.join("\n") };
        }
        for (var i = 0; i < infos.length; i++) {
            lines.push(infos[i].group_label + "\t" + String(infos[i].data).split("|").join("\t"));
        }
        return { values: String(series.rowKeys).split("|").join("\t"), data: lines.join("\n") };
    },

    /* A series of the HTML page's data XML, in the form of its JSON. */
    xmlSeries: function (node) {
        var infos = [], nodes = node.getElementsByTagName("data_info");
        for (var i = 0; i < nodes.length; i++) {
            var data = {}, points = nodes[i].getElementsByTagName("data")[0].children;
            for (var p = 0; p < points.length; p++) {
                data[points[p].nodeName.substring(1)] = points[p].textContent;
            }
            infos.push({ group_label: Flashboard.text(nodes[i], "group_label"),
                data: points.length ? data : Flashboard.text(nodes[i], "data") });
        }
        var name = node.getElementsByTagName("seriesName");
        return { seriesName: name.length ? name[0].textContent : null, rowKeys: Flashboard.text(node, "rowKeys"), data_info: infos };
    },

    text: function (node, tag) {
        var found = node.getElementsByTagName(tag);
        return found.length ? found[0].textContent : "";
    },

    /* One table a series: a header of series names, then one row a data line. */
    draw: function (vars, errors) {
        var html = "";
        for (var e = 0; e < errors.length; e++) {
            html += "<p class=\"fberror\">" + Flashboard.escape(errors[e]) + "</p>";
        }
        for (var i = 0; i < vars.length; i++) {
            html += "<h3>" + Flashboard.escape(vars[i].name) + "</h3>";
            for (var s = 0; s < vars[i].series.length; s++) {
                var series = vars[i].series[s];
                html += "<table border=\"1\"><tr><th></th><th>" +
                    series.values.split("\t").map(Flashboard.escape).join("</th><th>") + "</th></tr>";
                var lines = series.data ? series.data.split("\n") : [];
                for (var l = 0; l < lines.length; l++) {
                    var cells = lines[l].split("\t");
                    // a sample time in milliseconds is shown as a date
                    if (/^\d{12,13}$/.test(cells[0])) {
                        cells[0] = new Date(Number(cells[0])).toLocaleString();
                    }
                    html += "<tr><td>" + cells.map(Flashboard.escape).join("</td><td>") + "</td></tr>";
                }
                html += "</table>";
            }
        }
        if (!vars.length && !errors.length) {
            html = "<p>" + Flashboard.escape(Flashboard.msg("noData", "No data")) + "</p>";
        }
        document.getElementById("flashboard").innerHTML = html;
    },

    /* Server group page: the form's figure under the title. */
    showRealTime: function (data) {
        document.getElementById("flashboard").innerHTML = "<h3>" + Flashboard.escape(data.title) +
            "</h3><p class=\"fbstats\">" + Flashboard.escape(data.stats) + "</p>";
    },

    /*
     * Asks the plugin for fresh data every 'seconds' with the page's own parameters, and hands the
     * answer to 'show'.
     */
    refresh: function (seconds, show) {
        if (!window.sendPluginEvent) {
            return;
        }
        var params = location.search.substring(1).split("&"), name = "", props = "";
        for (var i = 0; i < params.length; i++) {
            var pair = params[i].split("="), key = decodeURIComponent(pair[0]).toLowerCase();
            var value = decodeURIComponent((pair[1] || "").replace(/\+/g, " "));
            if (key == "flashboard") {
                name = value;
            } else if (key) {
                props += "<prop name=\"" + Flashboard.escape(key) + "\"><value>" + Flashboard.escape(value) + "</value></prop>";
            }
        }
        var request = "<flashboard name=\"" + Flashboard.escape(name) + "\" override=\"0\">" + props + "</flashboard>";
        setInterval(function () { sendPluginEvent("get-data", request, show); }, seconds * 1000);
    },

    escape: function (text) {
        return String(text).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;");
    }
};
