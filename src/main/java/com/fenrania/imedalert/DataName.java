/*
 * Stores a person's name in five string parts and converts it to XML, to display text, and back
 * from XML. DataDoctor and DataPatient embed it and pass it their parser when they meet its tag.
 * save writes the parts inside a name element. read fills them from TEXT events until that element
 * closes. displayName assembles the non-empty parts into one line.
 */
package com.fenrania.imedalert;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

//===================================================================
//
//	DataName class
//
public class DataName {
	/**
	 * Serves both as the element tag for save and read and as the tag that DataDoctor and
	 * DataPatient check before delegating to read.
	 */
	public static final String dataId = "name";
	public String first;
	public String last;
	public String middle;
	public String prefix;
	public String suffix;

	// Constructor
	public DataName() {
		first = "";
		last = "";
		middle = "";
		prefix = "";
		suffix = "";		
	}

	// True if all fields are empty
	public boolean isEmpty() {
		// Calls length() on every part, so it expects each field to be non-null, as the
		// constructor leaves them.
		return ( first.length() == 0 &&
				 last.length() == 0 &&
				 middle.length() == 0 &&
				 prefix.length() == 0 &&
				 suffix.length() == 0 );
	}

	// Get the name as a string
	public String displayName() {
		// Starts empty and appends only the non-empty, non-null parts in the order prefix, first,
		// middle initial, last, suffix.
		String name = "";
		
		if ( prefix != null && prefix.length() > 0) {
			// The prefix carries its own trailing space, while later parts add a leading space.
			// With only last "Doe" set, the result is therefore " Doe".
			name = prefix + " ";
		}
		
		if ( first != null && first.length() > 0) {
			name += first;
		}
		
		if ( middle != null && middle.length() > 0) {
			// Only the middle name's first character plus a period is kept. For example, prefix
			// "Dr", first "Jane", middle "Quinn" and last "Doe" give "Dr Jane Q. Doe".
			name += " " + middle.substring(0, 1) + ".";
		}
		
		if ( last != null && last.length() > 0) {
			name += " " + last;
		}
		
		if ( suffix != null && suffix.length() > 0) {
			name += " " + suffix;
		}
		
		return name;
	}

	//-----------------------------------------------------------------------------
	//
	//	Serialize/deserialize
	//
	
	public void save(XmlSerializer ser ) {
			
		try {	
			// The parts are written as separate child fields in the order first, last, middle,
			// prefix, suffix; read matches them by tag, not by position.
			ser.startTag( null, dataId );
			DataApp.serialize(ser, "first", first );
			DataApp.serialize(ser, "last", last );
			DataApp.serialize(ser, "middle", middle );
			DataApp.serialize(ser, "prefix", prefix );
			DataApp.serialize(ser, "suffix", suffix );
			ser.endTag( null, dataId );		
		} catch (IOException e) {
			e.printStackTrace();
		}       	
	}

    // Read an object from the storage file
    // Assumes the current tag is an element to be read
    // Returns when the end tag is reached
	public void read(XmlPullParser pp, int eventType) {
        // Set from the last start tag so that the following TEXT event lands in the matching part.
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
					// Stopping exactly on the name end tag lets the embedding object's loop
					// continue with its own fields after the name.
					if (pp.getName().equals( DataName.dataId ) ) {
						return;
					}
					break;
					
				case XmlPullParser.TEXT:
	        		// Text under any tag other than the five parts, including text directly inside
	        		// the name element, is ignored.
	        		if ( nodeName.equals( "first" ) ) {
	        			first = pp.getText();		
	        		} else if ( nodeName.equals( "last" ) ) {
	        			last = pp.getText();		
	        		} else if ( nodeName.equals( "middle" ) ) {
	        			middle = pp.getText();		
	        		} else if ( nodeName.equals( "prefix" ) ) {
	        			prefix = pp.getText();		
	        		} else if ( nodeName.equals( "suffix" ) ) {
	        			suffix = pp.getText();		
	        		}
					break;				
    		}
	        
    		try {
				eventType = pp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// On a parse or I/O error the loop ends, and the parts already read stay set.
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

		DataName dataName = (DataName) o;

		// Equal only when all five parts match, each compared null-safely.
		if (first != null ? !first.equals ( dataName.first ) : dataName.first != null) return false;
		if (last != null ? !last.equals ( dataName.last ) : dataName.last != null) return false;
		if (middle != null ? !middle.equals ( dataName.middle ) : dataName.middle != null) return false;
		if (prefix != null ? !prefix.equals ( dataName.prefix ) : dataName.prefix != null) return false;
		return suffix != null ? suffix.equals ( dataName.suffix ) : dataName.suffix == null;

	}

	@Override
	public int hashCode() {
		// Hashes the five parts in equals order, multiplying by 31 at each step and counting a
		// null part as 0.
		int result = first != null ? first.hashCode () : 0;
		result = 31 * result + (last != null ? last.hashCode () : 0);
		result = 31 * result + (middle != null ? middle.hashCode () : 0);
		result = 31 * result + (prefix != null ? prefix.hashCode () : 0);
		result = 31 * result + (suffix != null ? suffix.hashCode () : 0);
		return result;
	}
}
