/*
 * Loads the sample form's fields over a server session and shows them in two field selection
 * dialogs on one shell. Each dialog fills a list the caller owns, and that list is printed after
 * open returns. The delay argument chooses between a dialog a person answers and a PickingDialog
 * that answers itself.
 */
package com.zaldetra.arsys.oda.designtime.impl;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.SortInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the field dialog with the fields of the sample form, first to choose qualification fields, then sort
 * fields, and prints the caller's lists after each. With a number of seconds as argument, each dialog picks its
 * first two rows and presses OK by itself after that time (for a display nobody looks at).
 * Server data: -Dzaldetra.arsys.data=stubs/data/server.json
 */
public class FieldDialogExample {

    public static void main(String[] args) throws Exception {
        List<Field> fields = new ARServerUser("Demo", "demo", null, "localhost", 0).getListFieldObjects("Sample:Ticket");
        // Seconds become milliseconds, so an argument of 2 gives 2000. Without an argument the
        // value is -1, which selects the plain dialog; a non-numeric argument makes parseInt
        // throw.
        int delay = args.length > 0 ? Integer.parseInt(args[0]) * 1000 : -1;
        Display display = new Display();
        Shell shell = new Shell(display);

        List<Field> qualFields = new ArrayList<>();
        // The trailing 0 and 1 are the table rows PickingDialog selects.
        FieldSelectionDialog qual = delay < 0 ? new FieldSelectionDialog(shell, true) : new PickingDialog(shell, true, delay, 0, 1);
        qual.setAllFields(fields);
        qual.setSelectedQualFields(qualFields);
        // open returns 0 for OK; every other code is printed as Cancel.
        System.out.println("qualification: " + (qual.open() == 0 ? "OK " : "Cancel ") + qualFields);

        List<SortInfo> sortFields = new ArrayList<>();
        FieldSelectionDialog sort = delay < 0 ? new FieldSelectionDialog(shell, false) : new PickingDialog(shell, false, delay, 0, 1);
        sort.setAllFields(fields);
        sort.setSelectedSortFields(sortFields);
        System.out.println("sort: " + (sort.open() == 0 ? "OK " : "Cancel ") + sortFields);
        // Disposing the display after both dialogs have closed also frees the shell.
        display.dispose();
    }
}
