/*
 * Opens a NewSessionFrame for the SubjectInfo held in a ValueModel, and does nothing when that
 * model holds null.
 */
package ui;

import com.jgoodies.binding.value.ValueModel;

import data.SubjectInfo;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class NewTestAction extends AbstractAction {

	private final ValueModel selection;
	private Window parentToClose;

	public NewTestAction(String name, ValueModel selection) {
		super(name);
		this.selection = selection;
	}

	public void actionPerformed(ActionEvent e) {
		// The model must hold a SubjectInfo or null; any other type fails this cast.
		SubjectInfo subject = (SubjectInfo) selection.getValue();
		if (subject == null)
			return;
		new NewSessionFrame(subject);
		if (parentToClose != null)
			parentToClose.dispose();
	}
}
