/*
 * Builds the per-request data for a chart page and writes the HTML page that embeds it.
 * getFlashletData picks real-time statistic data or history/summary collection data from the
 * parameters' variable data type, wraps each visible variable as XML inside a <variables> element,
 * and can splice that into the board's XML definition just before its closing tag. For boards in a
 * fixed name list with real-time data, the XML is replaced by a small script block.
 * writeFlashletToOutputStream first stores the data in ChartImageCache to get a key, then fills
 * ${...} placeholders in an HTML template and sends the result compressed. One shared instance
 * serves all requests and holds no per-request state, only static configuration and constants.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.fbmidtier.cache.ChartImageCache;
import com.prilevel.arsys.fbmidtier.dataserver.ResultSet;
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

/**
 * Stateless renderer used through the single instance from getInstance; every method works only on
 * its arguments, so concurrent requests can share it.
 */
public class FlashDataRenderer implements IChartRenderer
{

    //singleton pattern
    private static FlashDataRenderer renderer = new FlashDataRenderer();

    /**
     * Private so that the static field holds the only instance.
     */
    private FlashDataRenderer()
    {
        // the constructor is made private
    }

    public static IChartRenderer getInstance()
    {
        return renderer;
    }

    /**
     * Read only to fill the ${RELEASENUMBER} placeholder with the client version.
     */
    private static Configuration cfg = Configuration.getInstance();

    /**
     * Matches a whole placeholder such as ${TITLE}: "${", one or more characters other than "}",
     * then "}". Group 1 is the full token with braces, which is what writeFlashletToOutputStream
     * compares against.
     */
    private static final Pattern REPPAT = Pattern.compile("(\\$\\{[^\\}]+\\})");
    /**
     * Substituted verbatim for ${FLASHURL}; FLASHID below is substituted for both ${FLASHSRC} and
     * ${FLASHID}.
     */
    public static final String FLASHURL = "plugins/Flashboard/resources/swf/";
    public static final String FLASHID = "Flashboard";

    /**
     * History form of <values>: a series holds exactly one name, written inside CDATA so
     * characters such as < or & in the name need no escaping.
     */
    private void appendValuesInfo(StringBuilder sb, HistoryResultSetAdapter hsa, VariableParameters varParam,
                                  String seriesName)
    {
        sb.append("<values>");
        sb.append("<![CDATA[");
        sb.append(seriesName);
        sb.append("]]>");
        sb.append("</values>");
    }

    /**
     * Statistic form of <values>: the variable's row keys joined by tabs with no trailing tab, so
     * rows A and B give "A\tB".
     */
    private void appendValuesInfo(StringBuilder sb, StatisticResultSetAdapter sra, VariableParameters varParam)
    {
        sb.append("<values>");
        sb.append("<![CDATA[");
        Iterator itr = sra.getRowKeys(varParam.getVariableName()).iterator();
        while (itr.hasNext())
        {
            sb.append(itr.next().toString());
            if (itr.hasNext())
            {
                sb.append('\t');
            }
        }
        sb.append("]]>");
        sb.append("</values>");
    }

    /**
     * Writes one line per item as "x<TAB>y", lines separated by newlines with none after the last.
     * A null y is written as 0.0, so items (1000, 5) and (2000, null) give "1000\t5.0\n2000\t0.0".
     */
    private void appendDataInfo(StringBuilder sb, HistoryResultSetAdapter hsa, VariableParameters varParam, int seriesIndex)
    {
        sb.append("<data>");
        sb.append("<![CDATA[");

        int num = 0;
        String varName = varParam.getVariableName();

        // The item count is per series, so each series of a variable can have a different number
        // of points.
        num = hsa.getItemCount(varName, seriesIndex); // item count

        for (int i = 0; i < num; i++)
        {
            if (i != 0) sb.append('\n');
            sb.append("" + hsa.getXValue(varName, seriesIndex, i)); //append timestamp

            Number val = hsa.getYValue(varParam.getVariableName(), seriesIndex, i);
            double resValue = 0.0;
            if (val != null) resValue = val.doubleValue();

            sb.append('\t');
            sb.append("" + resValue);
        }
        sb.append("]]>");
        sb.append("</data>");
    }

    /**
     * Writes one line per column key: the label, then a tab and the value for each row in row
     * order, so columns Q1 and Q2 over two rows give "Q1\t3.0\t4.0\nQ2\t1.0\t0.0". Also builds and
     * returns a qualification template from the first StatisticValueInfo values, or "" when none
     * can be built.
     */
    private String appendDataInfo(StringBuilder sb, StatisticResultSetAdapter sra, VariableParameters varParam, int gbfields[])
    {
        sb.append("<data>");
        sb.append("<![CDATA[");

        List colList = sra.getColumnKeys(varParam.getVariableName());

        Iterator colItr = colList.iterator();
        int num = 0;
        boolean bCheck = false;
        String qual = "";
        boolean primQualHasQuote = false;
        boolean secQualHasQuote = false;
        while (colItr.hasNext())
        {
            String label = colItr.next().toString();
            // An empty label becomes a single space so every line still starts with a token before
            // its first tab.
            if (label == null || label.length() == 0) label = " ";
            sb.append(label);
            num = sra.getColumnIndex(label);
            // A label with no known column index reads column 0 rather than failing.
            if (num == -1) num = 0;
            int rcount = sra.getRowCount(varParam.getVariableName());
            for (int j = 0; j < rcount; j++)
            {
                Number val = sra.getValue(varParam.getVariableName(), j, num);

                // The qualification work runs only for StatisticValueInfo values and only while
                // bCheck is false; other Number types just contribute their numeric value.
                if (!bCheck && val != null && (val instanceof StatisticValueInfo))
                {
                    //do this once. I assume that qual is the
                    //same every time.
                    try
                    {
                        qual = CustomURLGenerator.getMainQueryAsString((StatisticValueInfo) val);
                        String primQual = CustomURLGenerator.getPrimaryGroupQueryAsString((StatisticValueInfo) val);
                        String secQual = CustomURLGenerator.getSecondaryGroupQueryAsString((StatisticValueInfo) val);

                        //require the non escaped quotes to detect if we need to
                        //escape the replace string as well.
                        if (primQual != null)
                        {
                            int id = ((StatisticValueInfo) val).getPrimaryGroupId();
                            // Builds the field test text for the group-by field id, e.g. id 7
                            // gives "'7' =", which is searched for in the group qualifier.
                            String expr = "'" + id + "' =";
                            //search the PQ for the primary group by field
                            if (primQual.indexOf(expr) != -1)
                            {
                                if (primQual.indexOf("\"") != -1)
                                {
                                    primQualHasQuote = true;
                                }
                                // The group qualifier's specific value is discarded and replaced
                                // by "'7' ={0}", leaving a {0} placeholder for the primary group
                                // value.
                                primQual = expr + "{0}";

                                if (qual.length() > 0)
                                {
                                    // Parts are joined with AND, e.g. main query "'1' = 2" plus
                                    // the primary part gives "'1' = 2 AND '7' ={0}".
                                    qual = qual + " AND " + primQual;
                                }
                                else
                                {
                                    qual = primQual;
                                }
                            }
                        }
                        if (secQual != null)
                        {
                            int id = ((StatisticValueInfo) val).getSecondaryGroupId();
                            String expr = "'" + id + "' =";
                            //search the SQ for the secondary group by field.
                            //must have the = because if it doesnt it wont contain the gb field
                            //and will pick up other parts of the query.
                            if (secQual.indexOf(expr) != -1)
                            {
                                //if the SQ has a quote, the {1} placeholder
                                //gets quoted as well
                                if (secQual.indexOf("\"") != -1)
                                {
                                    secQualHasQuote = true;
                                }
                                // Same rewrite as the primary case but with {1}, so the two group
                                // values stay distinguishable in the template.
                                secQual = expr + "{1}";
                                if (qual.length() > 0)
                                {
                                    qual = qual + " AND " + secQual;
                                }
                                else
                                {
                                    qual = secQual;
                                }
                            }
                        }

                        //fixes up the way customURL generator writes quotes.
                        qual = qual.replaceAll("\\\\\"", "\"");
                    }
                    catch (GoatException ge)
                    {
                        // A failed lookup yields an empty qualification, which also sets bCheck
                        // below so later values skip this block.
                        qual = "";
                    }
                    // Once the qualification is empty, bCheck stops further attempts for all
                    // remaining values and columns.
                    if (qual.length() == 0)
                    {
                        bCheck = true;
                    }
                }

                double resValue = 0.0;
                if (val != null) resValue = val.doubleValue();

                sb.append('\t');
                sb.append("" + resValue);
            }
            // When the source group qualifier contained a double quote, its placeholder is wrapped
            // in quotes too, e.g. {0} becomes "{0}", matching how that qualifier quoted its value.
            if (primQualHasQuote) qual = qual.replace("{0}", "\"{0}\"");
            if (secQualHasQuote) qual = qual.replace("{1}", "\"{1}\"");
            if (colItr.hasNext()) sb.append('\n');
        }
        sb.append("]]>");
        sb.append("</data>");
        return qual;
    }

    /**
     * Returns the locale's short date pattern upper-cased; a pattern "M/d/yy" becomes "M/D/YY".
     */
    public static String getDateFormat(Locale locale)
    {
        SimpleDateFormat df =
                (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
        return df.toPattern().toUpperCase();
    }

    /**
     * Returns the short date-time pattern upper-cased, so "M/d/yy h:mm a" becomes "M/D/YY H:MM A";
     * this string is what the format attribute of a date renderer receives.
     */
    public static String getDateTimeFormat(Locale locale)
    {
        SimpleDateFormat df =
                (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
        return df.toPattern().toUpperCase();
    }

    /**
     * Returns only the locale's currency symbol, not a number pattern.
     */
    public static String getCurrencyFormat(Locale locale)
    {
        return new DecimalFormatSymbols(locale).getCurrencySymbol();
    }

    /**
     * Writes one <variable> element for a statistic variable: attributes for server, form, view,
     * optional event type and group-by field ids, then a <series> with optional value maps, values
     * and data, then a <qual> element. Nothing is written when the request context knows no
     * variable of that name.
     */
    private void appendVariableInfo(FBRequestContext frc, StringBuilder sb, StatisticResultSetAdapter sra, VariableParameters varParam)
    {
        try
        {
            String varName = varParam.getVariableName();
            FlashboardVariable var = frc.getVariable(varName);

            if (var != null)
            {
                String form = var.getForm();
                String vui = var.getFormView();
                if (vui == null) vui = "";
                // The view falls back to "", the qualifier is emitted for the request's server,
                // and a null result also becomes "".
                String qual = new Qualifier(var.getQueryAsQualObj(), frc.getServer()).emitAR();
                if (qual == null) qual = "";
                String eventtype = var.getEventType();
                sb.append("<variable name=\"");
                sb.append(varName);
                // Date renderer attributes are added only when the chart's x axis shows time;
                // otherwise the values stay plain labels.
                if (frc.getFlashlet().getParameters().getXaxisDisplaysTime() == true)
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
                if (eventtype != null)
                {
                    sb.append("\" eventtype=\"");
                    sb.append(eventtype);
                }
                // Only the first two field ids are written, as primary and secondary group-by ids;
                // a null or empty list adds neither attribute.
                int gbfields[] = var.getFieldList();
                if (gbfields != null && gbfields.length > 0)
                {
                    sb.append("\" primarygroupbyfieldid=\"");
                    sb.append("" + gbfields[0]);
                    if (gbfields.length > 1)
                    {
                        sb.append("\" secondarygroupbyfieldid=\"");
                        sb.append("" + gbfields[1]);
                    }
                }
                sb.append("\">");
                sb.append("<series>");
                // Value maps are tab-separated enum labels in index order; a null list omits the
                // element entirely.
                List enumList = sra.getEnumKeys(varParam.getVariableName());
                if (enumList != null)
                {
                    sb.append("<valuemap>");
                    sb.append("<![CDATA[");
                    for (int i = 0; i < enumList.size(); i++)
                    {
                        if (i != 0) sb.append("\t");
                        sb.append((String) enumList.get(i));
                    }
                    sb.append("]]>");
                    sb.append("</valuemap>");
                }
                List secEnumList = sra.getSecEnumKeys(varParam.getVariableName());
                if (secEnumList != null)
                {
                    sb.append("<secondaryvaluemap>");
                    sb.append("<![CDATA[");
                    for (int i = 0; i < secEnumList.size(); i++)
                    {
                        if (i != 0) sb.append("\t");
                        sb.append((String) secEnumList.get(i));
                    }
                    sb.append("]]>");
                    sb.append("</secondaryvaluemap>");
                }

                appendValuesInfo(sb, sra, varParam);
                // Values must precede data, and the <qual> element carries the template returned
                // by appendDataInfo, so the qualification is only known after the data pass.
                qual = appendDataInfo(sb, sra, varParam, gbfields);
                sb.append("</series>");
                sb.append("<qual>");
                sb.append("<![CDATA[");
                sb.append(qual);
                sb.append("]]>");
                sb.append("</qual>");
                sb.append("</variable>");
            }
        }
        catch (GoatException e)
        {
        }
    }

    /**
     * Writes one <variable> for a history variable; it is always marked with a date renderer,
     * since x values are timestamps, and gets one <series> per series index of the variable.
     */
    private void appendVariableInfo(FBRequestContext frc, StringBuilder sb, HistoryResultSetAdapter hsa, VariableParameters varParam)
    {
        sb.append("<variable name=\"");
        sb.append(varParam.getVariableName());
        sb.append("\" renderer=\"date\" format=\"");
        sb.append(getDateTimeFormat(frc.getPluginContext().getLocaleService().getLocale()));
        sb.append("\">");

        String varName = varParam.getVariableName();

        int seriesCount = hsa.getSeriesCount(varName);

        for (int i = 0; i < seriesCount; i++)
        {
            sb.append("<series>");
            appendValuesInfo(sb, hsa, varParam, hsa.getSeriesName(varName, i));
            appendDataInfo(sb, hsa, varParam, i);
            sb.append("</series>");
        }

        sb.append("</variable>");
    }

    /**
     * Concatenates a <variable> element for each visible variable in list order, then, when top
     * group-by is on (getTopGBNum() > 0), a <topgbinfo> block with all series names and, if
     * requested, the data of the series named by the other alias.
     */
    private String getXMLDataFromCollection(FBRequestContext frc, HistoryResultSetAdapter hsa, FlashletParameters fp)
    {
        StringBuilder sb = new StringBuilder();

        List visibileVars = fp.getVisibleVariablesParameters();

        for (int ii = 0; ii < visibileVars.size(); ii++)
        {
            VariableParameters params = (VariableParameters) visibileVars.get(ii);
            appendVariableInfo(frc, sb, hsa, params);
        }

        if (fp.getTopGBNum() > 0)
        {
            sb.append("<topgbinfo>");
            sb.append("<series>");
            sb.append("<values>");
            sb.append("<![CDATA[");
            int scount = hsa.getSeriesCount();
            int othindex = -1;
            for (int i = 0; i < scount; i++)
            {
                if (i > 0) sb.append("\t");
                String sname = hsa.getSeriesName(i);
                // A null series name becomes a space so the tab-separated list keeps one slot per
                // series.
                if (sname == null) sname = " ";
                if (sname.equals(fp.getTopGBOtherAlias()))
                {
                    // If several series carry the other alias, the last one wins.
                    othindex = i;
                }
                sb.append(sname);
            }
            sb.append("]]>");
            sb.append("</values>");

            // The other series' data is written only when showing it is enabled and a series with
            // that alias exists; otherwise <series> holds only <values>.
            if (fp.isTopGBShowOther() && othindex != -1)
            {
                sb.append("<data>");
                sb.append("<![CDATA[");

                int num = hsa.getItemCount(othindex);
                for (int i = 0; i < num; i++)
                {
                    if (i != 0) sb.append('\n');
                    sb.append("" + hsa.getXValue(othindex, i));
                    Number val = hsa.getYValue(othindex, i);
                    double resValue = 0.0;
                    if (val != null) resValue = val.doubleValue();
                    sb.append('\t');
                    sb.append("" + resValue);
                }
                sb.append("]]>");
                sb.append("</data>");
            }
            sb.append("</series>");
            sb.append("</topgbinfo>");
        }
        return sb.toString();
    }

    /**
     * Statistic counterpart of getXMLDataFromCollection: variables first, then an optional
     * <topgbinfo> block whose values are the row keys and whose data is the other-alias row.
     */
    public String getXMLDataFromStat(FBRequestContext frc, StatisticResultSetAdapter sra, FlashletParameters fp)
    {
        StringBuilder sb = new StringBuilder();

        List visibileVars = fp.getVisibleVariablesParameters();

        for (int ii = 0; ii < visibileVars.size(); ii++)
        {
            VariableParameters params = (VariableParameters) visibileVars.get(ii);
            appendVariableInfo(frc, sb, sra, params);
        }

        if (fp.getTopGBNum() > 0)
        {
            sb.append("<topgbinfo>");
            sb.append("<series>");
            sb.append("<values>");
            sb.append("<![CDATA[");
            Iterator itr = sra.getRowKeys().iterator();
            int ind = -1;
            while (itr.hasNext())
            {
                String alias = itr.next().toString();
                if (alias.equals(fp.getTopGBOtherAlias()))
                {
                    // The row index is looked up by name, so ind is a row position in the adapter,
                    // not the position in the key list.
                    ind = sra.getRowIndex(alias);
                }

                sb.append(alias);
                if (itr.hasNext()) sb.append('\t');
            }
            sb.append("]]>");
            sb.append("</values>");

            List colList = sra.getColumnKeys();
            Iterator colItr = colList.iterator();
            // Each column becomes one "label<TAB>value" line for the other row; a null value is
            // written as 0.0 and an unknown column reads column 0.
            if (fp.isTopGBShowOther() && ind != -1)
            {
                sb.append("<data>");
                sb.append("<![CDATA[");
                int num = 0;
                while (colItr.hasNext())
                {
                    String label = colItr.next().toString();
                    if (label == null || label.length() == 0) label = " ";
                    sb.append(label);
                    sb.append("\t");
                    num = sra.getColumnIndex(label);
                    if (num == -1) num = 0;
                    Number val = sra.getValue(ind, num);

                    double resValue = 0.0;
                    if (val != null) resValue = val.doubleValue();
                    sb.append("" + resValue);

                    if (colItr.hasNext()) sb.append('\n');
                }
                sb.append("]]>");
                sb.append("</data>");
            }

            sb.append("</series>");
            sb.append("</topgbinfo>");
        }
        return sb.toString();
    }

    /**
     * Splices the data into the board definition before its last </flashboard> tag, appends
     * <additionalproperties> and closes the tag again. With no definition, the data is returned
     * alone; a definition without the tag is kept whole and still gets a closing tag. E.g.
     * "<flashboard><x/></flashboard>" plus "<variables/>" gives
     * "<flashboard><x/><variables/>…</flashboard>".
     */
    private String mergeDataWithDefinition(FBRequestContext frc, FlashletParameters fp, String data)
    {
        StringBuilder sb = new StringBuilder();
        boolean xmldef = false;
        String def = fp.getDef();
        if (def != null)
        {
            int index = def.lastIndexOf("</flashboard>");
            if (index != -1)
            {
                def = def.substring(0, index);
            }
            sb.append(def);
            xmldef = true;
        }
        sb.append(data);
        if (xmldef)
        {
            URLParameters urlParams = frc.getURLParameters();
            // The element is written whenever the static parameter list is non-empty, even if no
            // parameter has a value, which gives "<additionalproperties />".
            if (URLParameters.ADDITIONAL_PARAMS.size() > 0)
            {
                sb.append("<additionalproperties ");
                // Iterates over a copy, so the shared static list is only read here.
                Iterator<String> it = new ArrayList<String>(URLParameters.ADDITIONAL_PARAMS).iterator();

                // De-Duplicate the params added in the list
                // ADDITIONAL_PARAMS
                List<String> processed = new ArrayList<String>();

                while (it.hasNext())
                {
                    String param = it.next();
                    String val = urlParams.getProperty(param);
                    // Missing or empty values are skipped, and a name appearing twice in the list
                    // is written once, as attributes must be unique within one element.
                    if (val != null && val.length() > 0 && !processed.contains(param))
                    {
                        // The value is XML-escaped because it is placed inside a double-quoted
                        // attribute.
                        sb.append(param + "=\"" + XMLWriter.escape(val) + "\" ");
                        processed.add(param);
                    }
                }
                sb.append("/>");
            }
            sb.append("</flashboard>");
        }
        return sb.toString();
    }

    /**
     * Fetches history, history-till-date or summary result sets depending on the data type and
     * renders them through the matching adapter. Any GoatException while fetching becomes an
     * <error> message inside <variables>, so the caller always gets a well-formed element.
     */
    private String buildCollectionData(FBRequestContext frc, Flashlet flashlet, FlashletParameters fp) throws GoatException
    {
        StringBuilder sb = new StringBuilder();
        String errorData = null;
        sb.append("<variables>");
        try
        {
            FlashboardDataSource fds = flashlet.getDataSource(frc);
            HistoryResultSetAdapter hsa = null;
            if (fp.getVariableDataType() == ChartDataConstants.VARIABLE_DATA_TYPE_HISTORY)
            {
                ResultSet[] results = fds.getHistoryResultSets(frc);
                hsa = new HistoryResultSetAdapter(frc, fp, results);
            }
            else if (fp.getVariableDataType() == ChartDataConstants.VARIABLE_DATA_TYPE_HISTORY_TILL_DATE)
            {
                ResultSet[] results = fds.getHistoryRealTimeResultSets(frc);
                hsa = new HistoryResultSetAdapter(frc, fp, results);
            }
            else
            {
                ResultSet[] results = fds.getSummaryResultSets(frc);
                // Any type other than the two history types is treated as summary data; the
                // adapter can be held in hsa because it is a HistoryResultSetAdapter subtype.
                hsa = new SummaryResultSetAdapter(frc, fp, results);
            }

            // Appended only after the whole XML is built, so a failure leaves no partial variable
            // data before the message.
            sb.append(getXMLDataFromCollection(frc, hsa, fp));
        }
        catch (GoatException gex)
        {
            errorData = gex.getLocalizedMessage();
        }

        if (errorData != null)
        {
            sb.append("<messages>");
            sb.append(createMessage(errorData, "error"));
            sb.append("</messages>");
        }
        sb.append("</variables>");

        return sb.toString();
    }

    /**
     * Fetches statistic result sets and renders them as XML in the same <variables> wrapper with
     * error handling as buildCollectionData. For boards accepted by canReplaceFlex the finished
     * XML is discarded and replaced by a script block.
     */
    private String buildRealTimeData(FBRequestContext frc, Flashlet flashlet, FlashletParameters fp) throws GoatException
    {
        StringBuilder sb = new StringBuilder();
        String errorData = null;
        sb.append("<variables>");
        try
        {
            FlashboardDataSource fds = flashlet.getDataSource(frc);

            ResultSet results[] = fds.getStatisticResultSets(frc);

            StatisticResultSetAdapter sra =
                    new StatisticResultSetAdapter(frc, fp, results);

            sb.append(getXMLDataFromStat(frc, sra, fp));
        }
        catch (GoatException gex)
        {
            errorData = gex.getLocalizedMessage();
        }

        if (errorData != null)
        {
            sb.append("<messages>");
            sb.append(createMessage(errorData, "error"));
            sb.append("</messages>");
        }
        sb.append("</variables>");
        // The script path fetches its own result sets from the context's data source; a
        // GoatException there is not caught here and reaches the caller.
        if (canReplaceFlex(fp))
        {
            String jsonData = getJsonFormattedDataForNonFlexRendering(frc);
            sb = new StringBuilder();
            sb.append(jsonData);
        }
        return sb.toString();
    }

    /**
     * Reads the first value of the first statistic result set, drops any fractional part, formats
     * it with getCoolFormattedNumber and returns a script element defining realTimeData with form,
     * stats and title. With no result sets or no rows the value is "0".
     */
    private String getJsonFormattedDataForNonFlexRendering(FBRequestContext fbRequestContext)
            throws GoatException
    {
        String val = "0";
        FlashboardDataSource fbDataSource = fbRequestContext.getDataSource();
        ResultSet[] results = fbDataSource.getStatisticResultSets(fbRequestContext);

        if (results != null && results[0] != null)
        {
            int rowCount = results[0].getRowCount();
            if (rowCount > 0)
            {
                val = (results[0].getValue() != null) ? results[0].getValue().toString() : "";
                // A missing, empty or literal "null" value counts as zero.
                if (val == null || val.length() == 0 || val.equalsIgnoreCase("null"))
                {
                    val = "0";
                }
                int indexOfDecimal = val.indexOf(".");
                if (indexOfDecimal > -1)
                {
                    // Truncates at the decimal point rather than rounding, so "1234.7" becomes
                    // "1234".
                    val = val.substring(0, indexOfDecimal);
                }
            }
        }

        // Long.parseLong throws NumberFormatException when the remaining text is not an integer
        // string.
        long longVal = Long.parseLong(val);
        val = getCoolFormattedNumber(longVal);
        FlashletParameters flashletParams = fbRequestContext.getFlashlet().getParameters();

        // Form id and title pass through escapeScriptString, while stats needs no escaping as it
        // is produced by getCoolFormattedNumber; a null id or title is appended as the text null.
        return new StringBuilder().append("<script id=\"realTimeDataScript\">")
                .append("var realTimeData = {")
                .append("  form: \"").append(escapeScriptString(fbDataSource.getID())).append("\",")
                .append("  stats: \"").append(val).append("\",")
                .append("  title: \"").append(escapeScriptString(flashletParams.getChartTitle())).append("\"")
                .append("}")
                .append("</script>").toString();
    }

    private static String escapeScriptString(String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029')
            {
                out.append(String.format("\\u%04X", (int) c));
            }
            else
            {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Scales a count by powers of 1000 and adds a unit letter. 1234 gives exp = floor(log 1234 /
     * log 1000) = 1 and "1.2 k"; 2500000 gives exp 2 and "2.5 M". Counts below 1000, including
     * negatives, are returned unscaled; String.format uses the default locale, so the decimal
     * separator can differ.
     */
    public String getCoolFormattedNumber(long count)
    {
        if (count < 1000)
        {
            return "" + count;
        }
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.1f %c",
                count / Math.pow(1000, exp),
                "kMGTPE".charAt(exp - 1));
    }

    /**
     * Dispatches on data type: real-time data goes to buildRealTimeData, every other type to
     * buildCollectionData.
     */
    private String getFlashletXMLData(FBRequestContext frc, HttpServletRequest request, HttpServletResponse response, Flashlet flashlet, FlashletParameters fp) throws IOException, GoatException
    {
        String data = "";
        if (fp.getVariableDataType() == ChartDataConstants.VARIABLE_DATA_TYPE_REAL)
        {
            data = buildRealTimeData(frc, flashlet, fp);
        }
        else
        {
            data = buildCollectionData(frc, flashlet, fp);
        }
        return data;
    }

    /**
     * Builds the full, merged data and stores it in ChartImageCache under the user context; the
     * returned key is what the page later uses for ${FLASHKEY}.
     */
    private String getFlashletKey(FBRequestContext frc, HttpServletRequest request, HttpServletResponse response, Flashlet flashlet, FlashletParameters fp) throws IOException, GoatException
    {
        return ChartImageCache.getInstance().addChart(frc.getUserContext(),new XMLChartInfo ( getFlashletData(frc,request,response,flashlet,fp,true)));
    }

    /**
     * Wraps a message in an element named by type, e.g. ("x", "error") gives
     * "<error><![CDATA[x]]></error>".
     */
    public static String createMessage(String msg, String type)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<" + type + ">");
        sb.append("<![CDATA[");
        sb.append(msg);
        sb.append("]]>");
        sb.append("</" + type + ">");
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see com.prilevel.arsys.fbmidtier.render.IChartRenderer#getFlashletData(com.prilevel.arsys.fbmidtier.servlet.FBRequestContext, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.prilevel.arsys.fbmidtier.render.Flashlet, com.prilevel.arsys.fbmidtier.servlet.FlashletParameters, boolean)
     */
    @Override
    public String getFlashletData(FBRequestContext frc, HttpServletRequest request, HttpServletResponse response, Flashlet flashlet, FlashletParameters fp, boolean override) throws IOException, GoatException
    {
        // With override false the raw <variables> XML (or script block) is returned; with override
        // true, script output is still returned as is, and XML output is merged into the board
        // definition.
        String data = getFlashletXMLData(frc, request, response, flashlet, fp);

        if (!override)
        {
            return data;
        }

        if (canReplaceFlex(fp))
        {
            return data;
        }

        return mergeDataWithDefinition(frc, fp, data);
    }

    /**
     * Board names for which the real-time data is rendered as the script block and served with its
     * own HTML template instead of the XML-based chart page.
     */
    private static final List<String> AR_SG_DASHBOARD_FB_LIST =
            Arrays.asList("AR System Server Group:ApplicationPending",
                    "AR System Server Group:FT_Pending",
                    "AR System Server Group:LongestNotSent",
                    "AR System Server Group:Email Messages Pending",
                    "AR System Server Group:CAI Events",
                    "AR System Server Group:Sys Action");

    /**
     * Both conditions are needed: real-time data type and a board name in the list above; any
     * other type or name keeps the XML path.
     */
    private boolean canReplaceFlex(FlashletParameters fp)
    {
        return fp.getVariableDataType() == ChartDataConstants.VARIABLE_DATA_TYPE_REAL &&
                AR_SG_DASHBOARD_FB_LIST.contains(fp.getFlashboardName());
    }

    /* (non-Javadoc)
     * @see com.prilevel.arsys.fbmidtier.render.IChartRenderer#writeFlashletToOutputStream(com.prilevel.arsys.fbmidtier.servlet.FBRequestContext, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.prilevel.arsys.fbmidtier.render.Flashlet, com.prilevel.arsys.fbmidtier.servlet.FlashletParameters)
     */
    @Override
    public void writeFlashletToOutputStream(FBRequestContext frc, HttpServletRequest request, HttpServletResponse response, Flashlet flashlet, FlashletParameters fp) throws IOException, GoatException
    {
        // Computing the key first builds the data once; if the template also contains
        // ${FLASHXMLDATA}, the data is built again there.
        String flashkey = getFlashletKey(frc, request, response, flashlet, fp);
        String indexhtml = ResourceLoader.getResourceAsString("resources/html/index.html");
        if (canReplaceFlex(fp))
        {
            // The script-based boards use their own template, which is fed by the realTimeData
            // script.
            indexhtml = ResourceLoader.getResourceAsString("server_group_fb_index.html");
        }
        Matcher mat = REPPAT.matcher(indexhtml);

        String charSet = request.getCharacterEncoding();
        // A missing charset or the name "UTF8" is normalised to "UTF-8" for the Content-Type
        // header.
        if (charSet == null || "UTF8".equals(charSet))
        {
            charSet = "UTF-8";
        }
        String contentType = "text/html; charset=" + charSet;
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Last-Modified", new Date().getTime());
        response.setContentType(contentType);

        // Matcher.appendReplacement and appendTail write into this buffer.
        StringBuffer sb = new StringBuffer("");

        // Unrecognised tokens get no appendReplacement call, so the next replacement or appendTail
        // copies them into the output unchanged.
        while (mat.find())
        {
            String found = mat.group(1);

            if ("${TITLE}".equals(found))
            {
                String title = fp.getFlashboardName();
                // The title is XML-escaped for the page and then quoted, so characters such as $
                // in it are taken literally.
                mat.appendReplacement(sb, Matcher.quoteReplacement(title == null ? "" : XMLWriter.escape(title)));
            }
            else if ("${FLASHKEY}".equals(found))
            {
                //escape '$' so the key is taken literally by appendReplacement.
                flashkey = flashkey.replaceAll("\\$", "\\\\\\$");
                mat.appendReplacement(sb, flashkey);
            }
            else if ("${PLUGINSCRIPT}".equals(found))
            {
                mat.appendReplacement(sb, Matcher.quoteReplacement(frc.getPluginContext().getPageService().getEventInfrastructureCode()));
            }
            else if ("${FLASHSRC}".equals(found))
            {
                mat.appendReplacement(sb, FLASHID);
            }
            else if ("${FLASHID}".equals(found))
            {
                mat.appendReplacement(sb, FLASHID);
            }
            else if ("${FLASHURL}".equals(found))
            {
                mat.appendReplacement(sb, FLASHURL);
            }
            else if ("${RELEASENUMBER}".equals(found))
            {
                mat.appendReplacement(sb, cfg.getClientVersion());
            }
            else if ("${LOCALE_PATH}".equals(found))
            {
                // Inserts the path of the best matching localisation script, not its content.
                mat.appendReplacement(sb, getLocalizedMessagesScript(frc));
            }
            else if ("${DVF_PARAM}".equals(found))
            {
                URLParameters urlParams = frc.getURLParameters();
                StringBuilder sbParams = new StringBuilder();
                // Keys that carry the page's own sizing, server, board and locale settings are
                // left out of the forwarded parameters.
                HashSet<String> ignoreKeys = new HashSet<String>(
                        Arrays.asList("cssfiledata",
                                "height",
                                "width",
                                "server",
                                "flashboard",
                                "name",
                                "fieldid",
                                "timezone",
                                "rtl"));

                // Every other URL parameter is appended as &key=value with both parts URL-encoded,
                // e.g. key a with value "b c" gives "&a=b+c".
                for (Enumeration<?> e = urlParams.propertyNames(); e.hasMoreElements();)
                {
                    String key = (String) e.nextElement();

                    if (!ignoreKeys.contains(key))
                    {
                        String val = (String) urlParams.get(key);
                        sbParams.append("&");
                        sbParams.append(URLEncoder.encode(key, "UTF-8"));
                        sbParams.append("=");
                        sbParams.append(URLEncoder.encode(val, "UTF-8"));
                    }
                }
                mat.appendReplacement(sb, Matcher.quoteReplacement(sbParams.toString()));
            }
            else if ("${PATH}".equals(found))
            {
                mat.appendReplacement(sb, Renderer.getLeadingURL(request).toString());
            }
            else if ("${FLASHXMLDATA}".equals(found))
            {
                // The data goes into a single-quoted script string. quoteReplacement runs first so
                // the later escapes survive appendReplacement's own unescaping: the quote
                // replacement inserts two backslashes before each quote and appendReplacement
                // reduces them to one, so a'b appears in the page as a\'b and a newline as \n.
                String fbXml = getFlashletData(frc, request, response, flashlet, fp, true);
                fbXml = Matcher.quoteReplacement(fbXml);
                fbXml = fbXml.replaceAll("'", "\\\\\\\\'").replaceAll("\n", "\\\\\\\\n");
                mat.appendReplacement(sb, fbXml);
            }

        }
        // Copies the template text after the last placeholder; without it the page would end at
        // the final replacement.
        mat.appendTail(sb);
        // The completed page is written to the response through CompressionHelper rather than
        // directly.
        CompressionHelper.compressContents(sb.toString(), request, response, false);

    }

    /**
     * Finds the localisation script for the request locale, trying the full locale first, then the
     * language only, then the unsuffixed file. E.g. fr_CA looks for LocalizedMessages_fr_CA.js,
     * then LocalizedMessages_fr.js, and otherwise returns LocalizedMessages.js without checking it
     * exists.
     */
    public static String getLocalizedMessagesScript(FBRequestContext frc)
    {
        String filename = "LocalizedMessages";
        String extension = ".js";
        String path = "resources/javascript/";
        //get the core locale
        Locale locale = frc.getPluginContext().getLocaleService().getLocale();
        String filepath = path + filename + "_" + locale.toString() + extension;
        // Resources are looked up through ResourceLoader's class loader, so the paths are
        // class-path relative.
        ClassLoader loader = ResourceLoader.class.getClassLoader();
        URL url = loader.getResource(filepath);

        if (url == null)
        {
            filepath = path + filename + "_" + locale.getLanguage() + extension;
            url = loader.getResource(filepath);
            if (url == null)
            {
                filepath = path + filename + extension;
            }
        }
        return filepath;
    }
}
