/*
 * Builds, caches and filters the field tree of one form view. The constructor makes a Node and its
 * GoatField for every cached field of the form, then hangs each node under its parent from the
 * view's display properties. get keeps one graph per server, form and view id. getRoot hands each
 * session user a filtered copy that shares the same GoatFields, while getField looks fields up in
 * the unfiltered node map.
 */
package com.prilevel.arsys.goat.field;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.goat.Form;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.cache.Utility;
import com.prilevel.arsys.goat.service.FormFieldService;
import com.prilevel.arsys.share.Cache;
import com.prilevel.arsys.stubs.SessionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fields of one view of a form as a tree: panel holders hold panels, panels and tables hold
 * fields and columns (a field's parent is a display property of the view; fields without one sit
 * under the root). Kept per server, form and view; the GoatFields are made with the tree.
 */
public class FieldGraph {

	/**
	 * The cache is keyed by lower-cased server, form name and view id, and registered with Cache.
	 */
	private static final Map<String, FieldGraph> GRAPHS = Cache.register(new ConcurrentHashMap<String, FieldGraph>());

	/**
	 * A field in the tree; the root has id -1 and no field.
	 */
	public static class Node {

		/**
		 * Public and mutable; permitted sets mField on its copies directly.
		 */
		public int fldID;
		public GoatField mField;

		private final FieldGraph mGraph;
		private final List<Node> mChildren = new ArrayList<Node>();

		Node(FieldGraph graph, int id) {
			mGraph = graph;
			fldID = id;
		}

		public int getfieldID() {
			return fldID;
		}

		public String getServerName() {
			return mGraph.mForm.getServer();
		}

		public String getSchemaName() {
			return mGraph.mForm.getName();
		}

		public FieldGraph getParentFieldGraph() {
			return mGraph;
		}

		/**
		 * The child nodes in field id order.
		 */
		public Node[] getChildren(List<Node> orphans, boolean unused) {
			return mChildren.toArray(new Node[0]);
		}
	}

	private final Form mForm;
	private final Form.ViewInfo mView;
	/**
	 * Fields with no parent in the view, or with a parent id the form lacks, end up under this
	 * root.
	 */
	private final Node mRoot = new Node(this, -1);
	/**
	 * The TreeMap keeps nodes sorted by field id, which fixes child order.
	 */
	private final Map<Integer, Node> mNodes = new TreeMap<Integer, Node>();

	private FieldGraph(Form form, Form.ViewInfo view) {
		mForm = form;
		mView = view;
		// All nodes are made before any is linked, so a parent whose id is higher than its child's
		// can still be found in the second loop.
		for (Integer id : new TreeMap<Integer, Field>(form.getCachedFieldMap()).keySet()) {
			mNodes.put(id, new Node(this, id));
		}
		for (Node node : mNodes.values()) {
			DisplayPropertyMap props = props(node.fldID);
			node.mField = GoatField.create(form.getCachedFieldMap().get(node.fldID), props, this);
			Value parent = props == null ? null : props.get(DisplayPropertyMap.PARENT);
			// A parent id the form has no field for leaves parentNode null, so the node goes under
			// the root.
			Node parentNode = parent == null ? null : mNodes.get(parent.getIntValue());
			(parentNode == null ? mRoot : parentNode).mChildren.add(node);
		}
	}

	private DisplayPropertyMap props(int fieldId) {
		// A field outside the view yields null here, and its GoatField then reports isMInView
		// false.
		return mForm.getCachedFieldMap().get(fieldId).getDisplayInstance().get(mView.getID());
	}

	/**
	 * The tree of a view (by label, name or id; the default view when none is given).
	 */
	public static FieldGraph get(String server, String form, String view) throws GoatException {
		Form f = Form.get(server, form);
		Form.ViewInfo info = f.getViewInfoByInference(view, false, false);
		if (info == null) {
			throw new GoatException("Form " + form + " has no view");
		}
		// Only the server is lower-cased; the form name keeps its case. Server "SRV", form "Req"
		// and view id 3 give the key "srv/Req/3".
		String key = server.toLowerCase(Locale.ROOT) + "/" + form + "/" + info.getID();
		FieldGraph graph = GRAPHS.get(key);
		if (graph == null) {
			graph = new FieldGraph(f, info);
			GRAPHS.put(key, graph);
		}
		return graph;
	}

	/**
	 * Nothing to do: every node gets its GoatField when the tree is made.
	 */
	public void instantiateFields(boolean all) {
	}

	/**
	 * The tree of the user the request serves: the nodes that Utility.checkPermission passes
	 * against the fields his login may read (the whole tree when no user is served).
	 */
	public Node getRoot() throws GoatException {
		// With no session, all callers share the whole cached tree.
		SessionData session = SessionData.get();
		if (session == null) {
			return mRoot;
		}
		Map<Integer, Field> readable = new HashMap<Integer, Field>();
		try {
			// The fields the user's login lists are the ones it may read, keyed by id for
			// Utility.checkPermission.
			for (Field field : session.getServerLogin(mForm.getServer()).getListFieldObjects(mForm.getName(), null,
					FormFieldService.FIELD_CRITERIA_DEFAULT)) {
				readable.put(field.getFieldID(), field);
			}
		} catch (ARException e) {
			throw new GoatException(e);
		}
		return permitted(mRoot, readable);
	}

	/**
	 * Copies the tree from this node down, sharing each GoatField. The node itself is always
	 * copied; a child that fails the check is dropped together with its whole subtree, even if its
	 * descendants would pass.
	 */
	private Node permitted(Node node, Map<Integer, Field> readable) {
		Node copy = new Node(this, node.fldID);
		copy.mField = node.mField;
		for (Node child : node.mChildren) {
			if (Utility.checkPermission(child, readable)) {
				copy.mChildren.add(permitted(child, readable));
			}
		}
		return copy;
	}

	/**
	 * The field of that id, or null if the form has none.
	 */
	public GoatField getField(int fieldId) {
		Node node = mNodes.get(fieldId);
		return node == null ? null : node.mField;
	}

	public Form getForm() {
		return mForm;
	}

	public Form.ViewInfo getViewInfo() {
		return mView;
	}

	/**
	 * The results list table (field 1020), or null when the form has none.
	 */
	public Object getResultsList() throws GoatException {
		GoatField field = getField(1020);
		return field instanceof TableField ? field : null;
	}
}
