/*
 * Checks two upload rules that need no server. The first is that folders are excluded by name,
 * taken from a comma-separated option. The second is how WebDavUtil.buildMap turns a WebDAV
 * multistatus listing into RemoteResourceInfo entries keyed by project-relative path. The
 * exclusion test changes a global option and puts the old value back in finally, so later tests
 * see it unchanged. The listing test builds the MultiStatusResponse objects by hand, then compares
 * the server checksum with one computed locally by MD5Helper.
 */
package com.dralelor.studio.server.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.server.util.MD5Helper;
import com.dralelor.studio.serversupport.builder.RemoteResourceInfo;
import com.dralelor.studio.serversupport.util.WebDavUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DefaultDavProperty;
import org.apache.jackrabbit.webdav.property.ResourceType;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

/**
 * The rules the cartridge upload rests on that need no server: which folders are never uploaded,
 * and how the server's listing is read to decide whether a file changed.
 */
class UploadRulesTest
{
	/**
	 * Option key that the exclusion check reads; the test writes its own list into it.
	 */
	private static final String EXCLUDED_DIRS = "com.dralelor.studio.options.excluded.upload.dirs";

	@Test
	void excludedDirectoriesAreFolderNamesMatchedAtAnyDepth()
	{
		// Saved so that finally can restore the global option; a missing value is written back as
		// an empty string.
		String old = BeehiveOptions.getString(EXCLUDED_DIRS);
		// Spaces around the commas are kept in the value; the '.svn' assertion below expects
		// entries to be trimmed before matching.
		BeehiveOptions.setValue(EXCLUDED_DIRS, "bin, .svn,tmp");
		try
		{
			// The project is never created: getFolder and getFile only build handles, and a handle
			// is enough for a name check.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("upload_rules");
			// The empty anonymous subclass reaches the uploader's own isExcludedDirectory; it is
			// built with null, so the check is expected to work without that argument.
			WebDAVUploader uploader = new WebDAVUploader(null) {};

			// Only the last path segment is matched, at any depth, so 'tmp' under
			// cartridge/scripts is excluded.
			assertTrue(BuilderUtil.isExcludedDirectory(project.getFolder("cartridge/scripts/tmp")));
			assertTrue(BuilderUtil.isExcludedDirectory(project.getFolder(".svn")));
			assertTrue(uploader.isExcludedDirectory(project.getFolder("cartridge/bin")));
			// files are never excluded, and names must match exactly
			assertFalse(BuilderUtil.isExcludedDirectory(project.getFile("cartridge/tmp")));
			assertFalse(uploader.isExcludedDirectory(project.getFile("bin")));
			// 'bins' and 'Bin' both fail, so the match is neither a prefix match nor
			// case-insensitive.
			assertFalse(BuilderUtil.isExcludedDirectory(project.getFolder("cartridge/bins")));
			assertFalse(uploader.isExcludedDirectory(project.getFolder("Bin")));
		}
		finally
		{
			BeehiveOptions.setValue(EXCLUDED_DIRS, old == null ? "" : old);
		}
	}

	@Test
	void remoteListingGivesProjectRelativePathsWithLengthAndChecksum() throws Exception
	{
		// Every href below is made relative to this base; an entry outside it must be dropped.
		String base = "/on/dralelor.servlet/webdav/Sites/cartridges/version1/app/";
		// The base itself is a collection and is expected under the empty key.
		MultiStatusResponse dir = new MultiStatusResponse(base, null);
		dir.add(new ResourceType(ResourceType.COLLECTION));
		MultiStatusResponse sub = new MultiStatusResponse(base + "cartridge/", null);
		sub.add(new ResourceType(ResourceType.COLLECTION));
		// The href is URL-encoded; the map key is expected decoded, as 'my script.js'.
		MultiStatusResponse file = new MultiStatusResponse(base + "cartridge/my%20script.js", null);
		file.add(new DefaultDavProperty<String>(DavPropertyName.GETCONTENTLENGTH, "6"));
		// The checksum comes as a custom getmd5 property, next to the standard getcontentlength.
		file.add(new DefaultDavProperty<String>(DavPropertyName.create("getmd5"), "b1946ac92492d2347c6235b4d2611184"));
		// A file without getmd5 still gets an entry, with a null checksum.
		MultiStatusResponse noChecksum = new MultiStatusResponse(base + "cartridge/b.js", null);
		noChecksum.add(new DefaultDavProperty<String>(DavPropertyName.GETCONTENTLENGTH, "3"));
		// Lies under 'other' rather than under base and has no properties, so it must not appear
		// in the map.
		MultiStatusResponse outside = new MultiStatusResponse("/on/dralelor.servlet/webdav/Sites/cartridges/version1/other/x.js", null);

		HashMap<String, RemoteResourceInfo> map = WebDavUtil.buildMap(new MultiStatusResponse[] { dir, sub, file, noChecksum, outside }, base);

		// Four keys: base, cartridge, the script and b.js, with 'outside' left out.
		assertEquals(4, map.size());
		assertTrue(map.get("").isCollection());
		// The trailing slash of 'cartridge/' is not part of the key.
		assertTrue(map.get("cartridge").isCollection());
		RemoteResourceInfo info = map.get("cartridge/my script.js");
		assertFalse(info.isCollection());
		assertEquals(6, info.getLength());
		// the local checksum the visitor compares with has the server's form
		String local = new MD5Helper().md5(new ByteArrayInputStream("hello\n".getBytes(StandardCharsets.UTF_8)));
		assertEquals(info.getMd5(), local);
		assertNull(map.get("cartridge/b.js").getMd5());
	}
}
