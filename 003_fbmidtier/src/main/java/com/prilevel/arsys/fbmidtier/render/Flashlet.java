/*
 * Builds the content of one flashboard card as either a PNG chart or a text string, and caches
 * that output softly until it is reclaimed or the subclass reports changed data. getInstance finds
 * a customized flashlet in a synchronized soft cache keyed by the URL parameters and the table
 * flag. On a miss it takes the per-flashboard defined flashlet, which is cached by name and
 * display mode, then clones it or turns it into a TableFlashlet and customizes it for the request.
 * Both caches replace an entry whose parameters carry a different last-modified time than the
 * supplied definition. Subclasses supply getComponent and hasDataChanged.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.fbmidtier.render.extensions.TitledLegend;
import com.prilevel.arsys.fbmidtier.servlet.ChartDataConstants;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardDataSource;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.fbmidtier.servlet.URLParameters;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.preferences.ARUserPreferences;
import com.prilevel.arsys.stubs.SessionData;
import com.prilevel.arsys.support.SoftCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.StandardEntityCollection;

/**
 * A <code>Flashlet</code> is a card in a flashboard
 * <p>
 * This class and its derivations wrap chart or text components for use inside
 * the flashboards system
 * <p>
 * 
 */
public abstract class Flashlet implements Cloneable
{
    /*
     * When set, text box flashboards are shown as tables.
     */
    private static boolean showTextAsTable;
    static
    {
        // Read once at class load; only the value 1 turns on table rendering for text flashboards,
        // while the default 0 or any other value keeps text boxes.
        int ii = Configuration.getInstance().getIntProperty("flashboards.ShowTextAsTable", 0);
        showTextAsTable = (ii == 1);
    }

    /**
     * Holds the last rendered output, either the PNG byte[] or the text String; being a soft
     * reference, it can be cleared under memory pressure, which makes generateChart render again.
     */
    private SoftReference chartData;

    /**
     * The chart rendering info.
     */
    private ChartRenderingInfo imageInfo;

    /**
     * The time when the image was generated.
     *  
     */
    private long imageGeneratedTime;

    /**
     * A component is built with either a chart or a text, so the other field stays null;
     * generateChart tests mChart to choose the image path.
     */
    protected class Component
    {
        private JFreeChart mChart;
        private String mText;

        protected Component(JFreeChart jfc)
        {
            mChart = jfc;
        }

        protected Component(String text)
        {
            mText = text;
        }

    }

    /**
     * Called by generateChart only when there is no cached output or the data has changed.
     */
    protected abstract Component getComponent(FBRequestContext frc) throws GoatException;

    protected Flashlet(FlashletParameters fp)
    {
        this.fp = fp;
    }

    /**
     * The lastUpdatedTime. Data modified time for a flashboard.
     */
    protected long lastUpdatedTime = 0L;
    /**
     * The time the flashlet was created.
     */
    protected long lastModifiedTime = 0L;

    /**
     * The parameters associated with the Flashlet
     *  
     */
    protected FlashletParameters fp;

    /**
     * The chart component associated with the Flashlet.
     */
    protected Component jFlashlet = null;

    /**
     * Synchronized so that concurrent requests on one cached instance do not interleave rendering
     * or overwrite jFlashlet, imageInfo and chartData mid-way; the returned imageInfo is whatever
     * the field holds at the end.
     */
    public synchronized FlashletChartData generateChart(FBRequestContext frc)
            throws IOException, GoatException
    {
        byte[] data = null;
        String text = null;
        Object obj = null;

        // Short-circuit order matters: obj is assigned only when the component and reference
        // exist, and hasDataChanged is consulted only when cached output is still present.
        if (jFlashlet == null || chartData == null || (obj = chartData.get()) == null
                || hasDataChanged(frc))
        {
            jFlashlet = getComponent(frc);

            // Generate an image if the Flashlet has a chart, or generate html
            if (jFlashlet.mChart != null)
            {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // The entity collection records chart areas while the PNG is written; the legend,
                // which must be a TitledLegend or absent, is handed the same info object.
                imageInfo = new ChartRenderingInfo(new StandardEntityCollection());
                TitledLegend tl = (TitledLegend) jFlashlet.mChart.getLegend();
                if (tl != null)
                    tl.setInfo(imageInfo);
                // Image size comes from the flashboard width and height held in the parameters.
                ChartUtilities.writeChartAsPNG(os, jFlashlet.mChart, fp.getFlashboardWidth(),
                        fp.getFlashboardHeight(), imageInfo);
                data = os.toByteArray();
                chartData = new SoftReference(data);
            }
            else
            {
                text = jFlashlet.mText;
                chartData = new SoftReference(text);
            }
        }
        else
        {
            // The type of the cached object decides which of text or data is filled; the other
            // stays null in the result.
            if (obj instanceof String)
            {
                text = (String) obj;
            }
            else
            {
                data = (byte[]) obj;
            }
        }
        return new FlashletChartData(text, data, imageInfo);
    }

    /**
     * Creates a copy of a <code>Flashlet</code>
     *  
     */
    public Object clone()
    {
        try
        {
            // super.clone is shallow, so the parameters are cloned separately so that customizing
            // the copy leaves the defined flashlet's parameters untouched.
            Flashlet clone = (Flashlet) super.clone();
            clone.fp = (FlashletParameters) fp.clone();
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // Not reached in practice because the class implements Cloneable; customize still
            // guards against a null result.
            return null;
        }
    }

    public FlashletParameters getParameters()
    {
        return fp;
    }

    public FlashboardDataSource getDataSource(FBRequestContext frc) throws GoatException
    {
        return frc.getDataSource();
    }

    /**
     * Creates a customized instance of a Flashlet based on the url data
     *  
     */
    private Flashlet customize(FBRequestContext frc, boolean displayAsTable)
    {
        Flashlet retval = null;
        // Table display turns any non-table flashlet into a TableFlashlet built on a copy of the
        // parameters; otherwise the flashlet is cloned as is.
        if (displayAsTable && !(this instanceof TableFlashlet))
        {
            retval = new TableFlashlet((FlashletParameters) fp.clone());
        }
        else
        {
            retval = (Flashlet) clone();
        }
        if (retval != null)
        {
            retval.fp.customize(frc);
            // The copy would otherwise share the source's component and cached output, so both are
            // cleared so that its first generateChart renders with the customized parameters.
            retval.jFlashlet = null;
            retval.chartData = null;
        }
        return retval;
    }

    /**
     * Has data changed from last fetch
     *  
     */
    protected abstract boolean hasDataChanged(FBRequestContext frc) throws GoatException;

    /**
     * Keyed by URL-parameter string plus table flag; each value is a flashlet already customized
     * for that request shape.
     */
    private static final SoftCache MCustomizedFBCache = SoftCache.synchronizedCache(new SoftCache());
    // synchronized collection to prevent multi-thread race condition

    private static final SoftCache MDefinedFBCache = SoftCache.synchronizedCache(new SoftCache());

    // synchronized collection to prevent multi-thread race condition

    /**
     * Returns a cached instance of the correct <code>Flashlet</code>,
     * depending on parameters provided by the url.
     */
    public static Flashlet getInstance(FBRequestContext.FRC ctx, FlashletParameters definedFp) throws GoatException
    {
        FBRequestContext context = ctx.getFRC();
        final URLParameters urlParams = context.getURLParameters();
        boolean displayAsTable = isDisplayTable(urlParams, definedFp);
        Flashlet retval;
        // For URL parameters printing as "a=1" with table display, the key is "a=1DCustomFlash".
        // Interning makes equal keys the same String object, so the lock below serializes building
        // per key while other keys proceed.
        String customizedFKey = urlParams.toString() + (displayAsTable ? "D" : "N") + "CustomFlash";
        customizedFKey = customizedFKey.intern();
        synchronized (customizedFKey)
        {
            retval = (Flashlet) MCustomizedFBCache.get(customizedFKey);
            if (retval == null)
            {
                retval = getDefinedFlashlet(context, definedFp);
                retval = retval.customize(context, displayAsTable);
                MCustomizedFBCache.put(customizedFKey, retval);
            }
            else if (retval.fp.getLastModifiedTime() != definedFp.getLastModifiedTime())
            {
                // if the flashboard has been modified, refresh the cache
                retval = getDefinedFlashlet(context, definedFp);
                retval = retval.customize(context, displayAsTable);
                MCustomizedFBCache.put(customizedFKey, retval);
            }
            else
            {
                //refreshes the locale if its the same flashboard but
                // different locale
                retval.fp.setLocale(ctx.getFRC().getPluginContext().getLocaleService());
            }
        }
        return retval;

    }

    private static Flashlet getDefinedFlashlet(FBRequestContext context, FlashletParameters fp)
            throws GoatException
    {
        Flashlet retval;
        // display mode 1 is the flash display mode
        String definedFKey = fp.getFlashboardName() + ":DefFlash"
                + ((context.getDisplayMode() == 1) ? "flash" : "");
        // get Interned definedFKey
        definedFKey = definedFKey.intern();
        synchronized (definedFKey)
        {
            retval = (Flashlet) MDefinedFBCache.get(definedFKey);
            if (retval == null)
            {
                retval = getFlashlet(fp, context);
                MDefinedFBCache.put(definedFKey, retval);
            }
            else if (retval.fp.getLastModifiedTime() != fp.getLastModifiedTime())
            {
                // if the flashboard has been modified, refresh the cache
                retval = getFlashlet(fp, context);
                MDefinedFBCache.put(definedFKey, retval);
            }
        }

        return retval;
    }

    private static Flashlet getFlashlet(FlashletParameters fp, FBRequestContext context)
            throws GoatException
    {
        Flashlet flashlet = null;
        // Display mode 1 always yields a DummyFlashlet, whatever the flashboard type.
        if (context.getDisplayMode() == 1)
        {
            flashlet = new DummyFlashlet(fp);
        }
        else
        {
            switch (fp.getFlashboardType())
            {
                case ChartDataConstants.FB_TYPE_CHART:
                    // category chart, or XY chart for non-simple data
                    if (fp.getVariableDataType() == ChartDataConstants.VARIABLE_DATA_TYPE_REAL)
                    {
                        flashlet = new CategoryFlashlet(fp);
                    }
                    else
                    {
                        flashlet = new XYFlashlet(fp);
                    }
                    break;

                case ChartDataConstants.FB_TYPE_METER:
                    flashlet = new JFCMeterFlashlet(fp);
                    break;

                case ChartDataConstants.FB_TYPE_TEXT:
                    if (showTextAsTable)
                    {
                        flashlet = new TableFlashlet(fp);
                    }
                    else
                    {
                        flashlet = new TextBoxFlashlet(fp);
                    }
                    break;

                default:
                    // Unknown flashboard types fail here, so nothing is cached for them.
                    throw new GoatException(3606);
            }
        }
        // Both timestamps start at creation time.
        flashlet.lastModifiedTime = System.currentTimeMillis();
        flashlet.lastUpdatedTime = flashlet.lastModifiedTime;

        return flashlet;
    }

    public static boolean isDisplayTable(URLParameters urlProps, FlashletParameters fp)
    {
        // True when the URL carries displaytable=1 or the session's web accessible mode is the
        // voice mode.
        return "1".equals(urlProps.getProperty("displaytable"))
                || ARUserPreferences.ACCESSIBLE_MODE_VOICE.equals(SessionData.get().getPreferences()
                        .getWebAccessibleMode());
    }

    /**
     * Result of generateChart: holds text or PNG bytes, one of them null, plus the rendering info;
     * the constructor is private so only Flashlet creates it.
     */
    public class FlashletChartData
    {
        private byte[] imageData;

        private String textData;

        private ChartRenderingInfo imageInfo;

        private FlashletChartData(String textData, byte[] imageData, ChartRenderingInfo imageInfo)
        {
            this.textData = textData;
            this.imageData = imageData;
            this.imageInfo = imageInfo;
        }

        public String getTextData()
        {
            return textData;
        }

        public byte[] getImageData()
        {
            return imageData;
        }

        public ChartRenderingInfo getImageInfo()
        {
            return imageInfo;
        }
    }

}
