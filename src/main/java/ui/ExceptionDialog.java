/*
 * Shows a throwable in a dialog with two tabs. The first holds the caller's text over the message;
 * the second holds the class name, the raw message and one tab-indented line per stack frame. Both
 * tabs are built by the same helper. The helper registers this dialog as the listener of each Ok
 * button, so either button disposes the dialog.
 */
package ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Pops up a dialog with the Exception's details
 */
public class ExceptionDialog extends JDialog implements ActionListener {

    public ExceptionDialog(Throwable t) {
        this(t, "");
    }
    /**
     * The message is replaced when it is null or the literal text "null". The caller's text goes
     * above it with a blank line between, so the one-argument constructor yields two leading
     * newlines.
     */
    public ExceptionDialog(Throwable t, String s)
    {
        setTitle("Exception Occurred");
        this.setSize(650, 375);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        String msg = t.getMessage();
        if (msg == null || msg.equals("null"))
            msg = "There was no message associated with this error.";
        msg = s + "\n\n" + msg;
        //the simple message:
        Box messageBox = addTab("Exception Message:", msg);



        //the complete details:
        StringBuilder fullst = new StringBuilder();
        // This uses the raw getMessage, so a null message appears here as "null" even though the
        // first tab substitutes explanatory text.
        fullst.append(t.getClass().getName()).append(": ").append(t.getMessage()).append("\n");
        for (StackTraceElement ste : t.getStackTrace()){
        	fullst.append("\t").append(ste.toString()).append("\n");
        }
        Box detailsBox = addTab("Exception Details:", fullst.toString());
        
        //attach both
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Exception Message", messageBox);
        tabbedPane.addTab("Details", detailsBox);
        add(tabbedPane);
        // The dialog is shown from the constructor, so callers only construct it. No owner or
        // modality is set.
        this.setVisible(true);
    }
    /**
     * Returns a box rather than adding a tab. The box stacks a centered label, a read-only text
     * area that always shows both scroll bars, and a centered Ok button, with rigid spacers
     * between them. The caller places the box in the tabbed pane.
     */
    private Box addTab(String shortmsg, String longmsg){
        Box box = Box.createVerticalBox();
        box.add(Box.createRigidArea(new Dimension(0,20)));
        JLabel label = new JLabel(shortmsg);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        box.add(label);
        box.add(Box.createRigidArea(new Dimension(0,20)));
        JTextArea longMsgLabel = new JTextArea(longmsg);
        longMsgLabel.setEditable(false);
        box.add(new JScrollPane(longMsgLabel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS));
        box.add(Box.createRigidArea(new Dimension(0,20)));
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(this);
        okButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        box.add(okButton);
        box.add(Box.createRigidArea(new Dimension(0,10)));
        return box;
    }

    public void actionPerformed(ActionEvent ae){
        this.dispose();
    }
}
