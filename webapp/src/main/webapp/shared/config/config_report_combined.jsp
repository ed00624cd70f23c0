<%@ include file="config_top.jspf" %>
<% String reportType = "combined"; %><%@ include file="config_report_form.jspf" %>
