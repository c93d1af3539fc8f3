/*
 * Holds a doctor's name, address and phone and converts them to and from XML. save nests the
 * name's and address's own save output inside a doctor element, followed by a phone field. read
 * walks parser events from that element's start, hands the name and address sub-elements to their
 * objects, and keeps phone text itself.
 */
package com.fenrania.imedalert;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

//===================================================================
//
//	DataDoctor class
//
public class DataDoctor {
	/**
	 * Tag written by save and matched in read to recognise the closing tag.
	 */
	public static final String dataId = "doctor";
	public DataName name;
	public DataAddress address;
	public String phone;
	
	// Constructor
	public DataDoctor() {
		name = new DataName();
		address = new DataAddress();
		phone = "";
	}
	
	// Get the contents as a string
	public String getDisplayString() {
		String tagString;
		
		// Produces three newline-separated lines (display name, the address's city and state, then
		// the phone) with no trailing newline.
		tagString = name.displayName() + "\n";
		tagString += address.cityState() + "\n";
		tagString += phone;
		
		return tagString;
	}
	
	//-----------------------------------------------------------------------------
	//
	//	Serialize/deserialize
	//
	
	public void save(XmlSerializer ser ) {
		
		// An IOException from the serializer is printed and not rethrown, so the caller gets no
		// error signal.
		try {	
			ser.startTag( null, dataId );
			name.save( ser );
			address.save( ser );
			DataApp.serialize(ser, "phone", phone );
			ser.endTag( null, dataId );		
		} catch (IOException e) {
			e.printStackTrace();
		}       	
	}
	
    // Read an object from the storage file
    // Assumes the current tag is an element to be read
    // Returns when the end tag is reached
	public void read(XmlPullParser pp, int eventType) {
        // Holds the most recent start tag so a later TEXT event can be matched to the field it
        // belongs to.
        String nodeName = "";
        
        while ( eventType != XmlPullParser.END_DOCUMENT ) {
    		switch( eventType ) {
	    		// Start document
	    	    case XmlPullParser.START_DOCUMENT:
	    		    break;
	    		    // Begin element - process the name of each field
				case XmlPullParser.START_TAG:
					nodeName = pp.getName();
					
					// A nested name element goes to DataName.read, which consumes events up to its
					// own name end tag; this loop then resumes with pp.next().
					if (nodeName.equals( DataName.dataId ) ) {
						name.read( pp, eventType );
					}
					else if (nodeName.equals( "address" ) ) {
						address.read( pp, eventType );
					}
					break;
	
				case XmlPullParser.END_TAG:
					// Only the doctor end tag stops reading; end tags of inner fields fall through
					// to the next event.
					if (pp.getName().equals( DataDoctor.dataId ) ) {
						return;
					}
					break;
					
				case XmlPullParser.TEXT:					
					if ( nodeName.equals( "phone" ) ) 
            			phone = pp.getText();		
					break;				
    		}
	        
    		try {
				eventType = pp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// A parse or I/O error ends the loop as if the document had ended, keeping
				// whatever fields were already filled.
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

		DataDoctor that = (DataDoctor) o;

		// Each field is compared null-safely; doctors are equal only when name, address and phone
		// all match.
		if (name != null ? !name.equals ( that.name ) : that.name != null) return false;
		if (address != null ? !address.equals ( that.address ) : that.address != null) return false;
		return phone != null ? phone.equals ( that.phone ) : that.phone == null;

	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, with the usual 31 multiplier; a null
		// field adds 0, so all three null gives 0.
		int result = name != null ? name.hashCode () : 0;
		result = 31 * result + (address != null ? address.hashCode () : 0);
		result = 31 * result + (phone != null ? phone.hashCode () : 0);
		return result;
	}
}
