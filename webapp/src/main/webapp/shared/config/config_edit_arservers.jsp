<%@ include file="config_top.jspf" %>
<h1>AR Server <%= v(request.getParameter("name")) %></h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="edit_server"><%= tok %>
<input type="hidden" name="name" value="<%= v(request.getParameter("name")) %>">
<input type="submit" value="Save"></form>
</body></html>
