package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.cache.ChartImageCache;
import com.prilevel.arsys.fbmidtier.html.HtmlFlashboardRenderer;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.goat.GoatException;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Creates a graphical representation of the data collected from the data server. */
public class Renderer {
  /**
   * DEFAULT has the same value as FLEX, so the default display mode selects the Flash data
   * renderer. IMAGE, FLEX and HTML are the values the constructor switches on.
   */
  public static final int DEFAULT_FLASHBOARD_DISPLAY = 1;
  public static final int IMAGE_FLASHBOARD_DISPLAY = 0;
  public static final int FLEX_FLASHBOARD_DISPLAY = 1;
  public static final int HTML_FLASHBOARD_DISPLAY = 2;
  private static Renderer RENDERER_INSTANCE;
  private IChartRenderer mChartRenderer;

  /**
   * Constructor. Picks the chart renderer matching the display mode of the request.
   *
   * @param requestContext
   */
  public Renderer(FBRequestContext requestContext) {
    int displayMode = requestContext.getDisplayMode();

    switch (displayMode) {
      case IMAGE_FLASHBOARD_DISPLAY:
        mChartRenderer = JFreeChartRenderer.getInstance();
        break;

      case FLEX_FLASHBOARD_DISPLAY:
        mChartRenderer = FlashDataRenderer.getInstance();
        break;

      case HTML_FLASHBOARD_DISPLAY:
        mChartRenderer = HtmlFlashboardRenderer.getInstance();
        break;
    }
  }

  /**
   * Write the Flashlet to the output stream.
   *
   * @param request
   * @param response
   * @throws java.io.IOException
   * @throws GoatException
   */
  public void writeFlashletToOutputStream(
      FBRequestContext frc,
      HttpServletRequest request,
      HttpServletResponse response,
      Flashlet flashlet,
      FlashletParameters fp)
      throws IOException, GoatException {
    mChartRenderer.writeFlashletToOutputStream(frc, request, response, flashlet, fp);
  }

  /**
   * Create a string to represent the Flashlet data.
   *
   * @param request
   * @param response
   * @return
   * @throws java.io.IOException
   * @throws GoatException
   */
  public String getFlashletData(
      FBRequestContext frc,
      HttpServletRequest request,
      HttpServletResponse response,
      Flashlet flashlet,
      FlashletParameters fp,
      boolean override)
      throws IOException, GoatException {
    return mChartRenderer.getFlashletData(frc, request, response, flashlet, fp, override);
  }

  /**
   * The entry is removed as it is read, so each cache key serves its image once. A second request
   * for the same key, or an unknown key, gets 304 Not Modified with no body.
   */
  public static void writeFromCache(String key, HttpServletResponse response)
      throws IOException, GoatException {
    IChartInfo data = ChartImageCache.getInstance().remove(key);
    if (data != null) {
      OutputStream out = response.getOutputStream();
      // The content type comes from the cached entry and is set before any bytes are sent.
      response.setContentType(data.getType());
      response.setDateHeader("Last-Modified", System.currentTimeMillis());
      data.transmitData(out);
    } else {
      response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
    }
  }

  /* Returns the relative URL prefix: ".." when the request was forwarded from the image
   * servlet, "../.." otherwise. */
  public static StringBuilder getLeadingURL(HttpServletRequest req) {
    req.getSession(false);
    String fbimageservlet_fwd = (String) req.getAttribute("fbimageservlet_fwd");

    String retval;
    if (fbimageservlet_fwd != null && fbimageservlet_fwd.equals("true")) {
      retval = "..";
    } else {
      retval = "../..";
    }
    return new StringBuilder(retval);
  }
}
