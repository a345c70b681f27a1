/*
 * Rebuilds a method's parameter list for a refactoring. The caller's list is copied as the old
 * parameters and then emptied, and markAsDeleted, moveToEnd and add append entries to it in call
 * order, so the caller's list ends up holding the new parameter sequence. getNonDuplicateName
 * checks proposed names against both the old and the new entries.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.refactoring.ParameterInfos;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.functors.TransformedPredicate;
import org.apache.commons.collections.functors.UniquePredicate;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jdt.internal.corext.refactoring.ParameterInfo;

public class DefaultParameterInfos implements ParameterInfos { 

	private final List<ParameterInfo> newParameterInfos;
	private final ArrayList<ParameterInfo> oldParameterInfos;
			
	public DefaultParameterInfos(List<ParameterInfo> parameterInfos) {
		this.newParameterInfos = parameterInfos;
		this.oldParameterInfos = new ArrayList<ParameterInfo>(parameterInfos);
		// Clearing empties the caller's own list, which is the same object as newParameterInfos;
		// the old entries survive only in the copy.
		this.newParameterInfos.clear();
	}
	
	/**
	 * Tries name1, name2 and so on, restarting the scan after each clash. With new names arg1 and
	 * arg2 present, arg1 clashes, then arg2 clashes, and arg3 is returned.
	 */
	public String getNonDuplicateName(String name) {
		int index = 1;
		List<ParameterInfo> mergedParameters = mergeOldAndNewParameterInfos();

		for(int i = 0; i < mergedParameters.size(); i++){ 
				ParameterInfo info = mergedParameters.get(i);
				if(info.getNewName().equals(name + index)){
					index++;
					// restart the scan with the next candidate name
					i = -1;  
				}
		}
		return name + index;
	}	

	@SuppressWarnings("unchecked")
	private List<ParameterInfo> mergeOldAndNewParameterInfos() {
		List<ParameterInfo> mergedParameters = new ArrayList<ParameterInfo>(newParameterInfos);
		mergedParameters.addAll(oldParameterInfos);
		// Keeps one entry per effective name, the new name or the old name when the new one is
		// empty. New entries come first, so on a clash they win over old ones.
		CollectionUtils.filter(mergedParameters, TransformedPredicate.getInstance(new Transformer(){ 
			public Object transform(Object input) { 
				ParameterInfo parameterInfo = (ParameterInfo) input;
				return StringUtils.isEmpty(parameterInfo.getNewName())? parameterInfo.getOldName() : parameterInfo.getNewName();
			}}, UniquePredicate.getInstance()));
		return mergedParameters;
	}

	public void markAsDeleted(int index) {
		ParameterInfo deletedParameter = oldParameterInfos.get(index);
		newParameterInfos.add(deletedParameter);
		deletedParameter.markAsDeleted();
	}

	public void moveToEnd(int oldIndex, String value){
		ParameterInfo oldParam = oldParameterInfos.get(oldIndex);
		newParameterInfos.add(oldParam);
	}

	public void add(String paramType, String newParamName, String defaultValue) {
		ParameterInfo newParameterInfo = ParameterInfo.createInfoForAddedParameter(paramType, newParamName,  valueOfType(paramType, defaultValue));
		newParameterInfos.add(newParameterInfo);
	}

	/**
	 * A String value is given surrounding quotes; any other type has every double quote stripped,
	 * so "5" in quotes becomes 5 for an int.
	 */
	private String valueOfType(String paramType, String defaultValue) {
		if(paramType.equals("String")){
			defaultValue = addQuote(defaultValue);
		}else {
			defaultValue = defaultValue.replaceAll("\"", "");
		}
		return defaultValue;
	}
	private String addQuote(String defaultValue) {
		if(!defaultValue.startsWith("\"")){
			defaultValue = "\""+defaultValue;
		}
		// A lone quote both starts and ends with a quote, so the length check still closes it, and
		// the result is an empty quoted string.
		if(!defaultValue.endsWith("\"") || defaultValue.length() == 1){
			defaultValue = defaultValue+"\"";
		}
		return defaultValue;
	}
	

	
}
