/*
 * Holds one medication entry (name, dose, note) as plain strings and converts it to and from XML.
 * save writes the three fields inside a medi element. read consumes parser events until the medi
 * end tag, assigning each TEXT event to the field named by the most recent start tag. toString and
 * getInfo format the same fields for display.
 */
package com.fenrania.imedalert;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

//===================================================================
//
//	DataMedication class
//
public class DataMedication {
	/**
	 * Element tag for a medication, used by save and checked by read to detect the end of the
	 * entry.
	 */
	public static final String dataId = "medi";
	public String name;
	public String dose;
	public String note;
	
	// Constructor
	public DataMedication() {
		name = "";
		dose = "";
		note = "";
	}

	// Get the whole contents as a string
	@Override
	public String toString() {
		// The name line comes first, then getInfo. For example, name "Aspirin" with dose "81mg"
		// and an empty note gives "Aspirin\nDosage: 81mg\nNote: ".
		return name + "\n" + 
			   getInfo();
	}
	
	// Get additional info as a string
	public String getInfo() {
		String tagString;

		tagString = "Dosage: " + dose + "\n";
		tagString += "Note: " + note;
		
		return tagString;
	}

	//-----------------------------------------------------------------------------
	//
	//	Serialize/deserialize
	//
	
	public void save(XmlSerializer ser ) {
		
		try {	
			// Here name is a plain text field, unlike the nested DataName element used by
			// DataDoctor and DataPatient.
			ser.startTag( null, dataId );
			DataApp.serialize(ser, "name", name );
			DataApp.serialize(ser, "dose", dose );
			DataApp.serialize(ser, "note", note );
			ser.endTag( null, dataId );		
		} catch (IOException e) {
			e.printStackTrace();
		}       	
	}

    // Read an object from the storage file
    // Assumes the current tag is an element to be read
    // Returns when the end tag is reached
	public void read(XmlPullParser pp, int eventType) {
        // Tracks the last start tag so that each TEXT event is assigned to the right field.
        String nodeName = "";
        
        while ( eventType != XmlPullParser.END_DOCUMENT ) {
    		switch( eventType ) {
	    		// Start document
	    	    case XmlPullParser.START_DOCUMENT:
	    		    break;
	    		    // Begin element - process the name of each field
				case XmlPullParser.START_TAG:
					nodeName = pp.getName();
					break;
	
				case XmlPullParser.END_TAG:
					// Returning on the medi end tag leaves the parser there, so a caller that
					// reads a list can move on to the next entry.
					if (pp.getName().equals( DataMedication.dataId ) ) {
						return;
					}
					break;
					
				case XmlPullParser.TEXT:
	        		// Text read while medi is the most recent start tag also counts as the name,
	        		// so <medi>Aspirin</medi> fills name. A later name element replaces that
	        		// value.
	        		if ( nodeName.equals( "name" ) || nodeName.equals( DataMedication.dataId ) ) {
	        			name = pp.getText();		
	        		} else if ( nodeName.equals( "dose" ) ) {
	        			dose = pp.getText();		
	        		} else if ( nodeName.equals( "note" ) ) {
	        			note = pp.getText();		
	        		}
					break;				
    		}
	        
    		try {
				eventType = pp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// A parse or I/O failure stops reading early rather than throwing, so the fields
				// read so far are kept.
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

		DataMedication that = (DataMedication) o;

		// Null-safe field-by-field equality over name, dose and note.
		if (name != null ? !name.equals ( that.name ) : that.name != null) return false;
		if (dose != null ? !dose.equals ( that.dose ) : that.dose != null) return false;
		return note != null ? note.equals ( that.note ) : that.note == null;

	}

	@Override
	public int hashCode() {
		// Uses the same fields and order as equals, each step multiplying by 31 and adding the
		// field's hash (0 for null).
		int result = name != null ? name.hashCode () : 0;
		result = 31 * result + (dose != null ? dose.hashCode () : 0);
		result = 31 * result + (note != null ? note.hashCode () : 0);
		return result;
	}
}
