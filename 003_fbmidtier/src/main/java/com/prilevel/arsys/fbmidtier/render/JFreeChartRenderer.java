/*
 * Turns one flashlet into a complete HTML page written to the servlet response. Table and text box
 * flashlets become centered markup. Meter flashlets become one image wrapped in a single titled
 * link. All other flashlets become an image with a client-side image map built from the JFreeChart
 * entity list. Chart and meter images are put in ChartImageCache, and the page points at them
 * through a URL carrying the cache key, so the browser fetches the image in a second request.
 * Every page path starts with getResponseWriterAndWritePartialHead, which leaves HEAD open, so the
 * caller must write "</HEAD>", the body and the closing tags, then close the writer.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.cache.ChartImageCache;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomValueToolTipGenerator;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomValueURLGenerator;
import com.prilevel.arsys.fbmidtier.render.form.CustomizationForm;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.goat.GoatException;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;

@Deprecated
public class JFreeChartRenderer implements IChartRenderer {
  /**
   * The class holds no instance fields, so this one shared instance carries no state from one
   * request to the next; the private constructor keeps it the only instance.
   */
  private static JFreeChartRenderer renderer = new JFreeChartRenderer();

  private JFreeChartRenderer() {}

  public static IChartRenderer getInstance() {
    return renderer;
  }

  /**
   * The following method is added to give the currently active entity focus when tab navigation is
   * used.
   */
  private static void addLinkForTabForward(FBRequestContext frc, PrintWriter writer) {
    // Writes an empty anchor whose keydown handler calls the page event dispatcher; the page
    // writers print it after the flashlet content, and print the backward variant before it, so
    // the two anchors bracket the content.
    writer.print("<a href=\"javascript\" onkeydown=\"");
    writer.print(frc.getPluginContext().getPageService().getEventDispatcherName());
    writer.println(".tabForward()\"></a>");
  }

  private static void addLinkForTabBackward(FBRequestContext frc, PrintWriter writer) {
    writer.print("<a href=\"javascript\" onkeydown=\"");
    writer.print(frc.getPluginContext().getPageService().getEventDispatcherName());
    writer.println(".tabBackward()\"></a>");
  }

  /**
   * Create an image in the output stream.
   *
   * @param request
   * @param response
   */
  @Override
  public void writeFlashletToOutputStream(
      FBRequestContext frc,
      HttpServletRequest request,
      HttpServletResponse response,
      Flashlet flashlet,
      FlashletParameters fp)
      throws IOException, GoatException {
    // Table flashlets render their generated text data directly, while text boxes go through the
    // private overload, which first wraps the text in a titled, optionally linked anchor.
    if (flashlet instanceof TableFlashlet) {
      Flashlet.FlashletChartData cData = flashlet.generateChart(frc);
      writeHtmlText(frc, request, response, cData.getTextData(), fp);

    } else if (flashlet instanceof JFCMeterFlashlet) {
      writeMeter(frc, request, response, flashlet, fp);

    } else if (flashlet instanceof TextBoxFlashlet) {
      writeHtmlText(frc, request, response, flashlet, fp);

    } else {
      writeChart(frc, request, response, flashlet, fp);
    }
  }

  /**
   * In this renderer we don't return client-side data, instead we write out the appropriate HTML.
   *
   * @param frc
   * @param request
   * @param response
   * @param flashlet
   * @param fp
   * @return an empty string
   * @throws IOException
   * @throws GoatException
   */
  @Override
  public String getFlashletData(
      FBRequestContext frc,
      HttpServletRequest request,
      HttpServletResponse response,
      Flashlet flashlet,
      FlashletParameters fp,
      boolean override)
      throws IOException, GoatException {
    // Here the whole output is the page written by writeFlashletToOutputStream, so there is no
    // separate data payload, and override is ignored.
    return "";
  }

  /**
   * Writes a chart to HTML
   *
   * @param request
   * @param response
   * @throws IOException
   * @throws GoatException
   */
  private void writeChart(
      FBRequestContext frc,
      HttpServletRequest request,
      HttpServletResponse response,
      Flashlet flashlet,
      FlashletParameters fp)
      throws IOException, GoatException {
    CustomizationForm customizationForm = null;
    // The IMG size comes from the flashboard parameters, not from the generated image.
    int width = fp.getFlashboardWidth();
    int height = fp.getFlashboardHeight();

    // When present, the form adds HEAD content, replaces the plain BODY tag and appends its own
    // content after the image.
    if (fp.getUserCustomizable()) {
      customizationForm = CustomizationForm.createInstance(request, fp, frc.getURLParameters());
    }

    Flashlet.FlashletChartData data = flashlet.generateChart(frc);
    // The image is cached under the user context, and the returned key is embedded in the IMG URL;
    // Renderer.writeFromCache removes the entry when it serves it, so each key serves one image
    // request.
    String key =
        ChartImageCache.getInstance()
            .addChart(frc.getUserContext(), new ImageChartInfo(data.getImageData()));
    ChartRenderingInfo info = data.getImageInfo();

    // getRGB returns ARGB, and an opaque color's int is negative, so toHexString gives all eight
    // digits; for example opaque red 0xFFFF0000 becomes "ffff0000", and dropping two characters
    // leaves "ff0000".
    String colorStr = Integer.toHexString(((Color) fp.getBackgroundColor().createPaint()).getRGB());
    colorStr = colorStr.substring(2); // get rid of the alpha byte
    // The style attribute is left without its closing quote; the IMG line closes it before USEMAP.
    String styleStr = "style=\"border-width: 0; padding: 0; margin: 0; background-color: #";
    styleStr += colorStr;

    // Customization head content must be written before "</HEAD>" because the helper leaves HEAD
    // open.
    PrintWriter writer = getResponseWriterAndWritePartialHead(frc, request, response, fp);

    if (customizationForm != null) {
      customizationForm.writeHeadContent(writer);
    }

    writer.println("</HEAD>");

    if (customizationForm != null) {
      customizationForm.writeBodyTag(writer);
    } else {
      String bodyStyleStr = "style=\"padding: 0; margin: 0; background-color: #";
      bodyStyleStr += colorStr;
      writer.print("<BODY ");
      writer.print(bodyStyleStr);
      writer.println("\">");
    }

    if (fp.isUserTool()) {
      addLinkForTabBackward(frc, writer);
    }

    // The map name must match USEMAP="#chart" on the IMG below, or the clickable areas are not
    // bound to the image.
    writer.println("<CENTER><MAP NAME=\"chart\">");
    writeMapAreaHtml(writer, fp, info);
    writer.println("</MAP>");

    writer.print("<IMG SRC=\"");
    writer.print(createImageURL(key, request));
    writer.print("\" WIDTH=\"");
    writer.print(width);
    writer.print("\" HEIGHT=\"");
    writer.print(height);
    writer.print("\" ");
    writer.print(styleStr);
    writer.println("\" USEMAP=\"#chart\"></CENTER>");

    if (customizationForm != null) {
      customizationForm.writeBodyContent(writer);
    }

    if (fp.isUserTool()) {
      addLinkForTabForward(frc, writer);
    }
    // End BODY tag and HTML
    writer.println("</BODY>");
    writer.println("</HTML>");
    // Closing the writer ends the response body, so nothing can be written after this.
    writer.close();
  }

  private void writeMapAreaHtml(
      PrintWriter writer, FlashletParameters fp, ChartRenderingInfo info) {
    // With no entity collection the map stays empty, and the image is still shown without
    // clickable areas.
    EntityCollection ent = info.getEntityCollection();
    if (ent == null) {
      return;
    }

    Iterator iter = ent.iterator();
    if (iter == null) {
      return;
    }

    ChartEntity chartEnt = null;
    boolean bDrillDown = fp.getEnableDrillDown();

    while (iter.hasNext()) {
      // Each non-null entity becomes one AREA, using the shape type and coordinate string
      // JFreeChart computed while rendering.
      chartEnt = (ChartEntity) iter.next();

      if (chartEnt != null) {
        writer.print("<AREA");
        writer.print(" SHAPE=\"");
        writer.print(chartEnt.getShapeType());
        writer.print("\" COORDS=\"");
        writer.print(chartEnt.getShapeCoords());
        writer.print("\" TITLE=\"");
        // The tooltip is escaped because it is placed inside a double-quoted attribute value.
        writer.print(escapeHtml(chartEnt.getToolTipText()));
        writer.print("\"");

        // A HREF is added only when drill-down is enabled and the entity has a non-empty URL;
        // otherwise the area only shows its tooltip.
        if (bDrillDown) {
          String drillDownURL = chartEnt.getURLText();

          if ((drillDownURL != null) && (drillDownURL.length() > 0)) {
            // The generator's URL is already quoted and escaped for the attribute.
            writer.print(" HREF=" + drillDownURL);
          }
        }

        writer.println(">");
      }
    }
  }

  /**
   * Create a meter in the output stream.
   *
   * @param frc
   * @param request
   * @param response
   * @throws IOException
   * @throws GoatException
   */
  private void writeMeter(
      FBRequestContext frc,
      HttpServletRequest request,
      HttpServletResponse response,
      Flashlet flashlet,
      FlashletParameters fp)
      throws IOException, GoatException {
    int width = fp.getFlashboardWidth();
    int height = fp.getFlashboardHeight();

    Flashlet.FlashletChartData data = flashlet.generateChart(frc);
    String key =
        ChartImageCache.getInstance()
            .addChart(frc.getUserContext(), new ImageChartInfo(data.getImageData()));
    data.getImageInfo();

    PrintWriter writer = getResponseWriterAndWritePartialHead(frc, request, response, fp);

    String colorStr = Integer.toHexString(((Color) fp.getBackgroundColor().createPaint()).getRGB());

    colorStr = colorStr.substring(2); // get rid of the alpha byte

    String bodyStyleStr = "style=\"padding: 0; margin: 0; background-color: #";
    bodyStyleStr += colorStr;
    String styleStr = "style=\"border-width: 0; padding: 0; margin: 0; background-color: #";
    styleStr += colorStr;

    writer.println("</HEAD>");
    writer.print("<BODY ");
    writer.print(bodyStyleStr);
    writer.println("\">");

    if (fp.isUserTool()) {
      addLinkForTabBackward(frc, writer);
    }

    // A meter has no per-region entities, so the whole image sits inside one anchor that carries
    // the meter's tooltip and drill-down link.
    JFCMeterFlashlet meterFlashlet = (JFCMeterFlashlet) flashlet;
    CustomValueURLGenerator urlGenerator = meterFlashlet.getURLGenerator();
    boolean bDrillDown = false;

    // Drill-down needs both the parameter flag and a URL generator; without a generator, no HREF
    // is written even when drill-down is enabled.
    if (fp.getEnableDrillDown() && (urlGenerator != null)) {
      bDrillDown = true;
    }

    writer.print("<A ");
    writer.print(styleStr);
    writer.print("\" TITLE=\"");

    CustomValueToolTipGenerator toolTipGenerator = meterFlashlet.getToolTipGenerator();
    // A missing tooltip generator leaves TITLE empty instead of omitting the attribute.
    String toolTipText = "";

    if (toolTipGenerator != null) {
      toolTipText = toolTipGenerator.getToolTipText();
    }

    writer.print(escapeHtml(toolTipText));
    writer.print("\"");

    if (bDrillDown) {
      String drillDownURL = urlGenerator.generateURL();

      // An empty generated URL leaves the anchor without a HREF, so the meter shows its tooltip
      // but does not link anywhere.
      if (drillDownURL.length() > 0) {
        writer.print(" HREF=" + drillDownURL);
      }
    }

    writer.print(">");
    writer.print("<IMG SRC=\"");
    writer.print(createImageURL(key, request));
    writer.print("\" WIDTH=\"");
    writer.print(width);
    writer.print("\" HEIGHT=\"");
    writer.print(height);
    writer.print("\" ");
    writer.print(styleStr);
    writer.println("\"></A>");

    if (fp.isUserTool()) {
      addLinkForTabForward(frc, writer);
    }

    // End BODY tag and HTML
    writer.println("</BODY>");
    writer.println("</HTML>");
    writer.close();
  }

  /**
   * Create data in the output stream.
   *
   * @param frc
   * @param request
   * @param response
   * @param fp
   * @throws IOException
   * @throws GoatException
   */
  private void writeHtmlText(
      FBRequestContext frc,
      HttpServletRequest request,
      HttpServletResponse response,
      Flashlet flashlet,
      FlashletParameters fp)
      throws IOException, GoatException {
    // The anchor markup is built into a string and handed to the static overload, which wraps it
    // in the page with HEAD, background and tab anchors.
    TextBoxFlashlet textFlashlet = (TextBoxFlashlet) flashlet;
    Flashlet.FlashletChartData data = flashlet.generateChart(frc);
    CustomValueURLGenerator urlGenerator = textFlashlet.getURLGenerator();
    boolean bDrillDown = false;

    if (fp.getEnableDrillDown() && (urlGenerator != null)) {
      bDrillDown = true;
    }

    StringBuilder text = new StringBuilder("<A TITLE=\"");
    CustomValueToolTipGenerator toolTipGenerator = textFlashlet.getToolTipGenerator();
    String toolTipText = "";

    if (toolTipGenerator != null) {
      toolTipText = toolTipGenerator.getToolTipText();
    }

    text.append(escapeHtml(toolTipText));
    text.append("\"");

    if (bDrillDown) {
      String drillDownURL = urlGenerator.generateURL();

      if (drillDownURL.length() > 0) {
        text.append(" HREF=" + drillDownURL);
      }
    }

    text.append(">");
    // The flashlet's text data is placed as-is inside the anchor, after the escaped TITLE and any
    // HREF.
    text.append(data.getTextData());
    text.append("</A>\n");

    writeHtmlText(frc, request, response, text.toString(), fp);
  }

  /**
   * Create a URL to return to for the generated image. NOTE: This must work with the imageServlet
   *
   * @param key
   * @param request
   * @return
   */
  private String createImageURL(String key, HttpServletRequest request) {
    // getLeadingURL returns ".." for requests forwarded from the image servlet and "../.."
    // otherwise; with a servlet path of /fb and no forwarding, the result is
    // ../../fb/Flashboard/params?key=<encoded key>.
    StringBuilder url = Renderer.getLeadingURL(request);
    url.append(request.getServletPath()); // File name of servlet
    url.append("/Flashboard/params"); // Phantom
    try {
      // Encoding keeps characters such as & or = in the key from splitting the query string; UTF-8
      // is always supported by Java, so the catch is not reached in practice.
      key = URLEncoder.encode(key, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      assert (false);
    }
    url.append("?key=").append(key);
    return url.toString();
  }

  /**
   * With fp null, only the content type is set and the text is written as it stands, with no HTML
   * wrapper or no-cache headers; otherwise the text is centered in a full page on the flashboard
   * background color.
   */
  private static void writeHtmlText(
      FBRequestContext frc,
      HttpServletRequest request,
      HttpServletResponse response,
      String text,
      FlashletParameters fp)
      throws IOException {
    PrintWriter out = null;

    try {
      if (fp == null) {
        response.setContentType("text/html; charset=UTF-8");
        out = response.getWriter();

        out.println(text);
      } else {
        out = getResponseWriterAndWritePartialHead(frc, request, response, fp);

        String colorStr =
            Integer.toHexString(((Color) fp.getBackgroundColor().createPaint()).getRGB());
        colorStr = colorStr.substring(2); // get rid of the alpha byte
        out.println("</HEAD>");
        out.print("<body bgcolor=\"#");
        out.print(colorStr);
        out.print("\">");
        out.print("<CENTER>");

        if (fp.isUserTool()) {
          addLinkForTabBackward(frc, out);
        }

        out.print(text);

        if (fp.isUserTool()) {
          addLinkForTabForward(frc, out);
        }

        out.println("</CENTER></body></html>");
      }

      out.flush();
    } finally {
      // Closing in finally releases the writer even when writing throws.
      if (out != null) out.close();
    }
  }

  private static PrintWriter getResponseWriterAndWritePartialHead(
      FBRequestContext frc,
      HttpServletRequest request,
      HttpServletResponse response,
      FlashletParameters fp)
      throws IOException {
    // The request's character encoding is reused for the response; when it is null or "UTF8" it is
    // normalized to "UTF-8", and the same value goes into both the header and the META tag.
    String charSet = request.getCharacterEncoding();
    if (charSet == null || "UTF8".equals(charSet)) {
      charSet = "UTF-8";
    }
    String contentType = "text/html; charset=" + charSet;

    // Prevent the browser from caching the flashlet.
    response.setHeader("Cache-Control", "no-cache");
    response.setHeader("Pragma", "no-cache");
    response.setDateHeader("Last-Modified", new Date().getTime());

    response.setContentType(contentType);
    PrintWriter out = response.getWriter();

    out.println("<HTML><HEAD>");
    out.print("<META http-equiv=\"Content-Type\" content=\"");
    out.print(contentType);
    out.println("\">");

    // Add the flashboard name.
    out.print("<TITLE>");
    // The flashboard name is escaped because it sits between TITLE tags.
    out.print(escapeHtml(fp.getFlashboardName()));
    out.println("</TITLE>");

    // The event infrastructure code goes inside HEAD, ahead of the tab anchors that call the
    // dispatcher named by the same page service.
    String evtCode = frc.getPluginContext().getPageService().getEventInfrastructureCode();
    out.println(evtCode);

    return out;
  }

  /**
   * Replaces the five HTML-special characters so the text fits safely in both element content and
   * quoted attributes; for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input
   * returns the four-letter string "null".
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return String.valueOf(s);
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
