/*
 * Routes plugin HTTP requests either to built-in static resource serving or to registered
 * RequestHandlers. resolveAction classifies the request path into one of the fixed Action
 * constants. Each constant has a handler method that checks the file extension, trims the path
 * with stripPluginPrefix and passes it to ResourceLoader with a content type. Paths that match no
 * resource rule fall back to the action request parameter, which is looked up in mHandlers and
 * then sent to the default handler. Handlers must be registered on the single shared instance
 * before requests are dispatched.
 */
package com.prilevel.arsys.visualizer.plugin;

import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.handler.NoHandlerException;
import com.prilevel.arsys.visualizer.handler.RequestHandler;
import com.prilevel.arsys.visualizer.util.Configuration;
import com.prilevel.arsys.visualizer.util.ResourceLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Dispatch client request to the matched registered handler
 */
public class RequestDispatcher {

    /**
     * Created eagerly; the private constructor keeps this the only instance, and it reads no
     * static state, so it does not depend on the font map being filled later.
     */
    private static RequestDispatcher sInstance = new RequestDispatcher();

    public static final String FONT_TTF_EXT = ".ttf";
    public static final String FONT_WOFF_EXT = ".woff";

    public static RequestDispatcher getInstance() {
        return sInstance;
    }

    public void registerHandler(final String action,
            final RequestHandler handler) {
        mHandlers.put(action, handler);
    }

    public void registerDefaultHandler(final RequestHandler handler) {
        mDefaultHandler = handler;
    }

    /**
     * retrieve related information from the request object. Resource requests
     * (scripts, css, images, html, swf, xml, fonts) are served by the related
     * resource fetcher; otherwise the request is dispatched to the registered
     * handler according to the value of action parameter, and if no matched
     * handler is found, to the default handler
     *
     * @param pc
     * @throws IOException
     * @throws NoPermissionException
     * @throws NoHandlerException
     */
    public void dispatchRequest(final PluginContext pc) throws IOException,
            NoPermissionException, NoHandlerException {
        HttpServletRequest request = pc.getRequest();
        HttpServletResponse response = pc.getResponse();

        Action action = resolveAction(request);

        // Actions are compared by identity, so only constants returned by resolveAction reach
        // these branches. An Action built from the parameter never does, even when its id is
        // get-css.
        if (action == Action.GET_CSS) {
            handleGetCSSAction(pc, request, response);
        } else if (action == Action.GET_SCRIPT) {
            handleGetScriptAction(pc, request, response);
        } else if (action == Action.GET_IMAGE) {
            handleGetImageAction(request, response);
        } else if (action == Action.GET_HTML) {
            handleGetHtmlAction(request, response);
        } else if (action == Action.GET_SWF) {
            handleGetSwfAction(request, response);
        } else if (action == Action.GET_XML) {
            handleGetXMLAction(request, response);
        } else if (action == Action.GET_FONTS) {
            handleGetFontsAction(pc, request, response);
        } else {
            // The id here is the raw action parameter and may be null.
            handleRequestAction(action.getID(), pc, request, response);
        }
    }

    private void handleRequestAction(final String tag, final PluginContext pc,
            final HttpServletRequest req, final HttpServletResponse resp)
            throws IOException, NoPermissionException, NoHandlerException {

        // BasePlugin registers getimage here and DefaultIndexHtmlHandler as the default, so a
        // request with no matching action gets the index page.
        if (mHandlers.containsKey(tag)) {
            RequestHandler handler = (RequestHandler) mHandlers.get(tag);
            handler.handleRequest(pc, req, resp);
        } else if (mDefaultHandler != null) {
            mDefaultHandler.handleRequest(pc, req, resp);
        } else {
            throw new NoHandlerException(
                    "Can't find the handler for the event type: " + tag);
        }
    }

    private void handleGetFontsAction(PluginContext pc,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        String path = request.getPathInfo();

        // This repeats the classification rule, so the extension lookup below always finds a MIME
        // type: a path ending in .woff yields .woff and then font/woff.
        if (path.endsWith(FONT_TTF_EXT) || path.endsWith(FONT_WOFF_EXT)) {
            path = stripPluginPrefix(path);

            String fileExtension = getResourceFileExtension(path);

            ResourceLoader.loadTextResourceIntoResponse(path,
                    FONT_EXT_MIME_TYPE_MAP.get(fileExtension), request,
                    response);
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private void handleGetCSSAction(PluginContext pc,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        String path = request.getPathInfo();

        if (path.endsWith(".css")) {
            path = stripPluginPrefix(path);
            ResourceLoader.loadTextResourceIntoResponse(path, "text/css",
                    request, response);
        } else {
            // Classification only looks at the directory, so another file type under the CSS
            // directory is refused with 404; the script, HTML, SWF and XML handlers follow the
            // same rule.
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private void handleGetScriptAction(PluginContext pc,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        String path = request.getPathInfo();

        if (path.endsWith(".js")) {
            path = stripPluginPrefix(path);
            ResourceLoader.loadTextResourceIntoResponse(path,
                    "text/javascript", request, response);
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private void handleGetImageAction(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        String path = request.getPathInfo();
        
        // Unlike the other resource handlers, this one has no extension check. The extension goes
        // to ResourceLoader as is, and stripping keeps the file name, so taking it before
        // stripping gives the same result.
        String fileExtension = getResourceFileExtension(path);
        
        path = stripPluginPrefix(path);

        ResourceLoader.loadImageIntoResponse(path, fileExtension, request,
                response);
    }

    private void handleGetHtmlAction(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        String path = request.getPathInfo();

        if (path.endsWith(".html") || path.endsWith(".htm")) {
            path = stripPluginPrefix(path);
            ResourceLoader.loadTextResourceIntoResponse(path,
                    "text/html; charset=utf-8", request, response);
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private void handleGetSwfAction(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        String path = request.getPathInfo();

        if (path.endsWith(".swf")) {
            path = stripPluginPrefix(path);

            // SWF goes through the binary loader rather than the text loader used for CSS,
            // scripts, HTML and XML.
            ResourceLoader.loadBinaryResourceIntoResponse(path,
                    "application/x-shockwave-flash", request, response);
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private void handleGetXMLAction(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        String path = request.getPathInfo();

        if (path.endsWith(".xml")) {
            path = stripPluginPrefix(path);

            ResourceLoader.loadTextResourceIntoResponse(path,
                    "text/xml; charset=utf-8", request, response);
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private static Action resolveAction(HttpServletRequest request) {
        final String path = request.getPathInfo();

        // Without path info no resource rule can match and only the action parameter decides, so
        // every resource handler receives a non-null path.
        if (path != null) {
            boolean isResourceFromHtmlApp = path
                    .indexOf(Configuration.HTML_APP_DIR) >= 0;

            boolean isImageActionFromHtmlApp = isResourceFromHtmlApp
                    && (path.endsWith(".svg") || path.endsWith(".png"));

            boolean isFontsActionFromHtmlApp = isResourceFromHtmlApp
                    && (path.endsWith(FONT_TTF_EXT) || path
                            .endsWith(FONT_WOFF_EXT));

            // The order of the checks settles ties: a path containing both the script and the CSS
            // directory names is treated as a script, and .js, .css, .svg and .png files under the
            // HTML app directory are caught before the plain directory rules below.
            if ((path.indexOf(Configuration.JS_DIR) != -1)
                    || (isResourceFromHtmlApp && path.endsWith(".js"))) {
                return Action.GET_SCRIPT;
            }
            if ((path.indexOf(Configuration.CSS_DIR) != -1)
                    || (isResourceFromHtmlApp && path.endsWith(".css"))) {
                return Action.GET_CSS;
            }
            if ((path.indexOf(Configuration.IMAGES_DIR) != -1)
                    || isImageActionFromHtmlApp) {
                return Action.GET_IMAGE;
            }
            if (path.indexOf(Configuration.HTML_DIR) != -1) {
                return Action.GET_HTML;
            }
            if (path.indexOf(Configuration.SWF_DIR) != -1) {
                return Action.GET_SWF;
            }
            if (path.indexOf(Configuration.XML_DIR) != -1) {
                return Action.GET_XML;
            }
            // Fonts are recognised only under the HTML app directory and only for .ttf and .woff,
            // after every directory rule has had its turn.
            if (isFontsActionFromHtmlApp) {
                return Action.GET_FONTS;
            }

        }

        // A new Action never equals a constant, so this result always takes the registered-handler
        // branch.
        return new Action(request.getParameter("action"));
    }

    /**
     * The ids of the constants are never read for dispatch; they only make each instance distinct,
     * and getID matters only for actions built from the parameter.
     */
    private static class Action {
        private static final Action GET_SCRIPT = new Action("get-script");
        private static final Action GET_CSS = new Action("get-css");
        private static final Action GET_IMAGE = new Action("get-image");
        private static final Action GET_HTML = new Action("get-html");
        private static final Action GET_SWF = new Action("get-swf");
        private static final Action GET_XML = new Action("get-XML");
        private static final Action GET_FONTS = new Action("get-fonts");

        private Action(final String id) {
            mID = id;
        }

        private String getID() {
            return mID;
        }

        private String mID;
    }

    // Strip plugin name prefix from resource path
    private static String stripPluginPrefix(final String resourcePath) {
        // The resource directory takes precedence over the HTML app directory. Everything before
        // the first match, such as a leading plugin name segment, is dropped, and the rest, file
        // name included, is kept.
        int start = resourcePath.indexOf(Configuration.RESOURCE_DIR);
        if (start >= 0) {
            return resourcePath.substring(start);
        }

        int indexOfHtmlAppPath = resourcePath
                .indexOf(Configuration.HTML_APP_DIR);
        if (indexOfHtmlAppPath >= 0) {
            return resourcePath.substring(indexOfHtmlAppPath);
        }
        // A path containing neither marker is returned unchanged.
        return resourcePath;
    }

    private static String getResourceFileExtension(final String resourcePath) {
        // The extension includes the dot and starts at the last dot anywhere in the path: /a/b.png
        // gives .png. With no dot, the whole path is returned.
        int dot = resourcePath.lastIndexOf(".");
        if (dot >= 0) {
            return resourcePath.substring(dot, resourcePath.length());
        }
        return resourcePath;
    }

    private RequestDispatcher() {
    }

    /**
     * Maps an extension, dot included, to the Content-Type used for font responses.
     */
    private static final Map<String, String> FONT_EXT_MIME_TYPE_MAP = new HashMap<String, String>();

    static {
        FONT_EXT_MIME_TYPE_MAP.put(FONT_TTF_EXT, "font/ttf");

        FONT_EXT_MIME_TYPE_MAP.put(FONT_WOFF_EXT, "font/woff");
    }

    private HashMap mHandlers = new HashMap();
    private RequestHandler mDefaultHandler;
}
