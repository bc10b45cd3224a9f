package data;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The responses to one stimulus (ISI): the microswitch presses in ms after
 * stimulus onset, and whether the ISI was interrupted or had a device error.
 */
public class Response {

	/** The kinds of responses that the analysis counts. */
	public enum Type {
		OMISSION("Omission"),
		COMMISSION("Commission"),
		ANTICIPATORY("Anticipatory"),
		MULTIPLE("Multiple"),
		/**
		 * errors never returns POSTCOMMISSION.
		 */
		POSTCOMMISSION("Post-commission"),
		INTERRUPT("Interrupt"),
		ERROR("Error");

		private final String label;

		Type(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	private long id;
	private boolean interrupt;
	private boolean error;
	private List<Integer> time = new ArrayList<Integer>();

	Response() {
	}

	public Response(boolean interrupt, boolean error, List<Integer> times) {
		this.interrupt = interrupt;
		this.error = error;
		this.time = times;
	}

	public List<Integer> getTime() {
		return time;
	}

	public boolean isError() {
		return error;
	}

	public boolean isInterrupt() {
		return interrupt;
	}

	/**
	 * Classifies the response: an interrupted or failed ISI counts as that
	 * alone; a first press sooner than the anticipatory time is anticipatory,
	 * otherwise a press to a nontarget is a commission; a target without a
	 * press is an omission; more than one press is multiple.
	 */
	public EnumSet<Type> errors(int anticipatoryTime, boolean target) {
		EnumSet<Type> errors = EnumSet.noneOf(Type.class);
		if (interrupt) errors.add(Type.INTERRUPT);
		if (error) errors.add(Type.ERROR);
		// An interrupt or device error hides every other kind, so such an ISI is never an omission
		// or commission.
		if (!errors.isEmpty()) return errors;
		if (time.isEmpty()) {
			if (target) errors.add(Type.OMISSION);
			return errors;
		}
		// Only the first press is timed. An early first press is anticipatory, target or not, and
		// then never a commission. E.g. with 150 ms, a nontarget press at 120 is anticipatory; at
		// 300 it is a commission.
		if (time.get(0) < anticipatoryTime) errors.add(Type.ANTICIPATORY);
		else if (!target) errors.add(Type.COMMISSION);
		// MULTIPLE is added on top of whatever the first press gave.
		if (time.size() > 1) errors.add(Type.MULTIPLE);
		return errors;
	}

	public static String errorString(EnumSet<Type> errors, String separator) {
		StringBuilder s = new StringBuilder();
		for (Type t : errors) {
			// Separator only between labels, in the enum's declaration order; an empty set gives
			// an empty string.
			if (s.length() > 0) s.append(separator);
			s.append(t);
		}
		return s.toString();
	}
}
