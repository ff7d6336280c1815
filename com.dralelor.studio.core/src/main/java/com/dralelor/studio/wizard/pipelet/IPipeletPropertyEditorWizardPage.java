/*
 * Declares no methods; it serves only as a type marker.
 */
package com.dralelor.studio.wizard.pipelet;

public interface IPipeletPropertyEditorWizardPage
{
}
