<%@ include file="config_top.jspf" %>
<h1>Report Server Settings</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="Report"><input type="hidden" name="type" value="report"><%= tok %>
<input type="submit" value="Save"></form>
</body></html>
