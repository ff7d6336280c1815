/*
 * Creates a Java project once before all tests, with minimal Pipelet and PipelineDictionary
 * sources and one pipelet, CountPipelet, and deletes it after all tests. Each test runs an
 * analyzer over a CartridgePipelet whose project is overridden to that project, calling analyze(),
 * then getResult() or the section positions, then cleanUp(). Expected sections are cut from the
 * PIPELET string itself, so editing that string shifts the offsets the section tests rely on.
 */
package com.dralelor.studio.core.pipelet.analyze;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

/**
 * The pipelet analyzers over a small pipelet in a Java project of the workspace, as the pipelet
 * checker (PipeletDescriptorAndSourceCodeChecker) and CartridgePipeletJavaTools run them.
 */
public class PipeletAnalyzerTest {

	/**
	 * Only what the pipelet uses: the two return-code constants, init, the abstract execute and
	 * getConfiguration, in the package the pipelet imports.
	 */
	private static final String PIPELET_BASE = "package com.dralelor.beehive.core.capi.pipeline;\n" //$NON-NLS-1$
			+ "public abstract class Pipelet {\n" //$NON-NLS-1$
			+ "\tpublic static final int PIPELET_NEXT = 1;\n" //$NON-NLS-1$
			+ "\tpublic static final int PIPELET_ERROR = 2;\n" //$NON-NLS-1$
			+ "\tpublic void init() {}\n" //$NON-NLS-1$
			+ "\tpublic abstract int execute(PipelineDictionary dict);\n" //$NON-NLS-1$
			+ "\tpublic PipelineDictionary getConfiguration() { return null; }\n" //$NON-NLS-1$
			+ "}\n"; //$NON-NLS-1$

	/**
	 * Only get and put, the two dictionary calls the pipelet makes.
	 */
	private static final String DICTIONARY = "package com.dralelor.beehive.core.capi.pipeline;\n" //$NON-NLS-1$
			+ "public interface PipelineDictionary {\n" //$NON-NLS-1$
			+ "\tObject get(String key);\n" //$NON-NLS-1$
			+ "\tvoid put(String key, Object value);\n" //$NON-NLS-1$
			+ "}\n"; //$NON-NLS-1$

	/**
	 * Embedded in PIPELET and compared with the cut section, so it must match the source character
	 * for character, tabs included.
	 */
	private static final String GUARDED_READ = "String basket = (String)dict.get(DN_BASKET);\n" //$NON-NLS-1$
			+ "\t\tif (basket == null) {\n" //$NON-NLS-1$
			+ "\t\t\treturn PIPELET_ERROR;\n" //$NON-NLS-1$
			+ "\t\t}"; //$NON-NLS-1$

	/**
	 * The init() assignment from the configuration, shared with PIPELET the same way.
	 */
	private static final String CONFIG_READ = "mode = (String)getConfiguration().get(\"Mode\");"; //$NON-NLS-1$

	/**
	 * Reads Basket through the DN_BASKET constant with a guard, puts Count, returns 7 directly or
	 * otherwise returns count(), whose conditional yields PIPELET_NEXT or 1; it increments calls
	 * in execute and assigns mode in init.
	 */
	private static final String PIPELET = "package com.acme;\n" //$NON-NLS-1$
			+ "import com.dralelor.beehive.core.capi.pipeline.Pipelet;\n" //$NON-NLS-1$
			+ "import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;\n" //$NON-NLS-1$
			+ "public class CountPipelet extends Pipelet {\n" //$NON-NLS-1$
			+ "\tprivate static final String DN_BASKET = \"Basket\";\n" //$NON-NLS-1$
			+ "\tprivate int calls;\n" //$NON-NLS-1$
			+ "\tprivate String mode;\n" //$NON-NLS-1$
			+ "\tpublic void init() {\n" //$NON-NLS-1$
			+ "\t\t" + CONFIG_READ + "\n" //$NON-NLS-1$ //$NON-NLS-2$
			+ "\t}\n" //$NON-NLS-1$
			+ "\tpublic int execute(PipelineDictionary dict) {\n" //$NON-NLS-1$
			+ "\t\tcalls++;\n" //$NON-NLS-1$
			+ "\t\t" + GUARDED_READ + "\n" //$NON-NLS-1$ //$NON-NLS-2$
			+ "\t\tdict.put(\"Count\", basket);\n" //$NON-NLS-1$
			+ "\t\tif (basket.length() > 3) return 7;\n" //$NON-NLS-1$
			+ "\t\treturn count(dict);\n" //$NON-NLS-1$
			+ "\t}\n" //$NON-NLS-1$
			+ "\tprivate int count(PipelineDictionary dict) {\n" //$NON-NLS-1$
			+ "\t\treturn basketCount() > 0 ? PIPELET_NEXT : 1;\n" //$NON-NLS-1$
			+ "\t}\n" //$NON-NLS-1$
			+ "\tprivate int basketCount() { return calls; }\n" //$NON-NLS-1$
			+ "}\n"; //$NON-NLS-1$

	private static IProject project;

	/**
	 * Built in createPipeletProject and shared by every test.
	 */
	private static CartridgePipelet pipelet;

	@BeforeAll
	public static void createPipeletProject() throws Exception {
		// IProject.create fails if a project with this name is already in the workspace.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("PipeletAnalyzerTest"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		IFolder source = project.getFolder("javasource"); //$NON-NLS-1$
		source.create(true, true, null);
		IJavaProject javaProject = JavaCore.create(project);
		// The source folder javasource plus the JRE container, so String and the other java.lang
		// types resolve.
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(source.getFullPath()),
				JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")) }, null); //$NON-NLS-1$
		IPackageFragmentRoot root = javaProject.getPackageFragmentRoot(source);
		// The base types go into the package the pipelet imports, so its references resolve.
		root.createPackageFragment("com.dralelor.beehive.core.capi.pipeline", true, null).createCompilationUnit("Pipelet.java", PIPELET_BASE, true, null); //$NON-NLS-1$ //$NON-NLS-2$
		root.createPackageFragment("com.dralelor.beehive.core.capi.pipeline", true, null).createCompilationUnit("PipelineDictionary.java", DICTIONARY, true, null); //$NON-NLS-1$ //$NON-NLS-2$
		root.createPackageFragment("com.acme", true, null).createCompilationUnit("CountPipelet.java", PIPELET, true, null); //$NON-NLS-1$ //$NON-NLS-2$

		// The override puts the pipelet on this plain Java project.
		pipelet = new CartridgePipelet() {
			public BeehiveProject getBeehiveProject() {
				return new BeehiveProject(project);
			}
		};
		// Path form of com.acme.CountPipelet, matching the compilation unit created above.
		pipelet.setBaseFileName("com/acme/CountPipelet"); //$NON-NLS-1$
	}

	@AfterAll
	public static void deletePipeletProject() throws Exception {
		// force set to true also removes the project when it is out of sync with the file system.
		project.delete(true, null);
	}

	@Test
	public void dictionaryAccessesAndInSections() {
		PipeletDictionaryAccessAnalyzer accesses = new PipeletDictionaryAccessAnalyzer(pipelet, null);
		accesses.analyze();
		List<String> found = new ArrayList<String>();
		for (Object access : (List) accesses.getResult()) {
			found.add(((PipeletDictionaryAccess) access).getMethodName() + " " + ((PipeletDictionaryAccess) access).getAccessValue()); //$NON-NLS-1$
		}
		// Source order; the key is Basket, not DN_BASKET, so the analyzer must resolve the
		// constant to its literal.
		assertEquals("[get Basket, put Count]", found.toString()); //$NON-NLS-1$
		accesses.cleanUp();

		// the read of Basket with its guard, not the put
		assertEquals(GUARDED_READ, section(new PipeletExecuteMethodInSectionAnalyzer(pipelet, null)));
		// The init section is just the configuration read.
		assertEquals(CONFIG_READ, section(new PipeletInitMethodInSectionAnalyzer(pipelet, null)));
	}

	@Test
	public void returnCodes() {
		PipeletReturnCodeAnalyzer analyzer = new PipeletReturnCodeAnalyzer(pipelet, null);
		analyzer.analyze();
		List<String> found = new ArrayList<String>();
		for (PipeletReturnCode code : (List<PipeletReturnCode>) analyzer.getResult()) {
			found.add(code.getExpression() + "=" + code.getReturnCodeType()); //$NON-NLS-1$
		}
		analyzer.cleanUp();
		// the returned call of count() is followed; both branches of its conditional count
		assertEquals("[PIPELET_ERROR=2, 7=6, PIPELET_NEXT=1, 1=3]", found.toString()); //$NON-NLS-1$
	}

	@Test
	public void fieldWritesDuringExecute() {
		PipeletFieldAccessAnalyzer analyzer = new PipeletFieldAccessAnalyzer(pipelet, null);
		analyzer.analyze();
		Set<PipeletFieldAccess> writes = (Set<PipeletFieldAccess>) analyzer.getResult();
		// the write in init() is not reported
		assertEquals(1, writes.size());
		// basketCount's read of calls is not a write and does not appear; the local basket is not
		// a field.
		assertEquals("calls++", writes.iterator().next().getExpression().toString()); //$NON-NLS-1$
		analyzer.cleanUp();
	}

	/**
	 * Runs the analyzer and cuts its section out of PIPELET, giving null when the start position
	 * is -1; the offsets only match because the compilation unit was created from this same
	 * string.
	 */
	private static String section(PipeletMethodInSectionAnalyzer analyzer) {
		analyzer.analyze();
		int start = analyzer.getStartPosition();
		String text = start == -1 ? null : PIPELET.substring(start, start + analyzer.getLength());
		analyzer.cleanUp();
		return text;
	}
}
