/* Stands in for an application's visualizer module (a JAR the server hands to the visualizer plugin): its objects. */
package com.zaldetra.sample.visualizer;

import com.prilevel.arsys.visualizer.types.IEvent;
import com.prilevel.arsys.visualizer.types.IFlag;
import com.prilevel.arsys.visualizer.types.IObject;
import com.prilevel.arsys.visualizer.types.IProperty;
import com.prilevel.arsys.visualizer.types.ITypeInfo;

import java.util.ArrayList;
import java.util.List;

/** An entry of the sample object form, as a diagram object of a server-defined type. */
public class SampleObject implements IObject {

    private final ITypeInfo type;
    private final String name;
    private final String id;
    private final List<IProperty> properties = new ArrayList<>();
    private final List<IEvent> events = new ArrayList<>();
    private final List<IFlag> flags = new ArrayList<>();

    public SampleObject(ITypeInfo type, String name, String id) {
        this.type = type;
        this.name = name;
        this.id = id;
    }

    public ITypeInfo getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getID() {
        return id;
    }

    public void addProperty(IProperty property) {
        properties.add(property);
    }

    public void deleteProperty(IProperty property) {
        properties.remove(property);
    }

    public IProperty[] getProperties() {
        return properties.toArray(new IProperty[0]);
    }

    public void addEvent(IEvent event) {
        events.add(event);
    }

    public List getEventList() {
        return events;
    }

    public void addFlag(IFlag flag) {
        flags.add(flag);
    }

    public List getFlagList() {
        return flags;
    }
}
