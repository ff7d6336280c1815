/*
 * Builds one pipeline model in memory and checks two ways of reading it back. The model holds
 * every node kind, localized descriptions, a transition with bend points and a call node with a
 * custom out connector. The first test writes the model in the 2.0 format through the exporter and
 * a pipelet resolver. It checks the version read from the file, reads the file with the 2.0
 * importer and compares the generic XMLWriter rendering of both models. The second test feeds that
 * generic rendering to DObjectLoader as an older-format file. createPipeline, node, transition and
 * point only build objects, and write turns a model into the string the tests compare.
 */
package com.dralelor.studio.core.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.pipeline.persist.secure.PipelineExporter_2_0;
import com.dralelor.beehive.core.pipeline.persist.secure.PipelineImporter_2_0;
import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.pipeline.DCallNode;
import com.dralelor.beehive.core.rapi.pipeline.DCallNodeDisplay;
import com.dralelor.beehive.core.rapi.pipeline.DCustomConnector;
import com.dralelor.beehive.core.rapi.pipeline.DDecisionNode;
import com.dralelor.beehive.core.rapi.pipeline.DDictionaryKeyBinding;
import com.dralelor.beehive.core.rapi.pipeline.DEndNode;
import com.dralelor.beehive.core.rapi.pipeline.DInteractionNode;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DNodeDesc;
import com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNodeDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineDesc;
import com.dralelor.beehive.core.rapi.pipeline.DStartNode;
import com.dralelor.beehive.core.rapi.pipeline.DStartParameter;
import com.dralelor.beehive.core.rapi.pipeline.DTemplate;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;
import com.dralelor.beehive.core.rapi.pipeline.DTransitionDesc;
import com.dralelor.beehive.core.rapi.pipeline.DTransitionDisplay;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;
import com.dralelor.studio.core.common.DObjectLoader;

/**
 * Pipeline files as CartridgePipeline reads and writes them: the 2.0 format through
 * PipelineExporter_2_0/PipelineImporter_2_0, older files through the project's DObjectLoader.
 */
public class PipelineFileFormatTest {

	@Test
	public void pipelineSurvivesWriteAndRead() throws Exception {
		DPipeline pipeline = createPipeline();
		// The exporter takes the target file in its constructor and writePipelineFile writes into
		// it, so the temporary file must exist first; deleteOnExit removes it when the JVM ends.
		File file = Files.createTempFile("Checkout", ".xml").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		file.deleteOnExit();

		// as CartridgePipeline.save() does it
		PipelineExporter_2_0 exporter = new PipelineExporter_2_0(file, pipeline, null, null);
		// The resolver returns a DPipelet only for cartridge "acme_core", the set id given to the
		// pipelet node in createPipeline, and null for any other cartridge. The class name is
		// built from the pipelet name, so GetBasket resolves to com.acme.pipelet.GetBasket, which
		// the XML check below expects.
		exporter.setPipeletResolver((cartridge, name) -> {
			DPipelet pipelet = new DPipelet();
			pipelet.setPipeletClass("com.acme.pipelet." + name); //$NON-NLS-1$
			return cartridge.equals("acme_core") ? pipelet : null; //$NON-NLS-1$
		});
		// convertToNewFormat produces the 2.0 form of the model and writePipelineFile stores it in
		// the file, which is then read back as UTF-8 text.
		PipelineExporter_2_0.writePipelineFile(exporter.convertToNewFormat(), file);
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Passing the whole XML as the message shows the written file when the attribute is
		// missing.
		assertTrue(xml.contains("pipeletClass=\"com.acme.pipelet.GetBasket\""), xml); //$NON-NLS-1$

		// as CartridgePipeline.getPipelineVersion()/getDescribableObjectFromLoader() do it
		try (InputStream in = new FileInputStream(file)) {
			// Reading the version consumes the stream, so the importer below gets a fresh
			// FileInputStream on the same file.
			assertEquals("2.0", PipelineExporter_2_0.getPipelineVersion(in)); //$NON-NLS-1$
		}
		DPipeline read;
		try (InputStream in = new FileInputStream(file)) {
			read = PipelineImporter_2_0.readPipeline(in, file.getName());
		}
		// every property, descriptions included, as the generic writer shows them
		assertEquals(write(pipeline), write(read));
		// Index 4 is the call node and index 1 the bent transition in the order createPipeline
		// adds them. The getClass() check requires exactly DCallNode, so the importer must not
		// return a subclass.
		assertTrue(read.nodes.get(4).getClass() == DCallNode.class && read.transitions.get(1) instanceof DTransition);
		// The German description holds <, &, quotes and a newline, so it must come back unchanged
		// through XML escaping and unescaping.
		assertEquals("Warenkorb <& \"Kasse\"\nZeile 2", ((DPipelineDesc) read.descriptions.get(0)).getDescription()); //$NON-NLS-1$
	}

	@Test
	public void oldFormatIsReadByDObjectLoader() throws Exception {
		DPipeline pipeline = createPipeline();
		// The generic XMLWriter output serves as the old-format file, and getPipelineVersion must
		// report "1.0" for it.
		byte[] bytes = write(pipeline).getBytes(StandardCharsets.UTF_8);

		assertEquals("1.0", PipelineExporter_2_0.getPipelineVersion(new ByteArrayInputStream(bytes))); //$NON-NLS-1$
		DPipeline read = (DPipeline) DObjectLoader.getInstance().getDObject(new ByteArrayInputStream(bytes), Collections.EMPTY_MAP);
		assertEquals(pipeline.getNodesCount(), read.getNodesCount());
		// Transition2 is index 1 and has the bend points (3,5) and (3,7), so its second point has
		// y = 7.
		DTransition withBends = (DTransition) read.transitions.get(1);
		assertEquals(2, withBends.getDisplay().getDisplayPointsCount());
		assertEquals(7, ((DPoint) withBends.getDisplay().displayPoints.get(1)).getY());
		DCallNode call = (DCallNode) read.nodes.get(4);
		// The call node's display must come back as a DCallNodeDisplay that still has the custom
		// "Failed" connector.
		assertEquals("Failed", ((DCustomConnector) ((DCallNodeDisplay) call.getDisplay()).outConnectors.get(0)).getName()); //$NON-NLS-1$
	}

	/**
	 * Renders any DObject as an XML element through XMLWriter into an in-memory buffer. The writer
	 * is closed before the buffer is read, so the string holds all of the output.
	 */
	private static String write(DObject object) throws Exception {
		StringWriter out = new StringWriter();
		XMLWriter writer = new XMLWriter(out);
		writer.printAsElement(object, true);
		writer.close();
		return out.toString();
	}

	/**
	 * Nodes are added as start, pipelet, decision, interaction, call and end (indices 0 to 5), and
	 * transitions as Transition1 to Transition3 (indices 0 to 2). The tests index into these
	 * lists, so changing the order breaks them.
	 */
	private static DPipeline createPipeline() {
		DPipeline pipeline = new DPipeline();
		pipeline.setId("Pipeline1"); //$NON-NLS-1$
		pipeline.setName("Checkout"); //$NON-NLS-1$
		pipeline.setType("view"); //$NON-NLS-1$
		// Both pipeline descriptions share the pipeline id and differ by locale. Only the de_DE
		// one carries the description with special characters and a group.
		DPipelineDesc de = new DPipelineDesc();
		de.setId("Pipeline1"); //$NON-NLS-1$
		de.setLocaleId("de_DE"); //$NON-NLS-1$
		de.setDescription("Warenkorb <& \"Kasse\"\nZeile 2"); //$NON-NLS-1$
		de.setGroup("Kasse"); //$NON-NLS-1$
		pipeline.addToDescriptions(de);
		DPipelineDesc en = new DPipelineDesc();
		en.setId("Pipeline1"); //$NON-NLS-1$
		en.setLocaleId("en_US"); //$NON-NLS-1$
		en.setDisplayName("Checkout"); //$NON-NLS-1$
		pipeline.addToDescriptions(en);

		// The start node uses private call mode, requires a secure connection and declares one
		// start parameter, Basket.
		DStartNode start = node(new DStartNode(), "StartNode1", 1, 1); //$NON-NLS-1$
		start.setName("Start"); //$NON-NLS-1$
		start.setCallMode("private"); //$NON-NLS-1$
		start.setSecureConnectionRequired(true);
		DStartParameter parameter = new DStartParameter();
		parameter.setId("StartNode1_Parameter_Basket"); //$NON-NLS-1$
		parameter.setKey("Basket"); //$NON-NLS-1$
		start.addToStartParameters(parameter);
		pipeline.addToNodes(start);

		DPipeletNode pipeletNode = node(new DPipeletNode(), "Pipelet1", 1, 2); //$NON-NLS-1$
		pipeletNode.setPipeletName("GetBasket"); //$NON-NLS-1$
		DPipeletSetIdentifier set = new DPipeletSetIdentifier();
		set.setId("acme_core"); //$NON-NLS-1$
		// This set id is the only cartridge name the test's pipelet resolver answers.
		pipeletNode.setPipeletSetIdentifier(set);
		DPipeletConfigProperty config = new DPipeletConfigProperty();
		config.setKey("Mode"); //$NON-NLS-1$
		config.setValue("fast"); //$NON-NLS-1$
		pipeletNode.addToConfigProperties(config);
		DDictionaryKeyBinding binding = new DDictionaryKeyBinding();
		binding.setKey("Basket"); //$NON-NLS-1$
		// The alias keeps its surrounding quotes as literal characters, which the writer must
		// escape.
		binding.setAlias("\"default\""); //$NON-NLS-1$
		pipeletNode.addToKeyBindings(binding);
		// The orientation goes on the DNodeDisplay that node() has just installed.
		pipeletNode.getDisplay().setOrientation("horizontal"); //$NON-NLS-1$
		DPipeletNodeDesc custom = new DPipeletNodeDesc();
		custom.setId("Pipelet1"); //$NON-NLS-1$
		custom.setLocaleId("de_DE"); //$NON-NLS-1$
		custom.setCustomName("Korb holen"); //$NON-NLS-1$
		pipeletNode.addToDescriptions(custom);
		pipeline.addToNodes(pipeletNode);

		DDecisionNode decision = node(new DDecisionNode(), "DecisionNode1", 1, 3); //$NON-NLS-1$
		decision.setConditionKey("Basket"); //$NON-NLS-1$
		decision.setConditionOperator("def"); //$NON-NLS-1$
		DNodeDesc note = new DNodeDesc();
		note.setId("DecisionNode1"); //$NON-NLS-1$
		note.setLocaleId("en_US"); //$NON-NLS-1$
		note.setDescription("basket there?"); //$NON-NLS-1$
		decision.addToDescriptions(note);
		pipeline.addToNodes(decision);

		DInteractionNode interaction = node(new DInteractionNode(), "InteractionNode1", 2, 4); //$NON-NLS-1$
		DTemplate template = new DTemplate();
		template.setTemplateName("checkout/basket"); //$NON-NLS-1$
		template.setBuffered(true);
		interaction.setTemplate(template);
		pipeline.addToNodes(interaction);

		DCallNode call = node(new DCallNode(), "CallNode1", 1, 4); //$NON-NLS-1$
		call.setStartNameRef("Basket-Calculate"); //$NON-NLS-1$
		// The call node replaces the plain display from node() with a DCallNodeDisplay. Only the
		// center is copied, so the 1x1 size set by node() is not carried over.
		DCallNodeDisplay callDisplay = new DCallNodeDisplay();
		callDisplay.setCenter(call.getDisplay().getCenter());
		DCustomConnector failed = new DCustomConnector();
		failed.setName("Failed"); //$NON-NLS-1$
		callDisplay.addToOutConnectors(failed);
		call.setDisplay(callDisplay);
		pipeline.addToNodes(call);

		pipeline.addToNodes(node(new DEndNode(), "EndNode1", 1, 5)); //$NON-NLS-1$

		pipeline.addToTransitions(transition("Transition1", "StartNode1", "next", "Pipelet1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Transition2 leaves the decision node's "no" connector and adds commit transaction
		// control, two bend points and a German description.
		DTransition bent = transition("Transition2", "DecisionNode1", "no", "CallNode1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		bent.setTransactionControl("commit"); //$NON-NLS-1$
		DTransitionDisplay display = new DTransitionDisplay();
		display.addToDisplayPoints(point(3, 5));
		display.addToDisplayPoints(point(3, 7));
		bent.setDisplay(display);
		DTransitionDesc transitionDesc = new DTransitionDesc();
		transitionDesc.setId("Transition2"); //$NON-NLS-1$
		transitionDesc.setLocaleId("de_DE"); //$NON-NLS-1$
		transitionDesc.setDescription("kein Korb"); //$NON-NLS-1$
		bent.addToDescriptions(transitionDesc);
		pipeline.addToTransitions(bent);
		// Transition3 starts at the call node's custom "Failed" connector.
		pipeline.addToTransitions(transition("Transition3", "CallNode1", "Failed", "EndNode1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return pipeline;
	}

	/**
	 * Gives the node its id and a fresh DNodeDisplay centred at (x, y) with size (1, 1). The
	 * generic return type lets callers keep the concrete node class.
	 */
	private static <T extends DNode> T node(T node, String id, int x, int y) {
		node.setId(id);
		DNodeDisplay display = new DNodeDisplay();
		display.setCenter(point(x, y));
		display.setSize(point(1, 1));
		node.setDisplay(display);
		return node;
	}

	/**
	 * Every transition built here enters its target through the connector "in".
	 */
	private static DTransition transition(String id, String from, String connector, String to) {
		DTransition transition = new DTransition();
		transition.setId(id);
		transition.setFromId(from);
		transition.setFromConnector(connector);
		transition.setToId(to);
		transition.setToConnector("in"); //$NON-NLS-1$
		return transition;
	}

	private static DPoint point(int x, int y) {
		DPoint point = new DPoint();
		point.setX(x);
		point.setY(y);
		return point;
	}
}
