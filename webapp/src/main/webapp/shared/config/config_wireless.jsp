<%@ include file="config_top.jspf" %>
<h1>Wireless Settings</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="wireless"><%= tok %>
<% for (String f : new String[] { "prefs_form", "prefs_server", "prefs_user", "prefs_passwd", "default_user", "query_chunk", "field_chunk", "device_id", "screen_size" }) { %>
<%= f %> <input name="<%= f %>" value="<%= v(cfg.getProperty("arsystem.wireless." + f)) %>"><br>
<% } %>
<input type="submit" value="Save"></form>
</body></html>
