package org.caldanix.gene.model.exons;

public class ExonData {
	public String exonName;
	public String wbgene;
	public String geneName;
	public String seqName;
	public String chrom;
	public int start;
	public int end;
	public int len;
	public double[] data;
	
	/**
	 * Expects at least eight tokens in this order, as ExonSignalSummary writes them: exon name,
	 * WBGene, gene name, sequence name, chromosome, start, end, length, then one numeric value per
	 * sample.
	 */
	public ExonData(String[] tokens) {
		this.exonName = tokens[0];
		this.wbgene = tokens[1];
		this.geneName = tokens[2];
		this.seqName = tokens[3];
		this.chrom = tokens[4];
		this.start = Integer.valueOf(tokens[5]);
		this.end = Integer.valueOf(tokens[6]);
		this.len = Integer.valueOf(tokens[7]);
		this.data = new double[tokens.length-8];
		for ( int i=0; i<this.data.length; i++) {
			this.data[i] = Double.valueOf(tokens[i+8]);
		}
	}
	
	public String[] asTokens() {
		String[] ret = new String[this.data.length+8];
		ret[0] = this.exonName;
		ret[1] = this.wbgene;
		ret[2] = this.geneName;
		ret[3] = this.seqName;
		ret[4] = this.chrom;
		ret[5] = Integer.toString(this.start);
		ret[6] = Integer.toString(this.end);
		ret[7] = Integer.toString(this.len);
		for ( int i=0; i<this.data.length; i++) {
			// Values are written with three decimals, so passing the result back through the
			// constructor keeps only that precision.
			ret[i+8] = String.format("%.3f", this.data[i]);
		}
		return ret;
	}
}
