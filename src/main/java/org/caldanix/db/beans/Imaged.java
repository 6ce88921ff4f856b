/*
 * Holds the metadata of one imaged series and moves it between three stores. fromXML reads an
 * experiment XML file plus the files it points to, fromSQL reads one row of the Imaged table, and
 * updateDB writes the fields back to that table. The no-argument constructor creates the shared
 * static XML parser and XPath object that fromXML needs, and the id constructor then loads the row
 * for that id. fromStrainSQL fills the gene and construct fields from the Strain table using the
 * current strain value. Getters for resolution and plane count substitute fallbacks when values
 * are missing or zero, and getImageJPG renders one plane of the series' TIFF as a JPEG stream.
 */
package org.caldanix.db.beans;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.caldanix.db.MySql;
import org.caldanix.imaging.TIFF;
import org.w3c.dom.Document;

public class Imaged implements Comparable
{
	/**
	 * Runs the no-argument constructor first so the shared parser exists, then loads the row for
	 * id; if no row matches, fromSQL returns false and every field except id keeps its default.
	 */
	public Imaged(String id) throws Exception
	{
		this();
		this.id = id;
		fromSQL();
	}
	
	public Imaged() throws Exception
	{	
		// builder and xpath are static, so the first instance creates them and all later instances
		// reuse the same objects.
		if(builder == null)
		{
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}
		
		if(xpath == null)
		{
			xpath = XPathFactory.newInstance().newXPath();
		}
	}
	
	/**
	 * Makes sure a row exists for id, then issues one UPDATE per non-null field, so a null field
	 * leaves its stored column unchanged rather than clearing it.
	 */
	public void updateDB() throws Exception
	{
		MySql db = MySql.getMySql();
		
		PreparedStatement ps = db.getStatement("Select * from Imaged where ID=?");
		ps.setString(1, id);
		ResultSet rs = ps.executeQuery();
		// Inserting only the ID when no row is found gives every following UPDATE a row to change.
		if(!rs.next())
		{
			db.update("Insert into Imaged (ID) values (?)", id);
		}
		
		if(person != null)
		{
			db.update("Update Imaged set Person=? where ID=?", person, id);
		}
		if(strain != null)
		{
			db.update("Update Imaged set Strain=? where ID=?", strain, id);
		}
		if(treatments != null)
		{
			db.update("Update Imaged set Treatments=? where ID=?", treatments, id);
		}
		if(redSig != null)
		{
			db.update("Update Imaged set RedSig=? where ID=?", redSig, id);
		}
		if(imageDir != null)
		{
			db.update("Update Imaged set ImageDir=? where ID=?", imageDir, id);
		}
		if(imageFile != null)
		{
			db.update("Update Imaged set ImageFile=? where ID=?", imageFile, id);
		}
		if(annotsDir != null)
		{
			db.update("Update Imaged set AnnotsDir=? where ID=?", annotsDir, id);
		}
		if(aceTree != null)
		{
			db.update("Update Imaged set AceTree=? where ID=?", aceTree, id);
		}
		if(nucleiFile != null)
		{
			db.update("Update Imaged set NucleiFile=? where ID=?", nucleiFile, id);
		}
		if(editedBy != null)
		{
			db.update("Update Imaged set EditedBy=? where ID=?", editedBy, id);
		}
		if(checkedBy != null)
		{
			db.update("Update Imaged set CheckedBy=? where ID=?", checkedBy, id);
		}
		if(comments != null)
		{
			// Single quotes in the comment text are replaced by double quotes before it is stored.
			String c = comments.replace("'", "\"");
			db.update("Update Imaged set Comments=? where ID=?", c, id);
		}
		if(status != null)
		{
			db.update("Update Imaged set Status=? where ID=?", status, id);
		}
		if(gene != null)
		{
			db.update("Update Imaged set Gene=? where ID=?", gene, id);
		}
		if(wbGene != null)
		{
			db.update("Update Imaged set WBGene=? where ID=?", wbGene, id);
		}
		if(construct != null)
		{
			db.update("Update Imaged set ConstructID=? where ID=?", construct, id);
		}
		if(constructType != null)
		{
			db.update("Update Imaged set ConstructType=? where ID=?", constructType, id);
		}
		if(timePoints != null)
		{
			db.update("Update Imaged set TimePoints=? where ID=?", timePoints, id);
		}
		if(editedTimePoints != null)
		{
			db.update("Update Imaged set EditedTimePoints=? where ID=?", editedTimePoints, id);
		}
		if(editedCells != null)
		{
			db.update("Update Imaged set EditedCells=? where ID=?", editedCells, id);
		}
		if(seriesDate != null)
		{
			// The date is written in yyyy-MM-dd text form through getDateAsString, not as the Date
			// object.
			db.update("Update Imaged set SeriesDate=? where ID=?", getDateAsString(), id);
		}
		if(endPlane != null)
		{
			db.update("Update Imaged set EndPlane=? where ID=?", endPlane, id);
		}
		if(zRes != null)
		{
			db.update("Update Imaged set ZRes=? where ID=?", zRes, id);
		}
		if(xyRes != null)
		{
			db.update("Update Imaged set XYRes=? where ID=?", xyRes, id);
		}
		// Entered is stamped with the database's current time on every call, even when no other
		// field is set.
		db.update("Update Imaged set Entered=now()  where ID=?", id);
	}
	
	/**
	 * Reads the experiment XML, then the AceTree configuration XML it names, then resolution data
	 * from that file or from one of two fallback parameter files in annotsDir/dats. XPath evaluate
	 * returns an empty string for a missing attribute, so these string fields become "" rather
	 * than null.
	 */
	public void fromXML(File xml) throws Exception
	{
		Document doc = builder.parse(xml);
		
		id = xpath.evaluate("/experiment/series/@name", doc);
		person = xpath.evaluate("/experiment/person/@name", doc);
		strain = xpath.evaluate("/experiment/strain/@name", doc);
		treatments = xpath.evaluate("/experiment/treatments/@desc", doc);
		redSig = xpath.evaluate("/experiment/redsig/@value", doc);
		timePoints = null;
		try
		{
			// A missing or non-numeric attribute makes Integer.valueOf throw; the empty catch
			// leaves timePoints null, and updateDB then skips it.
			timePoints = Integer.valueOf(xpath.evaluate("/experiment/timepts/@num", doc));
		}
		catch(Exception exc)
		{}
		// The date attribute must match the yyyyMMdd pattern of format; unlike the counts, a parse
		// failure here is not caught and ends the method.
		seriesDate = format.parse(xpath.evaluate("/experiment/date/@date", doc));
		imageDir = xpath.evaluate("/experiment/imageloc/@loc", doc).trim();
		annotsDir = xpath.evaluate("/experiment/annots/@loc", doc).trim();
		editedBy = xpath.evaluate("/experiment/editedby/@name", doc);
		editedTimePoints = null;
		try
		{
			editedTimePoints = Integer.valueOf(xpath.evaluate("/experiment/editedtimepts/@num", doc));
		}
		catch(Exception exc)
		{}
		editedCells = null;
		try
		{
			editedCells = Integer.valueOf(xpath.evaluate("/experiment/editedcells/@num", doc));
		}
		catch(Exception exc)
		{}
		checkedBy = xpath.evaluate("/experiment/checkedby/@name", doc);
		status = xpath.evaluate("/experiment/status/@case", doc);
		comments = xpath.evaluate("/experiment/comments/@text", doc);
		aceTree = xpath.evaluate("/experiment/acetree/@config", doc);
		// The AceTree config path is annotsDir/dats/ followed by the acetree config attribute, the
		// same path getAcetreeXML builds.
		String annotsXml = annotsDir.trim() + "/dats/" + aceTree; //the name in the location
		File xmlFile = new File(annotsXml);
		// When this file is absent, nucleiFile and imageFile keep their earlier values and doc
		// still holds the experiment document, so the /embryo resolution lookup below yields an
		// empty string.
		if(xmlFile.exists())
		{
			doc = builder.parse(xmlFile);
		
			nucleiFile = xpath.evaluate("/embryo/nuclei/@file", doc).trim();
			imageFile = xpath.evaluate("/embryo/image/@file", doc).trim();
		}
		
		// A non-empty xyRes attribute means zRes and planeEnd are read from the same element;
		// those two must then be present and numeric, or valueOf throws.
		String s = xpath.evaluate("/embryo/resolution/@xyRes", doc);
		if(s != null && !s.trim().isEmpty())
		{
			String t = s.trim();
			if(!t.isEmpty())
			{
				xyRes = Double.valueOf(s.trim());
				zRes = Double.valueOf(xpath.evaluate("/embryo/resolution/@zRes", doc).trim());
				endPlane = Integer.valueOf(xpath.evaluate("/embryo/resolution/@planeEnd", doc).trim());
			}
		}
		else // look for a starry night parameter file
		{
			// The StarryNight file is named after the series id, e.g. id emb1 gives
			// annotsDir/dats/emb1-parameters.
			String params = annotsDir.trim() + "/dats/" + id + "-parameters";
			File paramsFile = new File(params);
			if(paramsFile.exists())
			{
				StarryNightParameters snParams = new StarryNightParameters(paramsFile);
				endPlane = snParams.getEndPlane();
				zRes = snParams.getZ_res();
				xyRes = snParams.getXY_res();
				timeInterval = snParams.getTimeInterval();
			}
			else // just pick off what we can from mParms file if any
			{
				// MatlabParameters accepts a missing file and then returns null for plane count
				// and both resolutions, while timeInterval is still set to 1.5.
				File matlabFile = new File(annotsDir.trim() + "/dats/mparm.txt"); 
				MatlabParameters mParams = new MatlabParameters(matlabFile);
				endPlane = mParams.getEndPlane();
				zRes = mParams.getZ_res();
				xyRes = mParams.getXY_res();
				timeInterval = mParams.getTimeInterval();
			}
		}
	}
	
	/**
	 * Returns 31 whenever endPlane is null or zero, so callers always get a non-null count.
	 */
	public Integer getPlanes()
	{
		if((endPlane != null) && (endPlane != 0))
		{
			return endPlane;
		}
		else
		{
			return 31;
		}
	}
	
	public String getLineageDir()
	{
		return getImageDir() + "/tif";
	}
	
	/**
	 * Copies Gene, WBGene, ConstructID and ConstructType from the Strain row whose StrainID equals
	 * strain; with no matching row these fields stay as they were.
	 */
	public void fromStrainSQL() throws Exception
	{
		String sql = String.format("Select * from Strain where StrainID = '%s'", strain);
		ResultSet strainRS = MySql.getMySql().execute(sql);
		if(strainRS.next())
		{
			gene = strainRS.getString("Gene");
			wbGene = strainRS.getString("WBGene");
			construct = strainRS.getString("ConstructID");
			constructType = strainRS.getString("ConstructType");
		}
	}
	
	/**
	 * Returns true after filling every field from the row for id, or false with the fields
	 * untouched when no row exists.
	 */
	public boolean fromSQL() throws Exception
	{
		PreparedStatement ps = MySql.getMySql().getStatement("Select * from Imaged where ID=?");
		ps.setString(1, id);
		ResultSet rs = ps.executeQuery();
		if((rs != null) && rs.next())
		{
			person = rs.getString("Person");
			strain = rs.getString("Strain");
			treatments = rs.getString("Treatments");
			// RedSig, AnnotsDir and ImageDir are trimmed, so these three columns must be non-null
			// here or trim throws a NullPointerException.
			redSig = rs.getString("RedSig").trim();
			annotsDir = rs.getString("AnnotsDir").trim();
			imageDir = rs.getString("ImageDir").trim();
			editedBy = rs.getString("EditedBy");
			checkedBy = rs.getString("CheckedBy");
			status = rs.getString("Status");
			comments = rs.getString("Comments");
			// getObject keeps SQL NULL as null for the counts; the Integer casts require the
			// driver to return Integer for these columns.
			timePoints = (Integer)rs.getObject("TimePoints");
			editedTimePoints = (Integer)rs.getObject("EditedTimePoints");
			editedCells = (Integer)rs.getObject("EditedCells");
			seriesDate = rs.getDate("SeriesDate");
			nucleiFile = rs.getString("NucleiFile");
			imageFile = rs.getString("ImageFile");
			aceTree = rs.getString("AceTree");
			publish = rs.getBoolean("Publish");
			// getInt returns 0 for SQL NULL, so both NULL and 0 become 31, the same fallback
			// getPlanes uses.
			int e = rs.getInt("EndPlane");
			if(e != 0)
			{
				endPlane = e;
			}
			else
			{
				endPlane = 31;
			}
			// getDouble also yields 0 for NULL; getZRes and getXYRes treat 0 as missing and
			// substitute their defaults.
			zRes = rs.getDouble("ZRes");
			xyRes = rs.getDouble("XYRes");
			gene = rs.getString("Gene");
			construct = rs.getString("ConstructID");
			constructType = rs.getString("ConstructType");
			wbGene = rs.getString("WBGene");
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike getDate, returns null instead of formatting when no series date is set.
	 */
	public String getDateAsString()
	{
		if(seriesDate != null)
		{
			return sqlFormat.format(seriesDate);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Picks the middle time point and the middle plane by halving. For example, 200 time points
	 * and endPlane 31 give time 100 and plane 15 by integer division. When edited time points are
	 * set, they are used instead of the total.
	 */
	public InputStream getImageJPG()
	{
		if(endPlane == null)
		{
			return null;
		}
		try
		{
			TIFF tiff = new TIFF(imageDir);
			// If the TIFF is not usable, imageJPG is not reassigned and the method returns
			// whatever the field last held.
			if(tiff.isOK())
			{
				if(editedTimePoints != null)
				{
					tiff.setTimeAndPlane(editedTimePoints/2, endPlane/2);
				}
				else
				{
					// timePoints must be non-null here; unboxing null throws, and the catch then
					// returns null.
					tiff.setTimeAndPlane(timePoints/2, endPlane/2);
				}
				BufferedImage image = tiff.getImage(true, true);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				ImageIO.write(image, "jpg", os);
				imageJPG = new ByteArrayInputStream(os.toByteArray());
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			imageJPG = null;
		}
		return imageJPG;
	}
	
	/**
	 * Collects the IDs of all rows whose Publish flag is 1, in the order the database returns
	 * them.
	 */
	public static ArrayList<String> allPublished() throws Exception
	{
		ArrayList<String> ret = new ArrayList<String>();
		String sql = "Select ID from Imaged where Publish = 1";
		ResultSet rs = MySql.getMySql().execute(sql);
		while(rs.next())
		{
			ret.add(rs.getString(1));
		}
		return ret;
	}
	
	/**
	 * Like allPublished, but limited to rows whose Gene and ConstructType equal the given values
	 * exactly.
	 */
	public static ArrayList<String> publishedByGeneConstruct(String gene, String type) throws Exception
	{
		ArrayList<String> ret = new ArrayList<String>();
		String sql = String.format("Select ID from Imaged where Publish = 1 and Gene='%s' and ConstructType='%s'", gene, type);
		ResultSet rs = MySql.getMySql().execute(sql);
		while(rs.next())
		{
			ret.add(rs.getString("ID"));
		}
		return ret;
	}
	/**
	 * Prefers the stored nuclei file; otherwise builds annotsDir/dats/<last path
	 * segment>-edit.zip, e.g. annotsDir /data/emb1 gives /data/emb1/dats/emb1-edit.zip.
	 */
	public String getEditZip()
	{
		if(nucleiFile != null)
		{
			return nucleiFile;
		}
		else
		{
			String[] tokens = annotsDir.split("/");
			return annotsDir + "/dats/" + tokens[tokens.length-1] + "-edit.zip";
		}
	}
	
	/**
	 * The path is built from the id alone under a fixed directory, with no check that the file
	 * exists.
	 */
	public String getEmbryoDBXML()
	{
		return "/nfs/examplelab/embryoDB/" + id + ".xml";
	}
	
	/**
	 * The same path fromXML reads the AceTree config from; annotsDir must be non-null.
	 */
	public String getAcetreeXML()
	{
		return annotsDir.trim() + "/dats/" + aceTree;
	}
	
	// Getters
	public String getID()
	{
		return id;
	}
	
	public String getImageDir()
	{
		return imageDir;
	}
	
	public String getAnnotsDir()
	{
		return annotsDir;
	}
	
	public String getGene()
	{
		return gene;
	}
	
	public String getStrain()
	{
		return strain;
	}
	
	public String getPerson()
	{
		return person;
	}
	
	/**
	 * Formats seriesDate as yyyy-MM-dd; seriesDate must be set, unlike in getDateAsString, which
	 * returns null.
	 */
	public String getDate()
	{
		return sqlFormat.format(seriesDate);
	}
	
	public String getTreatments()
	{
		return treatments;
	}
	
	public String getConstruct()
	{
		return construct;
	}
	
	public String getWBGene()
	{
		return wbGene;
	}
	
	public Integer getTimePoints()
	{
		return timePoints;
	}
	
	public Integer getEditedTimePoints()
	{
		return editedTimePoints;
	}
	
	public Integer getEditedCells()
	{
		return editedCells;
	}
	
	public String getComments()
	{
		return comments;
	}
	
	public String getEditedBy()
	{
		return editedBy;
	}
	
	/**
	 * A zero or null z resolution falls back to 1.0.
	 */
	public Double getZRes()
	{
		if((zRes != null) && (zRes != 0))
		{
			return zRes;
		}
		else
		{
			return 1.0;
		}
	}
	
	/**
	 * A zero or null xy resolution falls back to 0.090.
	 */
	public Double getXYRes()
	{
		if((xyRes != null) && (xyRes != 0))
		{
			return xyRes;
		}
		else
		{
			return .090;
		}
	}
	
	/**
	 * Divides z resolution by xy resolution to get how many xy pixels one plane step spans; with
	 * both defaults that is 1.0 / 0.090 = 11.11.
	 */
	public double getZPixelsPerPlane()
	{
		if(getZRes() != null)
		{
			return getZRes() / getXYRes();
		}
		else
		{
			return 11.111111111111111111111111111;
		}
	}
	
	public String getConstructType()
	{
		return constructType;
	}
	
	public Double getTimeInterval()
	{
		return timeInterval;
	}
	
	public String getImageFile()
	{
		return imageFile;
	}
	
	protected double zPixRes = 11.111111111111111111111111111;        // assumes .090 xy res and 1.0 z res
	
	protected Double xyRes;
	protected Double zRes;
	
	protected Integer endPlane;
	protected Double timeInterval;
	
	/**
	 * Shared by all instances and created by the no-argument constructor on first use.
	 */
	protected static DocumentBuilder builder = null;
	protected static XPath xpath = null;
	protected String wbGene;
	protected String construct;
	protected String constructType;
	protected String gene;
	protected String id;
	protected String person;
	protected String strain;
	
	protected String treatments;
	protected String redSig;
	protected Integer timePoints;
	protected Date seriesDate;
	protected String imageDir;
	protected String annotsDir;
	protected String editedBy;
	protected Integer editedTimePoints;
	protected Integer editedCells;
	protected String checkedBy;
	protected String status;
	protected String comments;
	protected String nucleiFile;
	protected String imageFile;
	protected String aceTree;
	protected boolean publish;
	
	/**
	 * Holds the last stream built by getImageJPG.
	 */
	protected InputStream imageJPG;
	
	/**
	 * format parses the compact dates in the experiment XML; sqlFormat writes dates for the
	 * database and the getters.
	 */
	static SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
	static SimpleDateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Orders by id string only; o must be an Imaged and both ids non-null.
	 */
	public int compareTo(Object o)
	{
		Imaged id2 = (Imaged)o;
		return this.id.compareTo(id2.id);
	}

}
