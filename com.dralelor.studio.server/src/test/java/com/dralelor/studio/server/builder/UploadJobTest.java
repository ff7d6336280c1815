/*
 * Starts a StandIn with a WebDAV folder for one version directory and creates a cartridge project
 * holding two scripts and a file in a tmp folder. It also creates a server project that references
 * the cartridge, carries ServerProjectNature, and has a saved auto-upload configuration pointing
 * at the StandIn's port. Each test builds the server project and then reads the StandIn's folder
 * directly to see which files were put, left alone or deleted. The projects and the StandIn are
 * shared by all tests until tearDown, so files one test leaves on either side are still there for
 * the next.
 */
package com.dralelor.studio.server.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.server.ServerProjectNature;
import com.dralelor.studio.tests.StandIn;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Uploading cartridges through a server connection project's upload builder to the Beehive
 * stand-in, checked in the stand-in's folder.
 */
class UploadJobTest
{
	/**
	 * Both created on the StandIn and set as the configuration's target directory, so uploads land
	 * below it.
	 */
	private static final String VERSION_DIR = "version_uploadjob";
	private static StandIn standIn;
	private static IProject cartridge;
	private static IProject server;
	private static File remote;

	@BeforeAll
	static void setUp() throws Exception
	{
		standIn = StandIn.start(0);
		standIn.webdav("Sites/cartridges/" + VERSION_DIR).mkdirs();
		// The remote folder is named after the cartridge project, upload_app, below the version
		// directory; the assertions read uploaded files from here.
		remote = standIn.webdav("Sites/cartridges/" + VERSION_DIR + "/upload_app");
		// Excludes folders named tmp from upload, which the first test checks against
		// cartridge/tmp.
		BeehiveOptions.setValue("com.dralelor.studio.options.excluded.upload.dirs", "tmp");
		BeehiveOptions.setValue("com.dralelor.studio.options.show.buid.messages", "never");
		BeehiveOptions.setValue("com.dralelor.studio.options.server.connectionTimeout", "60");
		BeehiveOptions.setValue("com.dralelor.studio.options.server.connectionPasswordExpiry", "14400000");

		cartridge = ResourcesPlugin.getWorkspace().getRoot().getProject("upload_app");
		cartridge.create(null);
		cartridge.open(null);
		createFile("cartridge/scripts/a.js", "var a = 1;\n");
		createFile("cartridge/scripts/b.js", "var b = 2;\n");
		createFile("cartridge/tmp/scratch.txt", "not uploaded\n");

		server = ResourcesPlugin.getWorkspace().getRoot().getProject("upload_server");
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(server.getName());
		description.setReferencedProjects(new IProject[] { cartridge });
		server.create(description, null);
		server.open(null);
		description = server.getDescription();
		// Setting the nature id runs the nature's configure, which puts the upload builder into
		// this project's build spec.
		description.setNatureIds(new String[] { ServerProjectNature.NATURE_ID });
		server.setDescription(description, null);

		IServerConfig config = ConfigMgr.getDefault().createServerConfig();
		config.setHost("localhost");
		// The StandIn's own port is used, so no port has to be fixed in advance.
		config.setPort(standIn.port);
		config.setUserName("tester");
		config.setPassword("secret");
		config.setTargetDir(VERSION_DIR);
		config.setActiveServer(true);
		config.setAutoUpload(true);
		ConfigMgr.getDefault().saveServerConfig(server, config);

		// the server API as the download action leaves it, so the builder finds it up to date
		ServerUtil.getAPIDir(server).mkdirs();
		ServerUtil.saveMockProperties(ServerUtil.downloadMockProperties(config), ServerUtil.getAPIPropFile(server));
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		// Each project is deleted only if setUp got far enough to create it, so a failed setUp is
		// not hidden behind a NullPointerException here.
		if (server != null && server.exists())
			server.delete(true, null);
		if (cartridge != null && cartridge.exists())
			cartridge.delete(true, null);
		standIn.stop();
	}

	private static IFile createFile(String path, String content) throws Exception
	{
		IFile file = cartridge.getFile(path);
		createFolder(file.getParent());
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	private static void createFolder(IContainer folder) throws Exception
	{
		// Recurses up to the topmost missing ancestor first, because a folder can only be created
		// inside an existing one; the project always exists, which ends the recursion.
		if (!folder.exists())
		{
			createFolder(folder.getParent());
			((IFolder) folder).create(true, true, null);
		}
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void build(int kind)
	{
		// assertTimeoutPreemptively runs the build on another thread and aborts it after two
		// minutes, so a hung upload fails the test instead of blocking the run.
		assertTimeoutPreemptively(Duration.ofMinutes(2), () -> server.build(kind, new NullProgressMonitor()));
	}

	@Test
	void uploadCartridgesPutsChangedFilesAndDeletesRemoteOrphans() throws Exception
	{
		build(IncrementalProjectBuilder.FULL_BUILD);

		assertEquals("var a = 1;\n", read(new File(remote, "cartridge/scripts/a.js")));
		assertEquals("var b = 2;\n", read(new File(remote, "cartridge/scripts/b.js")));
		// Nothing under the excluded tmp folder reaches the server.
		assertFalse(new File(remote, "cartridge/tmp").exists(), "excluded folder uploaded");

		// a changed remote copy of the same size is found by its checksum, an identical one is left alone,
		// files and folders only on the server are deleted
		File a = new File(remote, "cartridge/scripts/a.js");
		// "var a = 9;\n" has the same length as "var a = 1;\n", so only the checksum can show that
		// the remote copy differs.
		Files.write(a.toPath(), "var a = 9;\n".getBytes(StandardCharsets.UTF_8));
		File b = new File(remote, "cartridge/scripts/b.js");
		// The old timestamp marks b: if b were uploaded again, its modification time would no
		// longer be 100000.
		assertTrue(b.setLastModified(100000L));
		Files.write(new File(remote, "cartridge/orphan.txt").toPath(), new byte[] { 1 });
		new File(remote, "cartridge/orphans/deep").mkdirs();
		Files.write(new File(remote, "cartridge/orphans/deep/x.txt").toPath(), new byte[] { 2 });

		build(IncrementalProjectBuilder.FULL_BUILD);

		assertEquals("var a = 1;\n", read(a));
		assertEquals(100000L, b.lastModified(), "unchanged file uploaded again");
		assertFalse(new File(remote, "cartridge/orphan.txt").exists());
		// The whole orphan tree is gone, down to orphans/deep/x.txt, not just the empty folders.
		assertFalse(new File(remote, "cartridge/orphans").exists());
	}

	@Test
	void remoteOrphanFileBesideOrphanFolderOfSameStemIsDeleted() throws Exception
	{
		build(IncrementalProjectBuilder.FULL_BUILD);
		// The folder stale and the file stale.txt share the stem "stale"; both exist only on the
		// server, and the next build must delete the file as well as the folder.
		new File(remote, "cartridge/stale").mkdirs();
		Files.write(new File(remote, "cartridge/stale/x.txt").toPath(), new byte[] { 1 });
		Files.write(new File(remote, "cartridge/stale.txt").toPath(), new byte[] { 2 });

		build(IncrementalProjectBuilder.FULL_BUILD);

		assertFalse(new File(remote, "cartridge/stale").exists());
		assertFalse(new File(remote, "cartridge/stale.txt").exists(), "orphan file left on the server");
	}

	@Test
	void changedFileIsUploadedOnSave() throws Exception
	{
		// c.js is created before a full build so it is already on the server; only the changed
		// contents then have to be uploaded after the save.
		IFile file = createFile("cartridge/scripts/c.js", "var c = 1;\n");
		build(IncrementalProjectBuilder.FULL_BUILD);
		file.setContents(new ByteArrayInputStream("var c = 2;\n".getBytes(StandardCharsets.UTF_8)), true, false, null);

		// the auto-build uploads it; with auto-build off the incremental build asked for here does
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		// Waiting for the auto-build family first keeps this explicit build from overlapping it,
		// so the assertion sees the state after both builds.
		build(IncrementalProjectBuilder.INCREMENTAL_BUILD);

		assertEquals("var c = 2;\n", read(new File(remote, "cartridge/scripts/c.js")));
	}
}
