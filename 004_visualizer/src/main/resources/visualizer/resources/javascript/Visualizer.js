/*
 * The visualizer page. It asks the plugin, with the "getdata" event, for the diagram document of the object
 * that the page's URL names (module, type, name or id, mode, query) and shows its flow, object list, legend,
 * header controls and messages; the flow can be changed here and goes back with the "save" event. Events go
 * to the plugin through the container's event script (PluginSupport.js): sendPluginEvent(event, data, callback).
 */
var Visualizer = {

    params: {}, images: {}, parent: null, vertices: [], edges: [], objects: [],

    start: function (server, locale, html) {
        var pairs = location.search.substring(1).split("&");
        for (var i = 0; i < pairs.length; i++) {
            var kv = pairs[i].split("=");
            if (kv[0]) {
                Visualizer.params[decodeURIComponent(kv[0])] = decodeURIComponent((kv[1] || "").replace(/\+/g, " "));
            }
        }
        Visualizer.params.server = server;
        Visualizer.load();
    },

    esc: function (s) {
        return String(s == null ? "" : s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/"/g, "&quot;");
    },

    /* The context element: the module first, then the parent object once the document named it. */
    context: function () {
        var p = Visualizer.parent, esc = Visualizer.esc;
        return '<context><plugin name="' + esc(Visualizer.params.module) + '"/>' + (p ? '<parentobject type="'
            + esc(p.type) + '" name="' + esc(p.name) + '" id="' + esc(p.id) + '"/>' : "") + "</context>";
    },

    send: function (type, body, callback) {
        if (!window.sendPluginEvent) {
            Visualizer.messages([{ type: "ERROR", text: "The plugin's event script is not loaded." }]);
            return;
        }
        sendPluginEvent(type, '<visualizer><request type="' + type + '"/>' + body + "</visualizer>", function (text) {
            callback(new DOMParser().parseFromString(text || "<document/>", "text/xml"));
        });
    },

    load: function () {
        var props = "", names = ["type", "name", "id", "mode", "query"];
        for (var i = 0; i < names.length; i++) {
            var v = Visualizer.params[names[i]];
            if (v) {
                props += '<prop name="' + names[i] + '"><value>' + Visualizer.esc(v) + "</value></prop>";
            }
        }
        Visualizer.send("getdata", "<proplist>" + props + "</proplist>" + Visualizer.context(), Visualizer.show);
    },

    attrs: function (el) {
        return { type: el.getAttribute("type"), name: el.getAttribute("name"), id: el.getAttribute("id"),
            objid: el.getAttribute("objid"), flags: Visualizer.all(el, ["flaglist", "flag"]).map(function (f) {
                return f.getAttribute("iconid");
            }) };
    },

    all: function (root, path) {
        var found = [root];
        for (var p = 0; p < path.length; p++) {
            var next = [];
            for (var i = 0; i < found.length; i++) {
                for (var c = found[i] && found[i].firstChild; c; c = c.nextSibling) {
                    if (c.nodeName == path[p]) {
                        next.push(c);
                    }
                }
            }
            found = next;
        }
        return found;
    },

    show: function (doc) {
        var V = Visualizer, d = doc.documentElement, i;
        var title = V.all(d, ["title"])[0];
        document.getElementById("title").textContent = title ? title.textContent : "";
        var resp = V.all(d, ["response"]);
        V.all(resp[0], ["imagelist", "image"]).forEach(function (img) {
            V.images[img.getAttribute("id")] = img.getAttribute("src");
        });
        var parent = V.all(d, ["context", "parentobject"])[0];
        V.parent = parent ? V.attrs(parent) : null;
        V.vertices = V.all(resp[0], ["flowinfo", "vertices", "vertex"]).map(V.attrs);
        V.edges = V.all(resp[0], ["flowinfo", "edges", "edge"]).map(function (e) {
            return { first: e.getAttribute("first"), second: e.getAttribute("second") };
        });
        V.objects = V.all(resp[0], ["objectlist", "list", "object"]).map(V.attrs);
        var types = {};
        V.all(resp[0], ["types", "type"]).forEach(function (t) {
            types[t.getAttribute("name")] = t.getAttribute("iconid");
        });
        V.vertices.concat(V.objects).forEach(function (o) { o.iconid = types[o.type]; });
        document.body.className = V.all(resp[0], ["behavior", "readonly"]).length ? "readonly" : "";
        var header = document.getElementById("header");
        header.innerHTML = "";
        V.all(resp[0], ["behavior", "header", "control"]).forEach(function (c) {
            var b = document.createElement("button");
            b.textContent = c.getAttribute("label");
            var actions = V.all(c, ["event", "actionlist", "action"]);
            b.onclick = function () {
                for (var a = 0; a < actions.length; a++) {
                    if (actions[a].getAttribute("type") == "save") {
                        V.save();
                    }
                }
            };
            header.appendChild(b);
        });
        document.getElementById("legend").innerHTML = V.all(resp[0], ["legendlist", "legend"]).map(function (l) {
            return "<li>" + V.icon(l.getAttribute("iconid")) + V.esc(l.getAttribute("label")) + "</li>";
        }).join("");
        V.messages(V.all(resp[0], ["messagelist", "message"]).map(function (m) {
            return { type: m.getAttribute("type"), text: m.textContent };
        }));
        V.draw();
    },

    icon: function (id) {
        return Visualizer.images[id] ? '<img src="' + Visualizer.esc(Visualizer.images[id]) + '" alt="">' : "";
    },

    messages: function (list) {
        document.getElementById("messages").innerHTML = list.map(function (m) {
            return '<li class="' + Visualizer.esc(m.type) + '">' + Visualizer.esc(m.type + ": " + m.text) + "</li>";
        }).join("");
    },

    draw: function () {
        var V = Visualizer, names = {}, options = "";
        V.vertices.forEach(function (v) {
            names[v.id] = v.name;
            options += '<option value="' + V.esc(v.id) + '">' + V.esc(v.name) + "</option>";
        });
        document.getElementById("vertices").innerHTML = V.vertices.map(function (v, i) {
            return '<li class="' + (V.isStart(v.id) ? "start" : "") + '">' + V.icon(v.iconid) + V.esc(v.name)
                + v.flags.map(V.icon).join("")
                + ' <button type="button" onclick="Visualizer.removeVertex(' + i + ')">x</button></li>';
        }).join("");
        document.getElementById("edges").innerHTML = V.edges.map(function (e, i) {
            return "<li>" + V.esc(names[e.first]) + " &rarr; " + V.esc(names[e.second])
                + ' <button type="button" onclick="Visualizer.removeEdge(' + i + ')">x</button></li>';
        }).join("");
        document.getElementById("first").innerHTML = options;
        document.getElementById("second").innerHTML = options;
        document.getElementById("objects").innerHTML = V.objects.map(function (o, i) {
            return "<li>" + V.icon(o.iconid) + V.esc(o.name) + o.flags.map(V.icon).join("")
                + ' <button type="button" onclick="Visualizer.addVertex(' + i + ')">+</button></li>';
        }).join("");
    },

    isStart: function (id) {
        return !Visualizer.edges.some(function (e) { return e.second == id; });
    },

    addVertex: function (i) {
        var o = Visualizer.objects[i];
        if (!Visualizer.vertices.some(function (v) { return v.id == o.id; })) {
            Visualizer.vertices.push({ type: o.type, name: o.name, objid: o.id, id: o.id, iconid: o.iconid,
                flags: o.flags });
            Visualizer.draw();
        }
    },

    removeVertex: function (i) {
        var id = Visualizer.vertices.splice(i, 1)[0].id;
        Visualizer.edges = Visualizer.edges.filter(function (e) { return e.first != id && e.second != id; });
        Visualizer.draw();
    },

    addEdge: function () {
        var first = document.getElementById("first").value, second = document.getElementById("second").value;
        if (first && second && first != second) {
            Visualizer.edges.push({ first: first, second: second });
            Visualizer.draw();
        }
    },

    removeEdge: function (i) {
        Visualizer.edges.splice(i, 1);
        Visualizer.draw();
    },

    /* Posts the flow as shown, and shows the answer's messages. */
    save: function () {
        var V = Visualizer, esc = V.esc, xml = "<flowinfo><vertices>";
        V.vertices.forEach(function (v) {
            xml += '<vertex type="' + esc(v.type) + '" name="' + esc(v.name) + '" objid="' + esc(v.objid) + '" id="'
                + esc(v.id) + '" start="' + (V.isStart(v.id) ? "1" : "0") + '"/>';
        });
        xml += "</vertices><edges>";
        V.edges.forEach(function (e) {
            xml += '<edge first="' + esc(e.first) + '" second="' + esc(e.second) + '"/>';
        });
        V.send("save", V.context() + xml + "</edges></flowinfo>", function (doc) {
            V.messages(V.all(doc.documentElement, ["response", "messagelist", "message"]).map(function (m) {
                return { type: m.getAttribute("type"), text: m.textContent };
            }));
        });
    }
};
