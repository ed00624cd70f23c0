/*
 * Each call starts the BIRT platform and a report engine, runs the design into a temporary report
 * document, reads the first result set back out of that document as CSV into the caller's stream,
 * and then deletes the document and stops the engine and the platform. Extraction works on a
 * finished report document rather than on the design, so the run step must come first.
 */
package com.zaldetra.arsys.oda.runtime.impl;

import java.io.File;
import java.io.OutputStream;
import java.util.logging.Level;

import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.DataExtractionOption;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.IDataExtractionTask;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IResultSetItem;
import org.eclipse.birt.report.engine.api.IRunTask;

/**
 * Runs a report design in BIRT's report engine, which finds this driver through the plugin.xml
 * and manifest on the class path, and writes the rows of the design's first table as CSV.
 * Server data: -Dzaldetra.arsys.data=stubs/data/server.json
 */
public class SampleReport {

	public static void main(String[] args) throws Exception {
		// With no argument, the design path is resolved against the working directory.
		run(args.length > 0 ? args[0] : "example/sample.rptdesign", System.out);
	}

	static void run(String design, OutputStream out) throws Exception {
		EngineConfig config = new EngineConfig();
		// Limits the engine's logging to WARNING and above.
		config.setLogConfig(null, Level.WARNING);
		// The factory lookup on the next line goes through the platform, so the platform must be
		// started first.
		Platform.startup(config);
		IReportEngine engine = ((IReportEngineFactory) Platform
				.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY)).createReportEngine(config);
		// Holds the output of the run task, which the data extraction task then reads.
		File document = File.createTempFile("sample", ".rptdocument");
		try {
			IRunTask run = engine.createRunTask(engine.openReportDesign(design));
			run.run(document.getPath());
			// The run task is closed before the same document is opened again for reading.
			run.close();
			IReportDocument report = engine.openReportDocument(document.getPath());
			IDataExtractionTask extract = engine.createDataExtractionTask(report);
			// Takes the first result set in the document's list; if the list is empty, get(0)
			// throws IndexOutOfBoundsException.
			extract.selectResultSet(((IResultSetItem) extract.getResultSetList().get(0)).getResultSetName());
			DataExtractionOption option = new DataExtractionOption();
			option.setOutputFormat("csv");
			option.setOutputStream(out);
			extract.extract(option);
			extract.close();
			report.close();
		} finally {
			// Cleanup undoes setup in reverse: first the file, then the engine, then the platform.
			document.delete();
			engine.destroy();
			Platform.shutdown();
		}
	}
}
