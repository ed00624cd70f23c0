<%@ include file="config_top.jspf" %>
<% String name = request.getParameter("name") == null ? "" : request.getParameter("name").toLowerCase(); %>
<h1>Tenant <%= v(name) %></h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="edit_tenant"><input type="hidden" name="op_type" value="edit_tenant"><%= tok %>
<input type="hidden" name="tenantname" value="<%= v(name) %>">
<% for (TenantProperty tp : cfg.getTenantCfgList(name)) { if (tp.getName().equals(TenantConfiguration.TENANT_PRIMARY_SERVER)) continue; %>
<%= tp.getLabel() %> <input name="<%= tp.getName() %>" value="<%= v(tp.getValue()) %>"><br>
<% } %>
Primary server <input name="primaryServer"> Servers to add <input name="selected_ar_servers"><br>
<input type="submit" value="Save"></form>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="edit_tenant"><input type="hidden" name="op_type" value="delete_tenant_servers"><%= tok %>
<input type="hidden" name="tenantname" value="<%= v(name) %>">
Servers to remove <input name="delServers"> <input type="submit" value="Remove"></form>
</body></html>
