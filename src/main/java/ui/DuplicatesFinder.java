package ui;

import data.SessionInfo;
import data.SubjectInfo;
import data.TestInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds sets of duplicate subjects based on duplicate identities.  These are provided to the user to resolve and then verify
 * that duplicate subjects should be combined.
 *
 * To be considered duplicates, all of the following variables must match:
 * Last Name, Middle Name, First Name, Group Number, Subject Number
 *
 */
public class DuplicatesFinder {


	final private ArrayList<SessionInfo> dupTests = new ArrayList<SessionInfo>();
	
	final private ArrayList<ArrayList<SubjectInfo>> dupSubjects = new ArrayList<ArrayList<SubjectInfo>>();

	
	/**
	 * Takes in one TestInfo at a time to see if any subjects in the list match the TestInfo's subject.  If match found, associate the TestInfo with the match.
	 * If no match found, record the test together with a copy of the subject list for the user to examine later (for user to verify manually the list of "Duplicates")
	 * @param test the loaded test
	 * @param subjects the current collection of all subjects
	 */
	public boolean setSubject (TestInfo test, List<SubjectInfo> subjects){
		boolean duplicateFound = false;
		// save the subject to which this session is first associated:
		SubjectInfo loaded_subject = test.getSubject();
		// start looking:
		for (SubjectInfo subject : subjects){
			// need to rule out nulls first:
			if(nameMatches(subject.getLastName(), loaded_subject.getLastName()) &&
					nameMatches(subject.getMiddleName(),loaded_subject.getMiddleName()) &&
					nameMatches(subject.getFirstName(),loaded_subject.getFirstName())){
				// Subject numbers are compared by value through intValue. A null subject number on
				// either side throws.
				if(subject.getGroup()== loaded_subject.getGroup()&&
						subject.getSubject().intValue()==loaded_subject.getSubject().intValue()){
					// The test moves to the first matching existing subject, and later matches are
					// never considered.
					test.setSubject(subject);
					duplicateFound = true;
					break;
				}
			}
		}
		// if no one found, populate the dupSubjects structure with this new fella:
		if(!duplicateFound){
			// dupTests and dupSubjects grow together, so entry i of one belongs with entry i of
			// the other.
			dupTests.add(test);
			// The list is copied so later changes to the caller's subjects do not change what the
			// user reviews for this test.
			dupSubjects.add(new ArrayList<SubjectInfo>(subjects));
		}
		return duplicateFound;
	}

	private boolean nameMatches(String name1, String name2){
		// Two missing names count as a match, for example when neither subject has a middle name.
		if(name1==null && name2==null) return true;
		if(name1==null || name2==null) return false;
		return name1.equals(name2);
	}

	
	/**
	 * Returns the live list rather than a copy, and likewise for getTests.
	 */
	public ArrayList<ArrayList<SubjectInfo>> getSubjects(){
		return dupSubjects;
	}
	
	public ArrayList<SessionInfo> getTests(){
		return dupTests;
	}
	
}
