package com.zaldetra.arsys.oda.designtime.impl;

import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.SortInfo;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The Field Selection dialog
 * 
 */
public class FieldSelectionDialog extends Dialog {
	/**
	 * Name column
	 */
	private static final int NAME_COLUMN = 0;
	
	/**
	 * ID column
	 */
	private static final int ID_COLUMN = 1;
	
	/**
	 * Datatype column
	 */
	private static final int DATATYPE_COLUMN = 2;

	/**
	 * The selected list of fields 
	 */
    private List<Field> selectedQualFields;
    
    /**
     * The selected list of Sort Fields
     */
    private List<SortInfo> selectedSortFields;

    /**
     * All available fields to be displayed
     */
    private List<Field> allFields;
    
    /**
     * The Field Filter
     */
    private final FieldFilter fieldFilter = new FieldFilter();

    /**
     * The viewer used to display the fields
     */
    private TableViewer tableViewer;
    
    /**
     * Flag to see if we are used for selecting sort or qualification fields 
     */
    private final boolean forQual;

    /***
     * A sorter that keeps the elements in their original order
     *
     */
    class Sorter extends ViewerSorter {
		/**
		 * Returning 0 treats every pair as equal, so a stable sort leaves the fields in the order
		 * allFields gives them.
		 */
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			return 0;
		}
    }

    /**
     * Filters the Field names so that already seleted ones do not show
     *
     */
    class FieldFilter extends ViewerFilter {
        @Override
        public boolean select(Viewer viewer, Object parentElement,
                                              Object element) {
        	// Qualification mode hides fields by Field equality; sort mode has only SortInfo
        	// entries, so it matches on field ID instead. A null list in either mode hides
        	// nothing.
        	if (forQual) {
	            if (selectedQualFields != null && selectedQualFields.contains(element)) {
	                return false;
	            }
        	}else if (selectedSortFields != null) {
                for (SortInfo selectedSortInfo : selectedSortFields) {
					// Elements that are not Field cannot be matched by ID and are always kept.
					if (!(element instanceof Field)) {
						continue;
					}
					if (selectedSortInfo.getFieldID() == ((Field) element).getFieldID()) {
                        return false;
                    }
                }
        	}
            return true;
        }
    }

    /**
     * Label provider for the field names
     *
     */
    class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
        @Override
        public String getColumnText(Object element, int columnIndex) {
        	// Every element is cast to Field, so the input list must hold only Field objects.
        	Field field = (Field) element;
            switch (columnIndex) {
                case NAME_COLUMN:
                    return field.getName();
                case ID_COLUMN:
                	return Integer.toString(field.getFieldID());
                case DATATYPE_COLUMN:
                	return Util.getDataType(field.getDataType());
            }
            // Any column index past DATATYPE_COLUMN falls back to the element's own text.
            return element.toString();
        }

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
    }

    /**
     * Content provider for the field names
     *
     */
    class ContentProvider implements IStructuredContentProvider {
        @Override
        public Object[] getElements(Object inputElement) {
            // The input argument is ignored and allFields is read directly, so setAllFields must
            // be called with a non-null list before the dialog opens.
            return allFields.toArray();
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * Constructor for FieldSelectionDialog taking the parent shell
     *
     * @param parentShell  the parent shell
     * @param forQual  true to select qualification fields, false to select sort fields
     */
    public FieldSelectionDialog(final Shell parentShell, boolean forQual) {
        super(parentShell);
        this.forQual = forQual;
    }

    /**
     * Gets the translated Data Type 
     * @param dataType  the numeric data type
     * @return  the display name of the data type
     */
    public String getDataType(int dataType) {
        return Util.getDataType(dataType);
    }

    /**
     * Creates the common controls and the table viewer holding the fields
     */
    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        Label availableFieldsLabel = new Label(container, SWT.NONE);
        availableFieldsLabel.setText("Available Fields:"); //$NON-NLS-1$

        /*
         * Table model
         */
        tableViewer = new TableViewer(container, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        
        tableViewer.setLabelProvider(new TableLabelProvider());
        tableViewer.setContentProvider(new ContentProvider());

        tableViewer.getTable().setLinesVisible(true);
        tableViewer.getTable().setHeaderVisible(true);
        
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		tableViewer.getTable().setLayoutData(gridData);

        // Rows already chosen are hidden, so the user cannot pick the same field twice from the
        // table.
        tableViewer.setFilters(new ViewerFilter[] { fieldFilter} );

        // Columns are created in the order NAME_COLUMN, ID_COLUMN, DATATYPE_COLUMN; the label
        // provider relies on this index order.
        TableColumn nameColumn = new TableColumn(tableViewer.getTable(), SWT.NONE);
        nameColumn.setWidth(236);
        nameColumn.setText("Name"); 

        TableColumn idColumn = new TableColumn(tableViewer.getTable(), SWT.NONE);
        idColumn.setWidth(100);
        idColumn.setText("ID"); 

        TableColumn dataTypeColumn = new TableColumn(tableViewer.getTable(), SWT.NONE);
        dataTypeColumn.setWidth(100);
        dataTypeColumn.setText("Data Type"); 

        
        tableViewer.setInput(allFields);
        
        
        return container;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
     * .swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
    	createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    	createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
     */
    @Override
    protected Point getInitialSize() {
        return new Point(500, 375);
    }

    /**
     * @return  the selectedFields
     */
    public List<Field> getSelectedQualFields() {
        return selectedQualFields;
    }

    /**
     * @param selectedQualFields  the selectedFields to set
     */
    public void setSelectedQualFields(final List<Field> selectedQualFields) {
        this.selectedQualFields = selectedQualFields;
    }

    /**
     * @return  the allFields
     */
    public List<Field> getAllFields() {
        return allFields;
    }

    /**
     * @param allFields  the allFields to set
     */
    public void setAllFields(final List<Field> allFields) {
        this.allFields = allFields;
    }

    /**
     * The ok button was hit so add the selected fields to the selectedFields list
     */
    @Override
    protected void okPressed() {
    	// Selected fields are added to the caller's own list in place. Cancel skips this, so the
    	// lists stay as they were.
    	List selection = ((StructuredSelection) tableViewer.getSelection()).toList();
        Iterator i = selection.iterator();
        while (i.hasNext()) {
        	boolean exists = false;
        	Field field = (Field) i.next();
        	// Unlike the filter, this path needs the list for the current mode to be non-null.
        	if (forQual) {
        		// The contains check keeps the list free of duplicates even if the caller changed
        		// it while the dialog was open.
        		if (!selectedQualFields.contains(field)) {
        			selectedQualFields.add(field);
        		}
        	}else {
	        	// SortInfo is compared by field ID only, so a field already present keeps its
	        	// existing sort order and is not added twice.
	        	for (SortInfo sortInfo : selectedSortFields) {
					if (sortInfo.getFieldID() == field.getFieldID()) {
						exists = true;
						break;
					}
				}
	        	if (!exists) {
	        		// 1 = ascending sort order
	        		selectedSortFields.add(new SortInfo(field.getFieldID(), 1));
	        	}
        	}
        }

        super.okPressed();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#create()
     */
    @Override
    public void create() {
        // The style has to be set before super.create() builds the shell; setting it later would
        // not make this dialog resizable.
        super.setShellStyle(super.getShellStyle() | SWT.RESIZE);
        super.create();
    }

	public void setSelectedSortFields(List<SortInfo> selectedSortFields) {
		this.selectedSortFields = selectedSortFields;
	}

	public List<SortInfo> getSelectedSortFields() {
		return selectedSortFields;
	}

}
