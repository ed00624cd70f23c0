/*
 * Builds the HTML page for one flashlet. It loads an HTML template resource and fills each ${...}
 * placeholder with the title, the plugin script, the client version, the locale script path, extra
 * URL parameters or the flashlet data, then writes the page through CompressionHelper. The data
 * comes from the flashlet's data source, either as statistic result sets (realtime) or as history
 * or summary result sets (collected). These are wrapped in adapters and written by hand into an
 * XML string of variable, series and data_info elements. For the page, that XML is merged into the
 * stored flashboard definition, converted to pretty-printed JSON with org.json, and quoted so it
 * survives Matcher.appendReplacement. One shared instance serves every request; the only shared
 * mutable state is the DecimalFormat, which is guarded by a lock.
 */
package com.prilevel.arsys.fbmidtier.html;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.fbmidtier.dataserver.ResultSet;
import com.prilevel.arsys.fbmidtier.render.Flashlet;
import com.prilevel.arsys.fbmidtier.render.HistoryResultSetAdapter;
import com.prilevel.arsys.fbmidtier.render.IChartRenderer;
import com.prilevel.arsys.fbmidtier.render.StatisticResultSetAdapter;
import com.prilevel.arsys.fbmidtier.render.SummaryResultSetAdapter;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomURLGenerator;
import com.prilevel.arsys.fbmidtier.servlet.ChartDataConstants;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardDataSource;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.fbmidtier.servlet.ResourceLoader;
import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;
import com.prilevel.arsys.fbmidtier.servlet.URLParameters;
import com.prilevel.arsys.fbmidtier.servlet.VariableParameters;
import com.prilevel.arsys.fbmidtier.util.CompressionHelper;
import com.prilevel.arsys.fbmidtier.util.XMLWriter;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.Qualifier;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.json.XML;

/**
 * <p>
 * This class renders the flashboard flashlet as HTML. The flashlet data is
 * built as XML, optionally merged with the flashboard definition, and
 * embedded into the HTML page as JSON.
 * </p>
 */
public class HtmlFlashboardRenderer implements IChartRenderer{
    /**
     * Created eagerly at class load and returned by getInstance. The instance keeps no per-request
     * fields, so concurrent requests can share it.
     */
    private static HtmlFlashboardRenderer renderer = new HtmlFlashboardRenderer();
    private HtmlFlashboardRenderer() {
    }
    
    /**
     * Read once at class load; in this class it is used only to supply the client version for the
     * template.
     */
    private static Configuration    cfg     = Configuration.getInstance();

    
    /**
     * Group 1 is the whole token including the dollar and braces, for example ${TITLE}, and is
     * compared against literal names in writeFlashletToOutputStream. A token with no matching
     * branch is never passed to appendReplacement, so the next appendReplacement or appendTail
     * copies it into the page unchanged.
     */
    private static final Pattern    REPPAT  = Pattern.compile("(\\$\\{[^\\}]+\\})");

    public static final String      FLASHURL = "plugins/Flashboard/resources/swf/";
    public static final String      FLASHID  = "Flashboard";
    private static final int        PRETTY_PRINT_INDENT_FACTOR = 4;
    /**
     * Keeps at most two fraction digits and drops trailing zeros, so 3.14159 becomes "3.14" and
     * 44.0 becomes "44". No locale is given, so the decimal separator follows the JVM default
     * locale.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("###.##");
    
    /** 
     * Returns the instance of the chart renderer.
     * @return instance of Chart renderer
     */
    public static IChartRenderer getInstance() {
        return renderer;
    }

    /**
     * All number output in this class goes through here. DecimalFormat keeps internal state while
     * formatting, so calls are serialized on the shared instance.
     */
    private static String formatDecimal(double value) {
        synchronized (DECIMAL_FORMAT) {
            return DECIMAL_FORMAT.format(value);
        }
    }

    /**
     * The series label is wrapped in CDATA, so characters such as < or & in the name need no
     * escaping.
     */
    private void appendValuesInfoForHistoryCollections(StringBuffer sb, HistoryResultSetAdapter hsa, VariableParameters varParam,
    		String seriesName) {
    	sb.append("<seriesName>");
        sb.append("<![CDATA[");
    	sb.append(seriesName);
        sb.append("]]>");
    	sb.append("</seriesName>");
    }
    
    /**
     * Joins the variable's row keys with a pipe placed only between items, so keys A, B, C give
     * "A|B|C" and an empty list gives an empty CDATA. appendDataInfoForRealtime writes its values
     * in row-index order with the same separator.
     */
    private void appendValuesInfoForRealtime(StringBuffer sb, StatisticResultSetAdapter sra, VariableParameters varParam) {
    	sb.append("<rowKeys>");
        sb.append("<![CDATA[");
        for (Iterator itr = sra.getRowKeys(varParam.getVariableName()).iterator();itr.hasNext();) {
        	sb.append(itr.next().toString());
        	if (itr.hasNext())
        		sb.append("|");
        }
        sb.append("]]>");
    	sb.append("</rowKeys>");
    }
    
    /**
     * Writes every point of one history series as an element whose tag is the x value and whose
     * text is the rounded y value. A missing y value is written as "0".
     */
    private void appendDataInfoForHistoryCollections(StringBuffer sb, HistoryResultSetAdapter hsa, VariableParameters varParam,
    		int seriesIndex) {
        String varName = varParam.getVariableName();
        // The item count is per variable and per series, so series of one variable may have
        // different lengths.
        int num = hsa.getItemCount(varName,seriesIndex);
        sb.append("<data_info>");
        sb.append("<data>");
        for (int i = 0; i < num; i++) {
            Number val = hsa.getYValue(varParam.getVariableName(),seriesIndex,i);
            String roundedValue = "0";
            if (val != null) {
	            double value = val.doubleValue();
                roundedValue = formatDecimal(value);
            }

            // Append the data in XML form. For example: "<2.9>44.0</2.9>"
            String valueOnXAxis = "" + hsa.getXValue(varName,seriesIndex,i);
    		sb.append("<" + valueOnXAxis + ">" + roundedValue + "</" + valueOnXAxis + ">");
        }
        sb.append("</data>");
        sb.append("</data_info>");
    }
    
    /**
     * Writes one data_info per column key, each holding the rounded values of every row for that
     * column, joined by pipes. It also derives a qualifier template from StatisticValueInfo values
     * and returns it. The template is recomputed for each such value while every attempt yields a
     * non-empty string, so the last successful one wins. The first empty result sets bCheck, which
     * stops recomputation for the remaining rows and columns.
     */
    private String appendDataInfoForRealtime(StringBuffer sb, StatisticResultSetAdapter sra
    		, VariableParameters varParam, int[] groupByFields) {
    	List colList = sra.getColumnKeys(varParam.getVariableName());
        Iterator itr1 = colList.iterator();
        int num = 0;
        boolean bCheck = false;
        String qual = "";
        while (itr1.hasNext()){
        	sb.append("<data_info>");

            String label = itr1.next().toString();
            // group_label is not inside CDATA, so a non-empty label is XML-escaped; an empty label
            // still produces an empty element, which keeps one group_label per data_info.
            if (label != null && label.length() > 0)
            	sb.append("<group_label>" + XML.escape(label) + "</group_label>");
            else
            	sb.append("<group_label></group_label>");
            sb.append("<data>");

            sb.append("<![CDATA[");
            // The label is looked up again to find its column index; a label that is not found
            // (-1) falls back to column 0.
            num = sra.getColumnIndex(label);
            if (num == -1) num = 0;

            int rcount = sra.getRowCount(varParam.getVariableName());
            for (int j = 0; j < rcount; j++) {
            	Number val = sra.getValue(varParam.getVariableName(), j, num);
    			// Only values that carry StatisticValueInfo can supply the main, primary-group and
    			// secondary-group query strings used to build the template.
    			if (!bCheck && val != null && val instanceof StatisticValueInfo) {
    				try {
    					qual = CustomURLGenerator.getMainQueryAsString((StatisticValueInfo)val);
						String primQual = CustomURLGenerator.getPrimaryGroupQueryAsString((StatisticValueInfo)val);
						String secQual = CustomURLGenerator.getSecondaryGroupQueryAsString((StatisticValueInfo)val);
						// If the primary-group qualifier contains the pattern for its field id,
						// for example "'7' =" for id 7, it is replaced by "'7' ={0}", which drops
						// the group's own value. The result is then ANDed onto the main query, or
						// used alone when the main query is empty.
						if (primQual != null) {
				            int id = ((StatisticValueInfo)val).getPrimaryGroupId();
				            String expr = "'"+id+"' =";
				            if (primQual.indexOf(expr) != -1) {
				            	primQual = expr + "{0}";

				            	if (qual.length() > 0)
				            		qual += " AND "+primQual;
				            	else
				            		qual = primQual;
				            }
				        }
						
						// Same rule for the secondary group, which uses the placeholder {1}.
						if (secQual != null) {
				            int id = ((StatisticValueInfo)val).getSecondaryGroupId();
				            String expr = "'"+id+"' =";
				            if (secQual.indexOf(expr) != -1) {
				            	secQual = expr + "{1}";

				            	if (qual.length() > 0)
				            		qual += " AND "+secQual;
				            	else
				            		qual = secQual;
				            }
				        }
						
						// The regex matches a backslash followed by a double quote and replaces
						// the pair with a bare quote, so a\"b becomes a"b.
						qual = qual.replaceAll("\\\\\"", "\"");
    				} catch (GoatException ge) {
    					qual = "";
    				}
    				// An empty template, whether the strings were empty or a GoatException reset
    				// it, permanently ends template building for this call.
    				if (qual.length() == 0)bCheck=true;
    			}
            	    	    	
                String roundedValue = "0";
    			if (val != null) {
    	            double value = val.doubleValue();
                    roundedValue = formatDecimal(value);
    	        }
                
                // A pipe goes before every value except the first, so row values 1.5, null and 2
                // become "1.5|0|2".
                if (j != 0){
                	sb.append("|");
                }
                sb.append("" + roundedValue);
            }
            sb.append("]]>");
            sb.append("</data>");
            sb.append("</data_info>");
        }

        return qual;
    }

    public static String getDateFormat(Locale locale)
    {
	// The cast relies on the JDK returning a SimpleDateFormat. The pattern is upper-cased, so a
	// pattern such as M/d/yy becomes M/D/YY.
	SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale);
	return df.toPattern().toUpperCase();
    }

    public static String getDateTimeFormat(Locale locale)
    {
	// Same as getDateFormat but combines the short date and short time patterns; this is the form
	// written into the variable format attribute.
	SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
	return df.toPattern().toUpperCase();
    }

    public static String getCurrencyFormat(Locale locale)
    {
	// Returns only the locale's currency symbol, not a number pattern.
	return new DecimalFormatSymbols(locale).getCurrencySymbol();
    }
    
    /**
     * Writes one variable element for a realtime variable: attributes for server, form, view, an
     * optional event type, the group-by field ids and an optional date renderer, then a series
     * holding the value maps, row keys and per-column data, and finally the qual element. Nothing
     * is written when the request context has no variable of that name.
     */
    private void appendVariableInfoForRealtime(FBRequestContext frc, StringBuffer sb, StatisticResultSetAdapter sra, VariableParameters varParam) {
    	try {
    		String varName = varParam.getVariableName();
    		FlashboardVariable var = frc.getVariable(varName);
    		if (var != null) {
    			String form = var.getForm();
    			String vui = var.getFormView();
    			if (vui == null) vui = "";
    			String qual = new Qualifier(var.getQueryAsQualObj(),frc.getServer()).emitAR();
    			if (qual == null)qual = "";
    			String eventtype = var.getEventType();
    			// Each later append starts with a quote that closes the previous attribute value,
    			// and the final "\">" closes the last one, so the attribute order can change but
    			// the quoting pattern must stay intact.
    			sb.append("<variable name=\"");
    			sb.append(varName);
    			// The date renderer and format attributes are written only when the flashlet's x
    			// axis displays time.
    			if (frc.getFlashlet().getParameters().getXaxisDisplaysTime())
    			{
    				sb.append("\" renderer=\"date\" format=\"");
    				sb.append(getDateTimeFormat(frc.getPluginContext().getLocaleService().getLocale()));
    			}
    			sb.append("\" server=\"");
    			sb.append(frc.getServer());
    			sb.append("\" form=\"");
    			sb.append(form);
    			sb.append("\" view=\"");
    			sb.append(vui);
    	        if (eventtype != null) {
        			sb.append("\" eventtype=\"");
        			sb.append(eventtype);
    	        }
    	        
    	        // The first field id is the primary group-by field and the second is the secondary
    	        // one; any further ids are not written.
    	        int[] gbfields = var.getFieldList();
    	        if (gbfields != null && gbfields.length > 0) {
        			sb.append("\" primarygroupbyfieldid=\"");
        			sb.append(""+gbfields[0]);
        			if (gbfields.length > 1) {
        				sb.append("\" secondarygroupbyfieldid=\"");
        				sb.append(""+gbfields[1]);
        			}
    	        }
    			sb.append("\">");
    			
    			sb.append("<series>");
    			// The primary enum keys become a pipe-separated value map, each key XML-escaped
    			// even though it sits inside CDATA. The element is omitted entirely when the
    			// adapter returns null.
    			List enumList = sra.getEnumKeys(varParam.getVariableName());
    			if (enumList != null) {
    		        // Add the valuemap for primary group information.
    	        	sb.append("<primary_valuemap>");
    	            sb.append("<![CDATA[");
    		        for (int i=0 ; i < enumList.size(); i++)
    		        {
    		        	if (i != 0) sb.append("|");
    		        	sb.append(XML.escape((String)enumList.get(i)));
    		        }
    		        sb.append("]]>");
    		        sb.append("</primary_valuemap>");
    			}
    			
    			// The secondary value map follows the same rule for the secondary group.
    			List secEnumList = sra.getSecEnumKeys(varParam.getVariableName());
    			if (secEnumList != null) {
    		        // Add the valuemap for secondary group information.
    	        	sb.append("<secondary_valuemap>");
    	            sb.append("<![CDATA[");
    		        for (int i=0 ; i < secEnumList.size(); i++)
    		        {
    		        	if (i != 0) sb.append("|");
    		        	sb.append(XML.escape((String)secEnumList.get(i)));
    		        }
    		        sb.append("]]>");
    		        sb.append("</secondary_valuemap>");
    			}
        		// Row keys are written before the data_info elements, and the qualifier template
        		// comes from the data pass, so it can only be written after the series is closed.
        		appendValuesInfoForRealtime(sb, sra, varParam);
        		qual = appendDataInfoForRealtime(sb, sra, varParam, gbfields);
        		sb.append("</series>");
        		sb.append("<qual>");
        		sb.append("<![CDATA[");
        		sb.append(qual);
        		sb.append("]]>");
        		sb.append("</qual>");
        		sb.append("</variable>");
    		}
    	} catch (GoatException ge) {
    		
    	}
    }
    
    /**
     * History variables always use the date renderer with the locale's short date-time format.
     * There is one series per history series, each holding its seriesName followed by its data
     * points.
     */
    private void appendVariableInfoForHistoryCollections(FBRequestContext frc, StringBuffer sb, HistoryResultSetAdapter hsa, VariableParameters varParam) {
		sb.append("<variable name=\"");
		sb.append(varParam.getVariableName());
		sb.append("\" renderer=\"date\" format=\"");
		sb.append(getDateTimeFormat(frc.getPluginContext().getLocaleService().getLocale()));
		sb.append("\">");
		String varName = varParam.getVariableName();
        int seriesCount = hsa.getSeriesCount(varName);
        for (int i = 0; i < seriesCount; i++) {
			sb.append("<series>");
            appendValuesInfoForHistoryCollections(sb, hsa, varParam, hsa.getSeriesName(varName,i));
            appendDataInfoForHistoryCollections(sb, hsa, varParam,i);
			sb.append("</series>");
        }
		sb.append("</variable>");
    }
    
    // returns the xml for the collected data of the flashboard
    private String getXMLCollectionsData(FBRequestContext frc, HistoryResultSetAdapter hsa, FlashletParameters fp) {
        // Concatenates variable elements for the visible variables in list order. When a top-N
        // group count is set, it appends topgbinfo with all series names and, if enabled, the
        // points of the series named by the other alias.
        StringBuffer sb = new StringBuffer();
        
        // retrieve the dataset for that variable and call the corresponding 
        // builder method to create the xml
        List visibileVars = fp.getVisibleVariablesParameters();
        for(int ii=0; ii<visibileVars.size(); ii++) {
        	VariableParameters params = (VariableParameters)visibileVars.get(ii);
            appendVariableInfoForHistoryCollections(frc, sb, hsa, params);
        }

        if (fp.getTopGBNum() > 0) {
			sb.append("<topgbinfo>");
			sb.append("<series>");
			
			sb.append("<seriesName>");
	        sb.append("<![CDATA[");

			// This count covers all series rather than one variable. A null name is written as a
			// single space, so the pipe list keeps one slot per series: names A, null, Other give
			// "A| |Other".
			int scount = hsa.getSeriesCount();
			int othindex = -1;
			for (int i = 0; i < scount; i++) {
	            if (i > 0)
	            	sb.append("|");
	            String sname = hsa.getSeriesName(i);
	            if (sname == null) sname = " ";
	            // If more than one series carries the other alias, the last one found supplies the
	            // data.
	            if (sname.equals(fp.getTopGBOtherAlias())) {
	            	othindex = i;
	            }
	            sb.append(sname);
			}
			sb.append("]]>");
	        sb.append("</seriesName>");
			
			
			// The other series' points are written only when show-other is on and a series with
			// the alias was actually found.
			if (fp.isTopGBShowOther() && othindex != -1) {
		        sb.append("<data_info>");
		        sb.append("<data>");
		        
		        // The points use the same tag format and rounding as
		        // appendDataInfoForHistoryCollections, but are indexed by series position instead
		        // of by variable.
		        int num = hsa.getItemCount(othindex);
	            for (int i = 0; i < num; i++) {
	                Number val = hsa.getYValue(othindex,i);
	                String roundedValue = "0";
	                if (val != null) {
		                double value = val.doubleValue();
		                roundedValue = formatDecimal(value);
	                }
	
	                // Append the data in XML form. For example: "<2.9>44.0</2.9>"
	                String valueOnXAxis = "" + hsa.getXValue(othindex,i);
	        		sb.append("<" + valueOnXAxis + ">" + roundedValue + "</" + valueOnXAxis + ">");
	            }

		        sb.append("</data>");
		        sb.append("</data_info>");
        	}
        	
			sb.append("</series>");
			sb.append("</topgbinfo>");
        }
        
        return sb.toString();
    }
    
    private String getXMLRealtimeDataFromStat(FBRequestContext frc, StatisticResultSetAdapter sra, FlashletParameters fp) {
    	// Realtime counterpart of getXMLCollectionsData; the top-N block lists the adapter's row
    	// keys and takes the other row's values column by column.
    	StringBuffer sb = new StringBuffer();
        
        // retrieve the dataset for that variable and call the corresponding 
        // builder method to create the xml
        List visibileVars = fp.getVisibleVariablesParameters();
        for(int ii=0; ii<visibileVars.size(); ii++) {
        	VariableParameters params = (VariableParameters)visibileVars.get(ii);
            appendVariableInfoForRealtime(frc, sb, sra, params);
        }
        
        // for rolled categories
        if (fp.getTopGBNum() > 0) {
			sb.append("<topgbinfo>");
			sb.append("<series>");
			
			sb.append("<rowKeys>");
            sb.append("<![CDATA[");
            // If several row keys equal the other alias, the index of the last one is kept.
            Iterator itr = sra.getRowKeys().iterator();
            int ind = -1;
            while (itr.hasNext()) {
            	String alias = itr.next().toString();
            	if (alias.equals(fp.getTopGBOtherAlias()))
            		ind = sra.getRowIndex(alias);           	
            	sb.append(alias);
            	if (itr.hasNext())
            		sb.append("|");
            }
            sb.append("]]>");
	        sb.append("</rowKeys>");
            
	        List colList = sra.getColumnKeys();
	        Iterator itr1 = colList.iterator();
			if (fp.isTopGBShowOther() && ind != -1) {
				//populate row with cat entries
		        sb.append("<data_info>");
		        sb.append("<data>");

		        // one "label|value" line per column
	            sb.append("<![CDATA[");
		        int num = 0;
		        // Writes one "label|value" line per column, with a newline only between lines.
		        // Columns Open and Closed with values 3 and 4.5 give "Open|3", a newline, then
		        // "Closed|4.5".
		        while (itr1.hasNext()){
                    String label = itr1.next().toString();
                    // The substituted space is both written out and used as the key for
                    // getColumnIndex; a missing index falls back to column 0.
                    if (label == null || label.length() == 0) label = " ";
                    sb.append(label);
                    sb.append("|");
                    num = sra.getColumnIndex(label);
                    if (num == -1) num = 0;
	                Number val = sra.getValue(ind, num);
	                String roundedValue = "0";
	                if (val != null) {
		                double value = val.doubleValue();
		                roundedValue = formatDecimal(value);
	                }
	                sb.append("" + roundedValue);	                
	                if(itr1.hasNext()){
	                	sb.append('\n');
	                }
		        }
	            sb.append("]]>");
		        sb.append("</data>");
		        sb.append("</data_info>");
			}
			sb.append("</series>");
			sb.append("</topgbinfo>");
		}
        
        return sb.toString();
	}
    
    /**
     * Merges the flashboard data with the flashboard definition xml
     * @param frc
     * @param fp
     * @param data
     * @return
     */
    private String mergeDataWithDefinition(FBRequestContext frc, FlashletParameters fp, String data) {
    	// Copies the definition up to its last closing flashboard tag, appends the data, then adds
    	// additionalproperties, dvfwidth, dvfheight and a fresh closing tag. With no definition
    	// the data is returned unchanged. A definition without the closing tag is copied whole and
    	// still gets one appended.
    	StringBuffer sb = new StringBuffer();
        boolean xmldef = false;
        String def = fp.getDef();
    	if (def != null) {
            // remove the last element as we will add our own in a minute
            int index = def.lastIndexOf("</flashboard>");
            if (index != -1) def = def.substring(0,index);
            sb.append(def);
            xmldef = true;
        }
    	
    	sb.append(data);
    	
    	if (xmldef) {
            URLParameters urlParams = frc.getURLParameters();
            
            // The element is written whenever the shared parameter list is non-empty, even if no
            // parameter has a value; that case yields "<additionalproperties />".
            if (URLParameters.ADDITIONAL_PARAMS.size() > 0)
            {
                sb.append("<additionalproperties ");
                //append the additional url parameters that have a value
                List<String> processed = new ArrayList<String>();
                // The loop iterates over a copy of the static list. The processed list keeps a
                // name that appears twice in it from producing a duplicate attribute; values are
                // escaped, names are not.
                for(Iterator<String> it = new ArrayList<String>(URLParameters.ADDITIONAL_PARAMS).iterator(); it.hasNext(); ) {
                    String param = it.next();
                    String val = urlParams.getProperty(param);
                    if(val != null && val.length()>0 && !processed.contains(param)) {
                        sb.append(param+"=\""+XMLWriter.escape(val)+"\" ");
                        processed.add(param);
                    }
                }
                sb.append("/>");
            }
            
            //append width and height of flashlet
            sb.append("<dvfwidth>"+XMLWriter.escape(String.valueOf(urlParams.getProperty("width")))+"</dvfwidth>");
            sb.append("<dvfheight>"+XMLWriter.escape(String.valueOf(urlParams.getProperty("height")))+"</dvfheight>");
            
            // close the flashboard definition
            sb.append("</flashboard>");
        }
        return sb.toString();
    }
    
    /**
     * Always wraps its output in a variables element. The data type selects history,
     * history-till-date or summary result sets. The summary adapter is stored as a
     * HistoryResultSetAdapter, so one XML builder handles all three.
     */
    private String buildCollectionData(FBRequestContext frc,Flashlet flashlet, FlashletParameters fp) throws GoatException{
        StringBuffer sb = new StringBuffer();
		String errorData = null;
		
		sb.append("<variables>");
		try {
			FlashboardDataSource fds = flashlet.getDataSource(frc);
			
            //we always construct history result sets so we can handle summary, history and
            //realtime history
            HistoryResultSetAdapter hsa = null;
            
    		if(fp.getVariableDataType() == ChartDataConstants.VARIABLE_DATA_TYPE_HISTORY) {
    			ResultSet[] results = fds.getHistoryResultSets(frc); 
                hsa = new HistoryResultSetAdapter(frc,fp,results);
    		}else if (fp.getVariableDataType() == ChartDataConstants.VARIABLE_DATA_TYPE_HISTORY_TILL_DATE) {
    			ResultSet[] results = fds.getHistoryRealTimeResultSets(frc); 
    			hsa = new HistoryResultSetAdapter(frc,fp,results);
            }
    		else {
    			ResultSet[] results = fds.getSummaryResultSets(frc);
                hsa = new SummaryResultSetAdapter(frc,fp,results);
            }

            // The XML is built completely before it is appended. A GoatException from the data
            // source therefore adds only the error message and never half-built variable data.
            sb.append(getXMLCollectionsData(frc, hsa, fp));
            
		} catch (GoatException gex) {
			// The exception is not rethrown: its localized message becomes a messages/error
			// element inside variables, so the client receives a well-formed document either way.
			errorData= gex.getLocalizedMessage();
		}
		
		if (errorData != null)
			sb.append(createMessage(errorData, "error"));
		
		sb.append("</variables>");
		
        return sb.toString();
    }
 
    private String buildRealTimeData(FBRequestContext frc,Flashlet flashlet, FlashletParameters fp) throws GoatException{
        // Realtime path: statistic result sets go through a StatisticResultSetAdapter. Failures
        // are reported the same way as in buildCollectionData.
        StringBuffer sb = new StringBuffer();
		String errorData = null;
		
		sb.append("<variables>");
		try {
			FlashboardDataSource fds = flashlet.getDataSource(frc);
			
            ResultSet[] results = fds.getStatisticResultSets(frc);
            StatisticResultSetAdapter sra =  new StatisticResultSetAdapter(frc,fp,results);
            sb.append(getXMLRealtimeDataFromStat(frc, sra, fp));
		} catch (GoatException gex) {
			errorData= gex.getLocalizedMessage();
		}
		
		if (errorData != null)
			sb.append(createMessage(errorData, "error"));
		
		sb.append("</variables>");
		
        return sb.toString();
    }
    
    private String getFlashletXMLData(FBRequestContext frc, final HttpServletRequest request
    		, final HttpServletResponse response,Flashlet flashlet, FlashletParameters fp) 
    				throws IOException, GoatException {
    	// Chooses the realtime builder only for the realtime data type; every other type takes the
    	// collected path.
    	String data = "";
    	
    	// data type 0 is realtime data, everything else is collected data
    	if(fp.getVariableDataType() == ChartDataConstants.VARIABLE_DATA_TYPE_REAL)
    		data = buildRealTimeData(frc,flashlet,fp);
    	else
    		data = buildCollectionData(frc,flashlet,fp);
    	
        // Every tab in the finished XML, including any inside data values or messages, is replaced
        // by a space.
        data = data.replace('\t', ' ');
        
        return data;
    }
    
    public static String createMessage(String msg, String type) { 
		// The type is used directly as the element name and the message goes into CDATA.
		// createMessage("Timeout", "error") gives
		// <messages><error><![CDATA[Timeout]]></error></messages>.
		StringBuffer sb = new StringBuffer();
		sb.append("<messages>");
		sb.append("<"+type+">");

		sb.append("<![CDATA[");
		sb.append(msg);
		sb.append("]]>");
        
		sb.append("</"+type+">");
		sb.append("</messages>");
		return sb.toString();
    }
    
    @Override
    public String getFlashletData(final FBRequestContext frc, final HttpServletRequest request,
            final HttpServletResponse response, Flashlet flashlet, FlashletParameters fp, boolean override) throws IOException, GoatException {
        //render data object
        String data = getFlashletXMLData(frc,request,response,flashlet,fp);
        
        //if no overwrite -> fin
        if(!override) {
            // Without override the caller gets only the variables XML; with override it is wrapped
            // into the flashboard definition.
            return data;
        }else {
            return mergeDataWithDefinition(frc, fp, data);
        }
    }
    
    @Override
    public void writeFlashletToOutputStream(final FBRequestContext frc, final HttpServletRequest request,
            final HttpServletResponse response, Flashlet flashlet, FlashletParameters fp) throws IOException, GoatException {
        
        // Each placeholder in the template is replaced in a single left-to-right pass through
        // appendReplacement and appendTail.
        String indexhtml = ResourceLoader.getResourceAsString("app/flashboard.html");
        Matcher mat = REPPAT.matcher(indexhtml);
        String charSet = request.getCharacterEncoding();
        // A missing request encoding, or the Java-style name UTF8, is reported to the browser as
        // UTF-8.
        if (charSet == null || "UTF8".equals(charSet)) {
            charSet = "UTF-8";
        }
        String contentType = "text/html; charset=" + charSet;
        
        // These headers ask browsers and proxies not to cache the page, since it embeds live data.
        response.setHeader("Cache-Control","no-cache, must-revalidate, no-store, proxy-revalidate");
        response.setHeader("Pragma","no-cache");
        response.setHeader("Expires","0");
        response.setDateHeader("Last-Modified",(new Date()).getTime());
        response.setContentType(contentType);
        StringBuffer sb = new StringBuffer("");
        while (mat.find()) {
            String found = mat.group(1);
            
            if ("${TITLE}".equals(found)) {
                // Values that may contain backslash or dollar characters are passed through
                // quoteReplacement so appendReplacement inserts them literally.
                mat.appendReplacement(sb,Matcher.quoteReplacement(XML.escape(fp.getFlashboardName())));
            }else if ("${PLUGINSCRIPT}".equals(found)) {
                mat.appendReplacement(sb,Matcher.quoteReplacement(frc.getPluginContext().getPageService().getEventInfrastructureCode()));
            }else if ("${RELEASENUMBER}".equals(found)) {
                mat.appendReplacement(sb,cfg.getClientVersion());
            }else if("${LOCALE_PATH}".equals(found)) {
                mat.appendReplacement(sb,getLocalizedMessagesScript(frc));
            }else if("${DVF_PARAM}".equals(found)) {
                // collect all parameters that are not handled explicitly
                URLParameters urlParams = frc.getURLParameters();
                StringBuffer sbParams = new StringBuffer();
                // we want all free paramters so iterate through parameters and skip
                // all properties that we already handled explicitly or account for
                // in some term 
                HashSet<String> ignoreKeys = new HashSet<String>(Arrays.asList(new String[] {
                    "cssfiledata","height","width","server","flashboard"
                    ,"name","fieldid","timezone","rtl"})
                );
                // Every URL parameter not in the ignore set is appended as "&key=value" with both
                // parts URL-encoded in UTF-8, so foo set to "a b" becomes "&foo=a+b". An empty
                // result replaces the token with nothing.
                Enumeration<?> e = urlParams.propertyNames();
                while (e.hasMoreElements()) {
                    String key = (String)e.nextElement();
                    if (!ignoreKeys.contains(key)) {
                        String val = (String) urlParams.get(key);
                        sbParams.append("&");
                        sbParams.append(URLEncoder.encode(key,"UTF-8"));
                        sbParams.append("=");
                        sbParams.append(URLEncoder.encode(val,"UTF-8"));
                    }
                }
                mat.appendReplacement(sb, Matcher.quoteReplacement(sbParams.toString()));
            }else if("${FLASHBOARD_JSON_DATA}".equals(found)) {
                // The merged definition plus data is requested here, and convertXmlToJsonString
                // already quotes its result for appendReplacement, so no second quoting is
                // applied.
                String fbXml = getFlashletData(frc, request, response, flashlet, fp, true);
                mat.appendReplacement(sb,convertXmlToJsonString(fbXml, true));
            }
           
            
        }
        // Copies the template text after the last placeholder; without it the end of the page
        // would be lost.
        mat.appendTail(sb);
        
        CompressionHelper.compressContents(sb.toString(), request, response, false);
    }
    
    /**
     * Convert a XML text format into a JSON string representation. Use the
     * pretty-print formatting i.e. a json String with indent
     * 
     * @param xmlText
     * @param escapeDoubleQuote: a flag that denotes whether we should escape 
     *                           all escaped double quote characters in the JSON object
     *                           once more.
     * @return
     */
    public static String convertXmlToJsonString(String xmlText, boolean escapeDoubleQuote) {
        // org.json turns elements into nested objects and repeated sibling elements, such as
        // several variable or series elements, into arrays. The result is printed with four-space
        // indentation.
        JSONObject xmlJSONObj = XML.toJSONObject(xmlText);
        String jsonPrettyPrintString = xmlJSONObj.toString(PRETTY_PRINT_INDENT_FACTOR);
        
        //The result is used as a regex replacement string, so \ and $ have to be quoted
        //to end up literally in the substituted text.
        jsonPrettyPrintString = Matcher.quoteReplacement(jsonPrettyPrintString);
        // quoteReplacement has already put a backslash before every backslash and dollar sign.
        // When the flag is set, every backslash directly before a double quote gets one more
        // backslash.
        if (escapeDoubleQuote) {
            jsonPrettyPrintString = jsonPrettyPrintString.replace("\\\"", "\\\\\"");
        }
        
        return jsonPrettyPrintString;
    }
    
    /**
     * Return the path of the Flashboard localized resources script file.
     *  
     * This script file contains localized text that will be displayed in the Flashboard
     * 
     * @param frc
     * @return
     */
    public static String getLocalizedMessagesScript(FBRequestContext frc)
    {
    	//The format of the file is LocalizedMessages_Language_Locale.js or LocalizedMessages_Language.js. It will fall back to LocalizedMessages.js if the file doesn't exist.
    	String filename = "LocalizedMessages";
    	String extension = ".js";
    	String path = "resources/javascript/";
    	// Lookups use the class loader of ResourceLoader, so the paths are resolved from the
    	// classpath root. For locale fr_CA the order is LocalizedMessages_fr_CA.js, then
    	// LocalizedMessages_fr.js, then LocalizedMessages.js.
    	Locale locale = frc.getPluginContext().getLocaleService().getLocale();
    	
    	//Check whether a file with language and locale exit
    	String filepath = path + filename + "_" + locale.toString() + extension;
    	ClassLoader loader = ResourceLoader.class.getClassLoader();
    	URL url = loader.getResource(filepath);
    	if (url == null) {
    		//Now check whether a file exits with the language (no locale)
    		filepath = path + filename + "_" + locale.getLanguage() + extension;
    		url = loader.getResource(filepath);
        	// The default path is returned without checking that it exists. For a locale with no
        	// country, the first two checks look up the same file.
        	if (url == null) {
        		//return the default file
        		filepath = path + filename + extension;
            }
    	} 
    	return filepath; 
	}
	
}
