<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html><head><title>Mid-Tier Configuration</title></head><body>
<p class="errorMsg">Authentication failed or the session has ended. <a href="config.jsp">Log on</a> again.</p>
</body></html>
