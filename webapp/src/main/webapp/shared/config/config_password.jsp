<%@ include file="config_top.jspf" %>
<h1>Change Password</h1>
<% Object newPass = sw.getAttribute(session, "resetNewPass"); sw.removeAttribute(session, "resetNewPass");
if ("0".equals(sw.getAttribute(session, "cfgPassword_Error"))) { sw.removeAttribute(session, "cfgPassword_Error"); %><p class="cfgPassword_Error">The current password is wrong.</p><% } %>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="change_password"><%= tok %>
Current password <input type="password" name="oldpass"><br>
New password (5 to 21 characters) <input type="password" name="newpass" value="<%= newPass == null ? "" : newPass %>"><br>
<input type="submit" value="Change"></form>
</body></html>
