/*
 * Stands in for an application's visualizer module: a JAR that the server hands to the visualizer plugin
 * (registered in the module form of stubs/data/server.json, which serves the JAR that 004_visualizer's build
 * writes to 004_visualizer/target/visualizer-module/SampleFlow.jar).
 */
package com.zaldetra.sample.visualizer;

import com.prilevel.arsys.plugincontainer.ARPluginContextEX;
import com.prilevel.arsys.plugincontainer.AuthenticationException;
import com.prilevel.arsys.visualizer.types.IBehavior;
import com.prilevel.arsys.visualizer.types.IContext;
import com.prilevel.arsys.visualizer.types.IEdge;
import com.prilevel.arsys.visualizer.types.IEvent;
import com.prilevel.arsys.visualizer.types.IFlow;
import com.prilevel.arsys.visualizer.types.IImageFactory;
import com.prilevel.arsys.visualizer.types.IObject;
import com.prilevel.arsys.visualizer.types.IObjectMap;
import com.prilevel.arsys.visualizer.types.IObjectProperties;
import com.prilevel.arsys.visualizer.types.IProperty;
import com.prilevel.arsys.visualizer.types.ITypeInfo;
import com.prilevel.arsys.visualizer.types.ITypeManager;
import com.prilevel.arsys.visualizer.types.IVertex;
import com.prilevel.arsys.visualizer.types.IVisualizerContext;
import com.prilevel.arsys.visualizer.types.IVisualizerModule;
import com.prilevel.arsys.visualizer.types.VisualizerException;
import com.prilevel.arsys.visualizer.types.impl.DefaultPropertyImpl;
import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Flows of steps. Objects are entries of the object form (a process or a step; its type names a type of the
 * server's type form). Relations are entries of the link form: flow (the parent object's id), from and to (object
 * ids), one entry per edge, and an entry without "to" for a step that has no edge. The start steps are those no
 * edge leads to. Types, styles, object properties and images come from the server; a type's object properties
 * name the fields (by id, in their value) that each object shows as properties.
 */
public class SampleFlowModule implements IVisualizerModule {

    static final String OBJECT_FORM = "Sample:Flow Object";
    static final String LINK_FORM = "Sample:Flow Link";
    static final int STATUS = 7;
    static final int NAME = 8;
    static final int TYPE = 536870913;
    static final int FLOW = 536870913;
    static final int FROM = 536870914;
    static final int TO = 536870915;
    private static final int BLOCKED = 1;
    private static final String BLOCKED_IMAGE = "blocked";

    private ITypeManager typeManager;
    private IImageFactory imageFactory;
    private IVisualizerContext context;

    public void init() {
    }

    public ITypeManager getTypeManager() {
        return typeManager;
    }

    public void setTypeManager(ITypeManager typeManager) {
        this.typeManager = typeManager;
    }

    public IImageFactory getImageFactory() {
        return imageFactory;
    }

    public void setImageFactory(IImageFactory imageFactory) {
        this.imageFactory = imageFactory;
    }

    public IVisualizerContext getContext() {
        return context;
    }

    public void setContext(IVisualizerContext context) {
        this.context = context;
    }

    /** A sequential diagram with the object list shown and a Save button. */
    public void buildBehavior(IObject object) {
        IContext c = context.getContext();
        IBehavior behavior = c.createNewBehavior();
        behavior.showLeftPanel();
        behavior.getHeader().addControl("save", "button", "Save");
        IEvent click = c.createClickEvent();
        click.addAction(c.createSaveAction());
        behavior.getHeader().addEvent("save", click);
    }

    /** The plugin passes (type, name, id, query or null): by id, else by name and type; null when none is found. */
    public IObject getObject(String type, String name, String id, String query) throws VisualizerException {
        QualifierInfo q;
        if (id != null && id.length() > 0) {
            q = eq(1, id);
        } else if (name != null && name.length() > 0) {
            q = type == null || type.length() == 0 ? eq(NAME, name)
                    : new QualifierInfo(QualifierInfo.AR_COND_OP_AND, eq(NAME, name), eq(TYPE, type));
        } else {
            return null;
        }
        List<Entry> found = entries(OBJECT_FORM, q);
        return found.isEmpty() ? null : toObject(found.get(0));
    }

    /** All objects of the type whose name contains the query (any case). */
    public void buildObjects(String type, String query, IObjectMap objectMap) throws VisualizerException {
        objectMap.clean();
        for (Entry e : entries(OBJECT_FORM, eq(TYPE, type))) {
            IObject o = toObject(e);
            if (o != null && (query == null || o.getName().toLowerCase().contains(query.toLowerCase()))) {
                objectMap.addObject(o);
            }
        }
    }

    /** The flow of the object from its links; vertex ids are object ids. */
    public void buildFlow(IObject object, IObjectMap[] objectMaps) throws VisualizerException {
        IFlow flow = context.getContext().getFlow();
        flow.clearVertices();
        flow.clearEdges();
        flow.setOrientationLeftToRight();
        List<Entry> links = entries(LINK_FORM, eq(FLOW, object.getID()));
        Set<String> targets = new HashSet<>();
        for (Entry link : links) {
            targets.add(text(link, TO));
        }
        Map<String, IObject> objects = new HashMap<>();
        for (Entry e : entries(OBJECT_FORM, null)) {
            objects.put(e.getEntryId(), toObject(e));
        }
        for (Entry link : links) {
            String from = text(link, FROM);
            String to = text(link, TO);
            for (String id : to.length() == 0 ? new String[] { from } : new String[] { from, to }) {
                IObject o = objects.get(id);
                if (o == null) {
                    context.getContext().addWarning("Step " + id + " no longer exists");
                } else if (flow.getVertex(id) == null) {
                    flow.createVertex(id, o, !targets.contains(id));
                }
            }
            if (to.length() > 0 && objects.containsKey(from) && objects.containsKey(to)) {
                flow.createEdge(from, to);
            }
        }
    }

    /** Replaces the object's links with the flow the client sent; an edge to a vertex not in the flow is refused. */
    public void saveFlow(IObject object) throws VisualizerException {
        IFlow flow = context.getContext().getFlow();
        for (IEdge edge : flow.getAllEdges()) {
            if (flow.getVertex(edge.getFirstNode()) == null || flow.getVertex(edge.getSecondNode()) == null) {
                throw new VisualizerException("The edge " + edge.getFirstNode() + " - " + edge.getSecondNode()
                        + " joins a step that is not in the flow");
            }
        }
        ARServerUser user = user();
        try {
            for (Entry link : user.getListEntryObjects(LINK_FORM, eq(FLOW, object.getID()), 0, 0, null, new int[0],
                    false, null)) {
                user.deleteEntry(LINK_FORM, link.getEntryId(), 0);
            }
            Set<String> linked = new HashSet<>();
            for (IEdge edge : flow.getAllEdges()) {
                createLink(user, object.getID(), flow.getVertex(edge.getFirstNode()),
                        flow.getVertex(edge.getSecondNode()));
                linked.add(edge.getFirstNode());
                linked.add(edge.getSecondNode());
            }
            for (IVertex vertex : flow.getAllVertices()) {
                if (!linked.contains(vertex.getID())) {
                    createLink(user, object.getID(), vertex, null);
                }
            }
        } catch (ARException e) {
            throw new VisualizerException(e.getLocalizedMessage(), e);
        }
    }

    /** A legend item for each type, and one for the blocked flag. */
    public List buildLegend(IObject object) {
        IContext c = context.getContext();
        List<Object> legend = new ArrayList<>();
        for (Object t : typeManager == null ? new ArrayList<>() : typeManager.getAllTypes()) {
            ITypeInfo type = (ITypeInfo) t;
            legend.add(c.createLegendItem(type.getLegendLabel(), type.getLegendImageName()));
        }
        legend.add(c.createLegendItem("Blocked", BLOCKED_IMAGE));
        return legend;
    }

    public void cleanup() {
        typeManager = null;
        imageFactory = null;
        context = null;
    }

    private void createLink(ARServerUser user, String flowId, IVertex from, IVertex to) throws ARException {
        Entry link = new Entry();
        link.put(FLOW, new Value(flowId));
        link.put(FROM, new Value(from.getObject().getID()));
        if (to != null) {
            link.put(TO, new Value(to.getObject().getID()));
        }
        user.createEntry(LINK_FORM, link);
    }

    /** The object of an entry, or null when its type is not one of the module's types. */
    private IObject toObject(Entry e) throws VisualizerException {
        ITypeInfo type = typeManager == null ? null : typeManager.getType(text(e, TYPE));
        if (type == null) {
            return null;
        }
        SampleObject o = new SampleObject(type, text(e, NAME), e.getEntryId());
        IObjectProperties props = type.getObjectProperties();
        for (IProperty p : props == null ? new IProperty[0] : props.getAllProperties()) {
            o.addProperty(new DefaultPropertyImpl(p.getID(), p.getName(), text(e, Integer.parseInt(p.getValue()))));
        }
        IContext c = context.getContext();
        Value status = e.get(STATUS);
        if (status != null && status.getIntValue() == BLOCKED) {
            o.addFlag(c.createNewFlag(0, BLOCKED_IMAGE));
        }
        IEvent open = c.createDoubleClickEvent();
        open.addAction(c.createOpenFormAction(user().getServer(), OBJECT_FORM, "", "'1' = \"" + e.getEntryId() + "\""));
        o.addEvent(open);
        return o;
    }

    private List<Entry> entries(String form, QualifierInfo q) throws VisualizerException {
        try {
            return user().getListEntryObjects(form, q, 0, 0, null, null, false, null);
        } catch (ARException e) {
            throw new VisualizerException(e.getLocalizedMessage(), e);
        }
    }

    private ARServerUser user() throws VisualizerException {
        try {
            return (ARServerUser) ((ARPluginContextEX) context.getPluginContext()).getServerUserObject();
        } catch (AuthenticationException e) {
            throw new VisualizerException(e.getLocalizedMessage(), e);
        }
    }

    private static String text(Entry e, int fieldId) {
        Value v = e.get(fieldId);
        return v == null ? "" : v.toString();
    }

    private static QualifierInfo eq(int fieldId, String value) {
        return new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
                new ArithmeticOrRelationalOperand(OperandType.FIELDID, fieldId),
                new ArithmeticOrRelationalOperand(new Value(value))));
    }
}
