package com.prilevel.arsys.fbmidtier.servlet;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.fbmidtier.dataserver.HistoryManager;
import com.prilevel.arsys.fbmidtier.dataserver.HistoryRealTimeManager;
import com.prilevel.arsys.fbmidtier.dataserver.ResultSet;
import com.prilevel.arsys.fbmidtier.dataserver.StatisticManager;
import com.prilevel.arsys.fbmidtier.dataserver.SummaryManager;
import com.prilevel.arsys.fbmidtier.util.Schedule;
import com.prilevel.arsys.goat.GoatException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Caches result sets per type, each with its own expiry. Clones get their own variable list and
 * expiry times but share the rs array with the original.
 */
public class FlashboardDataSource implements Cloneable {

    // these three numbers are how we access the rs[] array by type
    private static final int STATISTIC_RESULTS = 0;
    /**
     * Plain and real-time history share this slot and historyExpirationTime. Whichever call
     * refreshed last fills it.
     */
    private static final int HISTORY_RESULTS = 1;
    private static final int SUMMARY_RESULTS = 2;
    /** This is how many elements in the array or result sets */
    private static final int NUM_TYPES = SUMMARY_RESULTS + 1;

    // used to manage the statistic based data flow
    private static final StatisticManager MStatMgr = StatisticManager.getInstance();

    // used to manage the history based data flow
    private static final HistoryManager MHistMgr = HistoryManager.getInstance();

    // manages the history data flow for real time variables
    private static final HistoryRealTimeManager MHistRTMgr = HistoryRealTimeManager.getInstance();

    // used to manage the summary data
    private static final SummaryManager MSummMgr = SummaryManager.getInstance();

    // refresh interval for real time data, in milliseconds
    private static int realTimeRefreshInterval;

    private static int maxNumberOfPoints;

    // the server this data points to
    private String server;

    // the name of this data source
    private String name;

    // the ID of this data source
    private String id;

    // when the current statistic data will expire
    private long statExpirationTime;

    // this is an expiration time for history data. This is simply an
    // estimated time
    private long historyExpirationTime;

    // this is an expiration time for summary data. This is simply an
    // estimated time
    private long summaryExpirationTime;

    // when this flashboardDataSource was created
    private long lastUpdateTime;

    // the last time that the data modification of this flashboard datasource was made
    private long lastModifiedTime;

    // list of variable IDs
    private List variableList;

    // the actual results of the queries
    private ResultSet[][] rs = new ResultSet[NUM_TYPES][];

    // default refresh time, in milliseconds
    private static long defaultRefreshTime;

    private String customQual;

    static {
        // The configured value is in seconds (default 30); it becomes 30000 ms on the next line.
        realTimeRefreshInterval = Configuration.getInstance().getIntProperty(
                "flashboards.realTimeDataRefreshInterval", 30);
        realTimeRefreshInterval *= 1000;
        // Enforced only when the x-axis shows categories rather than time.
        maxNumberOfPoints = Configuration.getInstance().getIntProperty("flashboards.maxDataPoints", 3000);

        // 60000 ms, used when no variable schedule supplies a next time.
        defaultRefreshTime = 1000 * 60; // a minute
    }

    public FlashboardDataSource() {

        server = null;
        name = null;
        // Nothing in this class moves lastModifiedTime after construction.
        lastUpdateTime = System.currentTimeMillis();
        lastModifiedTime = lastUpdateTime;

        variableList = new ArrayList();
        
    }

    public FlashboardDataSource( String server, String id ) {
        this();
        this.server = server;
        this.id = id;
    }

    public FlashboardDataSource( String server, String name, List variables ) {
        this( server, name );
        // The caller's list is kept, not copied, so addVariable also changes it. It must hold
        // String IDs, and clone requires it to be an ArrayList.
        variableList = variables;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Strict comparison: a time equal to lastModifiedTime counts as not modified.
     */
    public boolean isDefModifiedSince( long time ) {
        return time < lastModifiedTime;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getServerName() {
        return server;
    }

    public String getID() {
        return id;
    }

    public ResultSet[] getStatisticResultSets( FBRequestContext frc ) throws GoatException {
        // Expiry times start at 0, so the first call always fetches.
        if (hasStatisticsDataExpired()) {
            FlashboardVariable[] vars = getVariables( frc );

            ResultSet[] stats = MStatMgr.getResults( frc, vars );

            // A null or empty result keeps the previously cached array. The expiry is still
            // renewed, so nothing is fetched again until the next expiry.
            if ((stats != null) && (stats.length > 0)) {
                rs[STATISTIC_RESULTS] = stats;
                
                // at this point, all is OK. If x-axis does not display time, aka if we have categories
                if ( !frc.getFlashlet().getParameters().getXaxisDisplaysTime() ) {
                    // If this throws, rs is already replaced but the expiry is not renewed, so the
                    // next call fetches again.
                    checkNumberOfDataPoints( stats );
                }
            }
            setStatisticExpirationTime();
        }
        return rs[STATISTIC_RESULTS];
    }

    public boolean hasStatisticsDataExpired() {
        long curTime = System.currentTimeMillis();
        return curTime > statExpirationTime;
    }
    
    public ResultSet[] getHistoryResultSets( FBRequestContext frc ) throws GoatException {
        if (hasHistoryDataExpired()) {
            FlashboardVariable[] vars = getVariables( frc );

            ResultSet[] stats = MHistMgr.getResults( frc, vars );


            if ((stats != null) && (stats.length > 0)) {
                rs[HISTORY_RESULTS] = stats;
                
                // at this point, all is OK. If x-axis does not display time, aka if we have categories
                if ( !frc.getFlashlet().getParameters().getXaxisDisplaysTime() ) {
                    checkNumberOfDataPoints( stats );
                }
                
            }

            setHistoryExpirationTime();
        }

        return rs[HISTORY_RESULTS];
    }
    
    public ResultSet[] getHistoryRealTimeResultSets( FBRequestContext frc ) throws GoatException {
        // Shares its expiry with getHistoryResultSets. Within that window, either method returns
        // whatever the other one cached.
        if (hasHistoryDataExpired()) {
            FlashboardVariable[] vars = getVariables( frc );

            ResultSet[] stats = MHistRTMgr.getResults( frc, vars );


            if ((stats != null) && (stats.length > 0)) {
                rs[HISTORY_RESULTS] = stats;
                
                // at this point, all is OK. If x-axis does not display time, aka if we have categories
                if ( !frc.getFlashlet().getParameters().getXaxisDisplaysTime() ) {
                    checkNumberOfDataPoints( stats );
                }
                
            }

            setHistoryExpirationTime();
        }

        return rs[HISTORY_RESULTS];
    }

    public boolean hasHistoryDataExpired() {
        long curTime = System.currentTimeMillis();
        return curTime > historyExpirationTime;
    }

    public ResultSet[] getSummaryResultSets( FBRequestContext frc ) throws GoatException {
        if (hasSummaryDataExpired()) {
            FlashboardVariable[] vars = getVariables( frc );

            ResultSet[] stats = MSummMgr.getResults( frc, vars );

            if ((stats != null) && (stats.length > 0)) {
                rs[SUMMARY_RESULTS] = stats;
                
                // at this point, all is OK. If x-axis does not display time, aka if we have categories
                if ( !frc.getFlashlet().getParameters().getXaxisDisplaysTime() ) {
                    checkNumberOfDataPoints( stats );
                }
            }

            setSummaryExpirationTime();
        }
        return rs[SUMMARY_RESULTS];
    }

    public boolean hasSummaryDataExpired() {
        long curTime = System.currentTimeMillis();
        return curTime > summaryExpirationTime;
    }
    
    private void checkNumberOfDataPoints( ResultSet[] stats ) throws GoatException {
        int total = 0;
        ResultSet rs;
        // Null entries, left by variables that failed to load, are skipped. Rows are summed over
        // all variables: for example, three sets of 1200 rows make 3600, which exceeds the default
        // 3000 and throws.
        for ( int ii = stats.length - 1; ii >= 0; --ii ) {
            rs = stats[ii];
            if ( rs != null ) {
                total += rs.getRowCount();
            }
        }
        if ( total > maxNumberOfPoints ) {
            throw new GoatException( 3625, new Integer( maxNumberOfPoints ) );
            
        }
    }

    /**
     * set time that the data expires
     */
    private void setStatisticExpirationTime() {
        // A fixed interval that ignores variable schedules.
        statExpirationTime = System.currentTimeMillis() + realTimeRefreshInterval;
    }

    private void setHistoryExpirationTime() {
        // Scans all three slots, not only history. The earliest next schedule time wins, and
        // Long.MAX_VALUE marks that none was found.
        long nextResultSetUpdate = Long.MAX_VALUE;
        Date now = new Date();
        // loop through result sets
        for (int ii = 0; ii < rs.length; ++ii) {
            ResultSet[] sets = rs[ii];

            if (sets != null) {
                // loop through variables
                for (int i = 0; i < sets.length; ++i) {
                    ResultSet currentSet = sets[i];

                    if (currentSet != null) {
                        // Every cached result set must carry a variable.
                        FlashboardVariable variable = currentSet.getVariable();
                        // get next schedule.
                        Schedule schedule = variable.getSchedule();
                        if (schedule != null) {
                            // A schedule that gives no next time is ignored.
                            Date nextTime = schedule.getNextTime(now);
                            if (nextTime != null) {
                                long nextVariableUpdate = nextTime.getTime();
                                // check if this update time is smaller
                                if (nextVariableUpdate < nextResultSetUpdate) {
                                    nextResultSetUpdate = nextVariableUpdate;
                                }
                            }
                        }
                    }
                }
            }
        }

        // in case no updates were specified use default refresh time
        if (nextResultSetUpdate == Long.MAX_VALUE) {
            // For example, now + 60000 ms.
            nextResultSetUpdate = now.getTime() + defaultRefreshTime;
        }
        // now set history expiration time.
        historyExpirationTime = nextResultSetUpdate;
    }

    private void setSummaryExpirationTime() {
        // Same rule as the history expiry, but using each variable's summary schedule.
        long nextResultSetUpdate = Long.MAX_VALUE;
        Date now = new Date();
        // loop through result sets
        for (int ii = 0; ii < rs.length; ++ii) {
            ResultSet[] sets = rs[ii];

            if (sets != null) {
                // loop through variables
                for (int i = 0; i < sets.length; ++i) {
                    ResultSet currentSet = sets[i];

                    if (currentSet != null) {
                        FlashboardVariable variable = currentSet.getVariable();
                        // get next schedule.
                        Schedule schedule = variable.getSummarySchedule();
                        if (schedule != null) {
                            Date nextTime = schedule.getNextTime(now);
                            if (nextTime != null) {
                                long nextVariableUpdate = nextTime.getTime();
                                // check if this update time is smaller
                                if (nextVariableUpdate < nextResultSetUpdate) {
                                    nextResultSetUpdate = nextVariableUpdate;
                                }
                            }
                        }
                    }
                }
            }
        }

        // in case no updates were specified use default refresh time
        if (nextResultSetUpdate == Long.MAX_VALUE) {
            nextResultSetUpdate = now.getTime() + defaultRefreshTime;
        }
        // now set summary expiration time.
        summaryExpirationTime = nextResultSetUpdate;
    }

    /**
     * Get all the variables for this instance. If there is a null variable for any reason, then we just ignore it.
     * 
     * @param frc -
     *                the frc
     * @return the variable array
     */
    private FlashboardVariable[] getVariables( FBRequestContext frc ) throws GoatException {
        frc.getAdminContext();
        // vars lines up with variableList by index. Failed lookups leave null entries, and those
        // nulls reach the managers.
        FlashboardVariable[] vars = new FlashboardVariable[variableList.size()];
        for (int ii = vars.length - 1; ii >= 0; --ii) {
            try {
                vars[ii] = frc.getVariable( ( String ) variableList.get( ii ) );
            } catch (GoatException ge) {
                // vars[ii] will remain null
            }
        }
        return vars;
    }

    /**
     * Add a variable to the list of variables used for this flashboard
     * 
     * @param variableID
     *            the AR System ID of the variable to add
     */
    public void addVariable( String variableID ) {
        // Locks on the current list object. An ID that is already present is not added twice.
        synchronized (variableList) {
            if (!variableList.contains( variableID )) {
                variableList.add( variableID );
            }
        }
    }
    
    public FlashboardDataSource customize( String customQual ) {
        // clone returns null only if cloning fails; in that case customize also returns null.
        FlashboardDataSource retval = ( FlashboardDataSource ) clone();
        
        if ( retval != null ) {
            retval.customQual = customQual;
        }
        
        return retval;
    }
    
    public Object clone() {
        
        try {

            FlashboardDataSource fds = ( FlashboardDataSource ) super.clone();
            // make a separate copy of the variable list
            fds.variableList = ( List ) ( ( ArrayList ) variableList ).clone();
            
            return fds;
            
        } catch (CloneNotSupportedException e) {
        }
        
        // The class implements Cloneable, so super.clone does not throw here.
        return null;
        
    }

}
