/*
 * Loads the AntiSamy policy file from the class path and shares it, with one AntiSamy engine,
 * through a lazily created singleton.
 */
package com.prilevel.arsys.config;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.Policy;
import org.owasp.validator.html.PolicyException;

public class XSSHelper {
	
	private static volatile XSSHelper mInstance = null;
	
	private AntiSamy as = new AntiSamy();
	private static final String POLICY_FILE_NAME = "antisamy.xml";
	private URL url = null;
	private Policy policy = null;
	
	public XSSHelper(){
		try{
			ClassLoader cl = this.getClass().getClassLoader();
			url = cl.getResource(POLICY_FILE_NAME);
			// The policy is read by scheme: a JBoss vfs resource through a file URI built from its
			// path, a file resource as a File, anything else, such as a jar entry, through its
			// URL. URI or policy errors are printed and leave policy null, which XSSCleaner checks
			// before scanning.
			if(url.toURI() != null){
				URI uri = new URI(url.toString());
				if (uri.getScheme().contains("vfs")) {
					// JBoss VFS resource: resolve its path as a plain file
					policy = Policy.getInstance(new File(new URI("file",null,uri.getPath(),null)));
				} else {
					// plain file resource, or a resource packaged inside a jar
					policy = "file".equals(uri.getScheme()) ? Policy.getInstance(new File(uri)) : Policy.getInstance(url);
				}
			}
		} 
		catch(URISyntaxException nuse){
			nuse.printStackTrace();
		}
		catch(PolicyException e){
			e.printStackTrace();
		}
		
	}
	
	public static XSSHelper getInstance(){
		// Double-checked locking: the volatile field lets the unlocked first check see a fully
		// built instance, and the second check under the lock stops two threads from each creating
		// one.
		if(mInstance == null){
			synchronized (XSSHelper.class){
				if(mInstance == null){
					mInstance = new XSSHelper();
				}
				else{
					return mInstance;
				}
			}
		}
		return mInstance;
	}
	
	public AntiSamy getAs(){
		return as;
	}
	
	public Policy getPolicy(){
		return policy;
	}

}
