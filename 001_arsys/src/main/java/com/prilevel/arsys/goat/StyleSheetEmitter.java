/*
 * Writes a stylesheet link for one page kind, under the server's folder in the application's
 * resources.
 */
package com.prilevel.arsys.goat;

import com.prilevel.arsys.share.HTMLWriter;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Writes the link to a page kind's style sheet on a server (resources/stylesheets/&lt;server&gt;/&lt;kind&gt;.css
 * below the application), which overrides the kind's default style sheet.
 */
public class StyleSheetEmitter {

	private final String mContext;

	public StyleSheetEmitter(String context) {
		mContext = context;
	}

	public void emit(HTMLWriter hw, String server) {
		// The server name is URL-encoded as UTF-8, so a space becomes "+", while the context name
		// goes in unchanged. This needs a FormContext bound to the current thread.
		hw.openTag("link").attr("rel", "stylesheet").attr("type", "text/css")
				.attr("href", FormContext.get().getJSURL() + "stylesheets/" + URLEncoder.encode(server, StandardCharsets.UTF_8) + "/"
						+ mContext + ".css")
				.endTag(true);
	}
}
