package com.dralelor.studio.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The metadata providers contributed to the metadataprovider extension point, as the script
 * editor's content assist reads them.
 */
public class MetadataProviderTest {

	@Test
	public void contributedSpecificationFileDeclaresTheCoreTypes() {
		IMetadataProvider[] providers = DralelorMetadataPlugin.getMetadataProviders();
		assertNotNull(providers);
		XmlSpecMetadataProvider spec = null;
		for (IMetadataProvider provider : providers) {
			if (provider instanceof XmlSpecMetadataProvider) {
				spec = (XmlSpecMetadataProvider) provider;
			}
		}
		assertNotNull(spec);

		INamedObject[] found = spec.lookup("String"); //$NON-NLS-1$
		assertNotNull(found);
		assertTrue(found[0] instanceof IClassType);
		// each method and property of the file is declared once
		Set<String> names = new HashSet<String>();
		INamedObject[] members = ((IClassType) found[0]).getDeclaredMembers();
		for (INamedObject member : members) {
			names.add(member.getName());
		}
		assertEquals(members.length, names.size());
		assertTrue(names.contains("substring")); //$NON-NLS-1$
		assertTrue(names.contains("length")); //$NON-NLS-1$
	}
}
