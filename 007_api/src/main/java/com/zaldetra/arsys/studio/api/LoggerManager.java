/*
 * Loads a log4j XML configuration from a stream and starts the given ARLogger's logger context
 * with it, sending file output to a path the caller supplies.
 */
package com.zaldetra.arsys.studio.api;

import com.zaldetra.arsys.logger.ARLogger;

import java.io.InputStream;

import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.xml.XmlConfigurationFactory;

public class LoggerManager {
	
	public void addAppender(InputStream inputStream, ARLogger arLogger, String logFileName) {
		try {
			ConfigurationSource source = new ConfigurationSource(inputStream);
			ConfigurationFactory configurationFactory = new XmlConfigurationFactory();
			Configuration configuration = configurationFactory.getConfiguration(arLogger.getLoggerContext(), source);
			// Set before the context starts, so the configuration can read the log path from this
			// system property while starting.
			System.setProperty("logFilePath", logFileName);
			arLogger.getLoggerContext().start(configuration);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
}
