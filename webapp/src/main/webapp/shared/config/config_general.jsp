<%@ include file="config_top.jspf" %>
<h1>General Settings</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="General"><%= tok %>
Session timeout (minutes) <input name="session_timeout" value="<%= cfg.getSessionTimeoutInMinutes() %>"><br>
License release timeout <input name="licenserelease_timeout" value="<%= v(cfg.getProperty("arsystem.licenserelease_timeout")) %>"><br>
Preference servers <input name="preference_servers_list" value="<%= v(cfg.getProperty("arsystem.preference_servers_list")) %>"><br>
Data visualization servers <input name="plugin_servers_list" value="<%= v(cfg.getProperty("arsystem.plugin_servers_list")) %>"><br>
Home page server <input name="homepage_server" value="<%= v(cfg.getProperty("arsystem.homepage_server")) %>"><br>
Authentication server <input name="authentication_server" value="<%= v(cfg.getProperty("arsystem.authentication_server")) %>"><br>
<% for (String box : new String[] { "prefer_native_views", "objectlist", "enableSkins", "enableMidTierPerfMBean", "enableResTimeIndicator", "enableUserPrefTheme" }) { %>
<label><input type="checkbox" name="<%= box %>"<%= "true".equals(cfg.getProperty("arsystem." + box)) ? " checked" : "" %>> <%= box %></label><br>
<% } %>
<input type="submit" value="Save"></form>
</body></html>
