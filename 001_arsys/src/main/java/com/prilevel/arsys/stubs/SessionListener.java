/*
 * Stamps each new session with an end time and timeout in milliseconds when the configured timeout
 * is non-negative and the auto-refresh exclusion is enabled. On destruction it logs the stored
 * session data's user and id, then removes the session from the SessionWrapper map. On an id
 * change it rekeys that map.
 */
package com.prilevel.arsys.stubs;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.support.SessionWrapper;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionIdListener;
import javax.servlet.http.HttpSessionListener;

public class SessionListener implements HttpSessionListener, HttpSessionIdListener
{
  private static final Log MLog =  Log.get(2);

  public void sessionCreated(HttpSessionEvent se)
  {
      int timeoutInMins = Configuration.getInstance().getSessionTimeoutInMinutes();

      // A negative timeout skips both attributes; 60000L keeps the product long, so 30 minutes
      // becomes 1,800,000 ms added to the current time.
      if (timeoutInMins >= 0 && Configuration.getInstance().excludeTableAutoRefreshForSessionTimeout())
      {
          HttpSession session = se.getSession();

          //attach the session end time
          session.setAttribute("SessionEndTimeStamp", new Long(System.currentTimeMillis() + timeoutInMins * 60000L));
          //attach the session time out
          session.setAttribute("SessionTimeOutInMillis", new Long(timeoutInMins * 60000L));
      }
  }

  public void sessionDestroyed(HttpSessionEvent se)
  {
    // Write log for tracking session invalidation
    SessionData sessData =    (SessionData) se.getSession().getAttribute("com.prilevel.arsys.stubs.sessionData");
    if (sessData != null)
    {
        MLog.severe("SessionListener: Session Invalidated for " + sessData.getUserName() + ", session id: " + sessData.getID());
    }


    // Runs even when no session data was stored.
    SessionWrapper.getInstance().removeSessionMap(se.getSession());
  }

  public void sessionIdChanged(HttpSessionEvent se, String oldSessionId)
  {
    SessionWrapper.getInstance().changeSessionId(oldSessionId, se.getSession());
  }
}
