/*
 * Describes how a visualizer view behaves: header and footer control areas, a read-only flag, a
 * diagram and a set of named properties. convertToXML writes these in a fixed order: header,
 * footer, an optional empty readonly element, the diagram's own XML, then a proplist.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IBehavior;
import com.prilevel.arsys.visualizer.types.IControlArea;
import com.prilevel.arsys.visualizer.types.IDiagram;
import com.prilevel.arsys.visualizer.util.XMLWriter;

import java.util.Iterator;
import java.util.Properties;

/**
 * The BehaviorImpl class implements the IBehavior interface.
 */
public class BehaviorImpl implements IBehavior
{
	private final IControlArea mHeader = new ControlAreaImpl();

	private final IControlArea mFooter = new ControlAreaImpl();

	private boolean mReadOnly = false;

	/**
	 * Written out as the proplist; hideLeftPanel and showLeftPanel are the only methods here that
	 * add entries.
	 */
	private final Properties mProps = new Properties();

	private final DiagramImpl mDiagram = new DiagramImpl();

	private static final String PROP_LEFTPANEL_VISIBILITY = "leftpanelshow";

	public IControlArea getHeader()
	{
		return mHeader;
	}

	public IControlArea getFooter()
	{
		return mFooter;
	}

	public boolean getReadOnly()
	{
		return mReadOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		mReadOnly = readOnly;
	}

	/**
	 * Stores "0" under leftpanelshow, while showLeftPanel stores "1". The key is shared, so the
	 * last call wins.
	 */
	public void hideLeftPanel()
	{
		mProps.setProperty(PROP_LEFTPANEL_VISIBILITY, "0");
	}

	public void showLeftPanel()
	{
		mProps.setProperty(PROP_LEFTPANEL_VISIBILITY, "1");
	}

	public String convertToXML()
	{
		XMLWriter writer = new XMLWriter();

		writer.wholeTag("behavior");
		writer.wholeTag("header");

		if (mHeader != null)
			writer.append(mHeader.convertToXML());
		writer.closeTag("header");

		// Write footer component.
		writer.wholeTag("footer");
		if (mFooter != null)
			writer.append(mFooter.convertToXML());
		writer.closeTag("footer");

		// Write readonly.
		if (mReadOnly)
			writer.openTag("readonly").closeOpenTag();

		writer.append(mDiagram.convertToXML());

		// write proplist
		writer.wholeTag("proplist");

		// Iterates the keys of this Properties object in hash order, so prop order in the output
		// is not fixed.
		Iterator itr = mProps.keySet().iterator();
		while (itr.hasNext())
		{
			String propname = (String) itr.next();
			assert (propname != null && propname.length() > 0);

			String propvalue = mProps.getProperty(propname);
			if (propvalue != null)
			{
				writer.openTag("prop").attr("name", propname).endTag().wholeTag(
				    "value").text(propvalue).closeTag("value").closeTag("prop");
			}

		}
		writer.closeTag("proplist");

		writer.closeTag("behavior");

		return writer.toString();
	}

	public IDiagram getDiagram()
	{
		return mDiagram;
	}
}
