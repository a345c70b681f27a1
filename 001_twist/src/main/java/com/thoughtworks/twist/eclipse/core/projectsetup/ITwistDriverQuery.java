/*
 * Interface for asking a driver whether recording is supported and for its re-record message,
 * given project properties.
 */
package com.thoughtworks.twist.eclipse.core.projectsetup;

public interface ITwistDriverQuery {
	
	/**
	 * Same name as the extension attribute TwistDriverFacade instantiates for the query.
	 */
	public static final String DRIVER_QUERY_EXTENSION_POINT = "driverQuery";

	boolean supportsRecording(TwistProjectProperties twistProperties);

	String reRecordMessage(TwistProjectProperties twistProperties);

}
