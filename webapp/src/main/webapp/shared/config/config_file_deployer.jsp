<%@ include file="config_top.jspf" %>
<h1>File Deployer</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="fileDeployer_settings"><%= tok %>
Server <input name="servername"> Port <input name="port"> MidTier Service password <input type="password" name="password" value="*********">
<input type="submit" value="Save"></form>
</body></html>
