<%@ page contentType="text/html; charset=UTF-8" import="com.prilevel.arsys.support.SessionWrapper" %><%
// The configuration tool's logon page; it names the tool's pages (BaseURI) for ConfigServlet.
SessionWrapper sw = SessionWrapper.getInstance();
sw.setAttribute(session, "BaseURI", request.getContextPath() + "/shared/config");
%><!DOCTYPE html>
<html><head><title>Mid-Tier Configuration</title></head><body>
<h1>Mid-Tier Configuration Tool</h1>
<% if (sw.getAttribute(session, "cfgLogin_Error") != null) { sw.removeAttribute(session, "cfgLogin_Error"); %><p class="cfgLogin_Error">Logon failed.</p><% } %>
<form method="post" action="<%= request.getContextPath() %>/servlet/ConfigServlet"><input type="hidden" name="action" value="logon">
User <input name="username"> Password <input type="password" name="password"> Authentication <input name="authString">
<input type="submit" value="Log on"></form>
</body></html>
