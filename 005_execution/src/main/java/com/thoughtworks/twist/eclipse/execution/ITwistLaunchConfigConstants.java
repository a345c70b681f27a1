/*
 * Holds shared string constants for Twist launches: one extension point name, keys for general
 * launch parameters, and keys for recording parameters, all plain strings used as map or attribute
 * names.
 */
package com.thoughtworks.twist.eclipse.execution;

public interface ITwistLaunchConfigConstants {
	
    public static final String LAUNCH_CONFIG_FACTORY_EXTENSION_POINT = "launchConfigurationFactory";
	
	//keys to the launch config params
	public static final String LAUNCH_CONFIG_STYLE = "launch_style";
    public static final String SCENARIO_FILES = "scenario_files_to_launch";
    public static final String LAUNCH_CONFIG_PARAMS = "launch_config";
    
    //launch configuration params for recording
    public static final String RECORD_METHOD_NAME = "RECORD_METHOD_NAME";
	public static final String RECORD_CLASS_NAME = "RECORD_CLASS_NAME";
	public static final String DRIVER_FIELD_NAME = "DRIVER_FIELD_NAME";
	public static final String DRIVER_CLASS_NAME = "DRIVER_CLASS_NAME";
	public static final String RECORD_LIST_ITEM = "RECORD_LIST_ITEM";  
	public static final String DRIVER_BEAN_ID = "DRIVER_BEAN_ID";
	public static final String RECORD_PARAMS = "RECORD_PARAMS";  
	public static final String RECORD_LINE_NUMBER = "RECORD_LINE_NUMBER";
	/**
	 * RECORD_MODE and RE_RECORD_MODE are distinct keys, so recording and re-recording settings are
	 * stored separately.
	 */
	public static final String RECORD_MODE = "RECORD_MODE";
	public static final String RE_RECORD_MODE = "RE_RECORD_MODE";
}
