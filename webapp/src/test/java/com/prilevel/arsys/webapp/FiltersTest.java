/*
 * Checks the servlet filters that web.xml puts in front of the application and the HTML cleaner:
 * security headers on each response, the XSS filter refusing script in parameters, its exclude
 * list, its referer check for protected hosts, and XSSCleaner's tag and attribute filtering. Each
 * test that changes a Configuration property or re-initialises a filter sets it back in a finally
 * block, so other tests run with the defaults.
 */
package com.prilevel.arsys.webapp;

import static com.prilevel.arsys.webapp.WebAppServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.config.XSSCleaner;

import java.net.http.HttpResponse;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.junit.jupiter.api.Test;

/** The filters of web.xml and the HTML cleaner. */
class FiltersTest {

    /**
     * A q parameter holding a URL-encoded script element, used to trigger the XSS filter.
     */
    private static final String SCRIPT = "?q=%3Cscript%3Ealert(1)%3C/script%3E";

    @Test
    void securityHeadersOnEveryResponse() throws Exception {
        // A JSP, the servlet and a path with no resource all get the same headers, so the header
        // filter also covers responses for unknown paths.
        for (String path : new String[] { "/shared/config/config.jsp", "/servlet/ConfigServlet", "/nothing" }) {
            HttpResponse<String> r = get(client(), path);
            assertEquals("1;mode=block", r.headers().firstValue("X-XSS-Protection").orElse(null), path);
            assertEquals("frame-ancestors 'self'", r.headers().firstValue("Content-Security-Policy").orElse("").trim());
            assertEquals("max-age=31536000; includeSubDomains", r.headers().firstValue("Strict-Transport-Security").orElse(null));
            assertEquals("nosniff", r.headers().firstValue("X-Content-Type-Options").orElse(null));
        }
        // arsystem.iframe_allow_urls is appended to frame-ancestors after 'self'.
        Configuration.getInstance().setProperty("arsystem.iframe_allow_urls", "https://portal.example.com");
        try {
            assertEquals("frame-ancestors 'self' https://portal.example.com", get(client(), "/shared/config/config.jsp")
                    .headers().firstValue("Content-Security-Policy").orElse("").trim());
        } finally {
            Configuration.getInstance().setProperty("arsystem.iframe_allow_urls", "");
        }
    }

    @Test
    void xssFilterBlocksScriptAndHostsWithoutReferer() throws Exception {
        // Script in a query string and an event-handler tag in a post parameter both get 403,
        // while plain text gets 200.
        assertEquals(403, get(client(), "/shared/config/config.jsp" + SCRIPT).statusCode());
        assertEquals(403, post(client(), "/servlet/ConfigServlet", "action", "<img src=x onerror=alert(1)>").statusCode());
        assertEquals(200, get(client(), "/shared/config/config.jsp?q=a%20b").statusCode());
        // A path in xss_exclude_list skips the check for that path only, and another JSP still
        // gets 403.
        Configuration.getInstance().setProperty("arsystem.xss_exclude_list", "/shared/config/config.jsp");
        try {
            assertEquals(200, get(client(), "/shared/config/config.jsp" + SCRIPT).statusCode());
            assertEquals(403, get(client(), "/shared/config/config_auth_failed.jsp" + SCRIPT).statusCode());
        } finally {
            Configuration.getInstance().setProperty("arsystem.xss_exclude_list", "");
        }

        // Re-initialises the running filter instance with the protect-param 127.0.0.1. A request
        // without a Referer is then refused with 403, and the same request with the server's own
        // address as Referer passes.
        Filter filter = context().getServletHandler().getFilter("XSSProtectFilterFromList").getFilter();
        filter.init(config("127.0.0.1"));
        try {
            assertEquals(403, get(client(), "/shared/config/config.jsp").statusCode());
            assertEquals(200, get(client(), "/shared/config/config.jsp", "Referer", start()).statusCode());
        } finally {
            // init keeps the hosts it had when the parameter is empty, so name one no request uses
            filter.init(config("unused.invalid"));
        }
    }

    @Test
    void xssCleanerKeepsFormattingAndDropsScript() throws Exception {
        // The server is started first; the cleaner's result depends on arsystem.anti_xss in
        // Configuration, as the second assert shows.
        start();
        XSSCleaner cleaner = new XSSCleaner();
        // The title element and the script element with its content are removed, as is the onclick
        // attribute, while b and a with its href are kept.
        assertEquals("<b>ok</b> <a href=\"http://example.com/\">x</a>",
                cleaner.cleanXSS("<title><b>ok</b><script>alert(1)</script> <a href=\"http://example.com/\" onclick=\"x()\">x</a>"));
        Configuration.getInstance().setProperty("arsystem.anti_xss", "false");
        try {
            assertEquals("<script>x</script>", cleaner.cleanXSS("<script>x</script>"));
        } finally {
            Configuration.getInstance().setProperty("arsystem.anti_xss", "true");
        }
    }

    /** A filter configuration with the protect-param given. */
    private static FilterConfig config(String hosts) {
        // The servlet context is null, and only protect-param has a value, so the filter's init
        // can rely on that parameter alone.
        return new FilterConfig() {
            public String getFilterName() {
                return "XSSProtectFilterFromList";
            }

            public ServletContext getServletContext() {
                return null;
            }

            public String getInitParameter(String name) {
                return "protect-param".equals(name) ? hosts : null;
            }

            public Enumeration<String> getInitParameterNames() {
                return Collections.enumeration(Collections.singleton("protect-param"));
            }
        };
    }
}
