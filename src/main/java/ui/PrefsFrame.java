/*
 * Edits the shared Prefs object through a JGoodies PresentationModel. The settings are the update
 * check, measurement units, unique-ID enforcement and four timing integers. Each widget is bound
 * by bean property name, so edits go into Prefs as they are made. The custom subject field list is
 * edited through a CustomFieldManager. A list model mirrors it, and both are changed together on
 * Add and Remove. dispose() releases the presentation model.
 */
package ui;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueModel;

import data.CustomFieldManager;
import data.Prefs;
import data.Units;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PrefsFrame extends JFrame {

	private final PresentationModel<Prefs> model;

	public PrefsFrame() {
		super("Preferences");
		setLayout(new BorderLayout());
		// The strings passed to getModel must match Prefs bean property names.
		model = new PresentationModel<Prefs>(Prefs.getPrefs());
		Box box = Box.createVerticalBox();
		ValueModel updateModel = model.getModel("automaticUpdate");
		box.add(BasicComponentFactory.createCheckBox(updateModel, "Check for updates at startup"));
		Box units = Box.createVerticalBox();
		units.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		units.add(new JLabel("Measurement units:"));
		ValueModel unitsModel = model.getModel("units");
		// One radio button per Units constant is bound to the same "units" model. Selecting one
		// stores that constant, and the stored value selects the matching button.
		for (Units u : Units.values()) {
			String label = u.toString() + " (" + u.getWeightUnits() + "/" + u.getLengthUnits() + ")";
			units.add(BasicComponentFactory.createRadioButton(unitsModel, u, label));
		}
		box.add(units);

		Box privacy = Box.createVerticalBox();
		privacy.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		ValueModel uniqueModel = model.getModel("uniqueIDs");
		privacy.add(BasicComponentFactory.createCheckBox(uniqueModel, "Enforce unique IDs"));
		box.add(privacy);
		
		JPanel p = new LabelledPanel();
		p.setBorder(BorderFactory.createTitledBorder("Timing"));
		p.add("ISI", BasicComponentFactory.createIntegerField(model.getModel("ISI")));
		p.add("On", BasicComponentFactory.createIntegerField(model.getModel("onTime")));
		p.add("Off", BasicComponentFactory.createIntegerField(model.getModel("offTime")));
		p.add("Anticipatory", BasicComponentFactory.createIntegerField(model.getModel("anticipatoryTime")));
		box.add(p);
		add(box, BorderLayout.NORTH);

		p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder("Custom subject fields"));
		// The list is filled once from the manager's current names. After that, the list model and
		// the manager are updated side by side.
		final CustomFieldManager mgr = new CustomFieldManager();
		final DefaultListModel<String> customModel = new DefaultListModel<String>();
		for (String name : mgr.fieldNames())
			customModel.addElement(name);
		final JList<String> customList = new JList<String>(customModel);
		p.add(new JScrollPane(customList), BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(new JButton(new AbstractAction("Add") {
			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog("Custom field name");
				// A null name means the input dialog was cancelled.
				if (name == null)
					return;
				name = name.trim();
				// Names are trimmed. Empty names and exact duplicates of a listed name are
				// ignored.
				if (name.length() > 0 && !customModel.contains(name)) {
					customModel.addElement(name);
					mgr.addField(name);
				}
			}
		}));
		buttons.add(new JButton(new AbstractAction("Remove") {
			public void actionPerformed(ActionEvent e) {
				int sel = customList.getSelectedIndex();
				// getSelectedIndex is -1 when nothing is selected, so Remove is then a no-op.
				if (sel >= 0) {
					// The name is read from the list before the row is removed, so the manager
					// gets the right field.
					mgr.removeField(customModel.get(sel));
					customModel.remove(sel);
				}
			}
		}));
		p.add(buttons, BorderLayout.SOUTH);
		add(p, BorderLayout.CENTER);

		pack();
		setLocationRelativeTo(null);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
	}

	@Override
	public void dispose() {
		// Releasing the model detaches it from the Prefs bean before the frame goes away.
		model.release();
		super.dispose();
	}
}
