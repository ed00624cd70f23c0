<%@ include file="config_top.jspf" %>
<h1>Report Settings</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="Report"><input type="hidden" name="type" value="combined"><%= tok %>
Reporting URL <input name="reportingURL" value="<%= v(cfg.getProperty("arsystem.reportingURL")) %>"> Admin <input name="radminuser" value="<%= v(cfg.getProperty("arsystem.radminuser")) %>">
Password <input type="password" name="radminpass" value="*********"> Customer <input name="rtenantid" value="<%= v(cfg.getProperty("arsystem.rtenantid")) %>">
<label><input type="checkbox" name="testReportingCheckbox" value="on"> test the reporting server</label><br>
Working directory <input name="crt_working_dir" value="<%= v(cfg.getProperty("arsystem.crt_working_dir")) %>"> Viewer location <input name="crtXI_location" value="<%= v(cfg.getProperty("arsystem.crtXI_location")) %>"> Deploy <input name="crt_report_deploy" value="<%= v(cfg.getProperty("arsystem.crt_report_deploy")) %>">
<input type="submit" value="Save"></form>
</body></html>
