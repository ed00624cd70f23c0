<%@ include file="config_top.jspf" %>
<h1>log</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="log"><%= tok %>
<% for (String f : new String[] { "log_category", "log_level", "log_user" }) { %>
<%= f %> <input name="<%= f %>" value="<%= v(cfg.getProperty("arsystem." + f)) %>"><br>
<% } %>
<input type="submit" value="Save"></form>
</body></html>
