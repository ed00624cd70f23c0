/*
 * Writes HTML elements that reference static assets, building each URL from the plugin context
 * URL, the matching Configuration directory and the given file name. With a context URL "/ctx" and
 * default settings, insertScriptLink for "app.js" writes src "/ctx/resources/javascript/app.js".
 */
package com.prilevel.arsys.visualizer.util;

import com.prilevel.arsys.plugincontainer.PluginContext;

public class HTMLLinkHelper {

    public static void insertScriptLink(PluginContext pc, HTMLWriter writer, String scriptFileName) {
        String contextPath = pc.getPageService().getPluginContextURL();
        // The script element gets its attributes, then endTag, then an explicit closeTag.
        writer.openTag("script");
        writer.attr("type", "text/javascript");
        StringBuilder srcBuf = new StringBuilder(contextPath);
        srcBuf.append(Configuration.JS_DIR);
        srcBuf.append(scriptFileName);
        writer.attr("src", srcBuf.toString());
        writer.endTag();
        writer.closeTag("script");

    }

    public static void insertImageLink(PluginContext pc, HTMLWriter writer, String imageFileName) {
        String contextPath = pc.getPageService().getPluginContextURL();
        writer.openTag("img");
        StringBuilder srcBuf = new StringBuilder(contextPath);
        srcBuf.append(Configuration.IMAGES_DIR);
        srcBuf.append(imageFileName);
        writer.attr("src", srcBuf.toString());
        // Unlike the script element, the img and link elements are finished with closeOpenTag
        // alone.
        writer.closeOpenTag();

    }

    public static void insertCSSLink(PluginContext pc, HTMLWriter writer, String cssFileName) {
        String contextPath = pc.getPageService().getPluginContextURL();
        writer.openTag("link");
        StringBuilder srcBuf = new StringBuilder(contextPath);
        srcBuf.append(Configuration.CSS_DIR);
        srcBuf.append(cssFileName);
        writer.attr("href", srcBuf.toString());
        writer.attr("type", "text/css");
        writer.attr("rel", "stylesheet");
        writer.closeOpenTag();
    }

}
