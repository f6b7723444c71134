/*
 * Points log4j at a new time-named file under external storage on each newLogFile call, with the
 * root at DEBUG and org.apache loggers at ERROR.
 */
package com.belvirix.util.logconf;

import android.os.Environment;
import android.text.format.Time;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public class Log4JConf {
	public static final String LogDir = Environment.getExternalStorageDirectory() + File.separator 
			+ "Babyfun" + File.separator + "log" + File.separator;
        
        
	/**
	 * Per-file size cap of 1024 * 1024 * 30 = 31,457,280 bytes.
	 */
	public static final long maxLogFileSize = 1024 * 1024 * 30 ;
 
 	 
 	public static void newLogFile() {
		
		LogConfigurator logConfigurator = new LogConfigurator();
 
 		Time localTime = new Time();
		localTime.setToNow() ;
		
		// The name is the local time to the second, so two calls in one second share a file name.
		String LogFile = localTime.format("%Y%m%d%H%M%S") + ".text" ;
		
		logConfigurator.setFileName(LogDir + LogFile);
		logConfigurator.setRootLevel(Level.DEBUG);
		logConfigurator.setMaxFileSize(maxLogFileSize);
		 
		logConfigurator.setLevel("org.apache", Level.ERROR);

 		logConfigurator.configure();
		 

	}
	  
}
