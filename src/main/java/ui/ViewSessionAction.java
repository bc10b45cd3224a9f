/*
 * For each selected TestInfo, opens the report view if the test was taken; otherwise it stamps the
 * session with the current date and time and opens the launch frame to run it.
 */
package ui;

import data.TestInfo;

import db.Rows;

import java.awt.event.ActionEvent;
import java.util.GregorianCalendar;

import javax.swing.ListSelectionModel;

/** Perform a Test or view its <em>Report</em> */
@SuppressWarnings("serial")

public class ViewSessionAction extends SelectionAction<TestInfo> {

	public ViewSessionAction(String name, ListSelectionModel selection,
			Rows<TestInfo> model) {
		
		super(name, selection, model);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
    	
    	for(TestInfo session: getSelections()) {
    		if(session.tookTest())
    			new ViewTestFrame(session);
    		else {
    			session.setDate(new GregorianCalendar());
    			new LaunchTovaFrame(null, session);
    		}
    	}
	}
}
