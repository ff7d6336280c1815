package com.dralelor.studio.common.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The quick filter patterns of the element tables (BeehiveTableView: case ignored, wildcards on).
 */
class StringMatcherTest
{
	@Test
	void starMatchesAnyRunAndTheWholeTextMustMatch()
	{
		StringMatcher matcher = new StringMatcher("*Pipeline*", true, false); //$NON-NLS-1$
		assertTrue(matcher.match("ViewPipeline")); //$NON-NLS-1$
		assertTrue(matcher.match("Pipeline")); //$NON-NLS-1$
		assertFalse(matcher.match("Pipelet")); //$NON-NLS-1$

		StringMatcher prefix = new StringMatcher("Cart*", true, false); //$NON-NLS-1$
		assertTrue(prefix.match("Cart-Show")); //$NON-NLS-1$
		assertFalse(prefix.match("ViewCart")); //$NON-NLS-1$
	}

	@Test
	void questionMarkMatchesExactlyOneCharacter()
	{
		StringMatcher matcher = new StringMatcher("Pipel?t", true, false); //$NON-NLS-1$
		assertTrue(matcher.match("Pipelet")); //$NON-NLS-1$
		assertFalse(matcher.match("Pipelt")); //$NON-NLS-1$
		assertFalse(matcher.match("Pipeleet")); //$NON-NLS-1$
	}

	@Test
	void caseAndWildcardsAreIgnoredOnlyWhenAsked()
	{
		assertTrue(new StringMatcher("pipe*", true, false).match("PipelineCall")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(new StringMatcher("pipe*", false, false).match("PipelineCall")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(new StringMatcher("a*b", true, true).match("A*B")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(new StringMatcher("a*b", true, true).match("axb")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
