/*
 * Holds a user name, password and authentication string fixed at construction, plus a timezone
 * that can be set later; it implements Serializable so instances can be serialized.
 */
package com.prilevel.arsys.session;

import java.io.Serializable;

public class UserCredentials implements Serializable {

    private String mUser           = null;
    private String mPassword       = null;
    private String mAuthentication = null; 
    private String mTimezone       = null;
    
    public UserCredentials(String user, String password, String authenticationStr){
        mUser = user;
        mPassword = password;
        mAuthentication = authenticationStr;
    }

    public String getUser(){
        return mUser;
    }

    public String getPassword(){
        return mPassword;
    }

    public String getAuthentication(){
        return mAuthentication;
    }
    
    public void setTimezone(String timezone)
    {
    	// An empty timezone is stored as null, so getTimezone returns null both when none was set
    	// and when "" was passed.
    	if(timezone!=null && timezone.equals(""))
    		timezone=null;
    	mTimezone = timezone;
    }

    public String getTimezone()
    {
    	return mTimezone;
    }
    
}
