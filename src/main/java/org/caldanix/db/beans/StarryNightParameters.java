/*
 * Loads key and value pairs from a plain text file and exposes four of them as numbers. Each
 * non-blank line that does not start with # is split on single spaces, and its first two tokens
 * are stored, with later duplicate keys overwriting earlier ones. Values are parsed on each call.
 * A missing key returns null, except the time interval, which falls back to 1.5.
 */
package org.caldanix.db.beans;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class StarryNightParameters {
	
	HashMap<String, String> map = new HashMap<String, String>();

	/**
	 * A missing file leaves the map empty instead of throwing.
	 */
	public StarryNightParameters(File file) throws Exception {
		if(file.exists()) {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line = br.readLine();
			while(line != null) {
				line = line.trim();
				if(!line.equals("") && line.charAt(0) != '#') {
					// Two spaces in a row give an empty second token, so "z_res  0.5" stores an
					// empty value that Double.valueOf then rejects.
					String[] vals = line.split(" ");
					if(vals.length >= 2) {
						map.put(vals[0], vals[1]);
					}
				}
				line = br.readLine();
			}
			br.close();
		}
	}
	
	public Double getZ_res() {
		String val = map.get("z_res");
		if(val != null) {
			return Double.valueOf(val);
		}
		return null;
	}
	
	public Double getXY_res() {
		String val = map.get("xy_res");
		if(val != null) {
			return Double.valueOf(val);
		}
		return null;
	}
	
	public Integer getEndPlane() {
		String val = map.get("plane_end");
		if(val != null) {
			return Integer.valueOf(val);
		}
		return null;
	}
	
	public Double getTimeInterval() {
		String val = map.get("time_interval");
		if(val != null) {
			return Double.valueOf(val);
		}
		return Double.valueOf(1.5);
	}
}
