<%@ include file="config_top.jspf" %>
<h1>AR Server <%= v(request.getParameter("name")) %></h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="edit_server"><%= tok %>
<input type="hidden" name="servername" value="<%= v(request.getParameter("name")) %>">
Port <input name="port" value="<%= v(cfg.getProperty("arsystem.arservers." + request.getParameter("name") + ".port")) %>">
MidTier Service password <input type="password" name="password" value="*********">
<input type="submit" value="Save"></form>
</body></html>
