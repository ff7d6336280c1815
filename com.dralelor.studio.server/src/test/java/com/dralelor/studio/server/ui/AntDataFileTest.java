/*
 * Runs a bundle Ant data file the way the plugin's actions do and checks what it leaves on disk.
 * It also checks that the unzip task fails with a CoreException when its server project does not
 * exist. The unzip test builds a one-entry zip in a JUnit temporary folder. It passes the zip and
 * target paths to AntHelper as user properties, then expects the launch to have ended and its
 * launch configuration to be gone.
 */
package com.dralelor.studio.server.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.serversupport.provider.BeehiveServerProject;
import com.dralelor.studio.util.AntHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Download Server API job unpacks the downloaded API archive with the bundle's Ant file
 * data/unzip-api-file.xml, launched through AntHelper as DownloadServerAPIAction does; the
 * Business Manager cartridge wizard unpacks bm_extension.zip the same way with
 * data/configure-business-manager.xml.
 */
class AntDataFileTest
{
	@Test
	void unzipApiFileUnpacksTheArchive(@TempDir Path dir) throws Exception
	{
		// One small entry is enough to show that the archive is unpacked with its folder path
		// kept.
		File archiveFile = dir.resolve("api.zip").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archiveFile)))
		{
			zip.putNextEntry(new ZipEntry("script/dw/util/Map.ds"));
			zip.write("function Map() {}".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		// This folder is not created here, so the build must create it while unpacking.
		File apiDir = dir.resolve(".api").toFile();

		// FileLocator.toFileURL gives a file: URL for the bundle entry, extracting it if needed,
		// so Ant can read it as a plain file.
		File buildFile = new File(FileLocator.toFileURL(ServerPlugin.getDefault().getBundle()
			.getEntry("/data/unzip-api-file.xml")).getPath());
		AntHelper antHelper = new AntHelper(buildFile);
		Properties userProperties = new Properties();
		// The keys tempArchive and serverApiDirectory carry the archive path and the target folder
		// into the build.
		userProperties.setProperty("tempArchive", archiveFile.getAbsolutePath());
		userProperties.setProperty("serverApiDirectory", apiDir.getAbsolutePath());
		antHelper.setUserProperties(userProperties);
		// -v runs Ant in verbose mode, which puts more detail in the output when the build fails.
		antHelper.setToolArguments("-v");
		// execute is expected to return only after the build has ended, because isTerminated is
		// checked right away.
		ILaunch launch = antHelper.execute(new NullProgressMonitor());

		assertTrue(launch.isTerminated());
		// The launch configuration that AntHelper creates for the run must be removed once the run
		// ends.
		assertFalse(launch.getLaunchConfiguration().exists(), "the build's run configuration is left in the workspace"); //$NON-NLS-1$
		assertEquals("function Map() {}", Files.readString(apiDir.toPath().resolve("script/dw/util/Map.ds")));
	}

	@Test
	void unzipBusinessManagerCartridgeReportsAMissingServerProject()
	{
		// Only a handle: the project is never created, which is the missing-project case.
		IProject server = ResourcesPlugin.getWorkspace().getRoot().getProject("deleted_server"); //$NON-NLS-1$
		UnzipBusinessManagerCartridgeTask task = new UnzipBusinessManagerCartridgeTask(new BeehiveServerProject(server, true, null));

		// The task must report the absent project as a CoreException rather than an unchecked
		// exception.
		assertThrows(CoreException.class, () -> task.execute("bm_cartridge", new NullProgressMonitor())); //$NON-NLS-1$
	}
}
