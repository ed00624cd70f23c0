/*
 * Emits an HTML page where the user picks one customizable flashlet parameter from a drop-down,
 * edits its value and posts every value to the servlet's /Flashboard/params path. The constructor
 * works out the background styles and CSS inputs, and rejects a flashlet with nothing to
 * customize. writeHeadContent emits the JavaScript the body depends on. setValue shows the editor
 * for the selected parameter and loads its value from the field of the same name; addValue copies
 * the editor's value back. The head must therefore be written before writeBodyTag, whose onLoad
 * calls setValue. writeBodyContent writes the parameter list, the editors and one hidden field for
 * each remaining parameter.
 */
package com.prilevel.arsys.fbmidtier.render.form;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.fbmidtier.render.Renderer;
import com.prilevel.arsys.fbmidtier.servlet.ChartDataConstants;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.share.HTMLWriter;
import com.prilevel.arsys.share.MessageTranslation;

import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;

import javax.servlet.http.HttpServletRequest;

public class FlatCustomizationForm extends CustomizationForm
{
    /**
     * Keys are display names and values are parameter names, and the drop-down lists them in key
     * order.
     */
    private SortedMap customizableParams;
    private String styleStr;
    private String bodyStyleStr;
    private String cssStyle;
    private String cssFileLinkData;

    protected FlatCustomizationForm(HttpServletRequest request, FlashletParameters fp, Properties urlProps) throws GoatException
    {
        super(request, fp, urlProps);

        // getRGB yields ARGB, and substring(2) drops the alpha digits. For example, opaque white
        // 0xFFFFFFFF gives "ffffffff", which becomes "ffffff".
        String colorStr = Integer.toHexString(((Color) fp.getBackgroundColor().createPaint()).getRGB()).substring(2);
        // The style attribute is left open; writeBodyTag and writeBodyContent print its closing
        // quote right after it.
        styleStr = "style=\"border-width: 0; padding: 0; margin: 0; background-color: #" + colorStr;
        bodyStyleStr = "style=\"padding: 0; margin: 0; background-color: #" + colorStr;

        // Both CSS values are optional and are printed into the head only when present; the file
        // link data is written as given.
        cssStyle = urlProps.getProperty("cssstyle");
        cssFileLinkData = urlProps.getProperty("cssfiledata");

        this.customizableParams = getFlashletParameters().getCustomizableParams();
        // Rejecting an empty map here lets the writers assume the drop-down has at least one
        // option.
        if (this.customizableParams.size() == 0)
        {
            // error!! nothing to customize
            throw new GoatException(3620);
        }
    }

    public void writeHeadContent(java.io.PrintWriter out) throws GoatException
    {
        out.println("<SCRIPT>");
        writeHeadFunctions(out);
        out.println("</SCRIPT>");
        if (cssFileLinkData != null)
        {
            out.println(cssFileLinkData);
        }

        if (cssStyle != null)
        {
            out.println("<style type=\"text/css\">");
            // Rewriting "</" as "<\/" keeps the style text from holding a sequence such as
            // "</style>" that would end the block early.
            out.println(cssStyle.replace("</", "<\\/"));
            out.println("</style>");
        }
    }

    private void writeHeadFunctions(java.io.PrintWriter out)
    {
        // On submit the visible editor's value is first saved into its field, then the editor is
        // refreshed; returning true lets the POST go ahead.
        out.println("function handleSubmit() {");
        out.println("   addValue();");
        out.println("   setValue();");
        out.println("   return true;");
        out.println("}");
        out.println();
        out.println("function addValue() {");
        out.println("   var custForm = document.customizeForm;");
        out.println("   var paramName = custForm.param.value;");
        out.println("   var eleName = getElementName(paramName);");
        out.println("   custForm.elements[paramName].value = custForm.elements[eleName].value;");
        out.println("}");
        out.println();
        // Hides all three editors, then shows and widens the one for the selected parameter. An
        // undefined field value shows as an empty editor.
        out.println("function setValue() {");
        out.println("   var custForm = document.customizeForm;");
        out.println("   var paramName = custForm.param.value;");
        out.println("   var eleName = getElementName(paramName);");
        out.print("   custForm.");
        out.print("charttype");
        out.println(".style.display = \"none\";");
        out.print("   custForm.");
        out.print("timeframe");
        out.println(".style.display = \"none\";");
        out.println("   custForm.setting.style.display = \"none\";");
        out.println("   custForm.elements[eleName].style.display = \"inline\";");
        out.println("   custForm.elements[eleName].style.width = \"128\";");
        out.println("   var value = custForm.elements[paramName].value;");
        out.println("   if (value == undefined) {");
        out.println("      custForm.elements[eleName].value = \"\";");
        out.println("   } else {");
        out.println("      custForm.elements[eleName].value = value;");
        out.println("   }");
        out.println("}");
        out.println();
        // charttype and timeframe each have their own select, and every other parameter shares the
        // "setting" text box. For charttype the select is both the editor and the submitted field.
        out.println("function getElementName(paramName) {");
        out.print("   if (paramName == \"");
        out.print("charttype");
        out.println("\") {");
        out.print("      return paramName;");
        out.println("   };");
        out.print("   if (paramName == \"");
        out.print("timeframe");
        out.println("\") {");
        out.print("      return paramName;");
        out.println("   };");
        out.println("   return \"setting\";");
        out.println("}");
        out.println();
    }

    public void writeBodyTag(java.io.PrintWriter out) throws GoatException
    {
        // The quote printed next closes the open style attribute. onLoad runs setValue so the
        // first parameter's editor is visible at once.
        out.print("<BODY  ");
        out.print(bodyStyleStr);
        out.println("\" onLoad=\"setValue()\">");
    }

    public void writeBodyContent(java.io.PrintWriter out) throws GoatException
    {
        // Write out the customization form

        // Write out the form
        out.print("<CENTER><FORM ");
        out.print(styleStr);
        out.print("\" NAME=\"customizeForm\" method=\"POST\" action=\"");

        // get the URI to the servlet mapping
        HttpServletRequest req = getRequest();
        // The POST target is the leading URL, then the servlet path, then /Flashboard/params.
        out.print(Renderer.getLeadingURL(req));
        out.print(req.getServletPath());
        out.print("/Flashboard/params");
        out.print("\" enctype=\"application/x-www-form-urlencoded\" accept-charset=\"UTF-8\"");
        out.println(" onSubmit=\"javascript: return handleSubmit()\">");

        // Write out all the parameter choices in the select drop-down list
        out.println("<SELECT class=\"DropDownStyle\" name=\"param\" onChange=\"setValue()\">");

        FlashletParameters fp = getFlashletParameters();
        SortedMap customizableParams = fp.getCustomizableParams();
        Set entries = customizableParams.entrySet();
        String displayName = null;
        String paramName = null;
        Properties urlProps = getURLProperties();
        int dataType = fp.getVariableDataType();
        // the time frame choice is only offered for data types 1 and 2
        boolean hasTF = ((dataType == ChartDataConstants.VARIABLE_DATA_TYPE_HISTORY) || (dataType == ChartDataConstants.VARIABLE_DATA_TYPE_SUMMARY));
        Set customParams = new HashSet();
        // Each entry maps a display label to a parameter name. timeframe is only listed when hasTF
        // is true.
        for (Iterator iter = entries.iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            displayName = (String) entry.getKey();
            paramName = (String) entry.getValue();
            if ("timeframe".equals(paramName))
            {
                if (hasTF)
                {
                    out.println("<OPTION value=\"" + paramName + "\">" + displayName);
                }
            }
            else
            {
                out.println("<OPTION value=\"" + paramName + "\">" + displayName);
            }
            // Every parameter name is collected here, including an unlisted timeframe. Later
            // removals decide which ones still need an empty hidden field.
            customParams.add(paramName);
        }
        out.println("</SELECT>");
        Configuration.getInstance();
        String locale = fp.getLocale().toString();

        // Create form elements for each of the parameters to customize
        customParams.remove("charttype");
        // The current URL value decides which option is marked selected. A missing value becomes
        // "" and so selects the blank first option.
        String tmp = urlProps.getProperty("charttype");
        if (tmp == null)
        {
            tmp = "";
        }
        out.print("<SELECT name=\"");
        out.print("charttype");
        out.println("\" class=\"DropDownStyle\" style=\"display: none\" onChange=\"addValue()\">");
        // Each call prints only an opening OPTION tag, and the localized label is printed after
        // it. If tmp is "1", the Bar Chart option is the one marked selected.
        addSelectionValue(out, "", tmp);
        addSelectionValue(out, "0", tmp);
        out.println(MessageTranslation.getLocalizedText(locale, "Line Chart"));
        addSelectionValue(out, "1", tmp);
        out.println(MessageTranslation.getLocalizedText(locale, "Bar Chart"));
        addSelectionValue(out, "2", tmp);
        out.println(MessageTranslation.getLocalizedText(locale, "Stacked Bar Chart"));
        addSelectionValue(out, "3", tmp);
        out.println(MessageTranslation.getLocalizedText(locale, "Area Chart"));
        addSelectionValue(out, "4", tmp);
        out.println(MessageTranslation.getLocalizedText(locale, "Stacked Area Chart"));
        if (fp.getVariableDataType() == ChartDataConstants.VARIABLE_DATA_TYPE_REAL)
        {
            // pie chart is only offered for data type 0
            addSelectionValue(out, "5", tmp);
            out.println(MessageTranslation.getLocalizedText(locale, "Pie Chart"));
        }
        out.println("</SELECT>");

        // Same pattern as charttype. The listed values are 0 and 2 to 7, with no option for 1.
        tmp = urlProps.getProperty("timeframe");
        if (tmp == null)
        {
            tmp = "";
        }
        customParams.remove("timeframe");
        out.print("<SELECT name=\"");
        out.print("timeframe");
        out.println("\" class=\"DropDownStyle\" style=\"display: none\" onChange=\"addValue()\">");
        addSelectionValue(out, "", tmp);
        addSelectionValue(out, "0", tmp);
        out.println(MessageTranslation.getLocalizedText(locale, "All Dates"));
        addSelectionValue(out, "2", tmp);
        out.println(MessageTranslation.getLocalizedText(locale, "Today"));
        addSelectionValue(out, "3", tmp);
        out.println(MessageTranslation.getLocalizedText(locale, "Yesterday"));
        addSelectionValue(out, "4", tmp);
        out.println(MessageTranslation.getLocalizedText(locale, "This Month"));
        addSelectionValue(out, "5", tmp);
        out.println(MessageTranslation.getLocalizedText(locale, "Last Month"));
        addSelectionValue(out, "6", tmp);
        out.println(MessageTranslation.getLocalizedText(locale, "Year To Date"));
        addSelectionValue(out, "7", tmp);
        out.println(MessageTranslation.getLocalizedText(locale, "Last Year"));
        out.println("</SELECT>");

        // The shared editor for every parameter other than charttype and timeframe. It starts
        // empty and setValue fills it.
        out.println("<INPUT type=\"text\" name=\"setting\" class=\"EditFieldStyle\" value=\"\" onChange=\"addValue()\">");
        out.println("</INPUT>");
        out.print("<INPUT type=\"submit\" class=\"PushButton\" value=\"");
        out.print(MessageTranslation.getLocalizedText(locale, "Customize Chart"));
        out.println("\"></INPUT>");

        // remove props that are special to us.
        urlProps.remove("param");
        urlProps.remove("setting");
        urlProps.remove("Customize Chart");
        urlProps.remove("charttype");
        urlProps.remove("timeframe");

        // write out parameters that have been set, and also remove them from the
        // customParams set if they're present. Note that we're including params that
        // might not exist in this flashlet
        for (Iterator params = getURLProperties().entrySet().iterator(); params.hasNext();)
        {
            Map.Entry entry = (Map.Entry) params.next();
            String param = (String) entry.getKey();
            String value = (String) entry.getValue();
            // A parameter written here with its value is taken out of the set, so the next loop
            // does not write it a second time.
            customParams.remove(param);
            out.print("<INPUT type=\"hidden\" name=\"");
            out.print(HTMLWriter.escape(param));
            out.print("\" value=\"");
            out.print(HTMLWriter.escape(value));
            out.println("\" />");
        }

        // The only parameters remain in the set are those for which we
        // have no value for, so we'll simply write out an empty field for them.
        for (Iterator params = customParams.iterator(); params.hasNext();)
        {
            String param = (String) params.next();
            out.print("<INPUT type=\"hidden\" name=\"");
            out.print(param);
            out.println("\" />");
        }

        out.println("</FORM></CENTER>");
    }

    /**
     * Prints an opening OPTION tag and marks it selected only when selectionVal equals
     * curSelection exactly. The caller supplies the label and no closing tag is written.
     */
    private void addSelectionValue(java.io.PrintWriter out, String selectionVal, String curSelection)
    {
        out.print("<OPTION value=\"");
        out.print(selectionVal);
        if (selectionVal.equals(curSelection))
        {
            out.println("\" selected>");
        }
        else
        {
            out.println("\">");
        }
    }
}
