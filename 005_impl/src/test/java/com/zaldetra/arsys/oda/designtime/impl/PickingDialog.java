/*
 * Opens FieldSelectionDialog the way a user would: a timer selects the given rows in the dialog's
 * table and presses OK, so open returns without anyone touching the display.
 */
package com.zaldetra.arsys.oda.designtime.impl;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * The field dialog used as a person would: once it shows, and after a delay, it selects rows of its table and
 * presses OK.
 */
class PickingDialog extends FieldSelectionDialog {

    /**
     * Milliseconds passed to timerExec.
     */
    private final int delay;
    /**
     * Row indexes handed to Table.select; indexes that are out of range are left to select.
     */
    private final int[] rows;

    PickingDialog(Shell parentShell, boolean forQual, int delay, int... rows) {
        super(parentShell, forQual);
        this.delay = delay;
        this.rows = rows;
    }

    @Override
    public int open() {
        // create builds the shell and dialog area now, so getShell works while the timer is
        // scheduled. Window.open only creates a shell when none exists, so the one built here is
        // reused.
        create();
        // timerExec runs the task on the UI thread once super.open's event loop is running, after
        // delay milliseconds.
        getShell().getDisplay().timerExec(delay, () -> {
            for (Control control : ((Composite) getDialogArea()).getChildren()) {
                if (control instanceof Table) {
                    ((Table) control).select(rows);
                }
            }
            // Pressing OK ends the dialog, so super.open returns Window.OK.
            buttonPressed(IDialogConstants.OK_ID);
        });
        return super.open();
    }
}
