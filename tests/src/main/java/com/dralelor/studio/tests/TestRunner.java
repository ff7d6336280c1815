package com.dralelor.studio.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.ClassSelector;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.TagFilter;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the parts' tests inside the started workbench when the system property
 * <code>studio.tests</code> is set: every installed fragment named <code>*.tests</code> is searched for
 * <code>*Test</code> classes, which are loaded through their host bundle. Classes tagged "ui" run on the
 * display thread, the others on this thread. Prints a line per test and the closing line
 * "N passed, N failed", then ends the program with exit code 1 when a test failed.
 */
public class TestRunner implements IStartup, TestExecutionListener {

	private static final int WATCHDOG_MINUTES = 20;

	/** The job that runs the tests: it runs until they end, so IJobManager#isIdle is never true meanwhile. */
	private static Job runnerJob;

	private int passed;
	private int failed;
	private int skipped;

	@Override
	public void earlyStartup() {
		if (!Boolean.getBoolean("studio.tests")) { //$NON-NLS-1$
			return;
		}
		// error dialogs return at once instead of waiting for a click
		ErrorDialog.AUTOMATED_MODE = true;
		runnerJob = Job.getJobManager().currentJob();
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(WATCHDOG_MINUTES * 60_000L);
			} catch (InterruptedException e) {
				return;
			}
			Thread.getAllStackTraces().forEach((t, stack) -> {
				if ("main".equals(t.getName())) { //$NON-NLS-1$
					System.out.println("Timed out; the display thread is at:"); //$NON-NLS-1$
					for (StackTraceElement e : stack) {
						System.out.println("\tat " + e); //$NON-NLS-1$
					}
				}
			});
			finish(failed + 1);
		});
		watchdog.setDaemon(true);
		watchdog.start();
		try {
			// the jobs that other startups schedule (e.g. the workspace scans) end before the tests begin
			for (int i = 0; i < 600 && !jobsDone(); i++) {
				Thread.sleep(100);
			}
			List<ClassSelector> classes = findTestClasses();
			Launcher launcher = LauncherFactory.create(LauncherConfig.builder()
					.enableTestEngineAutoRegistration(false)
					.enableTestExecutionListenerAutoRegistration(false)
					.addTestEngines(new JupiterTestEngine()).build());
			LauncherDiscoveryRequest background = LauncherDiscoveryRequestBuilder.request().selectors(classes)
					.filters(TagFilter.excludeTags("ui")).build(); //$NON-NLS-1$
			LauncherDiscoveryRequest ui = LauncherDiscoveryRequestBuilder.request().selectors(classes)
					.filters(TagFilter.includeTags("ui")).build(); //$NON-NLS-1$
			launcher.execute(background, this);
			// posted rather than sent: while a worker's syncExec waits, the workbench interrupts the
			// display thread whenever that thread waits for a job or lock, which the started program
			// never does
			CountDownLatch uiDone = new CountDownLatch(1);
			Display.getDefault().asyncExec(() -> {
				try {
					launcher.execute(ui, this);
				} finally {
					uiDone.countDown();
				}
			});
			uiDone.await();
		} catch (Throwable e) {
			e.printStackTrace();
			failed++;
		}
		finish(failed);
	}

	/**
	 * True when no job but the one running the tests runs or waits to run; sleeping jobs are left
	 * out, as IJobManager#isIdle leaves them out.
	 */
	public static boolean jobsDone() {
		for (Job job : Job.getJobManager().find(null)) {
			if (job != runnerJob && (job.getState() == Job.RUNNING || job.getState() == Job.WAITING)) {
				return false;
			}
		}
		return true;
	}

	private synchronized void finish(int failures) {
		System.out.println(passed + " passed, " + failures + " failed, " + skipped + " skipped"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		System.out.flush();
		Runtime.getRuntime().halt(failures == 0 && passed > 0 ? 0 : 1);
	}

	private List<ClassSelector> findTestClasses() throws ClassNotFoundException {
		List<ClassSelector> classes = new ArrayList<>();
		Bundle self = FrameworkUtil.getBundle(getClass());
		for (Bundle fragment : self.getBundleContext().getBundles()) {
			String host = fragment.getHeaders().get("Fragment-Host"); //$NON-NLS-1$
			if (host == null || !fragment.getSymbolicName().endsWith(".tests")) { //$NON-NLS-1$
				continue;
			}
			Bundle hostBundle = null;
			for (Bundle b : self.getBundleContext().getBundles()) {
				if (b.getSymbolicName().equals(host.split(";")[0].trim())) { //$NON-NLS-1$
					hostBundle = b;
				}
			}
			Enumeration<URL> entries = fragment.findEntries("/", "*Test.class", true); //$NON-NLS-1$ //$NON-NLS-2$
			while (hostBundle != null && entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				String name = path.substring(1, path.length() - ".class".length()).replace('/', '.'); //$NON-NLS-1$
				classes.add(selectClass(hostBundle.loadClass(name)));
			}
		}
		return classes;
	}

	@Override
	public void executionFinished(TestIdentifier test, TestExecutionResult result) {
		if (!test.isTest()) {
			if (result.getStatus() != TestExecutionResult.Status.SUCCESSFUL) {
				report("FAIL", test, result); //$NON-NLS-1$
				failed++;
			}
			return;
		}
		switch (result.getStatus()) {
		case SUCCESSFUL:
			report("PASS", test, result); //$NON-NLS-1$
			passed++;
			break;
		case ABORTED:
			report("SKIP", test, result); //$NON-NLS-1$
			skipped++;
			break;
		default:
			report("FAIL", test, result); //$NON-NLS-1$
			failed++;
		}
	}

	@Override
	public void executionSkipped(TestIdentifier test, String reason) {
		System.out.println("SKIP " + test.getLegacyReportingName() + ": " + reason); //$NON-NLS-1$ //$NON-NLS-2$
		skipped++;
	}

	private static void report(String what, TestIdentifier test, TestExecutionResult result) {
		String where = test.getSource().filter(MethodSource.class::isInstance).map(MethodSource.class::cast)
				.map(m -> m.getClassName() + "." + m.getMethodName()).orElse(test.getDisplayName()); //$NON-NLS-1$
		System.out.println(what + " " + where); //$NON-NLS-1$
		result.getThrowable().ifPresent(e -> {
			if (!"PASS".equals(what)) { //$NON-NLS-1$
				e.printStackTrace(System.out);
			}
		});
	}
}
