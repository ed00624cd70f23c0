/*
 * Runs text through an AntiSamy scan when the global anti-XSS switch is on, using the shared
 * engine and policy from XSSHelper. Text passes through unchanged when the switch is off or the
 * input is null, and is not scanned when the engine or policy is missing.
 */
package com.prilevel.arsys.config;

import com.prilevel.arsys.log.Log;

import java.util.logging.Level;

import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;

/**
 * - only for clean up XSS to adhere to antisamy policy rules
 *
 */
public class XSSCleaner {

	protected static Log arLog;
	
	public XSSCleaner(){
        // The logger is static but assigned here, so every new instance sets it again.
        arLog = Log.get(11);
	}
	
	public String cleanXSS(String data){
		if(Configuration.getInstance().getantiXSS() && data != null) {
			try{

			// Literal <title> tags are removed before scanning; a ScanException turns the result
			// into the empty string, while a PolicyException returns the text as it stood after
			// that removal.
			if(data.contains("<title>")) { data = data.replaceAll("<title>", ""); }
			if(XSSHelper.getInstance().getAs() != null && XSSHelper.getInstance().getPolicy() != null) {
				CleanResults cr = XSSHelper.getInstance().getAs().scan(data, XSSHelper.getInstance().getPolicy(), AntiSamy.SAX);
				String cleanedData = cr.getCleanHTML();
				if(cleanedData != null){
					// Test if the policy is doing any cleaning
					if(data.length() != cleanedData.length()){
                        arLog.log(Level.FINEST, "XSSCleaner with precleaned data: " + data);
                        arLog.log(Level.FINEST, "XSSCleaner with cleaned data: " + cleanedData);
					}
				}
				data = cleanedData;
			}
			} catch (ScanException se){
					se.printStackTrace();
					data = "";
			} catch (PolicyException e){
				e.printStackTrace();
			}
		}

		return data;
    }

}
