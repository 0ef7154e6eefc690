/*
 * Checks that a data model diagram dialog opens showing a 320-pixel-wide image and the expected
 * title, both from the toolkit menu's Party entry and from the data model Activator after
 * start-up. diagramShownBy arms a dialog handler, runs the given action, waits until the handler
 * has recorded the title and returns it, so each test only compares titles.
 */
package com.ibm.toolkit.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.ibm.toolkit.datacache.ui.CoreObjects;
import com.ibm.toolkit.datamodel.Activator;

/**
 * Data model diagrams: View Data Model Diagram from the toolkit menu, and the diagrams registered at start-up.
 */
public class DataModelDiagramTest
{
	private static final String COMMAND = "com.ibm.toolkit.datamodel.v103.actions.viewDataModelDiagram";

	/** Opens the dialog the action opens, and answers with its title once it shows the diagram image. */
	private static String diagramShownBy(Runnable action)
	{
		// A one-element array lets the lambda below hand the title back, since a lambda can only
		// capture effectively final locals.
		String[] title = new String[1];
		// The handler is armed before the action runs, because the action is what opens the
		// dialog.
		UI.whenDialogOpens(shell -> {
			Label image = (Label) UI.find(shell, c -> c instanceof Label && ((Label) c).getImage() != null);
			assertNotNull("the diagram image", image);
			Rectangle bounds = image.getImage().getBounds();
			// Pins the image size, so a missing or different diagram image fails here even when
			// the title matches.
			assertEquals(320, bounds.width);
			title[0] = shell.getText();
			// Closing the dialog lets the action return and the test go on.
			shell.close();
		});
		action.run();
		// Waits, with a limit of 30000, until the handler has written the title; if no dialog ever
		// opens, the wait fails with "the diagram dialog".
		UI.spin(() -> title[0] != null, 30000, "the diagram dialog");
		return title[0];
	}

	@Test
	public void menuEntryOpensTheCoreObjectsDiagram() throws Exception
	{
		IConfigurationElement entry = null;
		// Scans every menu contribution for a command entry with this id and the label "Party"; if
		// several match, the last one found is kept.
		for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.menus"))
			for (IConfigurationElement menu : contribution.getChildren("menu"))
				for (IConfigurationElement command : menu.getChildren("command"))
					if (COMMAND.equals(command.getAttribute("commandId")) && "Party".equals(command.getAttribute("label")))
						entry = command;
		assertNotNull("a Party entry in the toolkit menu", entry);
		// The entry's declared parameters are copied into a map, so the command below runs with
		// the same arguments the menu item passes.
		Map<String, String> parameters = new HashMap<String, String>();
		for (IConfigurationElement parameter : entry.getChildren("parameter"))
			parameters.put(parameter.getAttribute("name"), parameter.getAttribute("value"));

		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		ParameterizedCommand command = ParameterizedCommand.generateCommand(commands.getCommand(COMMAND), parameters);
		IHandlerService handlers = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IHandlerService.class);
		String title = diagramShownBy(() -> {
			try
			{
				handlers.executeCommand(command, null);
			}
			catch (Exception e)
			{
				// Runnable.run cannot throw checked exceptions, so executeCommand's exceptions are
				// wrapped to still fail the test.
				throw new RuntimeException(e);
			}
		});
		assertEquals("Party Data Model", title);
	}

	@Test
	public void startupRegistersEachCoreObjectsDiagramAndTheHighestVersionWins()
	{
		// Waiting for early start-up first means the start-up registrations are already in place
		// before the extra one is added.
		UI.waitForEarlyStartup();
		Activator datamodel = Activator.getDefault();
		Bundle v103 = Platform.getBundle("com.ibm.toolkit.datamodel.v103");
		// Registers a second PHYSICAL_OBJECT diagram at 1000200 with its own title and image; the
		// next assertion still expects "Physical Object Data Model", so this registration must not
		// replace what start-up registered.
		datamodel.registerCoreObjectDataModel(v103, 1000200, CoreObjects.Types.PHYSICAL_OBJECT, "An older diagram",
				"resources/images/party.png");

		assertEquals("Physical Object Data Model",
				diagramShownBy(() -> datamodel.showCoreObjectDataModel(CoreObjects.Types.PHYSICAL_OBJECT)));
		// TRANSACTION gets no extra registration, so its title comes only from what start-up
		// registered.
		assertEquals("Transaction Data Model",
				diagramShownBy(() -> datamodel.showCoreObjectDataModel(CoreObjects.Types.TRANSACTION)));
	}
}
