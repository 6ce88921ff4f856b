package org.caldanix.LMS.dataframe.investigator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.TreeMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.caldanix.LMS.dataframe.DataFrame;
import org.caldanix.LMS.dataframe.DataSet;
import org.caldanix.LMS.dataframe.FileDataFrame;

public class Investigation extends Observable {
  //the DataFrames
  List<DataFrame> dfs = new ArrayList<DataFrame>();
  //the DataSets that have been defined for a particular DataFrame
  HashMap<DataFrame, List<DataSet>> dataSets = new HashMap<DataFrame, List<DataSet>>();

  //the Clusterings that have been defined for a particular DataFrame
  HashMap<DataFrame, List<Clustering>> clusterings = new HashMap<DataFrame, List<Clustering>>();
 
  File file;

  public Investigation() {
	 
  }

  public Investigation(File xml) throws Exception {
    this();
    init(xml);
  }
	  
  public Investigation(DataSet ds, int rownameCol) {
	  this();
	  init(ds, rownameCol);
  }
  
  public void init(DataSet ds, int rownameCol) { 
	  DataFrame df = ds.getDataFrame();
      df.setRowNameColumn(rownameCol);

      List<DataSet> dsList = new ArrayList<DataSet>();
      dsList.add(ds);
      // The DataSet list is stored before addDataFrame so observers notified with df already find
      // it.
      dataSets.put(df, dsList);
      clusterings.put(df, new ArrayList<Clustering>());
      addDataFrame(df);
  }
  
  /*
   * initialize from an XML
   */
  public void init(File xml) throws Exception {
    this.file = xml;
    // a second investigation replaces the first
    dfs.clear();
    dataSets.clear();
    clusterings.clear();
    SAXBuilder saxBuilder = new SAXBuilder();
    // do not resolve external entities or DTDs
    saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    saxBuilder.setExpandEntities(false);
    Document doc = saxBuilder.build(xml);

    Element root = doc.getRootElement();

    // if there is no dataframe attribute then the root holds DataFrame elements
    if (root.getAttributeValue("dataframe") == null) {
      // get the list of DataFrame elements
      for (Element dfEle : root.getChildren("DataFrame")) {
        dataFrameFromXML(dfEle);
      }
    } else {
      // we get here if there is a dataframe attribute
      dataFrameFromXML(root);
    }
  }
  
  /*
   * combine this investigation with another
   */
  public void combineWith(Investigation otherInv) {
	  // The same DataFrame, DataSet list and Clustering list objects are shared with the other
	  // investigation, not copied. A frame without clusterings there gets a null entry here.
	  for(DataFrame df:otherInv.dfs) {
		  addDataFrame(df);
		  dataSets.put(df, otherInv.dataSets.get(df));
		  clusterings.put(df, otherInv.clusterings.get(df));
	  }
  }

  /*
   * get a dataframe from an XML element
   */
  private void dataFrameFromXML(Element root) throws Exception {
    String dfFile = root.getAttributeValue("dataframe");
    DataFrame df = new FileDataFrame(new File(dfFile));

    String rownameCol = root.getAttributeValue("rownameColumn");
    if (rownameCol != null) {
      // A non-numeric value throws NumberFormatException. Without the attribute, column 1 is used.
      df.setRowNameColumn(Integer.valueOf(rownameCol));
    } else {
      df.setRowNameColumn(1);
    }
    // Observers are notified here, before the name is set and before any DataSets or Clusterings
    // are attached.
    addDataFrame(df);

    String dfname = root.getAttributeValue("name");
    if (dfname != null) {
      df.setName(dfname);
    }

    // get the list of dataset elements 
    List<DataSet> dataSetList = dataSets.get(df);
    // Create the empty lists before adding anything, because addDataSet and addClustering append
    // to the existing list for the frame.
    if (dataSetList == null) {
      dataSetList = new ArrayList<DataSet>();
      dataSets.put(df, dataSetList);
    }
    for (Element dsEle : root.getChildren("DataSet")) {
      DataSet ds = new DataSet(dsEle, df);
      addDataSet(ds);
    }

    // get the list of clustering elements
    List<Clustering> clusterList = clusterings.get(df);
    if (clusterList == null) {
      clusterList = new ArrayList<Clustering>();
      clusterings.put(df, clusterList);
    }
    for (Element clEle : root.getChildren("Clustering")) {
      Clustering cl = new Clustering(clEle);
      addClustering(cl, df);
    }
  }

  public void addDataFrame(DataFrame df) {
    dfs.add(df);
    // Observable sends nothing unless setChanged is called first.
    setChanged();
    notifyObservers(df);
  }

  /*
   * add data to a dataframe
   */
  public void mergeDataFrame(String title, DataFrame source, DataFrame dest) {
    DataFrame df = dest;
    // cols holds the indices that dest assigned to the appended columns, in source column order.
    // A column whose name dest already holds (such as the row-name column that DataSet.saveAs
    // writes) is not appended again, as addHeader would refuse its name.
    List<Integer> added = new ArrayList<Integer>();
    for (int c = 0; c < source.getColumnCount(); c++) {
      String hd = source.getColumnName(c);
      String[] colData = source.getColumn(c);
      if (df.column(hd) == -1) {
        added.add(df.addColumn(colData, hd));
      }
    }
    int[] cols = added.stream().mapToInt(Integer::intValue).toArray();
    
    DataSet ds = null;
    String[] attrs = null;
    // With two or more columns, the first two get Coord values X and Y, and the third gets Z only
    // when there are exactly three. With one column, attrs stays null.
    if (cols.length >= 2) {
    	attrs = new String[1];
      attrs[0] = "Coord";
      ds = new DataSet(title, df, cols, attrs);
      ds.setAttribute(attrs[0], 0, "X");
      ds.setAttribute(attrs[0], 1, "Y");

      if (cols.length == 3) {
        ds.setAttribute(attrs[0], 2, "Z");
      }
    } else {
      ds = new DataSet(title, df, cols, attrs);
    }
    addDataSet(ds);
    
    setChanged();
    notifyObservers(df);
  }
  
  /*
   * get the index of the rowNameColumn
   */
  public int getRownameColumn() {
	  // Uses frame 0, so this throws when no frame has been added.
	  return getRownameColumn(0);
  }
  public int getRownameColumn(int dfIndex) {
    return dfs.get(dfIndex).getRowNameColumn();
  }

  /*
   * get the row names for a given dataframe
   */
  public String[] getDataRowNames(DataFrame df) {
    return df.getColumn(df.getRowNameColumn());
  }
  
  /*
   * get the row names for the dataframe at index 0
   */
  public String[] getDataRowNames() {
	  return getDataRowNames(0);
  }

  /*
   * get the row names for a particular dataframe
   */
  public String[] getDataRowNames(int dfIndex) {
    DataFrame df = dfs.get(dfIndex);
    return getDataRowNames(df);
  }

  public void save() throws Exception {
    // An investigation built from a DataSet has no file, so save does nothing until saveAs is
    // called.
    if (file != null) {
      saveAs(file);
    }
  }
  
  /*
   * save under a different name
   */
  public void saveAs(File xml) throws Exception {
    Element root = new Element("Investigation");

    for (int i = 0; i < dfs.size(); i++) {
      DataFrame df = dfs.get(i);
      Element dfEle = new Element("DataFrame");
      root.addContent(dfEle);
      // The frame file path is the XML path with every ".xml" replaced by the frame name plus
      // ".df", or with those appended when it has no ".xml". For example, "/data/inv.xml" and
      // "/data/inv" with name "A" become "/data/invA.df". A null name yields "invnull.df".
      String dfFile = xml.getPath().replace(".xml", String.format("%s.df", df.getName()));
      if (dfFile.equals(xml.getPath())) {
        dfFile += String.format("%s.df", df.getName());
      }
      dfEle.setAttribute("dataframe", dfFile);
      dfEle.setAttribute("rownameColumn", Integer.toString(df.getRowNameColumn()));
      dfEle.setAttribute("name", df.getName());

      // The frame data goes to its own file, and the XML only references it by path.
      PrintStream dfStream = new PrintStream(dfFile);
      df.save(dfStream);
      dfStream.close();

      // Every saved frame is expected to have a DataSet list.
      for (DataSet ds : dataSets.get(df)) {
        dfEle.addContent(ds.toXML());
      }

      List<Clustering> clusteringsList = clusterings.get(df);
      if (clusteringsList != null) {
        for (Clustering clustering : clusterings.get(df)) {
          dfEle.addContent(clustering.toXML());
        }
      }
    }

    OutputStream stream = new FileOutputStream(xml);
    XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
    out.output(root, stream);
    stream.close();

    // Later calls to save write to this new path.
    file = xml;
  }

  public DataSet getDataSet(String title) {
	  for (DataSet ds : getDataSets()) {
		  // Only frame 0 is searched, matching on toString, and the first match wins.
		  if (ds.toString().equals(title)) {
			  return ds;
		  }
	  }
	  return null;
  }
  
  public List<DataFrame> getDataFrames() {
    return dfs;
  }

  /*
   * get the list of DataSet objects
   */
  public List<DataSet> getDataSets() {
    return getDataSets(dfs.get(0));
  }
  
  public List<DataSet> getDataSets(DataFrame df) {
      return dataSets.get(df);
  }
  
  public void addDataSet(DataSet ds) {
	  DataFrame df = ds.getDataFrame();
	  dataSets.get(df).add(ds);
	  setChanged();
	  notifyObservers(df);
  }

  public void addClustering(Clustering cl) {
	  addClustering(cl, 0);
  }
  
  public void addClustering(Clustering cl, int dfIndex) {
	  DataFrame df = dfs.get(dfIndex);
	  addClustering(cl, df);
  }
  
  public void addClustering(Clustering cl, DataFrame df) {
	  clusterings.get(df).add(cl);
	  setChanged();
	  notifyObservers(df);
  }
  
  public File getFile() {
	  return file;
  }

  /*
   * get the list of Clustering objects
   */
  public List<Clustering> getClusterings() {
	  return getClusterings(0);
  }
	  
  public List<Clustering> getClusterings(int dfIndex) {
	  return getClusterings(dfs.get(dfIndex));
  }
	  
  public List<Clustering> getClusterings(DataFrame df) {
    return clusterings.get(df);
  }

  /*
   * characterize rows by the means of their cluster
   */
  public TreeMap<String, String> characterizeRows(DataSet ds, Clustering clustering, String attr, double thresh) {
	  return characterizeRows(ds, clustering, attr, thresh, 0);
  }
  public TreeMap<String, String> characterizeRows(DataSet ds, Clustering clustering, String attr, double thresh, int dfIndex) {
	DataFrame df = dfs.get(dfIndex);    
	TreeMap<String, String> ret = new TreeMap<String, String>();
    int[][] clusters = clustering.getClusters();
    for (int cl = 0; cl < clusters.length; cl++) {
      String characterization = ds.characterizeByMeans(clusters[cl], thresh, attr);
      for (int row : clusters[cl]) {
        // A row that appears in several clusters keeps the characterization of the last one. The
        // result is sorted by row name.
        String rowname = df.getRow(row).get(df.getRowNameColumn());
        ret.put(rowname, characterization);
      }
    }
    return ret;
  }

 /*
  * get the dataset with its name
  */
  
  public DataSet getDataSet(String dfName, String dsName) {
	  for(DataFrame df:dfs) {
		  if(df.getName().equals(dfName)) {
			  for(DataSet ds:getDataSets(df)) {
				  if(ds.toString().equals(dsName)) {
					  return ds;
				  }
			  }
		  }
	  }
	  return null;
  }

  

}
