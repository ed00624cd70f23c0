<%@ include file="config_top.jspf" %>
<h1>Cache</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="Cache"><%= tok %>
<input type="submit" value="Save"></form>
</body></html>
