/*
 * Runs FieldSelectionDialog in both modes through PickingDialog, which selects table rows 0 and 1
 * and presses OK at once, then checks what lands in the caller's list. The fixture fields are
 * Request ID 1, Status 7 and Summary 8. The last test calls Util.getDataType alone, with no
 * dialog.
 */
package com.zaldetra.arsys.oda.designtime.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.SortInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Picks rows in the dialog and presses OK (needs a display: the build runs under xvfb-run).
 */
class FieldSelectionDialogTest {

    private final Field requestId = new Field("Ticket", 1, "Request ID", DataType.CHAR, 1, null, null);
    private final Field status = new Field("Ticket", 7, "Status", DataType.ENUM, 1, null, null);
    private final Field summary = new Field("Ticket", 8, "Summary", DataType.CHAR, 2, null, null);
    /**
     * The fields are listed out of id order: Summary first.
     */
    private final List<Field> all = List.of(summary, requestId, status);

    @Test
    void qualificationModeAddsThePickedFields() {
        Shell shell = new Shell(Display.getDefault());
        List<Field> chosen = new ArrayList<>(List.of(summary));
        // Summary is already chosen, so the table shows Request ID and Status
        FieldSelectionDialog dialog = new PickingDialog(shell, true, 0, 0, 1);
        dialog.setAllFields(all);
        dialog.setSelectedQualFields(chosen);
        assertEquals(Window.OK, dialog.open());
        // The field already chosen stays first, and the picked fields follow in table order:
        // Request ID, then Status.
        assertEquals(List.of(summary, requestId, status), chosen);
        shell.dispose();
    }

    @Test
    void sortModeAddsAscendingSortsForFieldIdsNotYetThere() {
        Shell shell = new Shell(Display.getDefault());
        List<SortInfo> sorts = new ArrayList<>(List.of(new SortInfo(8, 2)));
        // field 8 is already sorted on, so the table shows Request ID and Status
        FieldSelectionDialog dialog = new PickingDialog(shell, false, 0, 0, 1) {
            @Override
            protected void okPressed() {
                sorts.add(new SortInfo(1, 2)); // the caller's list changes while the dialog is open
                super.okPressed();
            }
        };
        dialog.setAllFields(all);
        dialog.setSelectedSortFields(sorts);
        assertEquals(Window.OK, dialog.open());
        List<String> result = new ArrayList<>();
        sorts.forEach(sort -> result.add(sort.getFieldID() + "," + sort.getSortOrder()));
        // 8,2 is kept. 1,2, added by okPressed, stays without a second entry for field 1. Only
        // Status gains a new entry, with sort order 1.
        assertEquals(List.of("8,2", "1,2", "7,1"), result);
        shell.dispose();
    }

    @Test
    void dataTypeNamesWithoutADisplay() {
        // Only these codes are pinned; code 0 must give an empty name.
        assertEquals("Character", Util.getDataType(4));
        assertEquals("Date/Time", Util.getDataType(7));
        assertEquals("Currency", Util.getDataType(12));
        assertEquals("Display", Util.getDataType(43));
        assertEquals("", Util.getDataType(0));
    }
}
