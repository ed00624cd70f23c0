/*
 * Gives addAppender a Log4j 2 XML configuration whose file appender takes its path from the
 * logFilePath system property. It then logs through the ARLogger's context and checks the file.
 * The second test only requires that a truncated configuration does not throw.
 */
package com.zaldetra.arsys.studio.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zaldetra.arsys.logger.ARLogger;

class LoggerManagerTest {

	/**
	 * %m%n writes the bare message and a line break, so the file holds exactly what was logged.
	 */
	private static final String XML = "<Configuration><Appenders>"
			+ "<File name=\"file\" fileName=\"${sys:logFilePath}\"><PatternLayout pattern=\"%m%n\"/></File>"
			+ "</Appenders><Loggers><Root level=\"info\"><AppenderRef ref=\"file\"/></Root></Loggers></Configuration>";

	@Test
	void addAppenderLogsToTheGivenFile(@TempDir Path dir) throws Exception {
		ARLogger arLogger = new ARLogger("test");
		Path file = dir.resolve("studio.log");
		new LoggerManager().addAppender(new ByteArrayInputStream(XML.getBytes(UTF_8)), arLogger, file.toString());
		arLogger.getLoggerContext().getLogger("studio").info("hello");
		// Stopping the context flushes and closes the file appender before the file is read.
		arLogger.getLoggerContext().stop();
		// trim removes the line break that %n adds.
		assertEquals("hello", Files.readString(file).trim());
	}

	@Test
	void badXmlDoesNotThrow(@TempDir Path dir) {
		new LoggerManager().addAppender(new ByteArrayInputStream("<Configuration".getBytes(UTF_8)), new ARLogger("bad"),
				dir.resolve("bad.log").toString());
	}
}
