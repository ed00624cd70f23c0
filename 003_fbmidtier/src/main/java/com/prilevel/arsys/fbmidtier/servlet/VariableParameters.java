/*
 * Builds VariableParameters records from one of two sources. The first is a SAX "variable"
 * element, handled by createFromXML: an inner handler briefly takes over the XML reader and copies
 * the element's attributes into the object. The second is the Flashboard Variable Attributes form
 * on an AR server, handled by getInstancesFromAR: it queries the form by flashboard id and turns
 * each returned entry into an object. setVariableColor reads variableName when it is called, so a
 * name set later does not reach the VariableColors.
 */
package com.prilevel.arsys.fbmidtier.servlet;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.CoreFieldId;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.util.FormConstants;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.support.SchemaKeyFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Model that stores and loads information about a specific 
 * Flashboard Variable used when Flashboard is started in AR.
 *
 */
public class VariableParameters implements Cloneable {

  private static Log mLog = Log.get(4);
  
  /**
   * Left operand of the equality qualifier built in createFindQualifier, matching the form's
   * flashboard id field.
   */
  private static final ArithmeticOrRelationalOperand VA_FB_FORM_ID_FIELD_OP = 
                     new ArithmeticOrRelationalOperand(FormConstants.VA_FB_FORM_ID_FIELD_ID);
  private static final ArithmeticOrRelationalOperand VA_VAR_FORM_ID_FIELD_OP = 
                     new ArithmeticOrRelationalOperand(FormConstants.VA_VAR_FORM_ID_FIELD_ID);
  private static final ArithmeticOrRelationalOperand VA_MODIFIED_DATE_ID_OP = 
                     new ArithmeticOrRelationalOperand(CoreFieldId.ModifiedDate.getFieldId());
  
  private String         variableName;
  private boolean        showVariable = false;
  /**
   * Stays -1 when the style text is missing or not an integer, because setLineStyle keeps the old
   * value on a parse failure.
   */
  private int            lineStyle = -1;
  /** Holds the default variable color and the colors on a per group by
   *  value basis. */
  private VariableColors variableColor;
  private String         variableLegend;
  
  /** Modified time of the record in the Flashboard Variable Attributes form. */
  private Timestamp      lastModifiedTime = new Timestamp(0L);
  
  /**
   * Private, so new instances come only from createFromXML and getVariableParameters.
   */
  private VariableParameters() {}
  
  private void setVariableName(String variableName) {
    this.variableName = variableName;
  }
  
  public String getVariableName() {
    return variableName;
  }
  
  public void setShowVariable(String showVariable) {
    // Only the exact string "1" turns the flag on; "true" or "yes" give false. A null argument,
    // such as an absent "enable" attribute, throws NullPointerException.
    this.showVariable = showVariable.equals("1");
  }
  
  public boolean getShowVariable() {
    return showVariable;
  }
  
  public void setLineStyle(String lineStyle) {
    try {
      // Integer.parseInt also throws NumberFormatException for null. In that case only a warning
      // is logged and the earlier value stays.
      this.lineStyle = Integer.parseInt(lineStyle);
    } catch (NumberFormatException e) {
      mLog.warning("lineStyle should be an int: " + lineStyle);
    }
  }
  
  public int getLineStyle() {
    return lineStyle;
  }
  
  private void setVariableColor(String variableColor, String gbValColStr) {
    // Replaces any earlier VariableColors. The name stored in it is whatever variableName holds at
    // this moment.
    this.variableColor = new VariableColors(this.variableName, variableColor, gbValColStr);
  }
  
  public VariableColors getVariableColors() {
    return variableColor;
  }

  public void setVariableLegend(String variableLegend) {
    this.variableLegend = variableLegend;
  }
  
  public String getVariableLegend() {
    return variableLegend;
  }
  
  long getLastModifiedTime() {
    return lastModifiedTime.getValue();
  }
  
  public String toString() {
    StringBuilder tmp = new StringBuilder();
    tmp.append("variableName: ");
    tmp.append(variableName);
    tmp.append("\nshowVariable: ");
    tmp.append(showVariable);
    tmp.append("\nlineStyle: ");
    tmp.append(lineStyle);
    tmp.append("\nvariableColor: ");
    tmp.append(variableColor);
    tmp.append("\nvariableLegend: ");
    tmp.append(variableLegend);
    return tmp.toString();
  }
  
  /**
   * Shallow copy: the clone shares the same VariableColors and the same Timestamp object as the
   * source.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }
  
  private class DH extends DefaultHandler {
    
    private SAXParser mParser;
    private ContentHandler mPreviousCH;
    
    /**
     * The start event for the "variable" element has already gone to the previous handler. So the
     * constructor saves that handler, installs itself, and replays startElement with the given
     * attributes to fill the outer object right away.
     */
    private DH(SAXParser parser, Attributes attribs) throws SAXException {
      mPreviousCH = parser.getXMLReader().getContentHandler();
      mParser = parser;
      parser.getXMLReader().setContentHandler(this);
      startElement(null, null, "variable", attribs);
    }
    
    /**
     * Fires on the first end event after the takeover, usually the closing "variable" tag. It
     * restores the saved handler and forwards the event, so the outer parse sees the close as if
     * it had never been diverted.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
      mParser.getXMLReader().setContentHandler(mPreviousCH);
      mPreviousCH.endElement(uri, localName, qName);
    }
    
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
      // Any other start element inside the variable is ignored.
      if ("variable".equals(qName)) {
        setShowVariable(attributes.getValue("enable"));
        setVariableName(attributes.getValue("name"));
        setVariableLegend(attributes.getValue("label"));
        setLineStyle(attributes.getValue("style"));
        setVariableColor(attributes.getValue("color"), attributes.getValue("gbvalcols"));
      }
    }
  }
  
  public static VariableParameters createFromXML(SAXParser parser, 
                                                 Attributes initialAttribs) 
                                                 throws SAXException {
    VariableParameters vp = new VariableParameters();
    // The handler is not stored here. The XML reader holds it until the next end event, and the
    // attributes are already copied by the time this method returns.
    vp.new DH(parser, initialAttribs);
    return vp;
  }
  
  /** The field IDs of the Flashboard Variable Attributes form 
   *   for which valued are read in.
   */
  private final static int[] VARIABLE_ATTRIBUTES_FIELDS = new int[] {
    FormConstants.VA_VAR_FORM_ID_FIELD_ID,
    FormConstants.VA_SHOW_FIELD_ID,
    FormConstants.VA_LINE_STYLE_FIELD_ID,
    FormConstants.VA_COLOR_FIELD_ID,
    FormConstants.VA_LEGEND_LABEL_FIELD_ID,
    CoreFieldId.ModifiedDate.getFieldId()
  };
  
  public static List getInstancesFromAR(ARServerUser admin, 
                                        String flashboardSystemID) 
                                        throws GoatException {
    try {
      String schema = getVariableAttributeSchemaKey(admin);
      QualifierInfo qualifier = createFindQualifier(flashboardSystemID);
      // Asks only for the fields listed in VARIABLE_ATTRIBUTES_FIELDS; getVariableParameters later
      // checks that this count came back.
      List<Entry> variableParams = admin.getListEntryObjects(schema,
                                               qualifier,
                                               0, 0,
                                               new ArrayList(),
                                               VARIABLE_ATTRIBUTES_FIELDS,
                                               false, null);
      // No matching records raises error 3601 with the flashboard id and server name.
      if (variableParams == null || variableParams.size() < 1) {
        throw new GoatException(3601, 
                                flashboardSystemID, admin.getServer());
      }
      LinkedList retval = new LinkedList();
      for (Entry entry : variableParams) {        
        try {
          VariableParameters vp = getVariableParameters(admin, entry, flashboardSystemID);
          // addFirst reverses the server order: entries A, B, C come back as C, B, A.
          retval.addFirst(vp);
        } catch (GoatException ge) {
          // A bad entry is logged and skipped, so the list may hold fewer items than the server
          // returned.
          mLog.log(Level.SEVERE, "Exception reading a variable parameter for flashboard " 
                    + flashboardSystemID + " ignoring the variable.");
        }
      }
      return retval;
    } catch (ARException are) {
      // Any AR server failure, including in schema lookup, is turned into error 3600.
      mLog.log(Level.SEVERE, "Exception occured while creating variable parameter", are);
      throw new GoatException(3600);
    }
  }
  
  private static VariableParameters getVariableParameters(ARServerUser admin,
                                                          Entry entry,
                                                          String fbSysID) 
                                                          throws GoatException {
    // An entry with fewer fields than the six requested is rejected with error 3614.
    if (entry.size() < VARIABLE_ATTRIBUTES_FIELDS.length) {
      throw new GoatException(3614);
    }
    Value val = (Value)entry.get(FormConstants.VA_VAR_FORM_ID_FIELD_ID);
    // If the variable id field is missing, an empty string is used for the id in the variable
    // lookup.
    String varSys = "";
    if (val != null ) {
      varSys = val.toString();
    }
    VariableParameters params = new VariableParameters();
    setVarMembers(params, entry);
    FlashboardVariable fbv = FlashboardVariable.getInstanceByID(admin, varSys);
    // The name comes from the FlashboardVariable record rather than the attributes entry. It is
    // set after setVarMembers has already built the VariableColors.
    params.setVariableName(fbv.getName());
    return params;
  }
  
  private static void setVarMembers(VariableParameters params, 
                                    Entry entry) {
    // Unlike the other fields, the modified date is used without a null check. Its value is copied
    // into the existing Timestamp rather than replacing it.
    Timestamp modTime = 
                 (Timestamp)((Value)entry.get(CoreFieldId.ModifiedDate.getFieldId()))
                   .getValue();
    params.lastModifiedTime.setValue(modTime.getValue());
    
    Value val = null;
    val = (Value)entry.get(FormConstants.VA_SHOW_FIELD_ID);
    if (val != null) {
      params.setShowVariable(val.toString());
    }
    
    val = (Value)entry.get(FormConstants.VA_LINE_STYLE_FIELD_ID);
    if (val != null) {
      params.setLineStyle(val.toString());
    }
    
    val = (Value)entry.get(FormConstants.VA_COLOR_FIELD_ID);
    if (val != null) {
      // The form supplies no group-by colors, so only the default variable color is set.
      params.setVariableColor(val.toString(), null);
    }
    
    val = (Value)entry.get(FormConstants.VA_LEGEND_LABEL_FIELD_ID);
    if (val != null) {
      params.setVariableLegend(val.toString());
    }
  }
  
  /**
   * A one-element id list used by SchemaKeyFactory to resolve the form's schema name on the given
   * server.
   */
  private static final int[] VASCHEME_ID = new int[] {
    FormConstants.VA_FORM_UNIQUE_ID
  };

  /**
   * Returns a schema key of the Flashboard Variable Atrributes form.
   */
  private static String getVariableAttributeSchemaKey(ARServerUser admin) 
                                        throws ARException {
    return SchemaKeyFactory.getInstance().getSchemaKey(admin, VASCHEME_ID);
  }
  
  private static QualifierInfo createFindQualifier(String flashboardSystemID) {
    ArithmeticOrRelationalOperand opValue = 
                         new ArithmeticOrRelationalOperand(new Value(flashboardSystemID));
    // Qualifier matching records whose flashboard id field equals flashboardSystemID.
    return new QualifierInfo(
      new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
                                  VA_FB_FORM_ID_FIELD_OP,
                                  opValue));
  }
}
