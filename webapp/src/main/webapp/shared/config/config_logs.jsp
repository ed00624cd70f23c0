<%@ include file="config_top.jspf" %>
<h1>log</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="log"><%= tok %>
<input type="submit" value="Save"></form>
</body></html>
