package com.dralelor.studio.core.common.extensionpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.SinglePipeline;
import com.dralelor.studio.core.pipeline.node.extension.WebForm;
import com.dralelor.studio.core.template.CartridgeTemplate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The element types contributed to the core's beehiveElement extension point make up the element
 * model: the cartridge carries its registries as extensions, the types the property descriptors ask
 * for are there with an icon, unregistered subclasses take their superclass's declaration, and the
 * child relation the resource dispatch walks has no cycle.
 */
public class ElementManagerTest {

	private final ElementManager manager = ElementManager.getInstance();

	@Test
	public void cartridgeCarriesItsRegistries() throws Exception {
		BElement cartridge = manager.getElement(Cartridge.class);
		assertNotNull(cartridge);
		assertEquals(new HashSet<String>(Arrays.asList("PipeletRegistry", "PipelineRegistry", "TemplateRegistry", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"StaticFileRegistry", "ScriptRegistry", "RequireScriptRegistry", "ControllerRegistry")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				new HashSet<String>(Arrays.asList(cartridge.getExtensionIDs())));
		assertSame(manager.getElement(BeehiveServer.class), cartridge.getParent());
		assertNotNull(cartridge.getResourceHandler());
		assertNotNull(cartridge.getAdapter("org.eclipse.ui.model.IWorkbenchAdapter")); //$NON-NLS-1$
	}

	@Test
	public void typesOfThePropertyDescriptorsHaveIcons() {
		for (Class<?> type : new Class<?>[] { CartridgePipeline.class, CartridgePipelet.class, CartridgePipeletProperty.class,
				CartridgeTemplate.class, WebForm.class }) {
			BElement element = manager.getElement(type);
			assertNotNull(element, type.getName());
			assertEquals(type.getName(), element.getElementClassName());
			assertNotNull(element.getIcon(), type.getName());
		}
	}

	@Test
	public void subclassTakesSuperclassDeclaration() {
		assertSame(manager.getElement(CartridgePipeline.class), manager.getElement(SinglePipeline.class));
	}

	@Test
	public void childRelationIsATree() {
		for (Object element : manager.getElements().values())
			assertFalse(reaches((BElement)element, (BElement)element, new HashSet<BElement>()), element.toString());
	}

	private static boolean reaches(BElement from, BElement target, Set<BElement> seen) {
		for (BElement child : from.getChildren()) {
			if (child == target)
				return true;
			if (seen.add(child) && reaches(child, target, seen))
				return true;
		}
		return false;
	}
}
