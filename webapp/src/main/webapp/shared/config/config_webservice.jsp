<%@ include file="config_top.jspf" %>
<h1>WebServiceAuthentication</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="WebServiceAuthentication"><%= tok %>
ws_anonymous_user <input name="ws_anonymous_user" value="<%= v(cfg.getProperty("arsystem.ws_anonymous_user")) %>"><br>
ws_anonymous_pwd <input type="password" name="ws_anonymous_pwd" value="<%= v(cfg.getProperty("arsystem.ws_anonymous_pwd")) %>"><br>
<input type="submit" value="Save"></form>
</body></html>
