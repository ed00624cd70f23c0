package com.prilevel.arsys.config;

import com.zaldetra.arsys.api.Entry;

import java.util.List;

/*
 * Holds the tenant details Tenant Server Name,Tenant locked config properties ,
 * and last time(milli second) locked properties refreshed from tenant server.
 */
public class TenantLockedConfigClass 
{
	/**
	 * Holds the list it was given, not a copy; only the fetch time can change after construction.
	 */
	private List<Entry> lstLockdTenantCfgEntries = null;
    private String tenantServerName=null;
    private long lastTimeCfgLockStatFetched=0;

    public TenantLockedConfigClass(String tentSrvName,List<Entry> tentLockedEntries,long lastLckdTime)
    {
        tenantServerName=tentSrvName;
        lstLockdTenantCfgEntries=tentLockedEntries;
        lastTimeCfgLockStatFetched=lastLckdTime;
    }

    public String getTentServerName()
    {        return tenantServerName;   }

    public List<Entry> getTentLckedProps()
    {        return lstLockdTenantCfgEntries;    }

    public long getLastTimeLckCfgFetched()
    {          return lastTimeCfgLockStatFetched; }

    public void setLastTimeLckCfgFetched(long val)
    {         lastTimeCfgLockStatFetched = val; }
}
