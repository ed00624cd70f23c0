<%@ include file="config_top.jspf" %>
<h1>Tenants</h1>
<p><a href="config_add_tenant.jsp">Add a tenant</a></p>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="tenant"><%= tok %>
<% for (String tenant : cfg.getTenants()) { %><label><input type="checkbox" name="tenantCheckbox" value="<%= tenant %>"> <%= tenant %></label><br><% } %>
<input type="submit" name="op_type" value="Edit"> <input type="submit" name="op_type" value="Delete"></form>
</body></html>
