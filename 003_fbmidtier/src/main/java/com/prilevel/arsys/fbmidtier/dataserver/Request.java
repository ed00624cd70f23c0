/*
 * Holds the parameters of one data query: form name, qualifier, requested field IDs, and the
 * variable with its operation code. All of these are fixed in the constructor, and subclasses add
 * data specific to their operation. getRequestType and toString both report the runtime subclass
 * name.
 */
package com.prilevel.arsys.fbmidtier.dataserver;

import com.zaldetra.arsys.api.QualifierInfo;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;

abstract class Request
{
    private String server;
    private FlashboardVariable variable;
    private String form;
    private QualifierInfo qualifier;
    private int[] fields;
    private int operation;

    public Request(String form,
                   FlashboardVariable variable,
                   QualifierInfo qualifier,
                   int[] fields)
    {
        this.form = form;
        this.fields = fields;
        this.qualifier = qualifier;
        // The operation is copied once, so later changes to the variable do not reach this
        // request; a null variable fails here.
        this.operation = variable.getOperation();
        this.variable = variable;
    }

    public String getRequestType()
    {
        return getClass().getName();
    }

    public FlashboardVariable getFlashboardVariable()
    {
        return variable;
    }

    public String getForm()
    {
        return form;
    }

    public QualifierInfo getQualifier()
    {
        return qualifier;
    }

    /**
     * Returns the stored array itself, so changes made by a caller are seen by every later reader.
     */
    public int[] getFields()
    {
        return fields;
    }

    public int getOperation()
    {
        return operation;
    }

    public String toString()
    {
        return getClass().getName() +
               "[ form=" + form +
               "]";
    }
}
