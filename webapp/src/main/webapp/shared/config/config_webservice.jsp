<%@ include file="config_top.jspf" %>
<h1>WebServiceAuthentication</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="WebServiceAuthentication"><%= tok %>
<input type="submit" value="Save"></form>
</body></html>
