<%@ include file="config_top.jspf" %>
<h1>Add Tenant</h1>
<form method="post" enctype="multipart/form-data" action="<%= cs %>?action=add_tenant"><%= tok %>
Tenant name <input name="tenantname"><br>
Virtual host <input name="virtualip"><br>
Web reports base URL <input name="arsystem.baseUrl"><br>
Tenant config server <input name="ccsServer"> <label><input type="checkbox" name="addccsToList"> add it as a tenant server</label><br>
Properties file <input type="file" name="cfgFile"> (its name) <input name="cfgFileLocation"><br>
Reporting URL <input name="reportingURL"> admin <input name="radminuser"> password <input type="password" name="radminpass"> customer <input name="rtenantid"><br>
<input type="submit" value="Add"></form>
</body></html>
