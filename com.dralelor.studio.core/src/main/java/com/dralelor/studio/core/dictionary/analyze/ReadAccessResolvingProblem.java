/*
 * Problem reported on an element that also keeps the outcome of resolving a dictionary read
 * access; the element, severity and message go to the base problem.
 */
package com.dralelor.studio.core.dictionary.analyze;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.problems.BeehiveProblem;
import com.dralelor.studio.core.dictionary.DictionaryReadAccess;

/**
 * Beehive problem carrying the result of resolving a read access
 */
public class ReadAccessResolvingProblem extends BeehiveProblem
{
	/**
	 * Set once in the constructor and never replaced.
	 */
	private final DictionaryReadAccess.ResolveResult resolveResult;
	
	public ReadAccessResolvingProblem(BeehiveElement element, int severity, String message,
			DictionaryReadAccess.ResolveResult resolveResult)
	{
		super(element, severity, message);
		this.resolveResult = resolveResult;
	}

}
