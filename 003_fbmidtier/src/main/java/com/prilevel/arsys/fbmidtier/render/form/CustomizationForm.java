/*
 * Base for HTML customization pages. It holds the request, the flashlet parameters and a private
 * copy of the URL properties. Subclasses write the page through three writers: head content, body
 * tag and body content. createInstance always returns a FlatCustomizationForm.
 */
package com.prilevel.arsys.fbmidtier.render.form;

import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.goat.GoatException;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public abstract class CustomizationForm
{
    private HttpServletRequest request;
    protected FlashletParameters fp;
    private Properties urlProps;

    public static CustomizationForm createInstance(HttpServletRequest request, FlashletParameters fp,
                                                   Properties urlProps) throws GoatException
    {
        return new FlatCustomizationForm(request, fp, urlProps);
    }

    protected CustomizationForm(HttpServletRequest request, FlashletParameters fp, Properties urlProps)
    {
        this.request = request;
        this.fp = fp;
        // Cloned so that a subclass can remove entries from its copy without changing the caller's
        // Properties.
        this.urlProps = (Properties) urlProps.clone();
    }

    protected HttpServletRequest getRequest()
    {
        return request;
    }

    protected FlashletParameters getFlashletParameters()
    {
        return fp;
    }

    protected Properties getURLProperties()
    {
        return this.urlProps;
    }

    /**
     * Each writer prints straight to the given writer; a subclass's body can depend on script
     * written by its head.
     */
    public abstract void writeHeadContent(java.io.PrintWriter out) throws GoatException;

    public abstract void writeBodyTag(java.io.PrintWriter out) throws GoatException;

    public abstract void writeBodyContent(java.io.PrintWriter out) throws GoatException;
}
