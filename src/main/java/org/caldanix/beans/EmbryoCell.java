/*
 * Builds and walks a binary cell-lineage tree on top of Swing's DefaultMutableTreeNode, where each
 * node is one cell holding its nuclei over consecutive time points. The main constructor follows
 * nucleus successors from a first nucleus: a single successor extends the same cell, and two
 * successors become two child cells, so a cell's start and end times come from the length of its
 * chain. Tree walks over leaves, cells alive at a time, ancestors and descendants let callers pick
 * out cells, and static helpers merge several lineages into a consensus tree or group sister
 * cells. A per-cell Sulston record, set by sulstonize, maps between embryo time and a reference
 * timeline, which the onset methods use to report when expression starts. Subtrees can also be
 * written to a MySql database or dumped as text.
 */
package org.caldanix.beans;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.caldanix.db.MySql;
import org.caldanix.db.beans.Imaged;
import org.caldanix.expression.CellDataTimeSeries;
import org.caldanix.expression.ExpressionOnset;
import org.caldanix.imaging.binarytree.BinaryTreeNode;
import org.caldanix.universalimaging.Cell;

/**
 * Represents a embryonic cell at one or more time points
 * 
 * contains the tree structure for cell lineages
 */
public class EmbryoCell extends DefaultMutableTreeNode implements Comparable<EmbryoCell>, BinaryTreeNode, Cell
{
    /**
     * Cache for maxEndTime(); stays null until the first call, then holds the latest leaf end time
     * in this subtree.
     */
    Integer maxTime = null;
    int endTime;                    // time of last nuclear generation
    int startTime;                  // time of first nuclear generation
    /**
     * Index i holds the nucleus at time startTime + i, so every by-time lookup below subtracts
     * startTime before calling get.
     */
    ArrayList<TimePointNucleus> nuclei;     // nuclei at some or all time points from the beginning until the end of life
    CellDataTimeSeries expr;        // expression at all time points in the life
    String expType;
    /**
     * Stays null until sulstonize succeeds; embryoTime throws and toSulston returns -1 while it is
     * null.
     */
    private Sulston sulston = null;
        
	Object payLoad;
	
	// constructor methods for testing
	public EmbryoCell(String name, int end)
	{
		// Test cells carry no nuclei, expression or embryo, so the methods that read those fields
		// cannot be used on them.
		this(name);
		this.endTime = end;
	}
	public EmbryoCell(String name)
	{  // test constructor
		super(name);
        this.nuclei = null;
        this.expType = null;
        this.endTime = -1;
        this.startTime = 0;
        this.expr = null;
	}
	
	/**
	 * Builds lineage structure and sets up the expression time series
	 * @param embryo the embryo this cell belongs to
	 * @param nuc first nucleus of this cell
	 * @param limit optional last time point to follow the lineage to
	 * @param type expression type
	 */
	public EmbryoCell(SeriesEmbryo embryo, TimePointNucleus nuc, Integer limit, String type)
    {
	    super(nuc.getName());
        // The embryo must be assigned before addNucleus runs, because addNucleus passes this field
        // to every daughter cell it creates.
        this.embryo = embryo;
        nuclei = new ArrayList<TimePointNucleus>();
	    this.endTime = addNucleus(nuc,limit,type);
	    // Assumes the nuclei are one per consecutive time point: nuclei at times 5, 6 and 7 give
	    // endTime 7 and size 3, so startTime is 7 - 3 + 1 = 5.
	    startTime = endTime-nuclei.size()+1;
        this.expr = new CellDataTimeSeries(this,type);
        this.expType = type;
    }
	
	/**
	 * Walks several lineage trees in step, keyed by a label per tree, and splits them into groups
	 * at the first generation where any of them stops dividing.
	 */
	public static List<Map<String,List<EmbryoCell>>> terminalGroups(final Map<String,EmbryoCell> cellMap)
	{
		// compute a list of maps, each map being a set of sister cells reaching the final nodes of the tree
		// maps are allocated in the order in which left branches split first
		List<Map<String,List<EmbryoCell>>> ret = new ArrayList<Map<String,List<EmbryoCell>>>();
		
		// A map counts as terminal as soon as any one of its cells is a leaf, even if the other
		// cells still divide.
		boolean noLeaves = true;	// determine if map is a terminal group
		
		for (String label:cellMap.keySet())
		{
			EmbryoCell cell = cellMap.get(label);
			if (cell.isLeaf())
			{
				noLeaves = false;
				break;
			}
		}
		
		// No cell here is a leaf, so each one has a child 0 and a child 1; the same-side daughters
		// are regrouped under the same labels and handled recursively.
		if ( noLeaves) // no leaves in map, recursively process left and right submaps
		{
			HashMap<String,EmbryoCell> lessMap = new HashMap<String,EmbryoCell>();
			
			for (String label:cellMap.keySet())
			{
				EmbryoCell cell = cellMap.get(label);
				EmbryoCell less = (EmbryoCell)cell.getLessDaughter();
				lessMap.put(label,less);
			}
			List<Map<String,List<EmbryoCell>>> lessRet = terminalGroups(lessMap);
			
			HashMap<String,EmbryoCell> greatMap = new HashMap<String,EmbryoCell>();
			
			for (String label:cellMap.keySet())
			{
				EmbryoCell cell = cellMap.get(label);
				EmbryoCell great = (EmbryoCell)cell.getGreaterDaughter();
				greatMap.put(label,great);
			}
			List<Map<String,List<EmbryoCell>>> greatRet = terminalGroups(greatMap);
			
			// The less-side groups come before the greater-side groups, so the result is ordered
			// as a depth-first walk with child 0 first.
			ret.addAll(lessRet);
			ret.addAll(greatRet);
		}
		else // at least one cell in this map is a leaf
		{
			// collect the leaves under each cell into one group
			TreeMap<String,List<EmbryoCell>> map = new TreeMap<String,List<EmbryoCell>>();
			// Each label maps to all leaves under its cell, so trees that divide further than the
			// others still give their full set of leaves.
			for (String label:cellMap.keySet())
			{
				EmbryoCell cell = cellMap.get(label);
				EmbryoCell[] leaves = cell.getLeaves();
				ArrayList<EmbryoCell> list = new ArrayList<EmbryoCell>();
				for (EmbryoCell leaf:leaves)
				{
					list.add(leaf);
				}
				map.put(label,list);
			}
			ret.add(map);
		}
		
		return ret;
	}
	
	/**
	 * Merges trees that share a layout by descending them in step; the result keeps a branch only
	 * where at least one input divides, and its children are built from the inputs that divide
	 * there.
	 */
	public static EmbryoCell ConsensusTree(Collection<EmbryoCell> rootCollection)
	{
		// construct a consensus tree from an arbitrary number of tree roots
		// the trees need not be the same
		EmbryoCell[] roots = rootCollection.toArray(new EmbryoCell[0]);
		// The collection must not be empty. Name, times and the Sulston record come from the first
		// root, and the Sulston object is shared with that root, so any later widening of end
		// changes that root's record too.
		EmbryoCell ret = new EmbryoCell(roots[0].getName());
		ret.sulston = roots[0].sulston;
		ret.endTime = roots[0].endTime;
		ret.startTime = roots[0].startTime;
		
		ArrayList<EmbryoCell> lessCells = new ArrayList<EmbryoCell>();
		ArrayList<EmbryoCell> greatCells = new ArrayList<EmbryoCell>();
		
		for (EmbryoCell root:roots)
		{
			EmbryoCell less = (EmbryoCell) root.getLessDaughter();
			EmbryoCell great = (EmbryoCell) root.getGreaterDaughter();
			// A root that divides adds both of its daughters; a root that stops here only helps
			// stretch the merged Sulston end time.
			if ( less != null )
			{
				lessCells.add(less);
				greatCells.add(great);
			}
			else if ( root.sulston == null || ret.sulston == null)
			{
				System.out.printf("Cell: %s not sulston in series: %s\n",root.getName(),root.fromSeries());
			}
			else if ( ret.sulston.end < root.sulston.end)
			{
				// Keeps the latest Sulston end among the roots that stop here, so the merged leaf
				// covers the longest-lived input.
				ret.sulston.end = root.sulston.end;
			}
		}
		
		// When none of the inputs divide, the merged node stays a leaf.
		if ( !lessCells.isEmpty())
		{
			ret.insert(ConsensusTree(lessCells),0);
			ret.insert(ConsensusTree(greatCells),1);
		}
		
		return ret;
	}

	@Override
    public BinaryTreeNode getGreaterDaughter()
	{
		// The greater daughter is child 1, and it is read whenever any child exists, so this
		// relies on divided cells having two children, as addNucleus always inserts.
		if (getChildCount() > 0) return (BinaryTreeNode)getChildAt(1);
		return null;
	}
	
	@Override
    public BinaryTreeNode getLessDaughter()
	{
		if (getChildCount() > 0) return (BinaryTreeNode)getChildAt(0);
		return null; 
	}


	@Override
    public int[] getValues()
	{
		return expr.getValues();
	}
		
	// returns expression values normalized and log transformed
	double[] logValues = null;
	/**
	 * Used to find the embryo-wide expression minimum and handed on to every daughter cell.
	 */
	SeriesEmbryo embryo;
	
	/**
	 * The result is computed once and cached in logValues.
	 */
	public double[] getLogExpressionValues()
	{
		if ( logValues == null )
		{
			double minExp = embryo.minExpression();	// shift so the embryo minimum maps to log(1)
			int[] expValues = getExpressionValues();
			logValues = new double[expValues.length];
			for (int i=0; i<logValues.length; i++)
			{
				// Shifting by the embryo minimum keeps the log argument at least 1: with a minimum
				// of 20, a value of 20 gives log(1) = 0 and a value of 119 gives log(100), about
				// 4.6.
				logValues[i] = Math.log(expValues[i] - minExp + 1.0);
			}
		}		
		
		return logValues;
	}
	
	public int[] getExpressionValues()		// return raw expression values
	{
		return getValues();
	}
	
	@Override
    public String getLabel()
	{
		return getName();
	}
	
	@Override
    public int compareTo(EmbryoCell other)
	{
		// Ordering and equality in sorted collections go by name only, so two cells with the same
		// name count as one in getAllCells.
		return getName().compareTo(other.getName());
	}
	
	/**
	 * Registers the same listener on this cell's expression series and on every descendant's
	 * series.
	 */
	public void addOnsetListener(ChangeListener listen)
	{
		expr.addOnsetListener(listen);
		int n = getChildCount();
		for (int i=0; i<n; i++)
		{
		    EmbryoCell child = (EmbryoCell)getChildAt(i);
			child.addOnsetListener(listen);
		}
	}
	
	/**
	 * Climbs through the parents until it reaches a cell whose series has an onset; returns null
	 * if no cell from here to the root has one.
	 */
	public EmbryoCell getOnsetCell() // get ancestor or self with onset
	{
		ExpressionOnset onset = expr.getExprOnset();
		if ( onset != null )
		{
			return this;
		}
		EmbryoCell parentCell = getParentCell();
		if ( parentCell == null)
		{
			return null;
		}
		
		return parentCell.getOnsetCell();
	}
	

	/**
	 * Appends nucleus chains to this cell and returns the time of the last nucleus it keeps, which
	 * becomes the cell's endTime.
	 */
	public int addNucleus(TimePointNucleus nuc, Integer limit, String type)
	{	
	    nuclei.add(nuc);
        // When a limit is given, the lineage stops at that time even if the nucleus has
        // successors, so cells alive at the limit end up as leaves.
        if ( limit != null && nuc.getTime() == limit ) return nuc.getTime();   // this is an early termination of the lineage
        
	    TimePointNucleus[] succs = nuc.getSuccessors();
        if ( succs.length == 0 ) return nuc.getTime(); // nothing more to do
        // A single successor is the same cell at the next time point, so the call recurses instead
        // of creating a child.
        if ( succs.length == 1 ) return addNucleus(succs[0],limit,type);
        
        // order the two daughters by name; EMS puts the lexically lesser daughter at the zero child
        if ( nuc.getName().equals("EMS"))
        {
            // EMS puts the lexically lesser name at child 0, the reverse of every other cell.
            if ( succs[0].getName().compareTo(succs[1].getName()) > 0 )
            {
                insert(new EmbryoCell(embryo,succs[1],limit,type),0);
                insert(new EmbryoCell(embryo,succs[0],limit,type),1);
            }
            else
            {
                insert(new EmbryoCell(embryo,succs[0],limit,type),0);
                insert(new EmbryoCell(embryo,succs[1],limit,type),1);
            }
        }
        else if ( succs[0].getName().compareTo(succs[1].getName()) > 0 )
        {
            insert(new EmbryoCell(embryo,succs[0],limit,type),0);
            insert(new EmbryoCell(embryo,succs[1],limit,type),1);
        }
        else
        {
            insert(new EmbryoCell(embryo,succs[1],limit,type),0);
            insert(new EmbryoCell(embryo,succs[0],limit,type),1);
        }
        
        // At a division the parent's own life ends at the dividing nucleus, so its time is
        // returned, not a daughter's.
        return nuc.getTime();
	}
	
	public EmbryoCell[] getCellsAtTime(int time)
	{
	    ArrayList<EmbryoCell> cells = getCellsAtTime(this,time);
	    EmbryoCell[] ret = new EmbryoCell[cells.size()];
	    return cells.toArray(ret);
	}
	
	/**
	 * Returns the cells alive at the time along each branch; once a cell's start-to-end span
	 * contains the time, its descendants are not searched.
	 */
	public static ArrayList<EmbryoCell> getCellsAtTime(EmbryoCell cell, int time)
	{
	    ArrayList<EmbryoCell> cells = new ArrayList<EmbryoCell>();
	    
	    // With a cell living from 10 to 20, time 15 returns that cell, while time 25 skips it and
	    // searches the children.
	    if ( cell.getStartTime() <= time && time <= cell.endTime )
	    {
	        cells.add(cell);
	        return cells;
	    }
        
	    int n = cell.getChildCount();
	    for (int i=0; i<n; i++)
	    {
	        EmbryoCell child = (EmbryoCell)cell.getChildAt(i);
	        cells.addAll(getCellsAtTime(child,time));
	    }
	    
	    return cells;
	}

	/**
	 * Results are ordered by name through compareTo, not by tree position.
	 */
	public TreeSet<EmbryoCell> getAllCells()
	{
		TreeSet<EmbryoCell> ret = new TreeSet<EmbryoCell>();
		ret.add(this);
		
		if ( this.isLeaf() )
		{
			return ret;
		}
		else
		{
		    ret.addAll(((EmbryoCell)getLessDaughter()).getAllCells());
		    ret.addAll(((EmbryoCell)getGreaterDaughter()).getAllCells());
		}
		
		return ret;
	}
	
	/**
	 * Preorder walk: each cell is followed by its child 0 subtree and then its child 1 subtree.
	 */
	public ArrayList<EmbryoCell> getAllCellsDepthFirst()
	{
		ArrayList<EmbryoCell> ret = new ArrayList<EmbryoCell>();
		ret.add(this);
		
		if ( isLeaf() )
		{
			return ret;
		}
		else
		{
		    ret.addAll(((EmbryoCell)getLessDaughter()).getAllCellsDepthFirst());
		    ret.addAll(((EmbryoCell)getGreaterDaughter()).getAllCellsDepthFirst());
		}
		
		return ret;
	}

	/**
	 * Returns the cells alive at the given time, or the final leaves of any branch that ended
	 * earlier.
	 */
	@Override
    public List<Cell> getLeaves(int time)
	{
		ArrayList<Cell> ret = new ArrayList<Cell>();
		
		if ( isLeaf() )
		{
			ret.add(this);
			return ret;
		}
		else if ( time <= getEndTime() )
		{
		    ret.add(this);
		    return ret;
		}
		
		Cell less = (Cell)getLessDaughter();

		
		ret.addAll(less.getLeaves(time));

		
		Cell great = (Cell)getGreaterDaughter();

		ret.addAll(great.getLeaves(time));

		return ret;
	}
	
	@Override
    public EmbryoCell[] getLeaves()
	{
	    ArrayList<EmbryoCell> leaves = getLeaves(this);
	    EmbryoCell[] ret = new EmbryoCell[leaves.size()];
	    return leaves.toArray(ret);
	}
	
	/**
	 * Collects leaves in child 0 then child 1 order.
	 */
	public static ArrayList<EmbryoCell> getLeaves(EmbryoCell cell)
	{
	    ArrayList<EmbryoCell> leaves = new ArrayList<EmbryoCell>();
	    if ( cell.isLeaf() )
	    {
	        leaves.add(cell);
	        return leaves;
	    }
	    
	    leaves.addAll(getLeaves((EmbryoCell)cell.getLessDaughter()));
	    leaves.addAll(getLeaves((EmbryoCell)cell.getGreaterDaughter()));
	    
	    return leaves;	    
	}
	
	
	/**
	 * Looks for a cell named like the other one in this subtree and returns its child-0-most leaf;
	 * if the name is absent, the other cell's parents are tried in turn, giving null once its root
	 * has been tried with no match.
	 */
	public EmbryoCell nearestLeaf(EmbryoCell other)
	{
		EmbryoCell cell  = getDescendent(other.getName());
		
		if ( cell != null )
		{
			if ( cell.isLeaf() )
				return cell;

			return cell.leastLeaf();
		}

		EmbryoCell otherParent = other.getParentCell();
		
		if ( otherParent != null )
		{
			return nearestLeaf(otherParent);
		}
		
		
		return null;
	}
	
	public EmbryoCell leastLeaf()
	{
		if ( isLeaf() )
		{
			return this;
		}
		
		return ((EmbryoCell) getLessDaughter()).leastLeaf();
	}
	
    /**
     * Leaves out the whole subtree whose root has the excluded cell's name, and any leaf with that
     * name; matching goes by name only.
     */
    public ArrayList<EmbryoCell> getLeavesExcept(EmbryoCell except)
    {
        ArrayList<EmbryoCell> leaves = new ArrayList<EmbryoCell>();
        
        if ( isLeaf() )
        {
            if ( !except.getName().equals(getName()))
            {
                leaves.add(this);
            }
        }
        else
        {
            int n = getChildCount();
            for (int i=0; i<n; i++)
            {
                EmbryoCell child = (EmbryoCell)getChildAt(i);
                if ( !child.getName().equals(except.getName()))
                {
                    leaves.addAll(child.getLeavesExcept(except));
                }
            }
        }
        
        return leaves;
    }
    
    /**
     * Counts time points across the subtree, since each nucleus is one cell at one time.
     */
    public long countNuclei()
    {
        long count = nuclei.size();
        int n = getChildCount();
        for (int i=0; i<n; i++)
        {
            EmbryoCell child = (EmbryoCell)getChildAt(i);
            count += child.countNuclei();
        }
        
        return count;
    }
	
	/**
	 * Returns the largest child count of any node in the subtree, which is 2 for a lineage built
	 * by addNucleus and 0 for a single leaf.
	 */
	public int maxChildren()
	{
		int ret = 0;
		
		int n = getChildCount();
		
		ret = n;
		
		for (int i=0; i<n; i++)
		{
		    EmbryoCell child = (EmbryoCell) getChildAt(i);
			int childCount = child.maxChildren();
			if ( childCount > ret ) ret = childCount;
		}
		
		return ret;
	}
	
	private static int leafCount(EmbryoCell cell)
	{	
		int ret = 0;
		
		int n = cell.getChildCount();
		
		// A cell with no children counts as one leaf.
		if ( n == 0 ) return 1;
		
		for (int i=0; i<n; i++)
		{
		    EmbryoCell child = (EmbryoCell)cell.getChildAt(i);
			ret += leafCount(child) ;
		}
		
		return ret;
		
	}

	@Override
    public int maxEndTime()
	{
	    // The cache is not cleared when children are added or removed later.
	    if ( maxTime == null )
	    {
	        maxTime = maxEndTime(this);
	    }
		return maxTime;
	}
	
	/**
	 * Returns the latest leaf end time; the ends of inner cells are not compared, since their
	 * leaves always end later.
	 */
	private static int maxEndTime(EmbryoCell cell)
	{
		int n = cell.getChildCount();
		if ( n == 0 ) return cell.endTime;
		
		int max = 0;
		for (int i=0; i<n; i++)
		{
		    EmbryoCell child = (EmbryoCell) cell.getChildAt(i);
			int endT = maxEndTime(child);
			if ( endT > max ) max = endT;
		}
		
		return max;
		
	}
	
	@Override
    public int getEndTime()
	{
		return endTime;
	}
	
	@Override
    public int getStartTime()
	{
	    return startTime;
	}
	
	@Override
    public String getName()
	{
		// The name is the Swing user object given to the superclass constructor.
		return (String)getUserObject();
	}
	
	/**
	 * Reads the given expression type directly from each nucleus, in time order, without going
	 * through the cached series.
	 */
	public int[] getExpression(String type)
	{
	    int[] ret = new int[nuclei.size()];
	    for (int i=0; i<ret.length; i++)
	    {
	        TimePointNucleus nuc = nuclei.get(i);
            ret[i] = nuc.getExpression(type);
	    }
	    
	    return ret;
	}

	
    // return the object down the tree with the desired named
    public EmbryoCell getDescendent(String desc)
    {
    	// A user object that is not a String, or is null, throws here; the exception is swallowed
    	// so that the search still goes on through the children.
    	try
    	{
    		String name = (String)getUserObject();
    		if ( name.equals(desc))
    			return this;
    		
    	}catch(Exception exc){ int i =0; }
    	
        int n = getChildCount();
        for (int i=0; i<n; i++)
        {
            EmbryoCell child = (EmbryoCell) getChildAt(i);
            // Returns the first match in child order, so with duplicate names the match in child
            // 0's subtree wins.
            EmbryoCell ret = child.getDescendent(desc);  // recursive call
            if ( ret != null ) return ret;
        }
        return null;
    }

    /**
     * Counts generations below this cell: a leaf gives 0 and a cell whose children are leaves
     * gives 1.
     */
    @Override
    public int maxDescendents()
    {
        if (isLeaf()) return 0;

        int max = 0;
        for (EmbryoCell childCell : getChildrenEmbryoCells())
        {
            int n = childCell.maxDescendents();
            if ( n > max ) max = n;
        }
        
        return max+1;
    }
    
    public CellDataTimeSeries getExpTimeSeries()
    {
    	return expr;
    }
    
	public String toString()
	{
		return getName();
	}
	
	public void dump(PrintWriter write)
	{
		dump(this,write);
	}

	/**
	 * Writes one "name,start,end" line per cell in preorder, flushing after each line.
	 */
	private static void dump(EmbryoCell cell, PrintWriter write)
	{
		int time = cell.getStartTime();
		write.printf("%s,%d,%d\n",cell.getName(),time,cell.getEndTime());
		write.flush();

		int n = cell.getChildCount();
		for (int i=0; i<n; i++)
		{
			EmbryoCell child = (EmbryoCell) cell.getChildAt(i);
			
			child.dump(write);
		}

	}
	
	/**
	 * test whether the tree has a particular node
	 */
	public boolean hasCell(String name)
	{
		if ( name.equals(getName()) )
		{
			return true;
		}
		
		int n = getChildCount();
		for (int i=0; i<n; i++)
		{
			EmbryoCell child = (EmbryoCell) getChildAt(i);
			if ( child.hasCell(name) )
			{
				return true;
			}
		}
		
		return false;
	}
	
	public String getType()
	{
		return expType;
	}
	
	/**
	 * switch to given expresion type 
	 * 
	 * @param type  expressiong type to switch to
	 */
	public void setExpressionType(String type)
	{
		// make a new time series, but copy over the onset
		ExpressionOnset onset = expr.getExprOnset();
		boolean change = expr.getChanged();
		expr = new CellDataTimeSeries(this,type);
		expType = type;
		expr.setExprOnset(onset,change);
		
		// recursively switch types for the subtree
		int n = getChildCount();
		// Every descendant switches to the same type, so a whole subtree always shares one
		// expression type.
		for (int i=0; i<n; i++)
		{
			EmbryoCell child = (EmbryoCell) getChildAt(i);
			child.setExpressionType( type);
		}
	}
	
	/**
	 * Counts every cell in the subtree that has an onset, including cells below an ancestor that
	 * already has one.
	 */
	public int countOnsets()
	{
		int count = 0;
		if ( expr.getExprOnset() != null ) count = 1;
		int n = getChildCount();
		for (int i=0;i<n; i++)
		{
			EmbryoCell child = (EmbryoCell)getChildAt(i);
			count += child.countOnsets();
		}
		
		return count;
	}
	
	
	@Override
    public boolean isRoot()
	{
		// A cell counts as the root whenever its parent is not an EmbryoCell, so a lineage
		// attached under a plain Swing node still reports itself as root.
		TreeNode parent = getParent();
		if ( parent instanceof EmbryoCell )
			return false;
		return true;
	}
	
	@Override
    public boolean isLeaf()
	{
		int n = getChildCount();
		if ( n == 0 ) return true;
		return false;
	}
	
	// escape a value for use inside a quoted SQL string literal
	private static String sqlQuote(String value)
	{
		if ( value == null ) return null;
		return value.replace("\\","\\\\").replace("'","''");
	}
	
	/**
	 * Writes one row per cell in preorder, inserting it and then setting its parent name with a
	 * separate update keyed by series and cell name.
	 */
	public void saveToDB(MySql db, String series) throws Exception
	{
		String sql = String.format("Insert into Embryos (SeriesID,Cell,StartTime,EndTime) values ('%s','%s',%d,%d)",
				sqlQuote(series),sqlQuote(getName()),getStartTime(),endTime);
		db.execute(sql);
		
		TreeNode parent = getParent();
		if ( parent instanceof EmbryoCell)
		{
			EmbryoCell parentCell = (EmbryoCell)parent;
			sql = String.format("Update Embryos set Parent='%s' where SeriesID='%s' and Cell='%s'",
					sqlQuote(parentCell.getName()),sqlQuote(series),sqlQuote(getName()));
			db.execute(sql);
		}
		
		int n = getChildCount();
		for (int i=0; i<n; i++)
		{
		    EmbryoCell child = (EmbryoCell)getChildAt(i);
		    if ( child != null )
		    {
		        child.saveToDB(db, series);
		    }
		}
	}
	
	/**
	 * Writes one row for each cell-ancestor pair: a cell three generations below the root gets
	 * three rows.
	 */
	public void saveLinkage(MySql db) throws Exception
	{
		ArrayList<EmbryoCell> ancestors = getAncestors();
		
		for (EmbryoCell ancestor:ancestors)
		{
			String sql = String.format("Insert into Linkages (Cell,Ancestor) values ('%s','%s') ",
					sqlQuote(getName()),sqlQuote(ancestor.getName()));
		
			db.execute(sql);
		}
		
		int n = getChildCount();
		for (int i=0; i<n; i++)
		{
		    EmbryoCell child = (EmbryoCell)getChildAt(i);
		    child.saveLinkage(db);
		}
		
	}
	
	public ArrayList<EmbryoCell> getAncestorsInclusiveUpto(String stopWith)
	{
		ArrayList<EmbryoCell> ret = getAncestorsUpto(stopWith);
		ret.add(this);
		return ret;
	}
	
	/**
	 * Returns the ancestors from the top down, starting at the cell named stopWith and including
	 * it; if no ancestor has that name, the list runs up to the root.
	 */
	public ArrayList<EmbryoCell> getAncestorsUpto(String stopWith)
	{
		ArrayList<EmbryoCell> ret = new ArrayList<EmbryoCell>();
		
		Object obj = this.getParent();
		if ( obj instanceof EmbryoCell )
		{
		    EmbryoCell par = (EmbryoCell)obj;
		    if ( !stopWith.equals(par.getName())) ret.addAll(par.getAncestorsUpto(stopWith));
			ret.add(par);
		}
		
		return ret;
	}
	
	public ArrayList<EmbryoCell> getAncestors()
	{
		ArrayList<EmbryoCell> ret = new ArrayList<EmbryoCell>();
		
		Object obj = this.getParent();
		if ( obj instanceof EmbryoCell )
		{
		    EmbryoCell par = (EmbryoCell)obj;
			ret.addAll(par.getAncestors());
			ret.add(par);
		}
		
		return ret;
	}
	
	public ArrayList<EmbryoCell> getAncestorsInclusive()
	{
		ArrayList<EmbryoCell> ret = getAncestors();
		ret.add(this);
		return ret;
	}

    /**
     * Returns the ancestor that is a direct child of the root: for P0, AB, ABa, calling it on ABa
     * returns AB. The parent must be an EmbryoCell, so this cannot be called on the root itself.
     */
    public EmbryoCell earliestCompleteAncestor()
    {
        EmbryoCell parentCell = (EmbryoCell)getParent();
        if ( parentCell.isRoot() )
        {
            return this;
        }
        
        return parentCell.earliestCompleteAncestor();
    }
    
    @Override
    public boolean sulstonize(org.caldanix.universalimaging.Sulston sulstonEmbryo, double averageRatio)
    {
        // P0 is never given a Sulston record, and neither is a cell whose name the reference
        // embryo lacks; false reports either case.
        if ( getName().equals("P0")) return false;
        Cell sulstonCell = sulstonEmbryo.getCell(getName());
        if ( sulstonCell == null ) return false;
        sulston = new Sulston(sulstonCell.getStartTime(),sulstonCell.getEndTime(),averageRatio);
        return true;
    }
    
    /**
     * Maps a Sulston time inside this cell's Sulston span to embryo time, and throws for times
     * outside the span.
     */
    @Override
    public double embryoTime(double sulstonTime) throws Exception
    {
        if ( sulston == null ) throw new Exception("Cell not sulstonized");
        if ( sulston.start <= sulstonTime && sulstonTime <= sulston.end)
        {
            if ( isRoot() )
            {
                // The root is anchored at its end, since it has no reliable start, and the stored
                // ratio is used: Sulston end 200, time 180, ratio 2 and endTime 40 give 40 - 10 =
                // 30.
                return endTime - (sulston.end-sulstonTime)/sulston.ratio;
            }
            double ratio = sulston.ratio;
            if ( !isLeaf() )
            {
                // Inner cells use their own ratio so that both ends line up: Sulston 100 to 200
                // over embryo 10 to 30 gives 100/20 = 5. Leaves keep the stored ratio, because
                // their ends may be cut short.
                ratio = (double)(sulston.end-sulston.start)/(this.getEndTime()-getStartTime());
            }
            
            double delsulT = sulstonTime - sulston.start;
            double delembT = delsulT/ratio;
            
            // With that ratio, Sulston time 150 gives 10 + 50/5 = 20.
            return getStartTime() + delembT;
        }
        String msg = String.format("Sulston time out of range of cell %s: %d,%d  %d,%d   %f",getName(),getStartTime(),getEndTime(),sulston.start,sulston.end,sulstonTime);
        throw new Exception(msg);
    }
    
    /**
     * Inverse of embryoTime for a time inside the cell's life; returns -1 when the cell has no
     * Sulston record and throws when the time is outside the life.
     */
    public float toSulston(int time) throws Exception
    {
        if ( time >= startTime && time <= endTime)
        {
            if ( sulston == null ) return -1f;
            float ratio = (float)sulston.getRatio();
            if ( !isRoot() )
            {
                if ( !isLeaf() )
                {
                    ratio = (float)(sulston.end-sulston.start)/(this.getEndTime()-getStartTime());
                }
                // Inner cells and leaves count forward from the Sulston start, clamped at the
                // Sulston end: with ratio 5 and start 10, time 20 gives 100 + 50 = 150.
                float ret = sulston.getStart() + (ratio*(time-getStartTime()));
                if ( ret > sulston.getEnd() ) ret = sulston.getEnd();
                return ret;
            }
            else // root
            {
                // The root counts back from its Sulston end and is clamped at the Sulston start.
                float ret = sulston.getEnd() - (ratio*(getEndTime()-time));
                if ( ret < sulston.start ) ret = sulston.start;
                
                return ret;
            }
        }
        throw new Exception("time is out of range for the cell");
    }
    
    public EmbryoCell getRoot()
    {
        Object par = getParent();
        if ( par instanceof EmbryoCell )
        {
            return ((EmbryoCell)par).getRoot();
        }
        
        return this;
    }
    
    public int depth()
    {
        EmbryoCell parentCell = getParentCell();
        if ( parentCell == null ) return 0;
        return 1+parentCell.depth();
    }
    
    /**
     * Once a cell has an onset, all of its leaves count and no deeper onsets are looked at;
     * otherwise the counts of its children are added up.
     */
    public int expressingLeaves()
    {
        if ( expr.getExprOnset() != null )
        {
            EmbryoCell[] leaves = getLeaves();
            return leaves.length;
        }
        
        int count = 0;
        
        int n = getChildCount();
        for (int i=0; i<n; i++)
        {
            EmbryoCell child = (EmbryoCell)getChildAt(i);
            count += child.expressingLeaves();
        }
        
        return count;
    }
    
    public EmbryoCell getSibling()
    {
        Object par = this.getParent();
        if ( par instanceof EmbryoCell )
        {
            EmbryoCell parentCell = (EmbryoCell)par;
            int n = parentCell.getChildCount();
            // A sibling is only returned when the parent has exactly two children, and it is
            // matched by name, not by identity.
            if ( n == 2 )
            {
                EmbryoCell child0 = (EmbryoCell)parentCell.getChildAt(0);
                EmbryoCell child1 = (EmbryoCell)parentCell.getChildAt(1);
                
                if ( child0.getName().equals(getName()))
                {
                    return child1;
                }
                return child0;
            }
            return null;
        }
        
        return null;
    }
    
    /**
     * Climbs only for times before this cell's start; a time after its end returns null, because
     * it would fall in a daughter.
     */
    public EmbryoCell getAncestorAtTime(int time)
    {
        if ( time <= endTime && time >= getStartTime())
        {
            return this;
        }
        if ( time < getStartTime() )
        {
            EmbryoCell p = getParentCell();
            if ( p == null ) return null;
            return p.getAncestorAtTime(time);
        }
        return null;
    }
    
    public EmbryoCell getParentCell()
    {
        Object par = this.getParent();
        if ( par instanceof EmbryoCell )
        {
            return (EmbryoCell)par;
        }
        return null;
    }
    
    public EmbryoCell getParentByName(String name)
    {
        Object par = this.getParent();
        if ( par instanceof EmbryoCell )
        {
            EmbryoCell parentCell = (EmbryoCell)par;
            if ( parentCell.getName().equals(name)) return parentCell;
            return parentCell.getParentByName(name);
        }
        
        return null;
    }
    
    /**
     * Checks the whole subtree through hasCell, not just the direct children, but never matches
     * this cell's own name.
     */
    public boolean hasChild(String name)
    {
        int n = getChildCount();
        for (int i=0; i<n; i++)
        {
            EmbryoCell child = (EmbryoCell)getChildAt(i);
            if ( child.hasCell(name))
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Converts half the nucleus size into planes: size 20 and zPixelRes 5 give a radius of 2
     * planes, so a nucleus at z 10 lies on planes 8 through 12.
     */
    public boolean onPlane(int time, int plane, double zPixelRes)
    {
        TimePointNucleus nuc = nuclei.get(time-getStartTime());
        double radius = nuc.size/2.;
        radius /= zPixelRes;
        if ( plane >= nuc.z-radius && plane <= nuc.z+radius )
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Gives the chord width where an image plane cuts the nucleus sphere: R 10 and a plane offset
     * 6 after scaling give 2 * sqrt(100 - 36) = 16. An offset beyond R takes the square root of a
     * negative number and gives NaN.
     */
    public double nucDiameter(TimePointNucleus n, double imgPlane, double zPixelsPerPlane)
    {
        double cellPlane = n.z;
        double R = n.size/2.;
        double y = Math.abs(cellPlane-imgPlane)*zPixelsPerPlane;
        return 2*Math.sqrt(R*R-(y*y));
    }
    
    /**
     * Returns -1 for times outside the cell's life, as do yAtTime and radiusAtTime.
     */
    public int xAtTime(int time)
    {
        if ( time <= endTime && time >= getStartTime())
        {
            TimePointNucleus nuc = nuclei.get(time-getStartTime());
            return nuc.x;
        }
        
        return -1;
    }
    
    public int yAtTime(int time)
    {
        if ( time <= endTime && time >= getStartTime())
        {
            TimePointNucleus nuc = nuclei.get(time-getStartTime());
            return nuc.y;
        }
        
        return -1;
    }
    
    public int radiusAtTime(int time)
    {
        if ( time <= endTime && time >= getStartTime())
        {
            TimePointNucleus nuc = nuclei.get(time-getStartTime());
            return nuc.size;
        }
        
        return -1;
    }
    
    /**
     * The strict comparison keeps the earliest time among equal sizes; if no size is above 0, the
     * start time is returned.
     */
    public int timeAtLargestRadius()
    {
        int mx = 0;
        int ret = 0;
        for (int i=0; i<nuclei.size(); i++)
        {
            TimePointNucleus nuc = nuclei.get(i);
            if ( nuc.size > mx )
            {
                mx = nuc.size;
                ret = i;
            }
        }
        
        return ret+getStartTime();
    }
    
    public int planeAtTime(int time)
    {
        int t = time-getStartTime();
        // No range check here, so a time outside the life throws from the list; the z value is
        // truncated toward zero.
        return (int)nuclei.get(t).z;
    }

	public int backgroundCorrectedExpression(int time, int back)
	{
		TimePointNucleus nuc = getNucleusAtTime(time);
		// Removes background per unit of volume in thousandths: background 2 and volume 5000
		// subtract 10 from the total.
		return nuc.getTotalExpression() - (int)( (back*nuc.getVolume())/1000.);
	}

    public TimePointNucleus getNucleusAtTime(int t)
    {
    	return nuclei.get(t-getStartTime());
    }

        
    public void setPayLoad(Object obj)
    {
    	payLoad = obj;
    }

    public Object getPayLoad()
    {
    	return payLoad;
    }

    /**
     * Sets the same object on every cell in the subtree.
     */
    public void setAllPayLoads(Object obj)
    {
    	setPayLoad(obj);
    	if ( !isLeaf() )
    	{
    		((EmbryoCell)this.getLessDaughter()).setAllPayLoads(obj);
    		((EmbryoCell)getGreaterDaughter()).setAllPayLoads(obj);
    	}
    }
    
	/**
	 * True only when no cell in the subtree holds a payload.
	 */
	public boolean isPayLoadEmpty()
	{
		if ( payLoad != null ) return false;
		
		if ( isLeaf() ) return true;
		
		if ( ((EmbryoCell)getLessDaughter()).isPayLoadEmpty() && ((EmbryoCell)getGreaterDaughter()).isPayLoadEmpty())
		{
			return true;
		}
		
		return false;
	}
	
	public String fromSeries()
	{
	    // Taken from the first nucleus, so the cell must have at least one.
	    return nuclei.get(0).getSeriesID();
	}
	
	public SeriesEmbryo getEmbryo()
	{
	    return embryo;
	}

    /**
     * With an empty nucleus list the result is 0/0, which is NaN for doubles.
     */
    public double averageX()
    {
        double total = 0.;
        for (TimePointNucleus nuc : nuclei)
        {
            total += nuc.x;
        }
        
        return total/nuclei.size();
    }
    
    public double averageY()
    {
        double total = 0.;
        for (TimePointNucleus nuc : nuclei)
        {
            total += nuc.y;
        }
        
        return total/nuclei.size();
    }
    
    public double getSulstonStart() throws Exception
    {
    	return toSulston(getStartTime());
    }

    public double getSulstonEnd() throws Exception
    {
    	return toSulston(getEndTime());
    }
    
    @Override
    public double[] getPosition(int embryoTime)
    {
        double[] ret = new double[3];
        ret[0] = xAtTime(embryoTime);
        ret[1] = yAtTime(embryoTime);
        ret[2] = planeAtTime(embryoTime);
        return ret;
    }
    
    @Override
    public double sphereRadius(int embryoTime)
    {
        return radiusAtTime(embryoTime);
    }

    @Override
    public Cell[] getChildrenCells()
    {
        Cell[] ret = new Cell[this.getChildCount()];
        for (int i=0; i<ret.length; i++)
        {
            ret[i] = (Cell)this.getChildAt(i);
        }
        return ret;
    }
    
    public EmbryoCell[] getChildrenEmbryoCells()
    {
        Cell[] cells = getChildrenCells();
        EmbryoCell[] ret = new EmbryoCell[getChildCount()];
        for (int i=0; i<ret.length; i++)
        {
            ret[i] = (EmbryoCell)cells[i];
        }
        return ret;
    }

    @Override
    public Integer getExpressionBySulstonTime(int sulstonTime) throws Exception
    {
        // The mapped time is truncated toward zero, and null is returned when it lands outside
        // this cell's life.
        int t = (int)embryoTime(sulstonTime);
        if ( getStartTime() <= t && t <= endTime)
        {
            int[] exp = getExpressionValues();
            return exp[t-getStartTime()];
        }
        return null;
    }
    
    /**
     * Returns true if this cell or any ancestor meets the onset test; the recursion checks from
     * the root down.
     */
    @Override
    public boolean isAfterOnset(int threshold, int ntimes) throws Exception
    {
        EmbryoCell parent = getParentCell();
        if ( parent != null )
        {
            if  ( parent.isAfterOnset(threshold, ntimes))
            {
                return true;
            }
            else
            {
                Integer onset = sulstonTimeOnset(threshold, ntimes);
                return ( onset != null);
            }
        }
        Integer onset = sulstonTimeOnset(threshold, ntimes);
        return ( onset != null);
    }
    
    @Override
    public Integer sulstonTimeOnset(int threshold, int ntimes) throws Exception
    {
        // A negative ntimes picks a sliding mean over 10 points, trying window starts i while i +
        // 10 is below the series length.
        if ( ntimes < 0 )
        {
            // sliding window average over 10 time points
            ntimes = 10;
            int[] expValues = getExpressionValues();
            for (int i=0; i+ntimes<expValues.length; i++)
            {
                double sum = 0.;
                for (int j=0; j<ntimes; j++)
                {
                    sum += expValues[i+j];
                }
                sum /= ntimes;
                if ( sum >= threshold )
                {
                    // The onset is given at the window's center: start 50 and window start 3 give
                    // time 50 + 3 + 5 = 58 before conversion.
                    return (int)toSulston(getStartTime() + i + ntimes/2);
                }
            }
            return null;
        }
        
        int[] expValues = getExpressionValues();
        int first = -1;
        int count = 0;
        // Counts values at or above the threshold anywhere in the life, not just in a run: with
        // [0,5,1,7], threshold 5 and ntimes 2, the count is 2 and first is index 1.
        for (int i=0; i<expValues.length; i++)
        {
            if ( expValues[i] >= threshold )
            {
                count += 1;
                if ( first == -1 ) first = i;
            }
        }
        if ( count >= ntimes )
        {
            return (int)toSulston( getStartTime()+first);
        }
        
        return null;
    }
    
    @Override
    public Cell getParentAsCell()
    {
        return getParentCell();
    }

    /**
     * args[0] and args[1] go to the Imaged lookup that lists the series; each series is loaded
     * with the "zblot" expression type and sulstonized before any merging.
     */
    public static void main(String[] args) throws Exception
    {
    	String[] lineages = {"ABar","ABal","ABpr","ABpl","E","MS","P3","C"};
    	ArrayList<String> seriesList = Imaged.publishedByGeneConstruct(args[0], args[1]);
    	SulstonEmbryo sulston = new SulstonEmbryo(MySql.getMySql());
    	SeriesEmbryo[] embryos = new SeriesEmbryo[seriesList.size()];
    	for (int i=0; i<seriesList.size(); i++)
    	{
    		embryos[i] = new SeriesEmbryo(MySql.getMySql(),seriesList.get(i),"zblot");
    		sulston.sulstonize(embryos[i]);
    	}
    	
    	for (String lineage:lineages)
    	{
    		ArrayList<EmbryoCell> rootCells = new ArrayList<EmbryoCell>();
    		for (SeriesEmbryo embryo:embryos)
    		{
    			rootCells.add(embryo.getCell(lineage));
    		}
    		
    		// The merged tree is not kept; the visible output is what ConsensusTree prints for
    		// cells that lack Sulston data.
    		ConsensusTree(rootCells);
    	}
    }
}
