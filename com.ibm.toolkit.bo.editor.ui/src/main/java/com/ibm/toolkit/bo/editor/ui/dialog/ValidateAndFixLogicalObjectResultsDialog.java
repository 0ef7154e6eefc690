/*
 * Shows the results of validating and fixing a logical object. If both the error list and the fix
 * list are null or empty, a single all-ok message is shown. Otherwise the errors appear under an
 * error icon and the fixes under an information icon, each in its own group.
 */
package com.ibm.toolkit.bo.editor.ui.dialog;

import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.ui.util.PageHelper;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ValidateAndFixLogicalObjectResultsDialog extends Dialog
{

	private List<String> errors;
	private List<String> fixes;

	public ValidateAndFixLogicalObjectResultsDialog(Shell parentShell, List<String> errors, List<String> fixes)
	{
		super(parentShell);
		this.errors = errors;
		this.fixes = fixes;
	}

	private void makeGroup(Composite parent, Image iconImage, String groupLabel, List<String> messages)
	{
		// A null or empty list creates no group, so if only fixes exist, only the fix group
		// appears. In the two-column group each message takes one row, with the icon in the first
		// cell and the text in the second.
		if (messages != null && !messages.isEmpty())
		{
			Group messageGroup = PageHelper.createGroup(parent, groupLabel, 2);
			for (String message : messages)
			{
				Label label = new Label(messageGroup, SWT.NONE);
				label.setImage(iconImage);
				PageHelper.createSimpleLabel(messageGroup, message);
			}
		}
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		if ((errors == null || errors.isEmpty()) && (fixes == null || fixes.isEmpty()))
		{
			PageHelper.createLongLabel(composite, Messages.validate_and_fix_everything_ok);
		}
		else
		{
			Display display = getShell().getDisplay();
			makeGroup(composite, display.getSystemImage(SWT.ICON_ERROR), Messages.validate_and_fix_error_group, errors);
			makeGroup(composite, display.getSystemImage(SWT.ICON_INFORMATION), Messages.validate_and_fix_fix_group, fixes);
		}
		return composite;
	}
}
