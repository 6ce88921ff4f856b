/*
 * Puts OK and Cancel buttons on a dialog; either one records the choice and hides the dialog. The
 * caller reads isAccepted after the dialog closes.
 */
package org.caldanix.LMS.dataframe.investigator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * OK and Cancel buttons that close the dialog; isAccepted tells which one was pressed.
 */
public class OkCancelPanel extends JPanel {
    /**
     * Starts false, so a dialog closed by its window before either button is pressed reads as
     * cancelled.
     */
    boolean accepted = false;

    public OkCancelPanel(JDialog dialog) {
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            accepted = true;
            dialog.setVisible(false);
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> {
            accepted = false;
            dialog.setVisible(false);
        });
        add(ok);
        add(cancel);
    }

    public boolean isAccepted() {
        return accepted;
    }
}
