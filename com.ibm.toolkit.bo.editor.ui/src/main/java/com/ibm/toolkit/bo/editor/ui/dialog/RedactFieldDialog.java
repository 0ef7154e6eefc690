/*
 * Lets the user build a regular expression and replacement for redacting a field, and previews the
 * pair on three rows of random nine-digit test data. A preset combo fills the regex and
 * replacement boxes, and an Insert button adds the character for a typed hexadecimal code to the
 * replacement. Each edit of the regex, the replacement or a test input reaches handleEvent.
 * handleEvent disables OK, copies both texts into the fields read by the getters and, when both
 * are non-empty, runs updateTestData. updateTestData rewrites every output box and re-enables OK
 * only if the pattern compiles and applies without error.
 */
package com.ibm.toolkit.bo.editor.ui.dialog;

import com.ibm.toolkit.Constants;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.ui.util.PageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RedactFieldDialog extends Dialog implements SelectionListener, Listener
{

	private final String fieldName;
	private Combo presetRedactionCombo;
	private Composite testData;
	/**
	 * Parallel lists: the input box at index i is previewed into the output box at index i, and
	 * addTestDataRow keeps the sizes equal by adding one of each.
	 */
	private List<Text> testDataInput = new ArrayList<Text>();
	private List<Text> testDataOutput = new ArrayList<Text>();
	private Text regularExpression;
	private Text replacement;
	private Text unicodeId;
	private Button insertButton;
	private Label errorMessage;
	private Button okButton;

	/**
	 * Copied from the boxes on every relevant edit before the pattern is checked, so the getters
	 * return the last typed text even if it failed to compile.
	 */
	private String redactionRegex;
	private String redactionReplacement;

	private class RedactionExample
	{
		public String name;
		public String regex;
		public String replacement;

		RedactionExample(String name, String regex, String replacement)
		{
			this.name = name;
			this.regex = regex;
			this.replacement = replacement;
		}
	}

	/**
	 * Combo entries are added in this order and widgetSelected indexes this array by the combo's
	 * selection. Entry 0 is blank, so choosing it empties both boxes and leaves OK disabled.
	 * Example: the all-but-last-four pattern matches each character that has at least four
	 * characters after it, so 123456789 becomes five mask characters followed by 6789.
	 */
	private RedactionExample redactionExamples[] =
	{
	new RedactionExample(Constants.EMPTY_STRING, Constants.EMPTY_STRING, Constants.EMPTY_STRING),
	new RedactionExample(Messages.redactFieldDlg_example_ssn_formatted, "\\d{3}-\\d{2}-(\\d{4})", "XXX-XX-$1"),
	new RedactionExample(Messages.redactFieldDlg_example_ssn_unformatted, "\\d{5}(\\d{4})", "\u2740\u2740\u2740-\u2740\u2740-$1"),
	new RedactionExample(Messages.redactFieldDlg_example_all_but_last_four, ".(?!.{0,3}$)", "\u25CF"),
	new RedactionExample(Messages.redactFieldDlg_example_all_but_last_four_length_hidden, "\\d*(\\d{4})", "X-$1"),
	new RedactionExample(Messages.redactFieldDlg_example_mask_all, ".", "\u2622"),
	new RedactionExample(Messages.redactFieldDlg_example_mask_all_length_hidden, ".+", "\u2217"),
	new RedactionExample(Messages.redactFieldDlg_example_email_address, "@.+", "@\u25CF"),
	new RedactionExample(Messages.redactFieldDlg_example_url, "(.+)://.*/(.*)", "$1://\u25CF/$2") };

	public RedactFieldDialog(Shell parentShell, String fieldName)
	{
		super(parentShell);
		this.fieldName = fieldName;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.formatMessage(Messages.redactFieldDlg_title_1, fieldName));
	}

	@Override
	protected Control createButtonBar(Composite parent)
	{
		Control result = super.createButtonBar(parent);

		okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(false);

		return result;
	}

	protected void createPresetRedactionExamples(Composite parent)
	{
		Composite examples = PageHelper.createComposite(parent, 2);
		Label label = new Label(examples, SWT.NONE);
		label.setText(Messages.redactFieldDlg_presetRedactionExampleLabel);

		presetRedactionCombo = PageHelper.createCombo(examples, SWT.DROP_DOWN | SWT.READ_ONLY, null, this);
		for (RedactionExample example : redactionExamples)
		{
			presetRedactionCombo.add(example.name);
		}
	}

	/**
	 * A fresh Random on each call gives length digits from 0 to 9, with leading zeros allowed. For
	 * 9 this gives values such as 048213775, which the unformatted presets match but the dashed
	 * SSN preset leaves unchanged.
	 */
	protected String getRandomDigits(int length)
	{
		StringBuilder sb = new StringBuilder();
		Random r = new Random();
		for (int i = 0; i < length; i++)
		{
			sb.append(r.nextInt(10));
		}
		return sb.toString();
	}

	protected void addTestDataRow(Composite parent)
	{
		Text inputData = PageHelper.createTextEntry(parent, null, Constants.EMPTY_STRING);
		inputData.addListener(SWT.Modify, this);
		// This fires handleEvent, which has no effect here: the OK button does not exist yet, and
		// this box joins testDataInput only on the next line.
		inputData.setText(getRandomDigits(9));
		testDataInput.add(inputData);

		new Label(parent, SWT.NONE).setText("->"); //$NON-NLS-1$

		Text output = PageHelper.createTextEntry(parent, null, Constants.EMPTY_STRING);
		output.setText(""); //$NON-NLS-1$
		output.setEditable(false);
		testDataOutput.add(output);
	}

	protected void createTestDataGroup(Composite parent)
	{
		Group testDataGroup = PageHelper.createGroup(parent, Messages.redactFieldDlg_testDataGroup, 1);

		final int columns = 3;
		testData = PageHelper.createComposite(testDataGroup, columns);

		addTestDataRow(testData);
		addTestDataRow(testData);
		addTestDataRow(testData);
	}

	protected void createRedactionGroup(Composite parent)
	{
		Group redactionGroup = PageHelper.createGroup(parent, Messages.redactFieldDlg_redactionGroup, 1);
		regularExpression = PageHelper.createTextEntry(redactionGroup, Messages.redactFieldDlg_regex_label, Constants.EMPTY_STRING);
		regularExpression.addListener(SWT.Modify, this);
		replacement = PageHelper.createTextEntry(redactionGroup, Messages.redactFieldDlg_replacement_label, Constants.EMPTY_STRING);
		replacement.addListener(SWT.Modify, this);
		Composite unicodeEntry = PageHelper.createComposite(redactionGroup, 3);

		unicodeId = PageHelper.createTextEntry(unicodeEntry, Messages.redactFieldDlg_unicode_label, Constants.EMPTY_STRING);
		unicodeId.addListener(SWT.Modify, this);
		insertButton = PageHelper.createButton(unicodeEntry, SWT.PUSH, Messages.redactFieldDlg_unicode_insert_label, this);
	}

	protected void createErrorMessageArea(Composite parent)
	{
		// The starting text of two line breaks sizes the label for several lines before any error
		// text is set.
		errorMessage = PageHelper.createLongLabel(parent, new StringBuilder(System.lineSeparator()).append(System.lineSeparator())
				.toString());
		errorMessage.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		// The test rows are created before the redaction group, so the Modify events from their
		// random values arrive while regularExpression is still null and cannot start a preview.
		createPresetRedactionExamples(composite);
		createTestDataGroup(composite);
		createRedactionGroup(composite);

		createErrorMessageArea(composite);
		return composite;
	}

	/**
	 * Parses the text as hexadecimal and splits the value into a high and a low byte, which are
	 * decoded as UTF-16 (big-endian when there is no byte-order mark). For example, 25CF gives
	 * bytes 25 and CF and the single character U+25CF. Empty input and values above FFFF yield an
	 * empty string. Non-hex input puts the exception message in the error label and also yields an
	 * empty string.
	 */
	private String convertToUnicode(String unicodeText)
	{
		String result = ""; //$NON-NLS-1$
		if (unicodeText.length() > 0)
		{
			try
			{
				int code = Integer.parseInt(unicodeText, 16);
				if (code >= 0 && code <= 0xFFFF)
				{
					byte buf[] = new byte[2];
					buf[0] = (byte) (code / 0x100);
					buf[1] = (byte) (code & 0xFF);
					result = new String(buf, "UTF-16");
				}
			}
			catch (Throwable t)
			{
				errorMessage.setText(t.getMessage());
				t.printStackTrace();
			}
		}
		return result;
	}

	public String getRedactionRegex()
	{
		return redactionRegex;
	}

	public String getRedactionReplacement()
	{
		return redactionReplacement;
	}

	/**
	 * Opens the dialog on a new display with a sample field name and prints the code returned by
	 * open, which is 0 for OK and 1 for Cancel in JFace.
	 */
	public static void main(String[] args)
	{
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		RedactFieldDialog dialog = new RedactFieldDialog(shell, "theField"); //$NON-NLS-1$
		System.out.println("open = " + dialog.open()); //$NON-NLS-1$
		display.dispose();
	}

	public void widgetDefaultSelected(SelectionEvent event)
	{
		// do nothing
	}

	public void widgetSelected(SelectionEvent event)
	{
		// Setting both boxes triggers handleEvent twice. Only the second call sees the preset's
		// regex and replacement together, so the final preview matches the preset.
		if (event.widget == presetRedactionCombo)
		{
			int selected = presetRedactionCombo.getSelectionIndex();
			regularExpression.setText(redactionExamples[selected].regex);
			replacement.setText(redactionExamples[selected].replacement);
		}
		else if (event.widget == insertButton)
		{
			// An empty result from unparsable or out-of-range input inserts nothing. insert places
			// the character at the caret, replacing any selected text.
			String unicodeChar = convertToUnicode(unicodeId.getText());
			if (unicodeChar.length() > 0)
				replacement.insert(unicodeChar);
		}
	}

	/**
	 * Runs replaceAll on each test input and writes the result to the matching output box. A bad
	 * pattern, or a replacement that names a missing group such as $2, throws before OK is
	 * enabled, so the error label shows the message and OK stays disabled from handleEvent.
	 */
	private void updateTestData()
	{
		String regex = regularExpression.getText();
		String repl = replacement.getText();
		try
		{
			Pattern pattern = Pattern.compile(regex);
			for (int i = 0; i < testDataInput.size(); i++)
			{
				Text input = testDataInput.get(i);
				String result = pattern.matcher(input.getText()).replaceAll(repl);
				Text output = testDataOutput.get(i);
				output.setText(result);
			}

			errorMessage.setText(Constants.EMPTY_STRING);
			okButton.setEnabled(true);
		}
		catch (Throwable t)
		{
			errorMessage.setText(t.getMessage());
		}

	}

	/**
	 * Every Modify except one from the code-point box first disables OK, so only a successful
	 * preview after the latest edit enables it. An empty regex or replacement skips the preview
	 * and leaves OK disabled.
	 */
	public void handleEvent(Event event)
	{
		// a code point typed for insertion changes nothing the OK button rests on
		if (okButton != null && !okButton.isDisposed() && event.widget != unicodeId)
			okButton.setEnabled(false);

		if (event.widget == regularExpression || event.widget == replacement || testDataInput.contains(event.widget))
		{
			redactionRegex = regularExpression.getText();
			redactionReplacement = replacement.getText();

			if (redactionRegex.length() > 0 && redactionReplacement.length() > 0)
				updateTestData();
		}
	}
}
