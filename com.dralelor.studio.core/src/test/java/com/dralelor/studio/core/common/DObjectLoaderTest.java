/*
 * Builds a pipelet with two properties, writes it with XMLWriter, splits its descriptions into
 * per-locale containers and loads everything back through DObjectLoader. Objects are compared
 * through their written XML, not by equals. createPipelet is called anew for each use, so every
 * comparison starts from a fresh object graph. The second test covers unindented output with no
 * descriptions at all.
 */
package com.dralelor.studio.core.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionContainer;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletPropertyDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditor;
import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditorParameter;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

/**
 * A pipelet descriptor written the way BeehiveDescribableBaseElement.save() writes it (base file
 * without descriptions, one description file per locale) is read back by DObjectLoader the way
 * the element loads it, descriptions attached by id.
 */
public class DObjectLoaderTest {

	@Test
	public void pipeletDescriptorRoundTrips() throws Exception {
		// The base file comes from a pipelet without descriptions, so the loaded pipelet can only
		// get them from the map.
		String base = write(createPipelet(false));
		// The root element is named after the class, carries its full class name in dbo.type and
		// holds the id set in createPipelet.
		assertTrue(base.startsWith("<DPipelet dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipelet\" id=\"Pipelet\">"), base); //$NON-NLS-1$
		assertTrue(base.contains("<pipeletClass>com.acme.pipelet.GetBasket</pipeletClass>"), base); //$NON-NLS-1$
		// Each container keeps only descriptions of its locale: German gets the pipelet's de_DE
		// entry and the mode property's entry, English only the pipelet's en_US entry.
		String german = write(container(createPipelet(true), "de_DE")); //$NON-NLS-1$
		String english = write(container(createPipelet(true), "en_US")); //$NON-NLS-1$
		assertTrue(german.startsWith("<DDescriptionContainer ") && german.contains("<localeId>de_DE</localeId>"), german); //$NON-NLS-1$ //$NON-NLS-2$

		// as BeehiveDescribableBaseElement.getDescriptionsFromLoader() collects them
		Map descriptions = new HashMap();
		for (String locale : new String[] { german, english }) {
			DDescriptionContainer container = (DDescriptionContainer) load(locale, descriptions);
			for (Enumeration e = container.getDescriptions(); e.hasMoreElements();) {
				DDescription description = (DDescription) e.nextElement();
				// Grouped by id across locales: "Pipelet" ends with two entries and "config_Mode"
				// with one, the ids of the pipelet and its mode property.
				if (!descriptions.containsKey(description.getId())) {
					descriptions.put(description.getId(), new Vector(1));
				}
				((Vector) descriptions.get(description.getId())).add(description);
			}
		}
		// Descriptions are attached by matching id, which is why createPipelet gives each
		// description its owner's id.
		DPipelet read = (DPipelet) load(base, descriptions);

		// The German container is loaded first, so the "Pipelet" list holds de_DE then en_US, the
		// order createPipelet adds them; reversing the loop would change the written XML.
		assertEquals(write(createPipelet(true)), write(read));
		DPipeletProperty mode = (DPipeletProperty) read.properties.get(0);
		// The ampersand and angle brackets must survive escaping on write and unescaping on read.
		assertEquals("Betriebsart & <Modus>", ((DPipeletPropertyDesc) mode.descriptions.get(0)).getDescription()); //$NON-NLS-1$
		// Both parameters survive, including the one whose value is empty.
		assertEquals(2, mode.getPropertyEditor().getParametersCount());
		assertTrue(read.isErrorConnector());
	}

	@Test
	public void compactDescriptorRoundTrips() throws Exception {
		// without indentation an empty value directly follows the text of the key before it
		StringWriter out = new StringWriter();
		new XMLWriter(out).printAsElement(createPipelet(false), false);
		// Null is passed as the description map since the pipelet carries none.
		assertEquals(write(createPipelet(false)), write(load(out.toString(), null)));
	}

	private static DObject load(String xml, Map descriptions) throws Exception {
		return DObjectLoader.getInstance().getDObject(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), descriptions);
	}

	private static String write(DObject object) throws Exception {
		StringWriter out = new StringWriter();
		XMLWriter writer = new XMLWriter(out);
		// True gives indented output; the compact test passes false.
		writer.printAsElement(object, true);
		writer.close();
		return out.toString();
	}

	private static DDescriptionContainer container(DPipelet pipelet, String localeId) {
		DDescriptionContainer container = new DDescriptionContainer();
		container.setLocaleId(localeId);
		add(container, pipelet.getDescriptions(), localeId);
		for (Enumeration e = pipelet.getProperties(); e.hasMoreElements();) {
			add(container, ((DPipeletProperty) e.nextElement()).getDescriptions(), localeId);
		}
		return container;
	}

	private static void add(DDescriptionContainer container, Enumeration descriptions, String localeId) {
		while (descriptions.hasMoreElements()) {
			DDescription description = (DDescription) descriptions.nextElement();
			if (localeId.equals(description.getLocaleId())) {
				container.addToDescriptions(description);
			}
		}
	}

	/**
	 * False gives the base form as saved; true gives the expected result after loading with
	 * descriptions.
	 */
	private static DPipelet createPipelet(boolean withDescriptions) {
		DPipelet pipelet = new DPipelet();
		pipelet.setId("Pipelet"); //$NON-NLS-1$
		pipelet.setPipeletName("GetBasket"); //$NON-NLS-1$
		pipelet.setPipeletClass("com.acme.pipelet.GetBasket"); //$NON-NLS-1$
		pipelet.setTransactionMode("required"); //$NON-NLS-1$
		pipelet.setErrorConnector(true);

		DPipeletProperty mode = new DPipeletProperty();
		mode.setId("config_Mode"); //$NON-NLS-1$
		mode.setGroup("config"); //$NON-NLS-1$
		mode.setKey("Mode"); //$NON-NLS-1$
		mode.setPropertyClass("java.lang.String"); //$NON-NLS-1$
		DPropertyEditor editor = new DPropertyEditor();
		editor.setEditorClass("SelectionEditor"); //$NON-NLS-1$
		// The empty string yields a parameter with an empty value and an id ending in the
		// separator, the case the compact test's comment describes.
		for (String value : new String[] { "fast", "" }) { //$NON-NLS-1$ //$NON-NLS-2$
			DPropertyEditorParameter parameter = new DPropertyEditorParameter();
			parameter.setId("config_Mode_selectionEditor_item_" + value); //$NON-NLS-1$
			parameter.setKey("item"); //$NON-NLS-1$
			parameter.setValue(value);
			editor.addToParameters(parameter);
		}
		mode.setPropertyEditor(editor);
		pipelet.addToProperties(mode);

		DPipeletProperty basket = new DPipeletProperty();
		basket.setId("dictionary-in_Basket"); //$NON-NLS-1$
		basket.setGroup("dictionary-in"); //$NON-NLS-1$
		basket.setKey("Basket"); //$NON-NLS-1$
		basket.setPropertyClass("java.lang.Object"); //$NON-NLS-1$
		basket.setInput("required"); //$NON-NLS-1$
		pipelet.addToProperties(basket);

		if (withDescriptions) {
			// Only the pipelet gets a description per locale; the mode property gets a German one
			// and the basket property none.
			for (String locale : new String[] { "de_DE", "en_US" }) { //$NON-NLS-1$ //$NON-NLS-2$
				DPipeletDesc desc = new DPipeletDesc();
				desc.setId("Pipelet"); //$NON-NLS-1$
				desc.setLocaleId(locale);
				desc.setDisplayName("Get Basket " + locale); //$NON-NLS-1$
				desc.setGroup("Basket"); //$NON-NLS-1$
				pipelet.addToDescriptions(desc);
			}
			DPipeletPropertyDesc modeDesc = new DPipeletPropertyDesc();
			modeDesc.setId("config_Mode"); //$NON-NLS-1$
			modeDesc.setLocaleId("de_DE"); //$NON-NLS-1$
			modeDesc.setDescription("Betriebsart & <Modus>"); //$NON-NLS-1$
			mode.addToDescriptions(modeDesc);
		}
		return pipelet;
	}
}
