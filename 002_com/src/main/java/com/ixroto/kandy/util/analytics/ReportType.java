/*
 * Report categories; ReportStore treats CALL reports specially when grouping.
 */
package com.ixroto.kandy.util.analytics;

public enum ReportType{

	UNKNOWN, CALL, CHAT, PUSH, REGISTRATION;

}
