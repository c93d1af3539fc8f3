/*
 * Holds a patient's name, address, gender, date of birth, height in inches and weight in pounds,
 * and converts them to and from XML. save nests the name's and address's own output inside a
 * patient element, followed by the four simple fields. read routes the name and address
 * sub-elements to their objects and parses the rest from TEXT events until the patient end tag.
 * heightString and weightString format the numeric fields for getDisplayString.
 */
package com.fenrania.imedalert;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

//===================================================================
//
//	DataPatient class
//
public class DataPatient {
	/**
	 * Tag written by save and used in read as the only end tag that stops parsing.
	 */
	public static final String dataId = "patient";
	public DataName name;
	public DataAddress address;
	public String gender;
	public String dateOfBirth;
	/**
	 * Height and weight are stored as whole units; 0 from the constructor means not set and is
	 * shown as an empty string.
	 */
	public int heightInches;
	public int weightLbs;
	
	// Constructor
	public DataPatient() {
		name = new DataName();
		address = new DataAddress();
		gender = "";
		dateOfBirth = "";
		heightInches = 0;
		weightLbs = 0;						
	}
	
	// Helper methods to convert inches and weight to string

	public String heightString() {
		// Integer division splits inches into feet and remainder. For example, 70 gives feetPart 5
		// and inchesPart 10.
		int feetPart = heightInches / 12;
		int inchesPart = heightInches % 12;
		
		// Any height of 0 or less gives an empty string; otherwise 70 is formatted as 5' 10".
		return heightInches > 0 ? Integer.toString( feetPart ) + "' " + Integer.toString( inchesPart ) + "\"" : "";
	}
	
	public String weightString() {
		// For example, 160 gives "160lbs", while 0 or less gives "".
		return weightLbs > 0 ? Integer.toString( weightLbs ) + "lbs" : "";
	}
	
	// Get the contents as a string
	public String getDisplayString() {
		String patientString;

		// Four lines in the order date of birth (on its own indented line after the label),
		// gender, height and weight, with no trailing newline.
		patientString = "Date of Birth:\n " + dateOfBirth + "\n";
		patientString += "Gender: " + gender + "\n";
		patientString += "Height: " + heightString() + "\n";
		patientString += "Weight: " + weightString();
		
		return patientString;
	}
	
	//-----------------------------------------------------------------------------
	//
	//	Serialize/deserialize
	//
	
	public void save(XmlSerializer ser ) {
		
		try {	
			// The sub-objects are written first, so their elements appear before the simple fields
			// inside the patient element.
			ser.startTag( null, dataId );
			name.save( ser );
			address.save( ser );
			DataApp.serialize(ser, "gender", gender );
			DataApp.serialize(ser, "dob", dateOfBirth );
			// Height and weight are passed as ints; read turns their text back into numbers with
			// Integer.parseInt.
			DataApp.serialize(ser, "height", heightInches );
			DataApp.serialize(ser, "weight", weightLbs );
			ser.endTag( null, dataId );		
		} catch (IOException e) {
			e.printStackTrace();
		}       	
	}
	

    // Read an object from the storage file
    // Assumes the current tag is an element to be read
    // Returns when the end tag is reached
	public void read(XmlPullParser pp, int eventType) {
        // Holds the last start tag so that later text can be matched to gender, dob, height or
        // weight.
        String nodeName = "";
        
        while ( eventType != XmlPullParser.END_DOCUMENT ) {
    		switch( eventType ) {
	    		// Start document
	    	    case XmlPullParser.START_DOCUMENT:
	    		    break;
	    		    // Begin element - process the name of each field
				case XmlPullParser.START_TAG:
					nodeName = pp.getName();
					
					// A name element is handed to DataName.read, which consumes events through the
					// name end tag before this loop continues.
					if (nodeName.equals( DataName.dataId ) ) {
						name.read( pp, eventType );
					}
					else if (nodeName.equals( "address" ) ) {
						address.read( pp, eventType );
					}
					break;
	
				case XmlPullParser.END_TAG:
					// Inner end tags, including those left by the name sub-read, fall through;
					// only the patient end tag returns.
					if (pp.getName().equals( DataPatient.dataId ) ) {
						return;
					}
					break;
					
				case XmlPullParser.TEXT:					
					// Integer.parseInt throws NumberFormatException for non-numeric height or
					// weight text, and that exception is not caught in this method.
					if ( nodeName.equals( "gender" ) ) 
            			gender = pp.getText();	
					else if ( nodeName.equals( "dob" ) )
            			dateOfBirth = pp.getText();	
					else if ( nodeName.equals( "height" ) ) 
            			heightInches = Integer.parseInt( pp.getText() );	
					else if ( nodeName.equals( "weight" ) ) 
            			weightLbs = Integer.parseInt( pp.getText() );	
					break;				
    		}
	        
    		try {
				eventType = pp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// A parse or I/O error ends reading as if the document had ended, keeping the
				// fields already filled.
				eventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			}           		
        }    	
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DataPatient dataPatient = (DataPatient) o;

		// The int fields are compared first, then name, address, gender and date of birth with
		// null-safe checks.
		if (heightInches != dataPatient.heightInches) return false;
		if (weightLbs != dataPatient.weightLbs) return false;
		if (name != null ? !name.equals ( dataPatient.name ) : dataPatient.name != null) return false;
		if (address != null ? !address.equals ( dataPatient.address ) : dataPatient.address != null)
			return false;
		if (gender != null ? !gender.equals ( dataPatient.gender ) : dataPatient.gender != null)
			return false;
		return dateOfBirth != null ? dateOfBirth.equals ( dataPatient.dateOfBirth ) : dataPatient.dateOfBirth == null;

	}

	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode () : 0;
		result = 31 * result + (address != null ? address.hashCode () : 0);
		result = 31 * result + (gender != null ? gender.hashCode () : 0);
		result = 31 * result + (dateOfBirth != null ? dateOfBirth.hashCode () : 0);
		// The int fields are added directly as their own hash, e.g. a height of 70 adds 70 at this
		// step.
		result = 31 * result + heightInches;
		result = 31 * result + weightLbs;
		return result;
	}
}
