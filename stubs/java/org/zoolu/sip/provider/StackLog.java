// Part of the SipProvider stand-in: jain-sip's stack/server logger, quiet apart from errors (no log4j needed).
package org.zoolu.sip.provider;

import java.util.Properties;

import gov.nist.core.ServerLogger;
import gov.nist.core.StackLogger;
import gov.nist.javax.sip.message.SIPMessage;

public class StackLog implements StackLogger, ServerLogger {
	public void logError(String message) {
		System.err.println("SipStack: " + message);
	}

	public void logError(String message, Exception e) {
		logError(message + ": " + e);
	}

	public void logFatalError(String message) {
		logError(message);
	}

	public void logException(Throwable e) {
		logError(String.valueOf(e));
	}

	public void logException(Exception e) {
		logError(String.valueOf(e));
	}

	/**
	 * Always false at every level. Only logError and the calls that forward to it print anything,
	 * to System.err; every other method here ignores its arguments.
	 */
	public boolean isLoggingEnabled() {
		return false;
	}

	public boolean isLoggingEnabled(int level) {
		return false;
	}

	public String getLoggerName() {
		return "SipStack";
	}

	public int getLineCount() {
		return 0;
	}

	public void logStackTrace() {
	}

	public void logStackTrace(int level) {
	}

	public void logDebug(String message) {
	}

	public void logDebug(String message, Exception e) {
	}

	public void logTrace(String message) {
	}

	public void logWarning(String message) {
	}

	public void logInfo(String message) {
	}

	public void disableLogging() {
	}

	public void enableLogging() {
	}

	public void setBuildTimeStamp(String s) {
	}

	public void setStackProperties(Properties p) {
	}

	public void closeLogFile() {
	}

	public void logMessage(SIPMessage m, String from, String to, boolean sender, long time) {
	}

	public void logMessage(SIPMessage m, String from, String to, String status, boolean sender, long time) {
	}

	public void logMessage(SIPMessage m, String from, String to, String status, boolean sender) {
	}

	public void setSipStack(javax.sip.SipStack stack) {
	}
}
