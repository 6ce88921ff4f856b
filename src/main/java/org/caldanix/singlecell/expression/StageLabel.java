package org.caldanix.singlecell.expression;

/**
 * A stage's label and display style for a web page.
 */
public class StageLabel {
	String style;
	String label;
	String stage;

	public StageLabel(String style, String label, String stage) {
		this.style = style;
		this.label = label;
		this.stage = stage;
	}

	public String getStyle() {
		return style;
	}

	public String getLabel() {
		return label;
	}

	public String getStage() {
		return stage;
	}
}
