/*
 * Holds one medical-history entry (condition, date, note) as plain strings and converts it to and
 * from XML. save writes the three fields inside a history element. read consumes parser events
 * until the history end tag, routing each TEXT event to the field named by the last start tag.
 * toString and getInfo build display text from the same fields.
 */
package com.fenrania.imedalert;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

//===================================================================
//
//	DataHistory class
//
public class DataHistory {
	/**
	 * Tag written by save and compared in read to find where this entry ends.
	 */
	public static final String dataId = "history";
	public String condition;
	public String date;
	public String note;
	
	// Constructor
	public DataHistory() {
		condition = "";
		date = "";
		note = "";
	}

	// Get the whole contents as a string
	@Override
	public String toString() {
		// The condition line comes first, followed by getInfo's two lines. For example, condition
		// "Asthma" with empty date and note gives "Asthma\nDate: \nNote: ".
		return condition + "\n" +
			   getInfo();
	}
	
	// Get additional info as a string
	public String getInfo() {
		String tagString;

		tagString = "Date: " + date + "\n";
		tagString += "Note: " + note;
		
		return tagString;
	}

	//-----------------------------------------------------------------------------
	//
	//	Serialize/deserialize
	//
	
	public void save(XmlSerializer ser ) {
			
		// Writes the fields in a fixed order, but read matches them by tag name, so the order does
		// not matter when reading back.
		try {	
			ser.startTag( null, dataId );
			DataApp.serialize(ser, "condition", condition );
			DataApp.serialize(ser, "date", date );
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
        // Starts empty and is set from each start tag, so text that comes before any start tag is
        // ignored.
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
					// Only the history end tag returns; the end tags of condition, date and note
					// do not stop the loop.
					if (pp.getName().equals( DataHistory.dataId ) ) {
						return;
					}
					break;
					
				case XmlPullParser.TEXT:
	        		// Text read while the history tag itself is the last start tag also goes to
	        		// condition, so <history>Asthma</history> fills condition. A later condition
	        		// element overwrites it, because each TEXT event simply replaces the field.
	        		if ( nodeName.equals( "condition" ) || nodeName.equals( DataHistory.dataId ) ) {
	        			condition = pp.getText();		
	        		} else if ( nodeName.equals( "date" ) ) {
	        			date = pp.getText();		
	        		} else if ( nodeName.equals( "note" ) ) {
	        			note = pp.getText();		
	        		}
					break;				
    		}
	        
    		try {
				eventType = pp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// After a parse or I/O error the loop stops, and fields not yet reached keep their
				// previous values.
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

		DataHistory that = (DataHistory) o;

		// Two entries are equal only when condition, date and note all match, and a null field
		// matches only another null.
		if (condition != null ? !condition.equals ( that.condition ) : that.condition != null) return false;
		if (date != null ? !date.equals ( that.date ) : that.date != null) return false;
		return note != null ? note.equals ( that.note ) : that.note == null;

	}

	@Override
	public int hashCode() {
		// Follows the field order used in equals, with a null field counting as 0 in the running
		// 31-based sum.
		int result = condition != null ? condition.hashCode () : 0;
		result = 31 * result + (date != null ? date.hashCode () : 0);
		result = 31 * result + (note != null ? note.hashCode () : 0);
		return result;
	}
}
