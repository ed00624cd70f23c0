<%@ include file="config_top.jspf" %>
<h1>Connection Settings</h1>
<form method="post" action="<%= cs %>"><input type="hidden" name="action" value="loadbalance"><%= tok %>
<label><input type="checkbox" name="load_balance_interval_flag" value="true"<%= "true".equals(cfg.getProperty("arsystem.use_loadbalanceinterval")) ? " checked" : "" %>> renew connections every</label>
<input name="load_balance_interval" value="<%= v(cfg.getProperty("arsystem.use_loadbalanceinterval_limit")) %>"> minutes<br>
Pool: max <input name="connection_pooling_limit1" value="<%= v(cfg.getProperty("arsystem.pooling_max_connections_per_server")) %>">
min <input name="connection_pooling_limit2" value="<%= v(cfg.getProperty("arsystem.pooling_min_connections_per_server")) %>">
idle minutes <input name="connection_pooling_limit3" value="<%= v(cfg.getProperty("arsystem.proxy_idle_time_per_server")) %>">
<input type="submit" value="Save"> <button name="balance_button_click" value="1">Balance now</button></form>
</body></html>
