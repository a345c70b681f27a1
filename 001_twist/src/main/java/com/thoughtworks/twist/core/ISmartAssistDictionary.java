package com.thoughtworks.twist.core;

import java.util.List;

/**
 * Words that mean the same, supplied through the smart assist extension point, so that smart
 * assist also finds steps written with other words.
 */
public interface ISmartAssistDictionary {

	/**
	 * The words that mean the same as the word, without the word itself; empty when none.
	 */
	List<String> synonymsOf(String word);
}
