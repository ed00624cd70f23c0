<%@ include file="config_top.jspf" %>
<h1>Central Configuration Server</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="ccs_settings"><%= tok %>
Server <input name="servername" value="<%= v(cfg.getCCSProperty("arsystem.ccs.host")) %>">
Port <input name="port"> RPC <input name="rpc"> Cluster id <input name="clusterId" value="<%= v(cfg.getCCSProperty("arsystem.cluster.id")) %>">
MidTier Service password <input type="password" name="admin_password"> <label><input type="checkbox" name="evalPwd" value="1"> test it</label>
<input type="submit" name="op_type" value="Save"> <button name="op_type" value="publishToCCS">Publish to CCS</button> <button name="op_type" value="restoreFromCCS">Restore from CCS</button></form>
</body></html>
