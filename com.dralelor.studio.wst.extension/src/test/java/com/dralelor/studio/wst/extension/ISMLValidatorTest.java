package com.dralelor.studio.wst.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Region;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ISourceValidator;
import org.eclipse.wst.validation.ReporterHelper;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.junit.jupiter.api.Test;

/**
 * .isml files are of the ISML content type (an XML kind, so WST's source editor opens them), and
 * the source validator registered for it reports the problems of the template at their place.
 */
public class ISMLValidatorTest {

	@Test
	public void registeredValidatorReportsBrokenTag() throws Exception {
		IContentType isml = Platform.getContentTypeManager().findContentTypeFor("page.isml"); //$NON-NLS-1$
		assertEquals("com.dralelor.studio.wst.extension.isml", isml.getId()); //$NON-NLS-1$
		assertTrue(isml.isKindOf(Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.xml"))); //$NON-NLS-1$

		ISourceValidator validator = null;
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.wst.sse.ui.sourcevalidation"); //$NON-NLS-1$
		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement[] contentTypes = elements[i].getChildren("contentTypeIdentifier"); //$NON-NLS-1$
			for (int j = 0; j < contentTypes.length; j++) {
				if (isml.getId().equals(contentTypes[j].getAttribute("id"))) { //$NON-NLS-1$
					validator = (ISourceValidator) elements[i].createExecutableExtension("class"); //$NON-NLS-1$
				}
			}
		}
		assertNotNull(validator);

		// ${...} expressions are read as expressions, like #...#; only the isset without a name is broken
		String text = "<html>\n<isif condition=\"${x == 1}\"><isprint value=\"${product.name}\"><isprint value=\"#Product:Name#\"></isif>\n<isset value=\"#1#\">\n</html>"; //$NON-NLS-1$
		validator.connect(new Document(text));
		ReporterHelper reporter = new ReporterHelper(new NullProgressMonitor());
		validator.validate(new Region(0, text.length()), null, reporter);
		List<IMessage> messages = reporter.getMessages();
		assertEquals(1, messages.size());
		IMessage message = messages.get(0);
		assertEquals(IMessage.HIGH_SEVERITY, message.getSeverity());
		assertEquals(3, message.getLineNumber());
		assertEquals(text.indexOf("<isset"), message.getOffset()); //$NON-NLS-1$
		assertEquals("<isset value=\"#1#\">".length(), message.getLength()); //$NON-NLS-1$
		assertTrue(message.getText().contains("'name'")); //$NON-NLS-1$
	}
}
