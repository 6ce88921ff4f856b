/*
 * Graph vertex holding an id and an arbitrary data object, with separate lists of incoming and
 * outgoing edges that callers append to and read back directly.
 */
package org.caldanix.graphstructure;

import java.util.ArrayList;
import java.util.List;

public class Node {

	String id;
	Object data;
	public Node(String id, Object data) {
		this.data = data;
		this.id = id;
	}
	List<Edge> ins = new ArrayList<Edge>();
	List<Edge> outs = new ArrayList<Edge>();
	
	public void addInEdge(Edge in) {
		this.ins.add(in);
	}
	
	public void addOutEdge(Edge out) {
		this.outs.add(out);
	}
	
	public List<Edge> getIns() {
		return ins;
	}
	public List<Edge> getOuts() {
		return outs;
	}
	
	public Object getData() {
		return data;
	}
	
	public String getID() {
		return id;
	}
}
