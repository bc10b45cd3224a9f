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

    MedicationPanel.MedicationTableModel medsModel;
    
    public NewMedication(MedicationPanel.MedicationTableModel aMedsModel) {
		super("Add Medication");
		medsModel = aMedsModel;
        Dimension dim2 = name.getPreferredSize();
        dim2.width = 100;
        Dimension dim1 = dose.getPreferredSize();
        dim1.width = 50;  
        JPanel fields = new JPanel(new GridLayout(4,1,5,5));
        JPanel group1 = new JPanel();
        group1.add(new JLabel("Name"));
        name.setPreferredSize(dim2);
        group1.add(name);
        fields.add(group1);
        JPanel group2 = new JPanel();
        group2.add(new JLabel("Dose"));
        dose.setPreferredSize(dim1);
        group2.add(dose);
        group2.add(new JLabel("mg"));
        fields.add(group2);
        JPanel group3 = new JPanel();
        group3.add(new JLabel("Interval Since Dose"));
        time.setPreferredSize(dim1);
        group3.add(time);
        group3.add(new JLabel("hours"));
        fields.add(group3);
        fields.add(challenge);
        JPanel buttons = new JPanel();
        JButton okAdd = new JButton(new AbstractAction("OK") {
            public void actionPerformed(ActionEvent e) {
                 String nameStr = name.getText().trim();
                 String doseStr = dose.getText().trim();
                 String timeStr = time.getText().trim();
                 if (nameStr.length() == 0 || doseStr.length() == 0|| timeStr.length() == 0)
                     return;
                 double dosage;
                 double minutes = 0;
                 double hours;
                 try {
                     dosage = Double.parseDouble(doseStr);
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
