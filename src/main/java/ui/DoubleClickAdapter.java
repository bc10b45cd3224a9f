package ui;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;

/**
 * Sends an ActionEvent to an Action when the user
 * double-clicks with the left mouse button.
 */
public class DoubleClickAdapter  extends MouseAdapter {
    private final Action action;
    
    public DoubleClickAdapter(Action action) {
        this.action = action;
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
        // A disabled action ignores the click, the same way a disabled button does.
        if (!action.isEnabled()) return;
        // Only a left click with a count of exactly 2 fires. A triple click reports count 3 and is
        // ignored, so the action runs once.
        if (e.getClickCount() != 2 || e.getButton() != MouseEvent.BUTTON1)
            return;
        
        // Translate the mouse modifiers to the action modifiers
        int actionModifiers = 0;
        //noinspection MagicConstant
        if (e.isAltDown())       actionModifiers |= ActionEvent.ALT_MASK;
        if (e.isMetaDown())      actionModifiers |= ActionEvent.META_MASK;
        if (e.isControlDown())   actionModifiers |= ActionEvent.CTRL_MASK;
        if (e.isShiftDown())     actionModifiers |= ActionEvent.SHIFT_MASK;
        
        // Create and send an ActionEvent to the supplied action.
        ActionEvent ae = new ActionEvent(
                e.getSource(),
                ActionEvent.ACTION_PERFORMED,
                null,
                e.getWhen(),
                actionModifiers);
        // The command string is null and the source is the clicked component, so the action must
        // not rely on getActionCommand.
        action.actionPerformed(ae);
    }
}
