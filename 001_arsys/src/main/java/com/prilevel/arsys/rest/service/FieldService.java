/*
 * Turns a form view's field tree into a list of REST domain Field objects, and also answers menu
 * and request-ID lookups. getFieldsFromCache loads the FieldGraph and walks it with processTree,
 * which recurses into panels, panel holders, tables and navigation bars, so nested fields end up
 * in their parent's children list. Each node is turned into a domain object by processField, which
 * picks a per-data-type builder, fills in the shared geometry and access flags, and appends the
 * result to the list it is given. Hidden fields can be collected as orphans and converted
 * afterwards with an orphan flag. Label, alt-text and option alias translations are collected
 * during the walk and fetched in one batch at the end. One shared instance holds the
 * font-key-to-style-name table that the builders read.
 */
package com.prilevel.arsys.rest.service;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.LocalizedRequestInfo;
import com.zaldetra.arsys.api.LocalizedValueInfo;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.goat.ARBox;
import com.prilevel.arsys.goat.Form;
import com.prilevel.arsys.goat.FormContext;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.GoatImage;
import com.prilevel.arsys.goat.Qualifier;
import com.prilevel.arsys.goat.aspects.skins.ControlFieldAspect;
import com.prilevel.arsys.goat.field.CharField;
import com.prilevel.arsys.goat.field.ColumnField;
import com.prilevel.arsys.goat.field.ControlField;
import com.prilevel.arsys.goat.field.DataField;
import com.prilevel.arsys.goat.field.DateField;
import com.prilevel.arsys.goat.field.EnumField;
import com.prilevel.arsys.goat.field.FieldGraph;
import com.prilevel.arsys.goat.field.GoatField;
import com.prilevel.arsys.goat.field.IntegerField;
import com.prilevel.arsys.goat.field.NavBarItemField;
import com.prilevel.arsys.goat.field.PageField;
import com.prilevel.arsys.goat.field.PageHolderField;
import com.prilevel.arsys.goat.field.TODField;
import com.prilevel.arsys.goat.field.TableField;
import com.prilevel.arsys.goat.field.TimeField;
import com.prilevel.arsys.goat.field.TrimField;
import com.prilevel.arsys.goat.field.VertNavBarField;
import com.prilevel.arsys.goat.menu.QueryMenu;
import com.prilevel.arsys.goat.sharedresource.ARSharedResource;
import com.prilevel.arsys.goat.skins.SkinPropertyMapper;
import com.prilevel.arsys.rest.domain.Button;
import com.prilevel.arsys.rest.domain.CellBasedTable;
import com.prilevel.arsys.rest.domain.Column;
import com.prilevel.arsys.rest.domain.DateTime;
import com.prilevel.arsys.rest.domain.Field;
import com.prilevel.arsys.rest.domain.Menu;
import com.prilevel.arsys.rest.domain.MenuView;
import com.prilevel.arsys.rest.domain.NavBar;
import com.prilevel.arsys.rest.domain.NavBarItem;
import com.prilevel.arsys.rest.domain.SelectionOptions;
import com.prilevel.arsys.rest.domain.Table;
import com.prilevel.arsys.rest.domain.Trim;
import com.prilevel.arsys.rest.domain.Validator;
import com.prilevel.arsys.rest.domain.ViewField;
import com.prilevel.arsys.share.MessageTranslation;
import com.prilevel.arsys.share.WebWriter;
import com.prilevel.arsys.stubs.ServerThreadLocal;
import com.prilevel.arsys.stubs.SessionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.aspectj.runtime.internal.AroundClosure;

public class FieldService extends Service {

	/**
	 * Created eagerly when the class loads, so the text style table is filled before any caller
	 * can reach the instance.
	 */
	private static FieldService fieldService = new FieldService();
	/**
	 * Maps font keys such as "f2" to style names such as "Header Text 1". A key that is not in the
	 * table gives null, and the builders pass that null straight to the domain setters.
	 */
	private Map<String, String> textStyleMap = new HashMap<String, String>();

	/**
	 * Private, so the only instance is the static one returned by get().
	 */
	private FieldService() {
		initializeTextStyleMap();
	}

	/**
	 * Returns the one instance created at class load; the method never creates another.
	 */
	public static synchronized FieldService get() {
		return fieldService;
	}

	/**
	 * Public entry point. It returns the view's top-level fields with nested fields in each
	 * container's children list, and, when includeOrphans is true, hidden fields appended at the
	 * top level with the orphan flag set. The top-level list is sorted by Field's natural order
	 * before it is returned.
	 */
	public List<Field> getFieldsFromCache(String serverName, String formName,
			String viewName, boolean includeOrphans) throws Exception {
		List<Field> fields = new ArrayList<Field>();
		FieldGraph fg = FieldGraph.get(serverName, formName, viewName);
		// Instantiates the graph's fields before the tree is walked, because processTree and
		// processField read each one through fg.getField.
		fg.instantiateFields(true);
		FieldGraph.Node root = fg.getRoot();
		// Filled by processTree with one translation request per label, alt text and enum alias.
		// LinkedHashMap keeps the requests in the order the fields were visited.
		Map<String, LocalizedRequestInfo> localizedReqInfoMap = new LinkedHashMap<String, LocalizedRequestInfo>();
		// Collects the hidden nodes found during the walk. They are converted only after the whole
		// tree is done.
		List<FieldGraph.Node> orphanNodes = new ArrayList<FieldGraph.Node>();
		processTree(fields, orphanNodes, fg, root, formName,
				localizedReqInfoMap, includeOrphans);
		// Orphans are converted after the tree walk, so they are appended after every displayed
		// top-level field. The final sort then sets their place.
		convertNodeToField(fields, orphanNodes, fg, formName);
		// Runs after both the tree and the orphans are built, so every Field already exists when
		// the translated texts are applied.
		localize(serverName, formName, fields, localizedReqInfoMap);
		Collections.sort(fields);
		return fields;
	}

	/**
	 * Builds a Field for each hidden node through the same processField path as displayed fields.
	 * processField has already appended the result to fields, so here only the orphan flag is set.
	 * A node whose data type has no builder gives null and is skipped.
	 */
	private void convertNodeToField(List<Field> fields,
			List<FieldGraph.Node> nodes, FieldGraph fg, String formName)
			throws GoatException {
		for (FieldGraph.Node node : nodes) {

			int fieldId = node.getfieldID();
			GoatField goatField = fg.getField(fieldId);
			Field field = processField(fields, fg, fieldId, goatField, node);
			if (field != null)
				field.setOrphan(true);
		}
	}

	/**
	 * Sends every collected request to the server in one call, in the session's locale. The
	 * returned texts are keyed the same way as the request map and are applied by
	 * updatelocalizedInfoInFields.
	 */
	private void localize(String serverName, String formName,
			List<Field> fields,
			Map<String, LocalizedRequestInfo> localizedReqInfoMap) {
		Map<String, LocalizedValueInfo> localizedTexts = MessageTranslation
				.getServerMultipleLocalizedValues(serverName, SessionData.get()
						.getLocale(), localizedReqInfoMap);
		updatelocalizedInfoInFields(fields, localizedReqInfoMap, localizedTexts);
	}

	/**
	 * Overwrites label, alt text and option names only where a translation came back, so
	 * untranslated fields keep the text they were built with. Keys join the field id to a suffix:
	 * field 7 looks up "7label" and "7altText", and its option with id 2 looks up "72alias".
	 */
	private void updatelocalizedInfoInFields(List<Field> fields,
			Map<String, LocalizedRequestInfo> localizedReqInfoMap,
			Map<String, LocalizedValueInfo> localizedTexts) {
		for (Field field : fields) {
			int fieldId = field.getId();
			LocalizedValueInfo labelValue = localizedTexts.get(fieldId
					+ "label");
			if (labelValue != null && labelValue.getValue().toString() != null) {
				field.setLabel(labelValue.getValue().toString());
			}

			LocalizedValueInfo altTextValue = localizedTexts.get(fieldId
					+ "altText");
			if (altTextValue != null
					&& altTextValue.getValue().toString() != null) {
				field.setAlternativeText(altTextValue.getValue().toString());
			}

			// Only fields typed "select" or "checkbox" get option aliases. Radio-button enum
			// fields keep their option names as built.
			boolean isSelectionField = "select"
					.equals(field.getType())
					|| "checkbox".equals(field
							.getType());

			if (isSelectionField && !(field.getOptions().isEmpty())) {
				for (int i = 0; i < field.getOptions().size(); i++) {
					SelectionOptions option = field.getOptions().get(i);
					LocalizedValueInfo aliasVal = localizedTexts.get(fieldId
							+ "" + option.getId()
							+ "alias");
					if (aliasVal != null
							&& aliasVal.getValue().toString() != null) {
						option.setName(aliasVal.getValue().toString());
					}
				}
			}

			// Recurses into nested fields so that panels, tables and navigation bars get the same
			// translation pass as top-level fields.
			List<Field> children = field.getChildren();
			if (children != null && !children.isEmpty()) {
				updatelocalizedInfoInFields(children, localizedReqInfoMap,
						localizedTexts);
			}
		}
	}

	/**
	 * Converts the children of root into fields, adds them to fields, and recurses into
	 * containers. Hidden children are skipped together with their whole subtree, and are kept as
	 * orphans only when includeOrphans is true. Localization requests are registered only for the
	 * displayed fields visited here.
	 */
	private void processTree(List<Field> fields,
			List<FieldGraph.Node> orphanFields, FieldGraph fg,
			FieldGraph.Node root, String formName,
			Map<String, LocalizedRequestInfo> localizedReqInfoMap,
			boolean includeOrphans) throws GoatException {
		FieldGraph.Node[] childNodes = root.getChildren(orphanFields, false);
		// Navigation bar items are ordered by their position value instead of graph order. The
		// comparator casts every child to NavBarItemField, so each child of a vertical nav bar or
		// nav item must be a NavBarItemField.
		if (root.mField instanceof VertNavBarField
				|| root.mField instanceof NavBarItemField) {
			Arrays.sort(childNodes, new Comparator<FieldGraph.Node>() {
				public int compare(FieldGraph.Node na, FieldGraph.Node nb) {
					NavBarItemField ia = (NavBarItemField) na.mField;
					NavBarItemField ib = (NavBarItemField) nb.mField;
					return Integer.valueOf(ia.getMPosition()).compareTo(
							Integer.valueOf(ib.getMPosition()));

				}
			});
		}
		for (FieldGraph.Node node : childNodes) {

			int fieldId = node.getfieldID();
			GoatField goatField = fg.getField(fieldId);

			// Checks the field and every ancestor up to the root. A field fails if any of them is
			// marked as not in view.
			if (!isFieldDisplayed(fg, goatField)) {
				if (includeOrphans) {
					orphanFields.add(node);
				}
				continue;
			}
			createLocalizationCandidates(formName, goatField, localizedReqInfoMap);

			// processField has already added the returned field to fields. A null result means the
			// data type has no builder, and the node's children are then not visited.
			Field field = processField(fields, fg, fieldId, goatField, node);

			DataType dataType = goatField.getMDataType();
			// Only these containers are recursed into: panels, panel holders, tables, and controls
			// that are vertical nav bars or nav items. Children of any other field type are not
			// visited.
			if (field != null
					&& (dataType.equals(DataType.PAGE)
							|| dataType.equals(DataType.PAGE_HOLDER)
							|| dataType.equals(DataType.TABLE) || (dataType
							.equals(DataType.CONTROL) && (goatField instanceof VertNavBarField || goatField instanceof NavBarItemField)))) {
				// make sure there is a children list the nested fields can be added to
				List<Field> children = field.getChildren();
				if (children == null) {
					children = new ArrayList<Field>();
					field.setChildren(children);
				}
				processTree(children, orphanFields, fg, node, formName,
						localizedReqInfoMap, includeOrphans);

				// Only panel and table children are sorted here. Panel holder and nav bar children
				// keep the order in which they were added.
				if (dataType.equals(DataType.PAGE)
						|| dataType.equals(DataType.TABLE)) { // sort children and take layout from a panel holder parent
					Collections.sort(children);
					GoatField parentField = fg.getField(goatField
							.getMParentFieldID());
					// A panel takes its orientation from a panel holder parent, and display type 0
					// on that holder makes the panel tabbed as well.
					if (parentField instanceof PageHolderField) { // panels directly parented to panelholders
						field.setOrientation((((PageHolderField) parentField)
								.getMOrientation()));
						if (((PageHolderField) parentField).getMDisplayType() == 0L) {
							field.setInputType("tabbed"); // display type 0 uses the tabbed layout
						}
					}
				} else if (goatField instanceof PageHolderField) {
					// A tabbed holder always reports orientation 0. Any other display type passes
					// the holder's own orientation through.
					if (((PageHolderField) goatField).getMDisplayType() == 0L) {
						field.setOrientation(0L);
						field.setInputType("tabbed");
					} else {
						field.setOrientation(((PageHolderField) goatField)
								.getMOrientation());
					}
				}

			}
		}

	}

	/**
	 * Registers the translation requests for one field. The lookup keys built here must match the
	 * ones read back in updatelocalizedInfoInFields: label and alt text always, plus one alias per
	 * enum id for ENUM fields. For form "F", field 7 and enum id 2, the alias request is named
	 * "F_7_2_alias" and is stored under key "72alias".
	 */
	private void createLocalizationCandidates(String formName, GoatField goatField, Map<String, LocalizedRequestInfo> localizedReqInfoMap) {
		int fieldId = goatField.getMFieldID();
		LocalizedRequestInfo localizedRequestInfoLabel = new LocalizedRequestInfo(
				formName + "_" + fieldId
						+ "_"
						+ "label",
				0, fieldId);
		localizedReqInfoMap.put(fieldId + "label",
				localizedRequestInfoLabel);

		LocalizedRequestInfo localizedRequestInfoAltText = new LocalizedRequestInfo(
				formName + "_" + fieldId
						+ "_"
						+ "altText",
				0, fieldId);
		localizedReqInfoMap.put(fieldId + "altText",
				localizedRequestInfoAltText);

		if (goatField.getMDataType().equals(DataType.ENUM)) {
			EnumField enumField = (EnumField) goatField;
			long[] mEnumIds = enumField.getMEnumIds();
			if (mEnumIds != null && mEnumIds.length > 0) {
				for (int i = 0; i < mEnumIds.length; i++) {
					LocalizedRequestInfo localizedRequestInfoAlias = new LocalizedRequestInfo(
							formName + "_" + fieldId
									+ "_"
									+ mEnumIds[i] + "_"
									+ "alias",
							0, fieldId);
					localizedReqInfoMap.put(fieldId + ""
							+ mEnumIds[i]
							+ "alias",
							localizedRequestInfoAlias);

				}
			}
		}
	}

	/**
	 * Chooses a builder by the field's data type, then applies the properties every field type
	 * shares and appends the result to fields. Data types with no branch here produce null and
	 * nothing is added. The client name is "ar" plus the id, so field 536870913 becomes
	 * "ar536870913".
	 */
	private Field processField(List<Field> fields, FieldGraph fg, int fieldId,
			GoatField goatField, FieldGraph.Node node) throws GoatException {
		Field field = null;
		String fieldName = "ar" + fieldId;
		String server = node.getServerName();
		String schema = node.getSchemaName();
		String label = goatField.getLabel();

		DataType dataType = goatField.getMDataType();

		if (dataType.equals(DataType.PAGE)) {
			field = processPageDataType(fieldId, goatField, fieldName, label,
					server, schema);
		} else if (dataType.equals(DataType.PAGE_HOLDER)) {
			field = processPageHolderDataType(fieldId, goatField, fieldName,
					label, server, schema);
		} else if (dataType.equals(DataType.CHAR)) {
			field = processCharDataType(fieldId, goatField, fieldName, label,
					server, schema);
		} else if (dataType.equals(DataType.TRIM)) {
			field = processTrimDataType(fieldId, goatField, fieldName, label,
					server, schema);
		} else if (dataType.equals(DataType.CONTROL)) {
			field = processControlDataType(fieldId, goatField, fieldName,
					label, server, schema);
		} else if (dataType.equals(DataType.TIME)) {
			field = processDateTimeType(fieldId, dataType, fieldName, label,
					goatField);
		}

		else if (dataType.equals(DataType.DATE)) {
			field = processDateType(fieldId, dataType, fieldName, label,
					goatField);
		} else if (dataType.equals(DataType.TIME_OF_DAY)) {
			field = processTimeOnlyType(fieldId, dataType, fieldName, label,
					goatField);
		}

		else if (dataType.equals(DataType.ENUM)) {
			field = processSelectionDataType(fieldId, goatField, fieldName,
					label, server, schema);
		} else if (dataType.equals(DataType.TABLE)) {
			field = processTableDataType(fieldId, goatField, fieldName, label,
					server, schema);
		} else if (dataType.equals(DataType.COLUMN)) {
			field = processColumnDataType(fieldId, fg, goatField, fieldName,
					label, server, schema, node);
		} else if(dataType.equals(DataType.VIEW)) {
			field = processViewDataType(fieldId, goatField, fieldName, label, server, schema, node);
		} else if(dataType.equals(DataType.INTEGER)){
			field = processIntegerDataType(fieldId,goatField, fieldName, label, server, schema);
		}

		if (field != null) {
			field.setDbName(goatField.getMDBName());
			field.setTypeIndex(dataType.toInt());
			field.setRequired(isRequired(goatField.getMFieldOption()));
			field.setVisible(goatField.isMVisible());
		
			// Columns skip the form-box geometry because their width is set in
			// processColumnDataType from the column's own width. Coordinates are stored in
			// hundredths and divided with integer division, so an x of 2550 gives a left of 25. A
			// missing box gives position 0,0 and size 100 by 100.
			if (!dataType.equals(DataType.COLUMN)) {
				ARBox arBox = goatField.getMARBox();
				field.setLeft(arBox == null ? 0 : arBox.getX() / 100);
				field.setTop(arBox == null ? 0 : arBox.getY() / 100);
				field.setWidth(arBox == null ? 100 : arBox.getW() / 100);
				field.setHeight(arBox == null ? 100 : arBox.getH() / 100);
			}
			// For data fields, the width of the data box replaces the outer box width set above.
			// Access 1 marks the field read-only and access 3 marks it disabled.
			if (goatField instanceof DataField) {
				ARBox dataARBox = ((DataField) goatField)
						.getMDataARBox();
				field.setWidth(dataARBox == null ? 100 : dataARBox.getW()
						/ 100);
				field.setReadOnly(isReadOnly(((DataField) goatField)
						.getMAccess()));
				field.setDisabled(isDisabled(((DataField) goatField)
						.getMAccess()));
			}
			fields.add(field);
		}
		return field;
	}
	
	/**
	 * Builds a domain IntegerField with type "integer". Its label comes from the field itself, and
	 * it carries the default, the min/max bounds, the spinner flag and the fonts resolved through
	 * the text style table.
	 */
	private Field processIntegerDataType(int fieldId, GoatField goatField,String fieldName, String label, String server, String schema) throws GoatException {
		IntegerField integerField = (IntegerField)goatField;
		if (label == null || label.trim().equals("")) {
			label = "";
		}
		Field field = new com.prilevel.arsys.rest.domain.IntegerField(
				fieldId,
				"integer",
				fieldName, null);
		field.setDefaultValue(integerField.getMDefault());
		field.setAlternativeText(integerField.getMAltText());
		field.setLabel(integerField.getLabel()); 

		((com.prilevel.arsys.rest.domain.IntegerField) field)
				.setMMax(integerField.getMMax());
		((com.prilevel.arsys.rest.domain.IntegerField) field)
				.setMMin(integerField.getMMin());

		((com.prilevel.arsys.rest.domain.IntegerField) field)
				.setLabelFont(textStyleMap.get(integerField.getMLabelFont()));
		((com.prilevel.arsys.rest.domain.IntegerField) field)
				.setDataFont(textStyleMap.get(integerField.getMDataFont()));
		((com.prilevel.arsys.rest.domain.IntegerField) field)
				.setMSpinner(integerField.isMSpinner());
		return field;
	}
	
	/**
	 * Builds a "panel". Its custom CSS style is used as the layout width and its alt text as the
	 * badge count. The label font is passed through as is, without the style table lookup the
	 * other builders use.
	 */
	private Field processPageDataType(int fieldId, GoatField goatField,
			String fieldName, String label, String server, String schema) {
		Field field = null;
		field = createField(fieldId, "panel",
				fieldName, null, label, null);
		if (goatField instanceof PageField) {
			PageField pageField = (PageField) goatField;
			String layoutWidth = pageField.getMCustomCSSStyle();
			if (layoutWidth != null && !layoutWidth.isEmpty()) {
				field.setLayoutWidth(layoutWidth);
			}

			String layoutStyle = pageField.getMSkinSelector();
			if (layoutStyle != null && !layoutStyle.isEmpty()) {
				field.setLayoutStyle(layoutStyle);
			} else {
				// With no skin selector, the fill style is used as an index into
				// Field.LAYOUT_STYLE. The value must be a valid ordinal, otherwise the array
				// access throws.
				int styleOption = pageField.getMFillStyle();
				field.setLayoutStyle(Field.LAYOUT_STYLE.values()[styleOption].toString());
			}

			field.setSlackOrder(pageField.getMSlackOrder());
			field.setLabelFont(pageField.getMFont()); 
			field.setBadgeCount(pageField.getMAltText()); 

			field.setAlignment(pageField.getMAlignment()); 
		}
		return field;
	}

	/**
	 * Builds a "panelholder" that carries the holder's skin selector. Orientation and the tabbed
	 * layout are set later in processTree.
	 */
	private Field processPageHolderDataType(int fieldId, GoatField goatField,
			String fieldName, String label, String server, String schema) {
		Field field = null;
		field = createField(fieldId, "panelholder", fieldName, null, label,
				null);
		if (goatField instanceof PageHolderField) {

			PageHolderField pageHolderField = (PageHolderField) goatField;
			String skinSelector = pageHolderField.getMSkinSelector();// skin name
			field.setSkinSelector(skinSelector);
		}
		return field;
	}

	/**
	 * Builds a character field. Display types map to HTML input types, and a "file" display makes
	 * the field type "thumbNail" instead of "input". Menu and autocomplete settings are copied
	 * only when a menu name is set. A blank or null label becomes the empty string.
	 */
	private Field processCharDataType(int fieldId, GoatField goatField,
			String fieldName, String label, String server, String schema)
			throws GoatException {
		Field field = null;
		if (label == null || label.trim().equals("")) {
			label = "";
		}
		if (goatField instanceof CharField) {
			CharField charField = (CharField) goatField;
			String displayType = changeToInputType(charField.getMDisplayType());
			String inputType = "input";
			if ("file".equals(displayType)) {
				inputType = "thumbNail";
			}

			field = createField(fieldId, inputType, fieldName, displayType,
					label, null);

			String menuViewName = charField.getMCharMenu();
			if (null != menuViewName && !menuViewName.equals("")) {
				// Loads the menu from the server now. A failed lookup still attaches an empty
				// Menu, so the field is built either way.
				setMenuDetails(fieldId, server, schema, field, menuViewName);
				field
						.setAutoCompleteAfterKeyStrokes(charField
								.getMAutoCompleteAfterKeyStrokes());
				field
						.setAutoCompleteMatchBy(charField
								.getMAutoCompleteMatchBy());
				field
						.setAutoCompleteStyle(charField.getMAutoCompleteStyle());
				field.setMenuStyle(charField.getMMenuStyle());
			}

			field.setIcon(charField.getmPlaceholderIcon());
			field.setDisplayAsText(charField.isMTextOnly());
			field.setDefaultValue(charField.getMDefaultValue());
			field.setAlternativeText(charField.getMAltText());

			field.setLabelFont(textStyleMap.get(charField
					.getMLabelFont())); 
			field.setDataFont(textStyleMap.get(charField
					.getMDataFont())); 

			field.setRowNum(charField.getMRows());
			field.setMaxCharLimit(charField.getMMaxLength());
			field.setShowURL(charField.isMShowURL());
			// Only length unit 1 turns the unit display on. Any other value leaves the flag
			// untouched.
			if(charField.getLengthUnits() == 1)
				field.setShowCharLengthUnit(true);
			
			// For file fields, the custom CSS style is used as the thumbnail's default value.
			if ("file".equals(displayType) && charField.getMCustomCSSStyle() != null) {
				field.setThumbnailDefaultValue(charField
						.getMCustomCSSStyle());
			}
		}
		return field;
	}

	/**
	 * Trim fields use their own text as the label. Type 3 becomes a "text" field and type 1 a
	 * "line" Trim. Any other trim type returns null, so processField adds nothing for it.
	 */
	private Field processTrimDataType(int fieldId, GoatField goatField,
			String fieldName, String label, String server, String schema) {
		Field field = null;
		if (goatField instanceof TrimField) {
			TrimField trimField = (TrimField) goatField;
			label = trimField.getMText();
			if (3 == trimField
					.getMTrimType()) // if trim type is text
			{
				field = createField(fieldId, "text", fieldName, null, label,
						null);
				field.setAlternativeText(trimField.getMAltText());
				field
						.setTextStyle(textStyleMap.get(trimField.getMTextFont())); 
				// A non-empty custom CSS style replaces the style looked up from the text font.
				if (trimField.getMCustomCSSStyle() != null
						&& !trimField.getMCustomCSSStyle().isEmpty()) {
					field
							.setTextStyle(trimField.getMCustomCSSStyle()); 
				}
			} else if (1 == trimField
					.getMTrimType()) // if trim type is line
			{
				field = new Trim(fieldId, "line", fieldName, label);
			}
		}
		return field;
	}

	/**
	 * Plain control fields become buttons. When a skinned or field image has a non-blank URL, the
	 * button is an image button whose label holds that URL. Otherwise a full Button is built from
	 * the control's style settings. Vertical nav bars and nav items go to their own builders. Any
	 * other control returns null.
	 */
	private Field processControlDataType(int fieldId, GoatField goatField,
			String fieldName, String label, String server, String schema) {
		Field field = null;
		if (goatField instanceof ControlField) {
			ControlField cField = (ControlField) goatField;
			GoatImage image = getSkinnedControlImage(this, cField,
					ControlFieldAspect.aspectOf(), cField, null);
			if (image != null && image.getUrl() != null
					&& !image.getUrl().trim().equals("")) {
				field = createField(fieldId, "button", fieldName, "image",
						image.getUrl(), null);
			} else {
				ControlField controlField = (ControlField) goatField;
				field = createButton(fieldId, fieldName,
						controlField.getMButtonText(),
						controlField.getMControlType(),
						controlField.getmButtonType(),
						controlField.getmButtonSize(),
						controlField.getmButtonIcon(),
						controlField.getmIconPosition(),
						controlField.getmIconSpacing(),
						controlField.getMAccess(),
						controlField.getMCustomCSSStyle());
				field.setHelpText(controlField.getMHelpText());
			}

		}

		else if (goatField instanceof VertNavBarField) {
			field = processVerticalNavBarDataType(fieldId, goatField, fieldName, label);
		}
		else if (goatField instanceof NavBarItemField) {
			field = processVerticalNavItemDataType(fieldId, goatField, fieldName, label);
		}
		return field;
	}

	/**
	 * Enum type 0 becomes "select", 1 becomes "radiobutton" and 2 becomes "checkbox". Each gets
	 * its type-specific settings, then the shared options list. Any other enum type returns null.
	 * A negative default value is not copied, so -1 leaves the field without a default.
	 */
	private Field processSelectionDataType(int fieldId, GoatField goatField,
			String fieldName, String label, String server, String schema) {
		Field field = null;
		EnumField enumField = (EnumField) goatField;
		List<String> options = new ArrayList<String>();
		Collections.addAll(options, enumField.getMEnumLabels());
		if (enumField.getMEnumType() == 0) {
			field = createField(fieldId, "select", fieldName, null, label, null);
			processDropDownField(field, enumField);
		} else if (enumField.getMEnumType() == 1) {
			field = createField(fieldId, "radiobutton", fieldName, null, label,
					null);
			processRadioField(field, enumField);
		} else if (enumField.getMEnumType() == 2) {
			field = createField(fieldId, "checkbox", fieldName, null, label,
					null);
			processCheckBoxField(field, enumField);
		}
		if (field != null) {
			field.setOptions(getSelectionOptions(enumField));
			if (enumField.getMDefaultValue() >= 0) {
				field.setDefaultValue(enumField
						.getMDefaultValue());
			}
		}
		return field;
	}

	private void processRadioField(Field field, EnumField enumField) {
		field.setRowNum(enumField.getMRows());
	}

	/**
	 * Display type 5 builds a CellBasedTable with its visible columns, and any other display type
	 * builds a plain Table. The server "@" is replaced by the service's current server, so the
	 * client gets a concrete server name for the table's source form.
	 */
	private Field processTableDataType(int fieldId, GoatField goatField,
			String fieldName, String label, String server, String schema)
			throws GoatException {
		Table table = null;
		TableField tableField = (TableField) goatField;
		if (5 == tableField.getDisplayType()) { // cell based table
			table = new CellBasedTable(fieldId, "table", fieldName, label);
			fillCBTAttributes((CellBasedTable) table, tableField);
		} else {

			table = new Table(fieldId, "table", fieldName, label);
		}
		String serverName = tableField.getMServer();
		if (serverName.equals("@")) {
			serverName = super.getServer();
		}

		table.setServerName(serverName);
		table.setFormName(tableField.getMSchema());
		table.setMaxRows(tableField.getMMaxRows());
		// The table's qualifier is encoded into a string and two sets of referenced field ids,
		// which the client can use to evaluate the qualification.
		Map<String, Object> qualInfoMap = setQualificationMetadata(
				tableField.getMQualifier(), server);
		table.setQualStr((String) qualInfoMap.get("qualificationStr"));
		table.setQualFieldIds((Set) qualInfoMap.get("qualFieldIds"));
		table.setExternalFieldIds((Set) qualInfoMap
				.get("externalFieldIds"));

		table.setInitialRowSelection(tableField.getMSelInit());
		table.setRefreshRowSelection(tableField.getMSelRefresh());
		table.setFieldAccess(tableField.getMAccess());
		table.setDisplayType(tableField.getMDisplayType());
		table.setFixedHeaders(tableField.isMFixedTableHeaders());
		table.setRowSelection(tableField.getMSelrowsDisable());
		table.setCheckboxColumn(tableField.getMColCheck());
		table.setTableDrillDown(tableField.isMDrillDown());
		table.setSizeOfChunk(tableField.getMChunkSize());
		table.setRowHeaderColumn(tableField.getMRowHeaderColumn());
		table.setSelectColumnLabel(tableField.getMSelectLabel());
		table.setNumberOfEntriesReturnedLabel(tableField.getMEntriesReturnedStr());
		table.setRefreshButtonLabel(tableField.getMRefreshStr());
		table.setReportButtonLabel(tableField.getMReportStr());
		table.setSelectAllLabel(tableField.getMSelectAllStr());
		table.setDeselectAllLabel(tableField.getMDeselectAllStr());
		table.setPreferencesLabel(tableField.getMPreferences());
		table.setTableNotLoadedLabel(tableField.getMNotRefreshedStr());

		return table;
	}
	
	/**
	 * Builds the "verticalnavbar" container. A select-on-click or workflow-on-selected value of 1
	 * turns that flag on. Its items are attached later by processTree.
	 */
	private Field processVerticalNavBarDataType(int fieldId, GoatField goatField, String fieldName, String label) {
		NavBar vertNavBar = new NavBar(fieldId, "verticalnavbar", fieldName,
				label);
		VertNavBarField vertNavBarField = (VertNavBarField)goatField;
		vertNavBar.setVisible(vertNavBarField.isMVisible());
		vertNavBar.setParent(vertNavBarField.getMParentFieldID());
		vertNavBar.setAlternativeText(vertNavBarField.getMAltText());
		vertNavBar.setIcon(vertNavBarField.getMSkinSelector());
		vertNavBar.setSelectOnClick(vertNavBarField.getMSelectOnClick() == 1);
		vertNavBar.setFireWorkflowOnSelected(vertNavBarField.getMWorkflowOnSelected() == 1);
		vertNavBar.setInitialState(vertNavBarField.getMInitialValue());
		vertNavBar.setNavigationMode(vertNavBarField.getMNavMode());
		return vertNavBar;
	}
	
	/**
	 * Builds a "verticalnavbaritem". Read-only and disabled come from its access value, and its
	 * item type is sent as a string.
	 */
	private Field processVerticalNavItemDataType(int fieldId, GoatField goatField, String fieldName, String label) {
		NavBarItem vertNavBarItem = new NavBarItem(fieldId, "verticalnavbaritem", fieldName,
				label);
		NavBarItemField navBarItemField = (NavBarItemField)goatField;
		vertNavBarItem.setVisible(navBarItemField.isMVisible());
		vertNavBarItem.setParent(navBarItemField.getMParentFieldID());
		vertNavBarItem.setAlternativeText(navBarItemField.getMAltText());
		vertNavBarItem.setIcon(navBarItemField.getMSkinSelector());
		vertNavBarItem.setReadOnly(isReadOnly(navBarItemField.getMAccess()));
		vertNavBarItem.setDisabled(isDisabled(navBarItemField.getMAccess()));
		vertNavBarItem.setType(String.valueOf(navBarItemField.getMItemType()));
		return vertNavBarItem;
	}

	private void fillCBTAttributes(CellBasedTable table, TableField tableField) {
		table.setVisibleColumns(tableField.getMVisibleColumns());
	}

	/**
	 * Builds a "viewfield". When a template name is set and a shared resource with that name
	 * exists on the server, the resource's bytes, decoded as UTF-8, replace the field's own
	 * default value. If decoding fails, the failure is logged and the original default is kept.
	 */
	private Field processViewDataType(int fieldId, GoatField goatField, String fieldName, String label, 
			String server, String schema, FieldGraph.Node node) {
		ViewField field = new ViewField(fieldId, "viewfield", fieldName,
				label);
		com.prilevel.arsys.goat.field.ViewField viewField = (com.prilevel.arsys.goat.field.ViewField)goatField;
		field.setDefaultValue(viewField.getMDefaultValue());
		field.setmTemplateName(viewField.getTemplateName());
		field.setmScrollbars(viewField.getMScrollbars());
		field.setmBorder(viewField.getMBorder());
		field.setAlternativeText(viewField.getMAltText());
		FormContext fctx = FormContext.get();
		field.setContextPath(fctx.getRelativeContextURL());

		if (null != viewField.getTemplateName()) {

			ARSharedResource sharedResource = ARSharedResource.get(server,
					viewField.getTemplateName(), 0, null, null);
			if (sharedResource != null) {
				try {
					field.setDefaultValue(new String(
							sharedResource.getData(), "UTF-8"));
				} catch (Exception e) {
					MLog.log(Level.INFO,
							"No template present with the given name.");
				}
			}
		}
		return field;
	}

	/**
	 * Builds a table column. Its type strings come from the data type of the data field it shows,
	 * and its width is the column width times ARBox.MXFactor, rounded. Only CHAR and ENUM columns
	 * look up their inline field to choose an input type and options. Columns that show a view
	 * field also get scrollbar, border, height and content settings.
	 */
	private Field processColumnDataType(int fieldId, FieldGraph fg,
			GoatField goatField, String fieldName, String label, String server,
			String schema, FieldGraph.Node node) throws GoatException {
		int def = 0;
		Column column = new Column(fieldId, "column", fieldName, label);
		ColumnField columnField = (ColumnField) goatField;
		DataType dataType = columnField.getMDataFieldDataType(node);
		column.setFieldType(getFieldDataTypeString(dataType));
		column.setFieldTypeIndex(dataType.toInt());
		column.setFieldId(columnField.getMDataFieldID());
		column.setColumnOrder(columnField.getMOrder());
		column.setSortOrder(columnField.getMSortSeq());
		column.setSortDirection(columnField.getMSortDir());
		column.setSortGroup(columnField.getMGroupSeq());
		column.setDisplayType(columnField.getDisplayType());
		column.setEnableSort(columnField.getMAllowSort());
		column.setHeaderAlignment(columnField.getMHeaderAlignment(node));
		column.setDataAlignment(columnField.getMDataAlignment(node));
		column.setShowURL(columnField.getMCustomCSSStyle() != null && columnField.getMCustomCSSStyle().equals("ShowURL"));
		column.setActiveLinkName(columnField.getMSkinSelector()); 
		column.setWidth((int) Math.round(columnField.getMWidth()
				* ARBox.MXFactor));
		column.setLabel(columnField.getLabel());
		
		if(DataType.CHAR == dataType || DataType.ENUM == dataType){
			GoatField inlineField = getColumnInlineField(fg, columnField, schema);
			if(inlineField != null){
				if (DataType.CHAR == inlineField.getMDataType()) {
					CharField inlineCharField = (CharField) inlineField;
					String inputType = changeToInputType(inlineCharField.getMDisplayType());
					column.setInputType(inputType);
				} else if(DataType.ENUM == inlineField.getMDataType()) {
					EnumField enumField = (EnumField)inlineField;
					switch(enumField.getMEnumType()){
						case 0 : column.setInputType("select");
									break;                            		
						case 1 : column.setInputType("radiobutton");
									break;                            		
						case 2 : column.setInputType("checkbox");
									break;
					}
					column.setOptions(getSelectionOptions(enumField));
					// def is 0, so this is the same non-negative test as in
					// processSelectionDataType.
					if (enumField.getMDefaultValue() >= def) {
						column.setDefaultValue(enumField.getMDefaultValue());
					}
				}
			}
		}
		if(column.getFieldType() != null && column.getFieldType().equals("viewfield")) {
			handleViewFieldColumn(column, columnField, server);
		}
		return column;
	}
	
	/**
	 * Column text that starts with "template:" names a shared resource. For example,
	 * "template:Card" loads "Card" from the server and uses its UTF-8 text. Any other text is used
	 * literally as the column's view value. The height comes from the column's own box divided by
	 * 100, or 100 when there is no box.
	 */
	private void handleViewFieldColumn(Column viewColumn, ColumnField columnField, String server) {
		viewColumn.setmScrollbars(columnField.getMScrollbars());
		viewColumn.setmBorder(columnField.getMBorder());
		ARBox arBox = columnField.getMARBox();
		viewColumn.setHeight(arBox == null ? 100 : arBox.getH() / 100);
		if(columnField.getMText() != null) {
			if(columnField.getMText().startsWith("template:")) {
				String templateName = columnField.getMText().substring("template:".length());
				ARSharedResource sharedResource = ARSharedResource.get(server, templateName, 0, null, null);
				if (sharedResource != null) {
					try {
						viewColumn.setViewValue(new String(sharedResource.getData(), "UTF-8"));
					} catch (Exception e) {
						MLog.log(Level.INFO, "No template present with the given name.");
					}
				}
			} else {
				viewColumn.setViewValue(columnField.getMText());
			}
		}
	}

	/**
	 * Finds the field a column shows. The parent of the column must be a TableField, because it is
	 * cast here. When the table's form is the one being rendered, the field comes from the current
	 * graph. Otherwise it comes from the graph of the remote form's default view, with "@"
	 * resolved to the current server.
	 */
	private GoatField getColumnInlineField(FieldGraph currentFG, ColumnField columnField, String schema) throws GoatException{
		TableField tableField = (TableField) currentFG.getField(columnField.getMParentFieldID());
		if (schema.equals(tableField.getMSchema())){
			return currentFG.getField(columnField.getDataFieldID());
		} else{
			String server = tableField.getMServer();
			if(server.equals("@"))
				server = super.getServer();
			String remoteSchema = tableField.getMSchema();
			Form form = Form.get(server, remoteSchema);
			String view = form.getDefaultVUI();
			FieldGraph remoteFG = FieldGraph.get(server, remoteSchema, view);
			return remoteFG.getField(columnField.getDataFieldID());
		}
	}
	
	/**
	 * Only drop-downs copy text-only mode, fonts and access flags.
	 */
	private void processDropDownField(Field field, EnumField enumField) {
		field.setDisplayAsText(enumField.isMTextOnly());
		field.setLabelFont(textStyleMap.get(enumField.getMLabelFont())); 
		field.setDataFont(textStyleMap.get(enumField.getMDataFont())); 
		field.setAlternativeText(enumField.getMAltText());
		field.setReadOnly(isReadOnly(enumField.getMAccess()));
		field.setDisabled(isDisabled(enumField.getMAccess()));
	}

	private void processCheckBoxField(Field field, EnumField enumField) {
		field.setAlternativeText(enumField.getMAltText());
		field.setHelpText(enumField.getMHelpText());
	}

	/**
	 * Builds one option per enum id, taking the label and value at the same index. The label and
	 * value arrays must be at least as long as the id array. Null or empty ids give an empty list.
	 */
	private List<SelectionOptions> getSelectionOptions(EnumField enumField) {
		long[] mEnumIds = enumField.getMEnumIds();
		String[] mEnumLabels = enumField.getMEnumLabels();
		String[] mEnumValues = enumField.getMEnumValues();

		List<SelectionOptions> selectionOptions = new ArrayList<SelectionOptions>();
		if (mEnumIds != null && mEnumIds.length > 0) {
			for (int i = 0; i < mEnumIds.length; i++) {
				SelectionOptions option = new SelectionOptions();
				option.setId(mEnumIds[i]);
				option.setName(mEnumLabels[i]);
				option.setValue(mEnumValues[i]);
				selectionOptions.add(option);
			}
		}
		return selectionOptions;
	}

	/**
	 * Fills the font key table used by every builder that sets a label, data or text font. The
	 * keys run from "f0" to "f18".
	 */
	private void initializeTextStyleMap() {
		textStyleMap = new HashMap<String, String>();
		textStyleMap.put("f0", "Detail Text");
		textStyleMap.put("f1", "Edit Field");
		textStyleMap.put("f2", "Header Text 1");
		textStyleMap.put("f3", "Header Text 2");
		textStyleMap.put("f4", "Header Text 3");
		textStyleMap.put("f5", "Note Text");
		textStyleMap.put("f6", "Optional Field");
		textStyleMap.put("f7", "Push Button");
		textStyleMap.put("f8", "Radio Button");
		textStyleMap.put("f9", "Required Field");
		textStyleMap.put("f10", "System Field");
		textStyleMap.put("f11", "Header Text 4");
		textStyleMap.put("f12", "Header Text 5");
		textStyleMap.put("f13", "Header Text 6");
		textStyleMap.put("f14", "Info");
		textStyleMap.put("f15", "Warning");
		textStyleMap.put("f16", "Error");
		textStyleMap.put("f17", "Success");
		textStyleMap.put("f18", "dpHeader");
	}

	/**
	 * Walks parent ids upward until it reaches id 0. The first ancestor marked as not in view
	 * hides the field. A field that is itself not in view is rejected before the walk starts.
	 */
	private boolean isFieldDisplayed(FieldGraph fg, GoatField field)
			throws GoatException {
		if (!field.isMInView())
			return false;

		int parentFieldId = field.getMParentFieldID();
		boolean noDisplay = false;
		GoatField parentField;
		while (parentFieldId != 0) {
			parentField = fg.getField(parentFieldId);
			if (parentField != null && !(parentField.isMInView())) {
				noDisplay = true;
				break;
			}
			parentFieldId = parentField.getMParentFieldID();
		}
		if (noDisplay)
			return false;
		else
			return true;
	}

	/**
	 * Delegates with no options. Every field created this way starts with an empty children list,
	 * and an empty validation list when validators is null.
	 */
	private Field createField(int id, String type, String name, String inputType,
			String label, List<Validator> validators) {
		return createField(id, type, name, inputType, label, validators, null);
	}
	
	private Field createField(int id, String type, String name, String inputType, 
			String label, List<Validator> validators, List<String> options) {
		Field field = new Field();
		field.setId(id);
		field.setType(type);
		field.setLabel(label);
		field.setInputType(inputType);
		field.setName(name);
		field.setValidations(validators == null ? new ArrayList<Validator>() : validators);
		field.setChildren(new ArrayList<Field>());
		return field;
	}

	/**
	 * A Button is built from its control and style settings and marked disabled when access is 3.
	 * Unlike data fields, it gets no read-only flag.
	 */
	private Field createButton(int id, String name, String label, int controlType, String buttonType,
			String size,String icon, String iconPosition, String iconSpacing, int access, 
			String customCSSStyle) {
		Field button = new Button(controlType, buttonType,size,icon,
				iconPosition,iconSpacing);
		button.setId(id);
		button.setType("button");
		button.setLabel(label);
		button.setName(name);
		button.setCustomCSSStyle(customCSSStyle);
		button.setDisabled(isDisabled(access));
		return button;
	}
	
	/**
	 * The three date builders differ only in their picker flags: TIME gives a date and time
	 * picker, DATE a date-only picker, and TIME_OF_DAY a time-only picker. All three use the type
	 * "date" and the input format "L".
	 */
	private Field processDateTimeType(int id, DataType dataType, String name, String label, GoatField goatField) {
		boolean isTimePicker = true; 
		boolean isTimeOnly = false; 
		boolean isSecondsAllowed = true;
		String dateInputFormat = "L"; 
		TimeField timeField = (TimeField)goatField;
		Field field = new DateTime(null, dateInputFormat, 
				textStyleMap.get(timeField.getMLabelFont()), textStyleMap.get(timeField.getMDataFont()),
				isTimePicker, isTimeOnly, isSecondsAllowed);
		field.setId(id);
		field.setType("date");
		field.setLabel(label);
		field.setName(name);
		field.setAlternativeText(timeField.getMAltText());
		field.setCustomCSSStyle(timeField.getMCustomCSSStyle());
		field.setDisplayAsText(timeField.isMTextOnly());
		field.setDefaultValue(timeField.getMDefault());
		return field;
	}
	
	private Field processDateType(int id, DataType dataType, String name, String label, GoatField goatField) {
		boolean isTimePicker = false; 
		boolean isTimeOnly = false; 
		boolean isSecondsAllowed = true; 
		String dateInputFormat = "L"; 
		DateField dateField = (DateField)goatField;
		Field field = new DateTime(null, dateInputFormat, 
				textStyleMap.get(dateField.getMLabelFont()), textStyleMap.get(dateField.getMDataFont()),
				isTimePicker, isTimeOnly, isSecondsAllowed);
		field.setId(id);
		field.setType("date");
		field.setLabel(label);
		field.setName(name);
		field.setAlternativeText(dateField.getMAltText());
		field.setCustomCSSStyle(dateField.getMCustomCSSStyle());
		field.setDisplayAsText(dateField.isMTextOnly());
		field.setDefaultValue(dateField.getMDefault());
		return field;
	}
	
	private Field processTimeOnlyType(int id, DataType dataType, String name, String label, GoatField goatField) {
		boolean isTimePicker = true; 
		boolean isTimeOnly = true; 
		boolean isSecondsAllowed = true; 
		String dateInputFormat = "L"; 
		TODField timeOnlyField = (TODField)goatField;
		Field field = new DateTime(null, dateInputFormat, 
				textStyleMap.get(timeOnlyField.getMLabelFont()), textStyleMap.get(timeOnlyField.getMDataFont()),
				isTimePicker, isTimeOnly, isSecondsAllowed);
		field.setId(id); 
		field.setType("date"); 
		field.setLabel(label); 
		field.setName(name);
		field.setAlternativeText(timeOnlyField.getMAltText());
		field.setCustomCSSStyle(timeOnlyField.getMCustomCSSStyle());
		field.setDisplayAsText(timeOnlyField.isMTextOnly());
		field.setDefaultValue(timeOnlyField.getMDefault());
		return field;
	}

	/**
	 * Builds a validator with no pattern, through the four-argument overload.
	 */
	private Validator createValidator(String name, String validation,
			String message) {
		return createValidator(name, validation, message, null);
	}

	private Validator createValidator(String name, String validation,
			String message, String pattern) {
		Validator validator = new Validator();
		validator.setName(name);
		validator.setValidator(validation);
		validator.setMessage(message);
		validator.setPattern(pattern);
		return validator;
	}

	/**
	 * Maps character display types to HTML input types: 2 is password, 3 is file, 4 is email and 5
	 * is tel. Every other value, including 0, becomes text.
	 */
	private String changeToInputType(int displayType) {

		if (displayType == 2)
			return "password";
		if (displayType == 4)
			return "email";
		if (displayType == 5)
			return "tel";
		if (displayType == 3)
			return "file";

		return "text";
	}

	/**
	 * Only the field option value 1 counts as required.
	 */
	private boolean isRequired(int required) {
		return required == 1;
	}

	/**
	 * Access value 1 means read-only and 3 means disabled. Other values set neither flag.
	 */
	private boolean isReadOnly(long readOnly) {
		return readOnly == 1;
	}

	private boolean isDisabled(long disabled) {
		return disabled == 3;
	}

	/**
	 * Public lookup for one menu. A temporary Field lets setMenuDetails be reused, and only the
	 * menu attached to it is returned.
	 */
	public Menu getMenuDetails(int fieldId, String server, String formName, String menuViewName) throws GoatException {
		Field field = new Field();
		setMenuDetails(fieldId, server, formName, field, menuViewName);
		return field.getMenu();
	}

	/**
	 * Attaches a Menu to field. If the menu cannot be loaded, an empty Menu is attached and the
	 * method returns. Only query menus are filled in: their qualification, label and value fields,
	 * refresh code and form are copied. A smart menu view is then attempted, and if that fails the
	 * menu stays a flat menu.
	 */
	private void setMenuDetails(int fieldId, String server, String formName, Field field, String menuViewName) throws GoatException{
		Menu menu = new Menu();
		com.prilevel.arsys.goat.menu.Menu arMenu = null;
		try {
			arMenu = getMenu(menuViewName, server);
		} catch (Exception e) {
			MLog.log(Level.INFO, "No Smart Menu Present.");
			field.setMenu(menu);
			return;
		}

		if (arMenu instanceof QueryMenu) {
			QueryMenu qMenu = (QueryMenu)arMenu;
			com.zaldetra.arsys.api.QueryMenu qARMenu = (com.zaldetra.arsys.api.QueryMenu) qMenu.getmAPIMenu();
			menu.setFormFieldId(fieldId);
			if(qARMenu.getQualification()!=null){
				Qualifier qualExpression = new Qualifier(qARMenu.getQualification(), server);
				Map<String, Object> qualInfoMap = setQualificationMetadata(qualExpression, server);
				menu.setQualification((String) qualInfoMap.get("qualificationStr"));
				menu.setQualFieldIds((Set) qualInfoMap.get("qualFieldIds"));
				menu.setFieldIds((Set) qualInfoMap.get("externalFieldIds"));
			}
			menu.setFormFieldId(fieldId);
			String str = qMenu.getJSStr();
			menu.setInfo(str);
			menu.setRSchema(qARMenu.getForm());
			menu.setLabelfields(qMenu.getmLFields());
			menu.setValuefield(qMenu.getValueField());
			menu.setAcstyle(qARMenu.getRefreshCode() + "");
			menu.setAssociatedFormName(menuViewName);
			menu.setSortOnLabel(qARMenu.isSortOnLabel());
			menu.setId(formName);
			
			try {
				setSmartMenu(server, menuViewName, qARMenu.getForm(), menu);
			} catch (Exception e) {
				MLog.log(Level.INFO, "No Smart Menu Present. It is a Flat Menu.");
			}
			
			field.setMenu(menu);
		}
	}

	/**
	 * Looks for a view of the menu's form whose name equals menuViewName. When one is found, its
	 * fields are built through getFieldsFromCache without orphans and attached as the menu's view,
	 * so the menu carries a full field list. Errors propagate to setMenuDetails, which logs them.
	 */
	private void setSmartMenu(String server, String menuViewName, String formName, Menu menu) throws GoatException, ARException, Exception{
		FieldGraph fg = FieldGraph.get(server, formName, menuViewName);
		ArrayList<Form.ViewInfo> views = fg.getForm().getViews();
		for (Form.ViewInfo view : views) {
			if (!view.getName().equals(menuViewName))
				continue;
			MenuView menuView = new MenuView();
			menuView.setName(menuViewName);
			menuView.setFormFields(get().getFieldsFromCache(server, formName, menuViewName, false));
			menu.setMenuView(menuView);
			break;
		}
	}

	/**
	 * Menus are looked up by server, session locale and menu name together.
	 */
	private com.prilevel.arsys.goat.menu.Menu getMenu(String menuViewName,String server) throws GoatException {
		com.prilevel.arsys.goat.menu.Menu.MKey key = null;
		key = new com.prilevel.arsys.goat.menu.Menu.MKey(server,SessionData.get().getLocale(), menuViewName);
		return (com.prilevel.arsys.goat.menu.Menu.get(key));

	}

	/**
	 * Returns a map with three keys: "qualificationStr" holds the encoded qualifier, escaped for
	 * output, and "qualFieldIds" and "externalFieldIds" hold the field ids the expression refers
	 * to. Both table and menu callers read these exact keys.
	 */
	private Map<String, Object> setQualificationMetadata(Qualifier qualExpression, String server)throws GoatException{
		Map<String, Object> qualificationInfoMap = new ConcurrentHashMap<String, Object>();
		Set<Long> qualFieldIds = new HashSet<Long>();
		Set<Long> externalFieldIds = new HashSet<Long>();
		QualifierInfo info = qualExpression.extractARQualifierInfo();
		String qualStr = WebWriter.escapeString(
				Qualifier.AREncodeARQualifierStruct(SessionData.get().getServerLogin(server), info));
		// An encoded result made of a single backslash is treated as having no qualification.
		if("\\".equals(qualStr)) qualStr = "";
		if(qualExpression != null && qualExpression.getExpression() != null)
			qualExpression.getExpression().collectFieldReferences(qualFieldIds, externalFieldIds);
		qualificationInfoMap.put("qualificationStr", qualStr);
		qualificationInfoMap.put("qualFieldIds", qualFieldIds);
		qualificationInfoMap.put("externalFieldIds", externalFieldIds);
		return qualificationInfoMap;
	}

	/**
	 * Maps a data type to the client type string, using the same strings the field builders use.
	 * Null, NULL and any unlisted type give "", which processColumnDataType stores as the column's
	 * field type.
	 */
	private String getFieldDataTypeString(DataType dataType) {

		String fieldDataTypeString = "";

		if (dataType != null && dataType != DataType.NULL) {
			if (dataType.equals(DataType.CHAR)) {
				fieldDataTypeString = "input";
			} else if (dataType.equals(DataType.DATE)
					|| dataType.equals(DataType.TIME)
					|| dataType.equals(DataType.TIME_OF_DAY)) {
				fieldDataTypeString = "date";
			} else if (dataType.equals(DataType.CONTROL)) {
				fieldDataTypeString = "button";
			} else if (dataType.equals(DataType.TABLE)) {
				fieldDataTypeString = "table";
			} else if (dataType.equals(DataType.COLUMN)) {
				fieldDataTypeString = "column";
			} else if (dataType.equals(DataType.PAGE)) {
				fieldDataTypeString = "panel";
			} else if (dataType.equals(DataType.PAGE_HOLDER)) {
				fieldDataTypeString = "panelholder";
			} else if (dataType.equals(DataType.TRIM)) {
				fieldDataTypeString = "text";
			} else if (dataType.equals(DataType.ENUM)) {
				fieldDataTypeString = "select";
			} else if (dataType.equals(DataType.VIEW)) {
				fieldDataTypeString = "viewfield";
			} else if (dataType.equals(DataType.INTEGER)) {
				fieldDataTypeString = "integer";
			}
		}

		return fieldDataTypeString;
	}

	/**
	 * Returns the request ID field of the view, or 0 when the graph cannot be loaded.
	 */
	public int getRequestIdField(String serverName, String formName, String viewName) {

		int requestIdField = 0;
		try {
			FieldGraph fg = FieldGraph.get(serverName, formName, viewName);
			Form.ViewInfo mViewInfo = fg.getViewInfo();
			requestIdField = mViewInfo.getRequestIdField();
		} catch (GoatException e) {
			MLog.log(Level.INFO, "Could not set RequestField");
		}
		return requestIdField;

	}
    /**
     * Returns the image stored on the control field itself. This is the fallback whenever a skin
     * image is not used.
     */
    private static final GoatImage getControlImage(FieldService service, ControlField field) {
        return field.getMImage();
    }
    
    // Returns the skinned image of a control field, falling back to its own image when skins do not apply.
    private static final GoatImage getSkinnedControlImage(FieldService service, ControlField target, ControlFieldAspect aspectInstance, ControlField cf, AroundClosure aroundClosure) {
        // Skins are checked for the server in the current thread's context. When they are disabled
        // there, the field's own image is used.
        if (!Configuration.getInstance().isSkinEnabled(ServerThreadLocal.get().getServerInContext())) {
            return getControlImage(service, cf);
        }
        try {
            ControlFieldAspect.initFor(aspectInstance, cf);
            // A null property means the skin defines no image for this control, so the field's own
            // image is used.
            Value v = ControlFieldAspect.skinsOf(aspectInstance).getProperty(cf.getMFieldID() + "", "Control", cf.getMSkinSelector(), 101);
            if (v == null) {
                return getControlImage(service, cf);
            }
            return SkinPropertyMapper.mPropToGoatImage(v, cf.getMLForm().getServerName(), "Control", cf, null);
        } catch (GoatException e) {
            // A failure to apply the skin is logged as a warning naming the field and form, and
            // rendering continues with the field's own image.
            ControlFieldAspect.getLog().log(Level.WARNING, new StringBuilder("Could not apply Skin for Field: ").append(cf.getMFieldID()).append(" for Form: ").append(ControlFieldAspect.formOf(aspectInstance).getName()).toString());
            return getControlImage(service, cf);
        }
    }
}
