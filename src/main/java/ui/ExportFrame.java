/*
 * Lets the user pick one of two report formats with radio buttons bound to a single value holder.
 * On Export it asks for a file and runs the chosen report over the one test. The frame is disposed
 * before the file chooser opens, so cancelling the chooser ends the whole export. Any failure
 * while writing is shown in an exception dialog.
 */
package ui;

import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueHolder;

import data.TestInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import reports.AnalysisXMLReader;
import reports.Report;
import reports.Spreadsheet;

/**
 * Lets the user export a single test as XML or comma separated values.
 */
public class ExportFrame extends JFrame {

    public ExportFrame (TestInfo testInfo) {
        // labels (format)
        Box fields = Box.createVerticalBox();
        fields.setBorder(new EmptyBorder(6, 6, 6, 6));
        fields.add(new JLabel("Export to:"));

        // Select the export format
        Report def = new AnalysisXMLReader();
        // The holder starts as the XML reader, so XML is preselected. Each radio button sets the
        // holder to its own Report instance when chosen.
        final ValueHolder format = new ValueHolder(def);
        fields.add(BasicComponentFactory.createRadioButton(format, def, "XML"));
        fields.add(BasicComponentFactory.createRadioButton(format, new Spreadsheet(), "Comma Separated Values"));

        JPanel buttons = new JPanel();
        buttons.add(new JButton(new AbstractAction("Export") {
            public void actionPerformed(ActionEvent e) {
                ExportFrame.this.dispose();
                Report report = (Report) format.getValue();
                
                JFileChooser filechooser = new JFileChooser();
                // This reads the action's own name, so the chooser's approve button is labelled
                // "Export".
                String name = getValue("Name").toString();
                int result = filechooser.showDialog(null, name);
                if (result != JFileChooser.APPROVE_OPTION)
                    return;
                
                File file = filechooser.getSelectedFile();
                try {
                    OutputStream out = new FileOutputStream(file);
                    // The report takes a list, so the single test is wrapped in a one-element
                    // list. The second argument is passed as null.
                    List<TestInfo> t = Arrays.asList(testInfo);
                    report.runReport(t,null,out);
                } catch (Exception e1) {
                    // Any exception from opening the file or running the report ends here instead
                    // of propagating out of the button handler.
                    new ExceptionDialog(e1);
                }
            }
        }));
        buttons.add(new JButton(new DisposeAction(this, "Cancel")));

        setLayout(new BorderLayout(5, 5));
        add(fields, BorderLayout.NORTH);
        add(buttons, BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(null);
        setVisible(true);

    }

}
