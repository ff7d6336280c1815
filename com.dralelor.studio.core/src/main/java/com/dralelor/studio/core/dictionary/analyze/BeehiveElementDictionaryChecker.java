/*
 * Declares an empty class with no fields or methods.
 */
package com.dralelor.studio.core.dictionary.analyze;

public class BeehiveElementDictionaryChecker
{
}
