/*
 * Wraps FormResource.getFormJSONBody as an AspectJ around-closure so the cache aspect can call it
 * on a miss.
 */
package com.prilevel.arsys.rest;

import com.prilevel.arsys.rest.domain.ViewMode;
import com.prilevel.arsys.rest.service.FormService;

import org.aspectj.runtime.internal.AroundClosure;

public class FormJSONClosure extends AroundClosure
{
    public FormJSONClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // State holds the resource and service; args must be server, form, view, mode and
        // criteria, the order IFormServiceCacheAspect passes.
        return FormResource.getFormJSONBody((com.prilevel.arsys.rest.FormResource)state[0], (FormService)state[1], (String)args[0], (String)args[1], (String)args[2], (ViewMode)args[3], (FormService.MetadataCriteria)args[4]);
    }
}
