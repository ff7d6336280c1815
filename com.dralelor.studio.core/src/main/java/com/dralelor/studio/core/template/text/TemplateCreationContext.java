/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.dralelor.studio.core.template.text;

public class TemplateCreationContext {
}
