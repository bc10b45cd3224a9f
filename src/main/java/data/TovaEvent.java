/*
 * Lists the kinds of session events, each with an identifying code and a readable description.
 * EventType copies both into its stored rows and treats an EventType and a TovaEvent with the same
 * code as equal.
 */
package data;

/** The events of a T.O.V.A. session, with the codes the device and the database use. */
public enum TovaEvent {
	TOVA_START("start", "Start of the test"),
	TOVA_STOP("stop", "Stop"),
	TOVA_PAUSE("pause", "Pause"),
	TOVA_RESUME("resume", "Resume"),
	TOVA_COUNT_ONE("count one", "Count down: one"),
	TOVA_COUNT_TWO("count two", "Count down: two"),
	TOVA_COUNT_THREE("count three", "Count down: three"),
	TOVA_VISUAL_FOCUS("tova visual focus point", "Visual focus point"),
	TOVA_VISUAL_TARGET("tova visual target", "Visual target"),
	TOVA_VISUAL_NONTARGET("tova visual nontarget", "Visual nontarget"),
	TOVA_AUDITORY_OFF("tova auditory off", "Auditory stimulus off"),
	TOVA_AUDITORY_TARGET("tova auditory target", "Auditory target"),
	TOVA_AUDITORY_NONTARGET("tova auditory nontarget", "Auditory nontarget"),
	TOVA_SWITCH1_DOWN("microswitch 1 down", "Microswitch pressed"),
	TOVA_SWITCH1_UP("microswitch 1 up", "Microswitch released"),
	TOVA_ERROR("usbd error", "Device error");

	/**
	 * The codes must stay distinct and unchanged, because EventType matches and hashes by code
	 * alone and initTable stores one row per constant.
	 */
	private final String code;
	private final String description;

	TovaEvent(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
