/*
 * Four plain constants naming value kinds, with no fields or methods.
 */
package com.dralelor.studio.wst.extension.tags;

public enum Type {
	INT, STRING, EXPRESSION, STRING_OR_EXPRESSION;
}
