package reports;

import data.Norms;
import data.Response;
import data.TestInfo;
import data.TestPattern;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import util.MeanVariance;

/** 
 * <p>The Interpretation object combines test data and normative observations into 
 * a summary of the reliability and an analysis of the test results.</p>
 * 
 * <p>To use an Interpretation object:</p>
 * <ol><li>Construct it from a TestInfo and the Analysis array
 * rendered from that test.</li>
 * <li>Call interpret(), which checks validity, compares the data to
 * appropriate norms and calculates summaries and special details.</li>
 * <li>Use the get methods to access the results.</li>
 * </ol>
 * 
 */
public class Interpretation
{
	////////////////////////////////////////////////////////////////////////////
	//
	// Note text constants
	//
	////////////////////////////////////////////////////////////////////////////
	
	// Template/fixed note text
	
	final static String NOTE_INVALID = "Only "+
			"raw data summary pages are available, such as the Tabulated Data, " +
			"Raw Data, and Response Time Histogram pages. For more information," +
			" please see the T.O.V.A. Clinical Guide and the T.O.V.A. User's Guide.";
	final static String NOTE_VALID = "The test was completed with no interruptions or "+
			"excessive errors, and administered at the appropriate time of day " +
			"(6:00am - 1:00pm), matching the conditions of the TOVA normative studies.";
	// TODO avoid "of the" repeated overuse
	
	private final TestInfo test;
	private Map<Norms, MeanVariance[]> norms;
	private Validity validity = Validity.VALID;
	private final List<String> validityNotes = new ArrayList<>();
	static final String NOTE_INVALID_FORMAT = "Test format {0} was used, which currently " +
			"has no matching normative study.";
	static final String NOTE_INVALID_ISI = "An inter-stimulus interval of {0} ms " +
			"was used, which currently has no matching normative study.";
	static final String NOTE_INVALID_ONTIME = "A stimulus on time of {0} ms " +
			"was used, which currently has no matching normative study.";
	static final String NOTE_INVALID_OFFTIME = "A stimulus off time of {0} ms " +
			"was used, which currently has no matching normative study.";
	static final String NOTE_INVALID_FORMAT_YOUNG = "There is currently " +
			"no matching normative study using Test Format 1 (standard 21.6 minute " +
			"test format) on subjects less than 5.5 years old.";
	static final String NOTE_INVALID_FORMAT_OLD = "There is currently " +
			"no matching normative study using Test Format 6 (11 minute " +
			"test format) on subjects aged 5.5 years or older.";
	static final String NOTE_INVALID_FORMAT_AUDIO = "There is currently " +
			"no matching normative study using Test Format 6 (11 minute " +
			"test format) with the T.O.V.A.-A. auditory test.";
	static final String NOTE_INVALID_NONE_USABLE = "There was a lack "+
			"of usable test data (only {0} usable trials out of {1}).";
	static final String REASON_INTERRUPT = "a user interrupt";
	static final String REASON_ERROR = "a hardware error";
	static final String NOTE_CAUTION_STOPPED = "This test was stopped in "+
			"quarter {0} because of {1}.  Although the data prior to the interruption "+
			"are valid, the partial data in {0} must be interpreted with caution.";
	/**
	 * Argument 0 is 1 or 2 and picks "quarter" or "quarters"; argument 1 is the section list and
	 * argument 2 the reason.
	 */
	static final String NOTE_CAUTION_INTERRUPTED = "This test was interrupted "+
			"in quarter{0,choice,1#|2#s} {1} because of {2}.  "+
			"Although the data prior to the interruption are valid, all data after "+
			"the interruption in {1} must be interpreted with caution.";
	static final String NOTE_CAUTION_TIME = "This TOVA was administered at "+
			"{0,time,short}, which does not conform to the conditions of the TOVA "+
			"normative studies. Given the sensitivity of the TOVA, diurnal effects may "+
			"have impacted performance. Since the TOVA normative studies were conducted "+
			"between 6:00am and 1:00pm, we recommend readminstering the TOVA during "+
			"these hours. If this is not feasible, future TOVA administrations for this "+
			"subject should be performed during the same general time period as this test.";
			
	final static String NOTE_WARN_CORRECT = "There are less than 25% correct "+
			"responses in quarter{0,choice,1#|2#s} {1}. This is an unusual pattern of "+
			"performance, which will unpredictably affect the calculation of the "+
			"standard scores.";
	final static String NOTE_WARN_ANTICIPATORY = "There are more than 10% anticpatory errors "+
			"in quarter{0,choice,1#|2#s} {1}. This unusually high number of "+
			"anticipatory errors will impact the standard scores for omissions "+
			"and commissions.";
	static String NOTE_EFFORT_CONFUSION="This subject's pattern performance is unusual, " +
			"and may reflect either 1. some effort to exaggerate symptoms, 2. affective " +
			"instability, or 3. disorganization or confusion during the test.";
	static String NOTE_EFFORT_EXAGGERATED="This subject's pattern of performance is very unusual. " +
			"If the potential exists for secondary gain, a deliberate effort to exaggerate " +
			"symptoms should be considered.";
	static String NOTE_EFFORT_DELIBERATE="This subject's pattern of performance is not seen " +
			"in normal or clinical samples. If the potential exists for secondary gain, a " +
			"deliberate effort to exaggerate symptoms must be considered.";
	
	public enum Normality
	{
		NORMAL(0, "Normal", "green"),
		BORDERLINE(1, "Borderline", "orange"),
		ABNORMAL(2, "Not normal", "red");
		public final int priority;
		public final String name;
		public final String color;
		Normality(int priority, String name, String color)
		{
			this.priority = priority;
			this.name = name;
			this.color = color;
		}
	}

	
	private Normality normality = Normality.NORMAL;
	private final List<String> normNotes = new ArrayList<>();
	private final List<String> patternNotes = new ArrayList<>();
	/**
	 * Indexed by the abnormalQuarters bit mask built in checkNorms, where bit 0 is the first
	 * section and bit 3 the fourth. For example, Q2 and Q4 abnormal gives 2 + 8 = 10. Index 0
	 * (none) and 15 (all four) have no note, and neither do 6, 7 and 9. The table must keep 16
	 * entries so every 4-bit mask is a valid index.
	 */
	final static String[] quarterPatterns = new String[]{
			// out 3 2 1
			null,
			"Only Quarter 1 is not within normal limits. In some cases, "+
       			"this represents difficulty adjusting to test conditions "+
       			"and may not be indicative of an attention problem.",
			"Only Quarter 2 is not within normal limits. This may represent "+
					"difficulty maintaining performance during conditions of "+
					"low arousal.",
			"Only Half 1 (infrequent stimuli) is not within normal limits "+
      				"and may represent poor task performance under conditions "+
      				"of low arousal.",
			"Only Quarter 3 is not within normal limits. This may represent "+
     					"difficulty adapting to changing task conditions.",
 			"Only Quarter 1 and Quarter 3 are not within normal limits and "+
    					"may represent poor task performance under both low and "+
   						"high arousal novel conditions.",
		 	null, null,
		 	"Only Quarter 4 is not within normal limits. This may represent "+
    				"difficulty maintaining performance during conditions of "+
       				"high arousal, or, a general decline in performance after "+
       				"15 minutes of a task.",
			null,
			"Only Quarter 2 and Quarter 4 are not within normal limits and "+
     					"may represent a general decline in performance after about "+
        				"5 minutes of a task under both low and high arousal conditions.",
			"Only Quarter 3 is within normal limits. This may represent "+
       					"poor adaptation under conditions of low arousal and a "+
      					"positive but only brief (about 5 minutes) response to "+
       					"increased arousal.",
      		"Only Half 2 (frequent stimuli) is not within normal limits and "+
     					"may represent poor task performance under conditions "+
     					"of high arousal.",
    		"Only Quarter 2 is within normal limits. This may represent "+
    					"slow adaptation under conditions of low arousal with "+
    					"decline in performance under conditions of high arousal.",
			"Only Quarter 1 is within normal limits. This may represent a "+
					"limited span of attention (i.e., about 5 minutes) "+
				  	"regardless of arousal condition.",
			null,
	};
	
	static String NOTE_ABNORMAL = "The overall performance was not within normal limits.";
	static String NOTE_BORDERLINE = "The overall performance was borderline.";
	static String NOTE_NORMAL = "The overall performance was normal.";
	static String NOTE_NORMAL2 = "NOTE: While this finding does not suggest an attention " +
			"disorder, the clinician must take into account factors that may produce a " +
			"false negative result, including use of psychostimulant(s) such as caffeine " +
			"and nicotine or unusually strong motivation.";
	static String NOTE_NORMAL2_VISUAL = " Since some attention problems may be primarily auditory, " +
				"consider administering a T.O.V.A.-A. (auditory) test.)";
	
	// note with one substitutable value
	static String NOTE_INCONSISTENT = 
			" Inconsistency (response time variability) was {0}. This finding is important, "+
			"since inconsistency is the TOVA's most sensitive measure.";
	// note with one substitutable value
	static String NOTE_RESPONSE_TIME=		
			" Response time was {0}.";
	static String NOTE_IMPULSIVITY=
			" Impulsivity (commission errors) was {0}.";
	static String NOTE_INATTENTION=
			" Inattention (omission errors) was {0}.";
	static String NOTE_MULTIPLE=
			" There were an unusually high number of multiple responses made in "+
			"{0}. Although this may simply represent an idiosynchratic response "+
			"set, it might be caused by an underlying neurological condition and "+
			"may warrant further investigation.";		
	// fixed notes
	static String NOTE_ADULT_ERRORS=
			"Caution: In the TOVA normative sample, teenagers and adults made "+
			"few or no omission and commission errors. Thus, only a few errors "+
			"may result in a significantly low standard score. However, these few "+
			"errors may not be clinically significant. The clinician should review "+
			"the actual number of errors (see the Comparison to the Normative Sample "+
			"page) and interpret these results cautiously.";
	// Patterns
	static String NOTE_DISTRACTION =
			"Only one quarter in this test was not within normal limits. "+
			"This may represent the consequence of an external distraction. "+
			"The examiner should note the occurrence of significant distractions "+
			"during TOVA administration.";
	static String NOTE_QUICK=
			"In {0} impulsivity (commission errors) were high and the response "+
			"time was fast. The subject may have adopted a response strategy "+
			"that emphasized responding as quickly as possible, resulting in "+
			"high commission errors. Consider retesting after instructing the "+
			"subject to equally balance speed and accuracy.";
	static String NOTE_SAFE=
			"In {0} impulsivity (commission errors) were low and the response "+
			"time was slow. The subject may have adopted a cautious response "+
			"strategy to minimize errors, resulting in a slow Response Time. "+
			"Consider retesting after instructing the subject to equally "+
			"balance accuracy and speed.";
	static String NOTE_SLUGGISH=
			"The response time for all four quarters was slower than average. "+
			"This may represent depression, sluggish cognitive tempo, or an "+
			"excessively cautious approach to taking the test.";
	/**
	 * The choice form takes the count itself: 1 gives "was 1 episode", and 2 or more gives "were N
	 * episodes".
	 */
	static String NOTE_OMISSION_BLOCKS="There "+
			"{0,choice,1#was 1 episode|2#were {0} episodes} where three or more "+
			"omission errors occurred in a row. Assuming compliance with test "+
			"instructions, this may represent 1. falling sleep (e.g., narcolepsy), "+
			"2. the occurrence of seizures, 3. a significant external distraction, "+
			"or 4. severe distractibility.";
	
	static String NOTE_NO_PATTERNS="There were no discernible response patterns in this T.O.V.A. test.";
	
	// Z-score threshhold for defining abnormal performance
	public double Z_ABNORMAL = -1.333;
	// Z-score threshhold for defining borderline performance
	public double Z_BORDERLINE = -1.0;
	final private Analysis[] analysis;

	
	////////////////////////////////////////////////////////////////////////////
	//
	//  Summary words
	//
	////////////////////////////////////////////////////////////////////////////
	final static String SUMMARY_NORMAL="The results of this TOVA test are valid and within normal limits.";		
	final static String SUMMARY_ADHD="The results of this TOVA test are valid and not within normal limits, and are suggestive of an attention problem including ADHD.";
	final static String SUMMARY_ABNORMAL="The results of this TOVA test are valid and not within normal limits, and are suggestive of an attention problem.";		
	final static String SUMMARY_CAUTION_NORMAL="The results of this TOVA test are within normal limits, but must be interpreted with caution (see Test and Response Validity above).";
	final static String SUMMARY_CAUTION_ADHD="The results of this TOVA test are not within normal limits and are suggestive of an attention problem including ADHD, but must be interpreted with caution (see Test and Response Validity above).";
	final static String SUMMARY_CAUTION="The results of this TOVA test are not within normal limits and are suggestive of an attention problem, but must be interpreted with caution (see Test and Response Validity above).";
	final static String SUMMARY_WARNING_NORMAL="While the results of this TOVA test are within normal limits, the overall validity of this test is in question (see Test and response Validity above).";
	final static String SUMMARY_WARNING_ADHD="While the results of this TOVA test are not within normal limits, the overall validity of this test is in question (see Test and response Validity above).";
	final static String SUMMARY_INVALID="The results of this TOVA test are not valid and cannot be interpreted (see Test and Response Validity above).";
	
	/**
	 * Constructor.
	 * @param test a test from which data is to be analyzed.
	 * @param analysis the data analyzed and rendered from the test.
	 */
	public Interpretation(TestInfo test, Analysis [] analysis)
	{
		this.test = test;
		this.norms = null;
		this.analysis = analysis;
	}
	
	void setNorms(Map<Norms, MeanVariance[]> norms)
	{
		this.norms = norms;
	}
	
	private void loadNorms(TestInfo test)
	{
		try {
			setNorms(Norms.getNorms(test.isVisual(), test.getFormat(), test.getAge(), test.getSubject().isMale()));
		} catch (IOException e) {			
			// unable to read norms: the test cannot be interpreted
			this.validityNotes.remove(NOTE_VALID);
			this.addValidityNote(Validity.ABORTED, NOTE_INVALID);
		}
	}
			
	
	/**
	 * Calculate the interpretation of the data analyzed.  This is done when
	 * the data is provided to allow extensive error checking and various
	 * summaries to be performed.  The calculation is not done when the getters
	 * are called to prevent repeated effort.
	 */
	public void interpret()
	{
		// Validity is checked before norms are loaded, so checkEffort inside checkValidity only
		// sees norms supplied earlier through setNorms; otherwise its variance test is false. An
		// aborted test stops here with no norm or pattern notes, and normality stays NORMAL.
		if (!this.checkValidity(this.test))
			return;
		if (this.norms == null)
			this.loadNorms(this.test);
		if (this.norms != null)
			checkNorms();
	}
		
	private void setValidity(Validity v)
	{
		// Validity only rises in priority (VALID 0, CAUTION 1, WARNING 2, ABORTED 3), so a later
		// caution cannot hide an earlier warning or abort.
		if (this.validity == null || this.validity.priority < v.priority)
			this.validity = v;
	}
	
	private void addValidityNote(Validity v, String note)
	{
		setValidity(v);
		// The lead prefixes the note, for example "CAUTION: " for CAUTION. VALID and ABORTED add
		// nothing.
		this.validityNotes.add(v.lead +note);
	}
	
	/**
	 * Builds a comma-separated list of section names; for example, addQ(addQ(null, "Q1"), "Q3")
	 * gives "Q1, Q3". Callers test for a comma to choose singular or plural wording, so the
	 * separator must stay ", ".
	 */
	private static String addQ(String Qs,String add)
	{
		if (Qs == null)
			return add;
		return Qs + ", " + add;
	}
	
	/**
	 * Determine if a test is usable, which requires a test format with norms
	 * for the subject's age, the standard ISI and on and off times, and at
	 * least half a section of responses that are not errors or interrupts.
	 * @param test
	 * @return true iff the test is potentially usable for analysis.
	 */
	public static boolean isUsable(TestInfo test)
	{
		// These checks must match the ABORTED checks in checkValidity. Format 1 needs an age of at
		// least 5.5, format 6 needs an age under 5.5 and a visual test, and any other format is
		// unusable.
		if (test.getFormat() == 1)
		{
			if (test.getAge() < 5.5)
				return false;
		}
		else
		{
			if (test.getFormat() != 6)
				return false;
			if (test.getAge() >= 5.5)
				return false;
			if (!test.isVisual())
				return false;
		}
		if (test.getIsi() != 2000)
			return false;
		if (test.getOnTime() != 200)
			return false;
		if (test.getOffTime() != 300)
			return false;
		
		List<Response>  responses= test.getResponses();
		// At least half a section of responses that are neither errors nor interrupts is required;
		// with a section size of 100 that is 50. The counter is tested only after decrementing, so
		// when sectionSize()/2 is 0 it passes zero at -1 and the method returns false.
		int allowed = TestPattern.getForTest(test).sectionSize()/2;
		for(Response r : responses)
		{
			// errors and interrupts are not counted
			if (r.isError() || r.isInterrupt())
				continue;
			if (--allowed == 0)
				return true;
		}
		return false;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Validity checks
	//
	///////////////////////////////////////////////////////////////////////////
	
	boolean checkValidity(TestInfo test)
	{		
		// Format 6 tests are reported by halves ("H1", "H2"), and all others by quarters.
		String qname = "Q";
		if (test.getFormat() == 6)
		{
			qname = "H";
		}
		else
		{
			if (test.getFormat() != 1)
			{
				this.addValidityNote(Validity.ABORTED,MessageFormat.format(NOTE_INVALID_FORMAT,test.getFormat()));
				// Warning: missing norm
			}
		}
		if (test.getIsi() != 2000)
		{
			this.addValidityNote(Validity.ABORTED,MessageFormat.format(NOTE_INVALID_ISI,test.getIsi()));
			// Warning: missing norm
		}
		if (test.getOnTime() != 200)
		{
			this.addValidityNote(Validity.ABORTED,MessageFormat.format(NOTE_INVALID_ONTIME,test.getOnTime()));
			// Warning: missing norm
		}
		if (test.getOffTime() != 300)
		{
			this.addValidityNote(Validity.ABORTED,MessageFormat.format(NOTE_INVALID_OFFTIME,test.getOffTime()));
			// Warning: missing norm
		}
		if (test.getFormat() == 1 && test.getAge() < 5.5)
		{
			this.addValidityNote(Validity.ABORTED,NOTE_INVALID_FORMAT_YOUNG);
			// Warning: missing norm
		}
		if (test.getFormat() == 6 && test.getAge() >= 5.5)
		{
			this.addValidityNote(Validity.ABORTED,NOTE_INVALID_FORMAT_OLD);
		}
		// Fix: needs separate norms for test format 6 visual only
		if (test.getFormat() == 6 && !test.isVisual())
		{
			this.addValidityNote(Validity.ABORTED,NOTE_INVALID_FORMAT_AUDIO);
		}
		
		TestPattern pattern = TestPattern.getForTest(test);
		int quarters = pattern.sections();
		// analysis can hold fewer entries than the pattern has sections. That shortfall later
		// selects the "stopped" wording over "interrupted".
		int end = Math.min(quarters, analysis.length);
		int usableIsis = 0;
		int usableQs = 0;
		boolean missingData = false;
		String badQs = null;
		String badCRs = null;
		String badANTs = null;
		String reason = null;
		for (int  q=0; q<end; q++)
		{			
			int numIsis = analysis[q].getTarget()+analysis[q].getNontarget();
			// A section reporting more trials than a section holds is skipped entirely. It adds
			// nothing to usableIsis or usableQs and raises no interrupt or error note.
			if (numIsis > pattern.sectionSize())
				// Note: unusual counts will be checked at the Quarters level
				continue;
			else {
				// reason keeps the cause from the last flagged section, so one reason is reported
				// for every section in badQs.
				if (analysis[q].getInterrupt() > 0)
				{
					// TODO this should be reworded
					reason = REASON_INTERRUPT;
					badQs = addQ(badQs,qname+(q+1));
				}
				if(analysis[q].getError()>0)
				{
					// TODO this should be reworded
					reason=REASON_ERROR;
					badQs = addQ(badQs,qname+(q+1));
				}
				usableIsis+=numIsis;
				if (numIsis != pattern.sectionSize())
					missingData=true;
				// The correct-response and anticipatory checks apply only to sections with at
				// least half a section of trials. Shorter sections count toward usableIsis but not
				// usableQs.
				if(numIsis>=pattern.sectionSize()/2)
				{
					usableQs++;
					// The count is cast to long before multiplying. Integer division truncates, so
					// 11 correct of 45 targets gives 1100 / 45 = 24 and is flagged as under 25%.
					if((long)analysis[q].getCorrectResponse().getResponseCount()*100L/analysis[q].getTarget()<25L)
						{badCRs = addQ(badCRs,qname+(q+1));}
					// This is a truncated integer percentage: 16 anticipatory responses in 150
					// trials gives 10 and is not flagged, while 17 gives 11 and is.
					if(100*(analysis[q].getAnticipatoryTarget()+analysis[q].getAnticipatoryNontarget())/(analysis[q].getTarget()+analysis[q].getNontarget())>10)
						{badANTs=addQ(badANTs,qname+(q+1));}
				}
			}
		}
		if(usableQs==0)
		{	
			this.addValidityNote(Validity.ABORTED,MessageFormat.format(NOTE_INVALID_NONE_USABLE,usableIsis,pattern.size()));
		}
		
		// Any abort returns here, after NOTE_INVALID is appended to the specific reasons. The
		// time-of-day, correct-response, anticipatory and effort checks are then skipped.
		if (this.validity == Validity.ABORTED)
		{
			this.validityNotes.add(NOTE_INVALID);
			return false;
		}
		if (reason != null && badQs != null)
		{
			// The "interrupted" wording is used only when every section is present with exactly
			// the full section size; otherwise the test counts as stopped. The first argument is 2
			// when badQs lists more than one section, which selects the plural.
			if (end >= quarters && ! missingData)
				this.addValidityNote(Validity.CAUTION,MessageFormat.format(NOTE_CAUTION_INTERRUPTED,badQs.contains(",")?2:1,badQs,reason));
			else
				this.addValidityNote(Validity.CAUTION,MessageFormat.format(NOTE_CAUTION_STOPPED,badQs,reason));
		}
		// Hours 6 through 12 are accepted, so 12:59 passes and 13:00 draws the caution.
		int hour = test.getDate().get(Calendar.HOUR_OF_DAY);
		if (hour < 6 || hour >= 13)
		{
			this.addValidityNote(Validity.CAUTION,MessageFormat.format(NOTE_CAUTION_TIME,test.getDate().getTime()));
		}
		if(badCRs!=null)
			this.addValidityNote(Validity.WARNING,MessageFormat.format(NOTE_WARN_CORRECT,badCRs.contains(",")?2:1,badCRs));
		if(badANTs!=null)
			this.addValidityNote(Validity.WARNING,MessageFormat.format(NOTE_WARN_ANTICIPATORY,badANTs.contains(",")?2:1,badANTs));
		checkEffort();
		
		// NOTE_VALID is added only when no other note exists, so the notes list is never empty on
		// this path.
		if (this.validityNotes.isEmpty())
		{
			this.validityNotes.add(NOTE_VALID);
		}
		return true;
		
	}
	
	/**
	 * Check quarters for unusual patterns that might indicate a person trying to overstate
	 * their problems of attention (or distractability).
	 */
	private void checkEffort()
	{
		// The last analysis entry is the whole-test total. With fewer than three entries the
		// effort checks are skipped.
		if (this.analysis.length < 3)
			return;
		Analysis total = analysis[analysis.length-1];
		boolean excessiveOmissions = total.getOmission() > 6;
		boolean excessiveVariance = this.norms != null && zscore(analysis.length-1, Norms.VARIANCE) < -4;
		// Commissions count as slow when there are more than 3 and their mean time is at least the
		// correct-response mean. Post-commission responses count as fast when there are more than
		// 3 and they are no slower than that mean.
		boolean slowCommission = total.getCommissionTimes().getResponseCount() > 3 && total.getCommissionTimes().getMean() >= total.getCorrectResponse().getMean();
		boolean fastPostCommission = total.getPostCommission().getResponseCount() > 3 && total.getPostCommission().getMean() <= total.getCorrectResponse().getMean();
		if (slowCommission && fastPostCommission)
		{
			this.addValidityNote(Validity.CAUTION, NOTE_EFFORT_CONFUSION);
		}
		// These notes apply only to subjects older than 17 with more than 6 omissions and a
		// variability z-score below -4. The deliberate-effort warning also needs the confusion
		// pattern above.
		if (test.getAge() > 17 && excessiveOmissions && excessiveVariance)
		{
			this.addValidityNote(Validity.CAUTION, NOTE_EFFORT_EXAGGERATED);
			if (slowCommission && fastPostCommission)
			{
				this.addValidityNote(Validity.WARNING, NOTE_EFFORT_DELIBERATE);
			}
		}
	}
	
	/**
	 * A positive score is better than the norm and a negative one worse. Response time,
	 * variability, commission and omission rates are worse when higher, so they use (mean - raw) /
	 * stddev. For example, mean 400, stddev 80 and raw 520 give -1.5, which is at or below
	 * Z_ABNORMAL. The norm array is indexed by the same block number as analysis.
	 */
	double zscore(int block, Norms type)
	{
		Analysis a = analysis[block];
		MeanVariance norm = this.norms.get(type)[block];
		double raw = 0;
		switch (type)
		{
		case RESPONSE:
			raw = a.getCorrectResponse().getMean();
			break;
		case VARIANCE:
			raw = a.getCorrectResponse().getStddev();
			break;
		case COMMISSION:
			// convert to percentage
			raw = 100.0*a.getCommissionTimes().getResponseCount()/a.getNontarget();
			break;
		case OMISSION:
			// convert to percentage
			raw = 100.0*a.getOmission()/a.getTarget();
			break;
		// A higher d prime is better, so this case keeps raw - mean and returns here rather than
		// falling through to the reversed formula.
		case DPRIME:
			// dprime goes in the opposite direction
			raw = a.getDPrime();
			return (raw-norm.getMean())/norm.getStddev();
		default:
			break;				
		}
		// the other norms fall below the mean are bad so the direction is reversed
		return (norm.getMean()-raw)/norm.getStddev();
	}
	
	/**
	 * Returns null when neither list is set; otherwise the result reads, for example, "borderline
	 * in Q1 and abnormal in Q2, Q3".
	 */
	private String normalityPhrase(String bQs,String aQs)
	{
		String phrase = "";
		if (bQs == null && aQs == null)
			return null;
		if (bQs != null)
		{
			phrase = "borderline in "+bQs;
			if (aQs != null)
				phrase += " and ";
		}
		if (aQs != null)
		{
			phrase += "abnormal in "+aQs;
		}
		return phrase;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Report
	//
	///////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Checks each quarter to determine which norms were abnormal and create
	 * and appropriate set of notes. Note that this requires completed normative
	 * studies.
	 */
	void checkNorms()
	{
		int maxQuarters;
		String qname;
		// Format 1 has four quarters and format 6 two halves. Any other format returns with
		// normality left at NORMAL and no notes.
		if (test.getFormat() == 1)
		{
			maxQuarters = 4;
			qname = "Q";
		}
		else if (test.getFormat() == 6)
		{
			maxQuarters = 2;
			qname = "H";
		}
		else
			// no norms available
			return;
		
		boolean child = test.getAge() < 12.5; // TODO decide if this is correct
		String bVs=null;
		String aVs=null;
		String bRTs=null;
		String aRTs=null;
		String bCs=null;
		String aCs=null;
		String bOs=null;
		String aOs=null;
		String mQs=null;
		String quickQs=null;
		String safeQs=null;
		int abnormalQuarters = 0;
		int slowQuarters = 0;
		int end = Math.min(maxQuarters, analysis.length);
		int qmask=1;
		for (int  q=0; q<end; q++)
		{
			boolean vNorm = false;			
			boolean rNorm = false;
			boolean cNorm = false;
			boolean oNorm = false;
			boolean rFast = false;
			boolean cSafe = false;
			double z = zscore(q, Norms.VARIANCE);
			
			// A z at or below -1.333 is abnormal, above that and at or below -1.0 is borderline,
			// and above -1.0 is normal. The same bands apply to all four measures.
			if (z <= Z_ABNORMAL)
			{
				aVs = addQ(aVs,qname+(q+1));
			}
			else if (z <= Z_BORDERLINE)
			{		
				bVs = addQ(bVs,qname+(q+1));
			}
			else
				vNorm = true;
			z = zscore(q, Norms.RESPONSE);
			if (z <= Z_ABNORMAL)
			{
				aRTs = addQ(aRTs,qname+(q+1));
			}
			else if (z <= Z_BORDERLINE)
			{		
				bRTs = addQ(bRTs,qname+(q+1));
			}
			else 
			{
				rNorm = true;
				// A z of 1 or more means a response time at least one standard deviation faster
				// than the norm mean.
				if (z >= 1)
					rFast = true;
			}
			z = zscore(q, Norms.COMMISSION);
			if (z <= Z_ABNORMAL)
			{
				aCs = addQ(aCs,qname+(q+1));
			}
			else if (z <= Z_BORDERLINE)
			{		
				bCs = addQ(bCs,qname+(q+1));
			}
			else
			{
				cNorm = true;
				// A z of 1 or more means at least one standard deviation fewer commissions than
				// the norm mean.
				if (z >= 1)
					cSafe = true;
			}
			z = zscore(q, Norms.OMISSION);
			if (z <= Z_ABNORMAL)
			{
				aOs = addQ(aOs,qname+(q+1));
			}
			else if (z <= Z_BORDERLINE)
			{		
				bOs = addQ(bOs,qname+(q+1));
			}
			else
				oNorm = true;
			
			// This is an integer percentage of multiple responses per target; more than 10% flags
			// the section, for example 6 of 50 gives 12.
			if (100*analysis[q].getMultiple()/analysis[q].getTarget() > 10)
			{
				mQs = addQ(mQs,qname+(q+1));
			}	

			// For every subject, variability or response time outside normal limits marks the
			// section in the mask. For subjects under 12.5, commissions and omissions count too.
			if (! vNorm || !rNorm)
				abnormalQuarters |= qmask;			
			if (child)
			{
				if (! cNorm || ! oNorm)
					abnormalQuarters |= qmask;		
			}
			if (rFast && ! cNorm)
			{			
				quickQs = addQ(quickQs,qname+(q+1));
			}
			if (cSafe && ! rNorm)
			{
				safeQs = addQ(safeQs,qname+(q+1));
			}
			// A slow quarter has response time outside normal limits while the other three
			// measures are normal. NOTE_SLUGGISH needs four, so only format 1 can reach it.
			if (! rNorm && vNorm && cNorm && oNorm)
			{
				slowQuarters++;
			}
			
			qmask<<=1;
		}
		
		// Any abnormal measure makes the test ABNORMAL; otherwise any borderline measure makes it
		// BORDERLINE.
		if (aVs == null && aRTs == null && aCs == null && aOs == null)
		{
			if (bVs == null && bRTs == null && bCs == null && bOs == null)
			{
				this.normality = Normality.NORMAL;
				this.normNotes.add(NOTE_NORMAL);
				this.normNotes.add(NOTE_NORMAL2+(test.isVisual()?NOTE_NORMAL2_VISUAL:""));
			}
			else
			{
				this.normality = Normality.BORDERLINE;
				this.normNotes.add(NOTE_BORDERLINE);
			}
		} 
		else
		{
			this.normality = Normality.ABNORMAL;
			this.normNotes.add(NOTE_ABNORMAL);
		}
		String paragraph = "";
		String phrase = normalityPhrase(bVs,aVs);
		if (phrase != null)
			paragraph+=MessageFormat.format(NOTE_INCONSISTENT,phrase);
		phrase = normalityPhrase(bRTs,aRTs);
		if (phrase != null)
			paragraph+=MessageFormat.format(NOTE_RESPONSE_TIME,phrase);
		phrase = normalityPhrase(bCs,aCs);
		if (phrase != null)
			paragraph+=MessageFormat.format(NOTE_IMPULSIVITY,phrase);
		phrase = normalityPhrase(bOs,aOs);
		if (phrase != null)
			paragraph+=MessageFormat.format(NOTE_INATTENTION,phrase);
		if (mQs != null)
			paragraph+=MessageFormat.format(NOTE_MULTIPLE,mQs);
		if (paragraph.length()>0)
			this.normNotes.add(paragraph);
		Analysis total = analysis[analysis.length-1];
		// For subjects 12.5 or older, an abnormal commission or omission score from fewer than 5
		// whole-test errors adds the caution about few errors.
		if (!child && ((aCs != null && total.getCommissionTimes().getResponseCount()<5) || (aOs!= null && total.getOmission()<5)))
		{
			this.normNotes.add(NOTE_ADULT_ERRORS);
		}		
		if (this.quarterPatterns[abnormalQuarters] != null)
			this.patternNotes.add(this.quarterPatterns[abnormalQuarters]);
	
		// Exactly one bit set means exactly one section was not within normal limits.
		if (abnormalQuarters == 1 || abnormalQuarters == 2 || abnormalQuarters == 4 || (abnormalQuarters == 8))
		{
			this.patternNotes.add(NOTE_DISTRACTION);
		}
		if(quickQs!=null)
		{
			// TODO check grammar (Test format q or h)...
			this.patternNotes.add(MessageFormat.format(NOTE_QUICK, quickQs));
		}
		// The cautious-strategy note is left out when all four quarters match.
		if(safeQs!=null && ! safeQs.equals("Q1, Q2, Q3, Q4"))
		{
			this.patternNotes.add(MessageFormat.format(NOTE_SAFE, safeQs));
		}
		if(slowQuarters==4)
		{
			this.patternNotes.add(NOTE_SLUGGISH);
		}
		int ob = analysis[analysis.length-1].getOmissionBlocks(); // TODO over-ride?
		if (ob > 0)
			this.patternNotes.add(MessageFormat.format(NOTE_OMISSION_BLOCKS,ob));
		if(this.patternNotes.isEmpty())
			{this.patternNotes.add(NOTE_NO_PATTERNS);}
	}
	
	/**
	 * Return true iff the test is valid for interpretation.  This does not
	 * guarantee the test is within normal limits, only that it does not have
	 * conditions or errors that produce invalid data.
	 * @return whether or not the test is valid.
	 */
	public boolean isValid()
	{
		if (this.validity == Validity.VALID)
			return true;
		return false;
	}
	
	/**
	 * Return the validity name as a String, such as "Valid" for general reports.
	 * @return the validity.
	 */
	public String getValidity()
	{
		return this.validity.name;
	}
	
	/**
	 * Return the validity color as a String, such as "green" for FX reports.
	 * @return the validity color.
	 */
	public String getValidityColor()
	{
		return this.validity.color;
	}
	
	/**
	 * Return issues that may have impacted validity.  There will always be at least
	 * one note, and possibly several.
	 * @return a constant list of validity-related notes.
	 */
	public List<String> getValidityNotes()
	{
		return this.validityNotes;
	}
	
	/**
	 * Return true iff the test  is normal.  This is a Normality enum that will usually
	 * be NORMAL or ABNORMAL, but may also be BORDERLINE.  This calculation assumes that
	 * the test is valid, meaning that both isValid() and isNormal() should be checked.
	 * If the test was invalid the normal status will default to NORMAL (although no
	 * interpretation is offered).
	 * @return whether the test is completely normal or not.
	 */
	public boolean isNormal()
	{
		if (this.normality== Normality.NORMAL)
			return true;
		return false;
	}
	/**
	 * Return the normality name as a String, such as "Normal" for general reports.
	 * @return the value of isNormal() as a String.
	 */
	public String getNormal()
	{
		return this.normality.name;
	}
	
	/**
	 * Return the normality color as a String, such as "green" for FX reports.
	 * @return the normality color.
	 */
	public String getNormalColor()
	{
		return this.normality.color;
	}
	
	/**
	 * Return norm-related notes describing the overall normality and the
	 * measures that were not within normal limits.
	 * @return a constant list of norm-related notes.
	 */
	public List<String> getNormNotes()
	{
		return this.normNotes;
	}
	
	/**
	 * Get the ADHD Index, defined as the sum of standard z-scores for Response
	 * Time, D Prime, and Variance.  An index below -1.8 is considered
	 * suggestive of ADHD.
	 * @return the ADHD Index
	 */
	public double getADHDScore()
	{
		// Format 1 reads the three scores from entries 4, 5 and 6, and other formats from entries
		// 0, 1 and 2. Without norms or enough entries the index is 0, which never matches. For
		// example, -0.9 + -0.6 + -0.5 = -2.0 is below -1.8 and matches.
		int base =0;
		if (this.test.getFormat() == 1)
			base = 4;	
		if (norms == null || this.analysis.length-base < 3)
			return 0;
		return zscore(base+0, Norms.RESPONSE)+zscore(base+1, Norms.DPRIME)+zscore(base+2, Norms.VARIANCE);
	}
	
	/**
	 * Return true of the ADHD index exceeds the critical value to suggest ADHD.
	 * @return whether or not the ADHD Index is abnormal
	 */
	public boolean matchesADHD()
	{
		if(getADHDScore()<-1.8)
			return true;
		return false;
	}
	
	/**
	 * Return notes related to quarter patterns within the test.
	 * @return a constant list of quarter pattern notes.
	 */
	public List<String> getPatternNotes()
	{
		return this.patternNotes;
	}
	
	/**
	 * Return a general summary in text words suitable for clinical use.
	 * @return the clinical summary.
	 */
	public String getSummary()
	{
		switch (this.validity)
		{
			case VALID:
				// A normal test whose ADHD index is below -1.8 is still summarized as not within
				// normal limits.
				if (isNormal())
					return matchesADHD() ? SUMMARY_ABNORMAL : SUMMARY_NORMAL;
				else if (matchesADHD())
					return SUMMARY_ADHD;
				else
					return SUMMARY_ABNORMAL;
			case CAUTION:
				if (isNormal() && !matchesADHD())
					return SUMMARY_CAUTION_NORMAL;
				else if (!isNormal() && matchesADHD())
					return SUMMARY_CAUTION_ADHD;
				else
					return SUMMARY_CAUTION;
			case WARNING:
				if (isNormal() && !matchesADHD())
					return SUMMARY_WARNING_NORMAL;
				else if (isNormal() && !matchesADHD())
					return null;
				else
					return SUMMARY_WARNING_ADHD;
				
			default:
					return SUMMARY_INVALID;
		}
	}

	/**
	 * Constrained Validity type ensures that only predefined values
	 * can be used.
	 *
	 */
	public enum Validity
	{
		VALID(0, "Valid", "green",""),
		CAUTION(1,"Caution","orange", "CAUTION: "),
		WARNING(2,"Warning","red","WARNING: "),
		ABORTED(3,"Aborted","red","");
		
		public final int priority;
		public final String name;
		public final String color;
		public final String lead;
		Validity(int priority, String name, String color, String lead)
		{
			this.priority = priority;
			this.name = name;
			this.color = color;
			this.lead = lead;
		}
	}	
	
}
