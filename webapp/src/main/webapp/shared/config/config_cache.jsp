<%@ include file="config_top.jspf" %>
<h1>Cache</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="Cache"><%= tok %>
<% for (String f : new String[] { "cache_update_interval", "resource_expiry_interval", "formhtmljs_expiry_interval", "ehcache.midTierCacheDir" }) { %>
<%= f %> <input name="<%= f %>" value="<%= v(cfg.getProperty("arsystem." + f)) %>"><br>
<% } %>
<label><input type="checkbox" name="cache_update_needed"<%= "true".equals(cfg.getProperty("arsystem.cache_update_needed")) ? " checked" : "" %>> cache_update_needed</label><br>
<input type="submit" value="Save"></form>
</body></html>
