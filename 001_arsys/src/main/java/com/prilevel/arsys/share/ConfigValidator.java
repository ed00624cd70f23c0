package com.prilevel.arsys.share;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.log.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

/**
 * This class is a utility to validate the configuration directory of the Midtier for the expected structure & its
 * contents.
 */
public class ConfigValidator {

	/**
	 * Appended to every console line so each message names its source class.
	 */
	private static final String LOG_CLASSNAME = com.prilevel.arsys.share.ConfigValidator.class.getName();

	public boolean isValidConfig(String configPath, boolean needToLog) {

		// Print the provided config path

		if (needToLog) {
			// Every message is written to standard output as timestamp, "INFO", text and class
			// name, even for failures. It is printed only when needToLog is set.
			System.out.println(Log.sdf.format(new Date()) + " " + "INFO " + "Configuration Path: " + configPath + "\n "
				+ "Midtier will first validate if defined configuration directory is valid, has permissions and contains all required configuration files. "
				+ "In case of any issue during validation, same will be logged with more specification." + " "
				+ LOG_CLASSNAME);
			System.out.println(Log.sdf.format(new Date()) + " " + "INFO "
				+ "Started validation of defined configuration directory path and its files....." + " " + LOG_CLASSNAME);
		}

		// First check if defined configuration directory path is valid
		if (!canReadWrite(configPath, true)) {
			if (needToLog) {
				System.out.println(Log.sdf.format(new Date()) + " " + "INFO "
					+ "Configuration path is not defined as a valid directory." + " " + LOG_CLASSNAME);

			}
			// Only an unusable root directory ends validation early. Every later check builds its
			// path under it. Past this point, all checks run so each problem gets reported, not
			// just the first.
			return false;
		}

		// Now check if required configuration files are present in defined configuration directory

		// config.properties should be present
		boolean isValidConfigProperties = false;
		String configPropertiesPath = configPath + File.separator + "config.properties";
		// config.properties must be readable and writable. A directory of that name also passes,
		// because the file-type check is off.
		if (!canReadWrite(configPropertiesPath, false)) {
			if (needToLog) {
				System.out.println(Log.sdf.format(new Date()) + " " + "INFO " + "config.properties"
					+ " file is not valid." + " " + LOG_CLASSNAME);
			}
		} else {
			isValidConfigProperties = true;
		}

		// prefetchConfig.xml should be present
		boolean isValidPrefetchProperties = false;
		String precheckConfigPath = configPath + File.separator + "prefetchConfig.xml";
		if (!canReadWrite(precheckConfigPath, false)) {
			if (needToLog) {
				System.out.println(Log.sdf.format(new Date()) + " " + "INFO "
					+ "prefetchConfig.xml" + " file is not valid." + " " + LOG_CLASSNAME);
			}
		} else {
			isValidPrefetchProperties = true;
		}

		// cache directory, if present, should contain read and write permissions
		boolean isValidCache = false;
		String cachePath = configPath + File.separator + "cache";
		File configInternalDirectory = new File(cachePath);
		// A missing cache directory counts as valid. If one exists, it must be readable and
		// writable.
		if (configInternalDirectory.exists() && configInternalDirectory.isDirectory()) {
			if (!canReadWrite(cachePath, true)) {
				if (needToLog) {
					System.out.println(Log.sdf.format(new Date()) + " " + "INFO " + "cache"
						+ " directory is not valid." + " " + LOG_CLASSNAME);
				}
			} else {
				isValidCache = true;
			}
		} else {
			isValidCache = true;
		}

		// viewServerStats directory, if present, should contain read and write permissions for files inside it
		boolean isValidViewStats = false;
		String viewServerStatsPath = configPath + File.separator + "viewServerStats";
		configInternalDirectory = new File(viewServerStatsPath);
		if (configInternalDirectory.exists() && configInternalDirectory.isDirectory()) {
			if (!canReadWrite(viewServerStatsPath, true)) {
				if (needToLog) {
					System.out.println(Log.sdf.format(new Date()) + " " + "INFO " + "viewServerStats"
						+ " directory is not valid." + " " + LOG_CLASSNAME);
				}
			} else {
				// An existing viewServerStats directory also needs at least one viewStats_*.dat
				// file, and every such file must be readable and writable.
				isValidViewStats = validateViewStatsFiles(viewServerStatsPath);
			}
		} else {
			isValidViewStats = true;
		}

		// log4j2.properties should be present
		boolean isValidLog4jProperties = false;
		String log4JPath = configPath + File.separator + "log4j2.properties";
		// log4j2.properties needs read permission only.
		if (!canRead(log4JPath, false)) {
			if (needToLog) {
				System.out.println(Log.sdf.format(new Date()) + " " + "INFO " + "log4j2.properties"
					+ " file is not valid." + " " + LOG_CLASSNAME);
			}
		} else {
			isValidLog4jProperties = true;
		}

		// Check if localized files are present or not.
		boolean isValidLocalizedMessagesFiles = false;
		// Requires LocalizedMessages.properties plus one LocalizedMessages_<code>.properties for
		// each AllowedLocale.
		if (!validLocalizedFiles(configPath)) {
			if (needToLog) {
				System.out.println(Log.sdf.format(new Date()) + " " + "INFO " + "Localized messages files are not valid."
					+ " " + LOG_CLASSNAME);
			}
		} else {
			isValidLocalizedMessagesFiles = true;
		}

		// Check if CCS server is reachable
		if (!(Configuration.getInstance().isCCSSvrReachable())) {
			// An unreachable CCS server is logged here but does not set a flag of its own.
			if (needToLog) {
				System.out.println(
					Log.sdf.format(new Date()) + " " + "INFO " + "Failed to create connection to CCS server." + " "
						+ LOG_CLASSNAME);
			}
		}

		// Finally report to console the validation stats
		boolean result =
			isValidConfigProperties && isValidPrefetchProperties && isValidCache && isValidViewStats && isValidLog4jProperties
				&& isValidLocalizedMessagesFiles && Configuration.getInstance().isCCSSvrReachable();
		// isCCSSvrReachable is queried again inside result. Because && short-circuits, that call
		// runs only when every file check passed.
		if (result) {
			if (needToLog) {
				System.out.println(Log.sdf.format(new Date()) + " " + "INFO "
					+ "Completed validation with overall status as - no issues found." + " " + LOG_CLASSNAME);
			}
		} else {
			if (needToLog) {
				System.out.println(Log.sdf.format(new Date()) + " " + "INFO "
					+ "Completed validation with overall status as - midtier configuration directory has issues." + " "
					+ LOG_CLASSNAME);
			}
		}

		return result;
	}

	/**
	 * Internal API to check if a given path contains read/write permissions
	 *
	 * @param path path to be checked
	 * @param isDirectory if the path type should be directory
	 * @return true if the path contains read, write permissions and of type directory if flagged as true, false otherwise
	 */
	private boolean canReadWrite(String path, boolean isDirectory) {
		boolean isValid = false;
		// A null or blank path returns false without printing anything. Other failures print their
		// reason whether or not the caller asked for logging.
		if (path != null && !path.trim().isEmpty()) {
			File filePath = new File(path);
			if (!filePath.exists()) {
				System.out.println(Log.sdf.format(new Date()) + " " + "INFO " + path + " does not exist." + " " + LOG_CLASSNAME);
			} else if (isDirectory && !filePath.isDirectory()) {
				System.out.println(Log.sdf.format(new Date()) + " " + "INFO " + path + " is not a directory." + " "
					+ LOG_CLASSNAME);
			} else if (!filePath.canRead()) {
				System.out.println(Log.sdf.format(new Date()) + " " + "INFO " + path + " do not have read permission." + " "
					+ LOG_CLASSNAME);
			} else if (!filePath.canWrite()) {
				System.out.println(Log.sdf.format(new Date()) + " " + "INFO " + path + " do not have write permission." + " "
					+ LOG_CLASSNAME);
			} else {
				isValid = true;
			}
		}

		return isValid;
	}

	/**
	 * Internal API to check if a given path contains read permissions
	 *
	 * @param file path to be checked
	 * @param isDirectory if the path type should be directory
	 * @return true if the path contains read and of type directory if flagged as true, false otherwise
	 */
	private boolean canRead(String file, boolean isDirectory) {
		boolean isValid = false;
		if ((file != null) && !(file.trim().isEmpty())) {
			File filePath = new File(file);
			if (!filePath.exists()) {
				System.out.println(Log.sdf.format(new Date()) + " " + "INFO " + file + " does not exist." + " "
					+ LOG_CLASSNAME);
			} else if (isDirectory && !filePath.isDirectory()) {
				System.out.println(Log.sdf.format(new Date()) + " " + "INFO " + file + " is not a directory." + " "
					+ LOG_CLASSNAME);
			} else if (!filePath.canRead()) {
				System.out.println(Log.sdf.format(new Date()) + " " + "INFO " + file + " do not have read permission." + " "
					+ LOG_CLASSNAME);
			} else {
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * Internal API to validate local view stats file containing view server records
	 *
	 * @param viewStatsDirectoryPath view stats dir path
	 * @return true if view stats files are valid, false otherwise
	 */
	private boolean validateViewStatsFiles(String viewStatsDirectoryPath) {
		boolean isValid = false;
		FileFilter viewStatsFileFilter = new FileFilter() {
			public boolean accept(File pathname) {
				String fileName = pathname.getName();
				return fileName.startsWith("viewStats_") && fileName.endsWith(
					".dat");
			}
		};

		File viewStatsDirectory = new File(viewStatsDirectoryPath);
		File[] viewStatsFiles = viewStatsDirectory.listFiles(viewStatsFileFilter);

		// listFiles gives null when the path is not a directory or cannot be listed. Both null and
		// an empty result mean invalid.
		if (viewStatsFiles == null || viewStatsFiles.length == 0) {
			System.out.println(Log.sdf.format(new Date()) + " " + "INFO " + "View stats directory " + viewStatsDirectoryPath
				+ " does not contain any valid file." + " " + LOG_CLASSNAME);
			return isValid;
		}

		// Holds one flag per file. A file that fails canReadWrite keeps its default false.
		boolean[] filesValidationStatus = new boolean[viewStatsFiles.length];

		// Check all view stats files are individually valid, if there are more than one available
		for (int i = 0; i < viewStatsFiles.length; i++) {
			if (canReadWrite(viewStatsFiles[i].getAbsolutePath(), false)) {
				filesValidationStatus[i] = true;
			}
		}

		// If any of the view stat files is not valid, overall result is invalid else valid
		for (boolean fileStatus : filesValidationStatus) {
			if (!fileStatus) {
				isValid = false;
				break;
			}
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Internal API to validate if localized files are present or not.
	 *
	 * @param path of config directory
	 * @return true if all localized files are available.
	 */

	private boolean validLocalizedFiles(String path) {
		boolean isValid = false;

		AllowedLocale[] allowedLocale = AllowedLocale.values();

		StringBuilder localizedMessagesPath = null;
		boolean[] filesValidationStatus = new boolean[allowedLocale.length];

		for (int i = 0; i < allowedLocale.length; i++) {
			// Rebuilt on every pass. For path "/cfg" and GERMAN this gives
			// "/cfg/LocalizedMessages_de.properties".
			localizedMessagesPath = new StringBuilder(path).append(File.separator).append("LocalizedMessages");
			// DEFAULT adds no suffix, giving "/cfg/LocalizedMessages.properties".
			if (!allowedLocale[i].equals(AllowedLocale.DEFAULT)) {
				localizedMessagesPath.append("_").append(allowedLocale[i].locale);
			}
			localizedMessagesPath.append(".properties");

			if (canRead(localizedMessagesPath.toString(), false)) {
				filesValidationStatus[i] = true;
			}

			// Flags for locales not yet checked are still false. The value left after the last
			// locale is the one returned: true only when every file was readable.
			for (boolean fileStatus : filesValidationStatus) {
				if (!fileStatus) {
					isValid = false;
					break;
				}
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * Each constant adds one required file. The code string becomes the file-name suffix.
	 */
	private enum AllowedLocale {
		DEFAULT(""), GERMAN("de"), ENGLISH("en"), SPANISH("es"), FRENCH("fr"), ITALIAN("it"), JAPANESE("ja"), KOREAN("ko"), PORTUGESE(
			"pt"), RUSSIAN("ru"), CHINESE("zh");

		String locale;

		private AllowedLocale(String locale) {
			this.locale = locale;
		}
	}

}
