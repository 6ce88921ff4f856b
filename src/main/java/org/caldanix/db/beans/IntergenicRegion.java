/*
 * Describes the stretch of a chromosome beside or between gene annotations: it starts at the
 * upstream gene's end and ends at the downstream gene's start. An explicit coordinate stands in
 * for a missing neighbor, whose field is then null.
 */
package org.caldanix.db.beans;

import org.caldanix.mysql.WBGeneAnnotation;

public class IntergenicRegion extends ChromosomeRegion
{
	WBGeneAnnotation up;
	WBGeneAnnotation down;
	
	public IntergenicRegion(WBGeneAnnotation u, int e)
	{
		super(u.getRegion().getChromosome(), u.getRegion().getEnd(), e);
		up = u;
		down = null;
	}
	
	public IntergenicRegion(int s, WBGeneAnnotation d)
	{
		super(d.getRegion().getChromosome(), s, d.getRegion().getStart());
		up = null;
		down = d;
	}
	
	/**
	 * Takes the chromosome from u only, so both genes are expected to lie on the same chromosome.
	 */
	public IntergenicRegion(WBGeneAnnotation u, WBGeneAnnotation d)
	{
		super(u.getRegion().getChromosome(), u.getRegion().getEnd(), d.getRegion().getStart());
		up = u;
		down = d;
	}
	
	public WBGeneAnnotation getUpGene()
	{
		return up;
	}
	
	public WBGeneAnnotation getDownGene()
	{
		return down;
	}

}
