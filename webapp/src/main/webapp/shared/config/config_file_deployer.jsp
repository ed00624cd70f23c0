<%@ include file="config_top.jspf" %>
<h1>File Deployer</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="fileDeployer_settings"><%= tok %>
<% java.util.Properties fd = cfg.loadFileDeployerProperties(); %>
Server <input name="servername" value="<%= v(fd.getProperty("arserver.server")) %>"> Port <input name="port" value="<%= v(fd.getProperty("arserver.port")) %>"> MidTier Service password <input type="password" name="password" value="*********">
<input type="submit" value="Save"></form>
</body></html>
