/*
 * Parses a parameter file of name=value lines into a map, skipping blank lines and lines starting
 * with %. It exposes z and xy resolution and slice count from that map. A missing file leaves the
 * map empty, so those getters return null.
 */
package org.caldanix.db.beans;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class MatlabParameters
{
	public MatlabParameters(File file) throws Exception
	{
		if(file.exists())
		{
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			while(line != null)
			{
				line = line.trim();
				if((!line.equals("")) && (line.charAt(0) != '%'))
				{
					// Only the text between the first and second = is kept, cut at the first ;.
					// For example, "zres=1.0;" stores key zres with value 1.0. Keys are not
					// trimmed, so "zres =1.0" stores key "zres ".
					String[] tokens = line.split("=");
					if(tokens.length>=2)
					{
						int index = tokens[1].indexOf(';');
						if(index != -1)
						{
							String value = tokens[1].substring(0, index);
							map.put(tokens[0], value);
						}
						else
						{
							map.put(tokens[0], tokens[1]);
						}
					}
				}
				line = reader.readLine();
			}
			reader.close();
		}
	}
	
	public Double getZ_res()
	{
		String s = map.get("zres");
		if(s != null)
		{
			return Double.valueOf(s);
		}
		else
		{
			return null;
		}
	}
	
	public Double getXY_res()
	{
		String s = map.get("xyres");
		if(s != null)
		{
			return Double.valueOf(s);
		}
		else
		{
			return null;
		}
	}
	
	public Integer getEndPlane()
	{
		String s = map.get("slices");
		if(s != null)
		{
			return Integer.valueOf(s);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns 1.5 regardless of the file's contents.
	 */
	public Double getTimeInterval()
	{
		return 1.5;
		
	}
	
	HashMap<String, String> map = new HashMap<String, String>();

}
