<%@ include file="config_top.jspf" %>
<h1>AR Servers</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="arslist"><%= tok %>
<% for (String server : cfg.getShortServers()) { %><label><input type="checkbox" name="serverCheckbox" value="<%= server %>"> <%= server %></label><br><% } %>
<input type="submit" name="op_type" value="Edit"> <input type="submit" name="op_type" value="Delete"></form>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="add_server"><%= tok %>
Server <input name="servername"> Port <input name="port"> MidTier Service password <input type="password" name="password">
<input type="submit" value="Add"></form>
</body></html>
