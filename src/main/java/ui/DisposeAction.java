package ui;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that disposes a target window.
 */
public class DisposeAction extends AbstractAction {
    private final Window w;

    /**
     * Creates an action that disposes the supplied window.
     */
    public DisposeAction(Window w, String name) {
        super(name);
        this.w = w;
    }

    public void actionPerformed(ActionEvent event) {
        // Disposes rather than hides, so the window's native resources are released.
        w.dispose();
    }
}
