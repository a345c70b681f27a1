package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.utils.CollectionsUtils;

/**
 * Maps a step's parameters to their values, as the arguments of a generated or recorded method.
 */
public class ParametersAsStrings implements CollectionsUtils.Transformer<Parameter, String> {

	public String transform(Parameter parameter) {
		// Takes value(), not the markup, so the arguments are what the parameters stand for.
		return parameter.value();
	}
}
