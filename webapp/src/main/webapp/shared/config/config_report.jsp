<%@ include file="config_top.jspf" %>
<% String reportType = "midtier"; %><%@ include file="config_report_form.jspf" %>
