package com.prilevel.arsys.rest;

import com.prilevel.arsys.rest.domain.ViewMode;
import com.prilevel.arsys.rest.service.FormService;

import org.aspectj.runtime.internal.AroundClosure;

public class FormResource$AjcClosure1 extends AroundClosure
{
    public FormResource$AjcClosure1(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        return FormResource.getFormJSON_aroundBody0((com.prilevel.arsys.rest.FormResource)state[0], (FormService)state[1], (String)args[0], (String)args[1], (String)args[2], (ViewMode)args[3], (FormService.MetadataCriteria)args[4]);
    }
}
