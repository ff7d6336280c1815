/*
 * Checks which overlay quadrants ServerDecorator adds to a server project, for two saved
 * configurations, by passing it a recording IDecoration. It also checks that the decorator is
 * enabled in the workbench. The project gets the server nature, and the configuration is saved
 * before each decorate call. The finally block deletes the project.
 */
package com.dralelor.studio.server.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dralelor.studio.server.ServerProjectNature;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The decorator marks the active server (top right) and the servers that upload automatically
 * (bottom right).
 */
class ServerDecoratorTest
{
	@Test
	void activeServerIsMarked() throws Exception
	{
		IProject server = ResourcesPlugin.getWorkspace().getRoot().getProject("decorated_server");
		server.create(null);
		server.open(null);
		try
		{
			IProjectDescription description = server.getDescription();
			description.setNatureIds(new String[] { ServerProjectNature.NATURE_ID });
			server.setDescription(description, null);
			IServerConfig config = ConfigMgr.getDefault().createServerConfig();
			config.setHost("localhost");
			config.setTargetDir("version1");
			// Active but without automatic upload, so only the top-right overlay is expected.
			config.setActiveServer(true);
			config.setAutoUpload(false);
			ConfigMgr.getDefault().saveServerConfig(server, config);

			assertEquals(List.of(IDecoration.TOP_RIGHT), decorate(server));

			// The same config object is saved again with both flags swapped, and the second check
			// must reflect the saved state.
			config.setActiveServer(false);
			config.setAutoUpload(true);
			ConfigMgr.getDefault().saveServerConfig(server, config);

			assertEquals(List.of(IDecoration.BOTTOM_RIGHT), decorate(server));
			// the decorator is the one registered for projects
			assertEquals(true, PlatformUI.getWorkbench().getDecoratorManager().getEnabled("com.dralelor.studio.server.ui.ServerDecorator"));
		}
		finally
		{
			server.delete(true, null);
		}
	}

	private static List<Integer> decorate(IProject project)
	{
		// Quadrants are kept in call order; comparing the whole list also proves there is exactly
		// one overlay.
		List<Integer> quadrants = new ArrayList<Integer>();
		new ServerDecorator().decorate(project, new IDecoration() {
			public void addOverlay(ImageDescriptor overlay, int quadrant) { quadrants.add(quadrant); }
			// The one-argument addOverlay gives no quadrant; the recorder counts it as
			// BOTTOM_RIGHT.
			public void addOverlay(ImageDescriptor overlay) { quadrants.add(IDecoration.BOTTOM_RIGHT); }
			// Text, colour and font decorations are ignored; only overlays are checked.
			public void addPrefix(String prefix) { }
			public void addSuffix(String suffix) { }
			public void setForegroundColor(Color color) { }
			public void setBackgroundColor(Color color) { }
			public void setFont(Font font) { }
			public IDecorationContext getDecorationContext() { return DecorationContext.DEFAULT_CONTEXT; }
		});
		return quadrants;
	}
}
