<%@ include file="config_top.jspf" %>
<h1>Tasks</h1>
<table><tr><th>Server</th><th>Task</th><th>View</th><th>Task alias</th><th>View alias</th></tr>
<% for (Object o : cfg.getProperties().keySet()) { String key = o.toString(), server = key.replaceFirst("^arsystem\\.wireless\\.", "");
	if (key.equals(server) || cfg.getServerInformation(server) == null) continue;
	for (String task : cfg.getProperty(key).split(",")) { %><tr><td><%= v(server) %></td><% for (String f : task.split(";", -1)) { %><td><%= v(f) %></td><% } %></tr><% } } %>
</table>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="add_task"><%= tok %>
Server <input name="servername"> Task <input name="taskname"> Task alias <input name="taskalias">
View <input name="viewname"> View alias <input name="viewalias">
<input type="hidden" name="s" value="<%= v(request.getParameter("s")) %>"><input type="hidden" name="p" value="<%= v(request.getParameter("p")) %>"><input type="hidden" name="r" value="<%= v(request.getParameter("r")) %>">
<input type="submit" value="Add"></form>
</body></html>
