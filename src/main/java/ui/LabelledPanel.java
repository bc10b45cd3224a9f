package ui;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;

/** Layout components in a vertical stack, each with a "label" to the left. */
public class LabelledPanel extends JPanel {

	private final Map<Component, LabelledContainer> comps =
		new HashMap<Component, LabelledContainer>();

	private final int xPad = 6;			// separation between labels and components

	public LabelledPanel() {
		super(null);								// null to avoid creating a default layout
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		// Adding a component that is already present replaces its row instead of adding a second
		// one.
		if (comps.containsKey(comp))
			remove(comp);

		Component label = getLabelComponent(constraints);
		LabelledContainer container = new LabelledContainer(label, comp);
		comps.put(comp, container);
		// The wrapper is the real child, so getComponent(i) returns a LabelledContainer.
		super.addImpl(container, null, index);
		// A new label may be the widest, so every row is realigned.
		setLabelWidths();
	}

	public void remove(int i) {
		LabelledContainer c = (LabelledContainer)super.getComponent(i);
		assert(comps.get(c.comp)==c);
		// Removal goes through the component so the map and the children stay in step.
		remove(c.comp);
	}

	public void remove(Component comp) {
		super.remove(comps.remove(comp));
	}

	public void removeAll() {
		comps.clear();
		super.removeAll();
	}

	private static Component getLabelComponent(Object label) {
		if (label==null)
			return null;
		if (label instanceof String)
			return new JLabel((String)label, JLabel.TRAILING);
		if (label instanceof Component)
			return (Component)label;
		throw new IllegalArgumentException("LabelledPanel constraints must be String or Component");
	}

	public void doLayout() {
		setLabelWidths();
		super.doLayout();
	}

	/** Set before the rows' sizes are taken, so that a row holds its label and its component. */
	private void setLabelWidths() {
		// tell each container the width of its left component (ie,
		// the widest of all the labels)
		Spring width = Spring.constant(0);
		for(LabelledContainer c: comps.values()) {
			if (c.label!=null)
				width = Spring.max(width, Spring.width(c.label));
		}

		for(LabelledContainer c: comps.values())
			c.setLabelWidth(width);
	}

	class LabelledContainer extends Container {
		public final Component label;
		public final Component comp;

		private final SpringLayout layout = new SpringLayout();

		public LabelledContainer(Component label, Component comp) {
			setLayout(layout);

			this.comp = comp;
			add(comp);

			Spring height = Spring.height(comp);

			this.label = label;
			if (label!=null) {
				add(label);
				height = Spring.max(height, Spring.height(label));
				verticalAlign(label, height);
				if (label instanceof JLabel) {
					JLabel l = (JLabel) label;
					// Keeps a labelFor that the caller set.
					if (l.getLabelFor()==null)
						l.setLabelFor(comp);
				}
			}

			verticalAlign(comp, height);

			SpringLayout.Constraints cons = layout.getConstraints(this);
			// The row is as tall as the taller of label and component.
			cons.setHeight(height);

			// constrain the container width to whatever "comp" gets,
			// as long as it has been added.
			layout.putConstraint(SpringLayout.EAST, this,
								 0, SpringLayout.EAST, comp);
		}

		private void verticalAlign(Component c, Spring total) {
			// Offset is (row height - own height) * alignmentY. A row of 30 with a 16-high label
			// at 0.5 puts the label's top at 7.
			total = Spring.sum(total, Spring.minus(Spring.height(c)));
			layout.putConstraint(SpringLayout.NORTH, c,
								 Spring.scale(total, c.getAlignmentY()),
								 SpringLayout.NORTH, this);
		}

		public float getAlignmentX() {
			// Zero so BoxLayout lines up every row on its left edge.
			return 0f;
		}

		public void setLabelWidth(Spring width) {
			if (label!=null)
				layout.getConstraints(label).setWidth(width);
			Spring compX = Spring.sum(width, Spring.constant(xPad));
			layout.getConstraints(comp).setX(compX);
		}
	}
}
