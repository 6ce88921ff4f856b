/*
 * Series metadata loaded through the shared MySql instance, whose getEditZip returns the string
 * passed to the constructor.
 */
package org.caldanix.imaging;

import org.caldanix.beans.SeriesMetaData;
import org.caldanix.db.MySql;

public class MetaData extends SeriesMetaData  {

	String editZip;
	
	public MetaData(String series, String editZip) throws Exception {
		super(MySql.getMySql(), series);
		this.editZip = editZip;
	}
	
	@Override
	public String getEditZip() {
		return editZip;
	}

}
