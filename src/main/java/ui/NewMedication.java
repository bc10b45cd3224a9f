/*
 * Shows a small form for entering a medication's name, dose in mg, time since the dose, and a
 * challenge flag. On OK it parses the fields into a Medication, appends it to the given table
 * model, and closes. Blank or unparsable input leaves the form open without any message.
 */
package ui;

import data.Medication;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NewMedication extends JFrame {
		
    JTextField name = new JTextField();
    JTextField dose = new JTextField();
    JTextField time = new JTextField();
    JCheckBox challenge = new JCheckBox("Challenge?");

    /**
     * Receives the new row; it is the only link back to the medication table.
     */
    MedicationPanel.MedicationTableModel medsModel;
    
    public NewMedication(MedicationPanel.MedicationTableModel aMedsModel) {
		super("Add Medication");
		medsModel = aMedsModel;
        // Only the width of the preferred size is overridden; the height stays what the text field
        // reports.
        Dimension nameSize = name.getPreferredSize();
        nameSize.width = 100;
        // This one Dimension is used for both the dose and the interval fields, so both get the
        // same 50-pixel width.
        Dimension numberSize = dose.getPreferredSize();
        numberSize.width = 50;  
        // Four rows: name, dose, interval and the challenge checkbox, with 5-pixel gaps.
        JPanel fields = new JPanel(new GridLayout(4,1,5,5));
        JPanel nameGroup = new JPanel();
        nameGroup.add(new JLabel("Name"));
        name.setPreferredSize(nameSize);
        nameGroup.add(name);
        fields.add(nameGroup);
        JPanel doseGroup = new JPanel();
        doseGroup.add(new JLabel("Dose"));
        dose.setPreferredSize(numberSize);
        doseGroup.add(dose);
        doseGroup.add(new JLabel("mg"));
        fields.add(doseGroup);
        JPanel intervalGroup = new JPanel();
        intervalGroup.add(new JLabel("Interval Since Dose"));
        time.setPreferredSize(numberSize);
        intervalGroup.add(time);
        intervalGroup.add(new JLabel("hours"));
        fields.add(intervalGroup);
        fields.add(challenge);
        JPanel buttons = new JPanel();
        JButton okAdd = new JButton(new AbstractAction("OK") {
            public void actionPerformed(ActionEvent e) {
                 String nameStr = name.getText().trim();
                 String doseStr = dose.getText().trim();
                 String timeStr = time.getText().trim();
                 // If any field is empty after trimming, the click is ignored.
                 if (nameStr.length() == 0 || doseStr.length() == 0|| timeStr.length() == 0)
                     return;
                 double dosage;
                 double minutes = 0;
                 double hours;
                 try {
                     dosage = Double.parseDouble(doseStr);
                     // The interval may be given as hours or as hours:minutes. Example: "2:30"
                     // gives minutes 30, timeStr "2", and hours 2 + 30/60 = 2.5.
                     int colon = timeStr.indexOf(":");
                     if (colon >= 0) {
                         minutes = Double.parseDouble(timeStr.substring(colon + 1));
                         timeStr = timeStr.substring(0, colon);
                     }
                     hours = Double.parseDouble(timeStr) + minutes / 60;
                 } catch (NumberFormatException e1) {
                     return;
                 }
                 medsModel.add(new Medication(nameStr, dosage, hours, challenge.isSelected()));
                 dispose();
             }
         });
         JButton cancelAdd = new JButton(new AbstractAction("Cancel") {
             public void actionPerformed(ActionEvent e) {
                 dispose();
             }
         });
         buttons.add(okAdd);
         buttons.add(cancelAdd);
         JPanel myBorder = new JPanel(); myBorder.add(fields);
         add(myBorder, BorderLayout.NORTH);
         add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
