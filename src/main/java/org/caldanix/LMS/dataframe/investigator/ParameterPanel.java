package org.caldanix.LMS.dataframe.investigator;

import java.awt.GridLayout;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A labelled text field for each parameter name.
 */
public class ParameterPanel extends JPanel {
    String[] names;
    JTextField[] fields;

    public ParameterPanel(String[] names) {
        this(names, new String[names.length]);
    }

    /**
     * values holds the starting text of each field.
     */
    public ParameterPanel(String[] names, String[] values) {
        this.names = names;
        setLayout(new GridLayout(names.length, 2));
        fields = new JTextField[names.length];
        for (int i = 0; i < names.length; i++) {
            add(new JLabel(names[i]));
            fields[i] = new JTextField(values[i], 8);
            add(fields[i]);
        }
    }

    /**
     * The text of each field keyed by its parameter name.
     */
    public TreeMap<String,String> getValues() {
        TreeMap<String,String> ret = new TreeMap<>();
        for (int i = 0; i < names.length; i++) {
            ret.put(names[i], fields[i].getText().trim());
        }
        return ret;
    }
}
