package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.plugincontainer.DefinitionKey;
import com.prilevel.arsys.plugincontainer.LocaleService;
import com.prilevel.arsys.plugincontainer.LocalizedStringID;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.plugin.SessionInfo;
import com.prilevel.arsys.visualizer.util.XMLWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple replacement for ResourceBundles.  We use this to encapsulate
 * all the resources which might be localized.
 */
public class MessageCatalog
{
    /**
     * Only messages 1 through 30 are looked up for localization; 31 to 39 always keep their
     * built-in English text.
     */
    private static final int MESSAGE_END = 30;

        // map for caching resources
    private static Map<String, MessageCatalog> MServerResourceMap = Collections.synchronizedMap(new HashMap<String, MessageCatalog>());


        // Our list of messages - the first MESSAGE_END can be localized
    private final Message[] mMessages = {
        new Message(1, "Vertex definition stylelist definition missing name/value"),
        new Message(2, "Initializing component, Menu without Label"),
        new Message(3, "Document name not found"),
        new Message(4, "Objectlist missing Type information"),
        new Message(5, "Image without id/src"),
        new Message(6, "Error during load document"),
        new Message(7, "Cannot create Event Dispatcher"),
        new Message(8, "Error during loading document"),
        new Message(9, ""),
        new Message(10, "Type definition stylelist missing name/value. This style is being ignored"),
        new Message(11, "Object missing name/id. Object not added to list"),
        new Message(12, "Drag/Drop failed"),
        new Message(13, "Event type not found. This event and it's actions are being skipped."),
        new Message(14, "Action type not found. This action is not being added."),
        new Message(15, "Control type missing. Control not added."),
        new Message(16, "Control Label not specified"),
        new Message(17, "Failure during loading new document"),
        new Message(18, "Error during component details display"),
        new Message(19, "List type not found. List not added."),
        new Message(20, "Error while loading Message Catalog."),
        new Message(21, "Properties"),
        new Message(22, "Object List"),
        new Message(23, "Property"),	
        new Message(24, "Value"),	
		new Message(25, "Messages"),
		new Message(26, "Sequenced Objects for"),		
        new Message(27, "Delete Selected Components?"),		
        new Message(28, "Confirm Delete"),		
        new Message(29, "Yes"),		
        new Message(30, "No"),		
        new Message(31, "Delete Shape"), // Shape
        new Message(32, "Join Shapes"), // Edge
        new Message(33, "ERROR"),
        new Message(34, "WARNING"),
        new Message(35, "Multi-selection not allowed when diagram is read only"),
        new Message(36, "Selection is not be a valid join"),
        new Message(37, "Palette"),
        new Message(38, "Minimize"),
        new Message(39, "Maximize")
    };


    /**
     * setMessages
     * @param ls The locale service used to look up localized strings.
     * @param name the name for this catalog.
     */
    private void setMessages(final LocaleService ls, final String name) {
        // String IDs are 1-based to match the message IDs: index 0 asks for ID 1, index 29 for ID
        // 30.
        LocalizedStringID[] msgIDs = new LocalizedStringID[MESSAGE_END];
        DefinitionKey dk = new DefinitionKey(name, "Messages");

        for (int ii = 0; ii < MESSAGE_END; ii++) {
            msgIDs[ii] = new LocalizedStringID(dk, ii + 1);
        }

        String[] localizedText = null;

        // On an IOException the texts set so far stay in place.
        try {
            localizedText = ls.getLocalizedStrings(msgIDs);
        } catch (IOException e) {
            // keep the default texts
        }

        if (localizedText != null) {
            for (int i = 0; i < localizedText.length; i++)
            {
                // localizedText[i] replaces message i+1; a null entry keeps the previous text,
                // whether default or from an earlier call.
                if (localizedText[i] != null) {
                    mMessages[i].setMessage(localizedText[i]);
                }
            }
        }
    }

    /**
     * MessageCatalog constructor that creates the message catalog
     * @param module Name of module associated with this catalog or null
     * @param ls LocaleService with which to get localized messages
     */
    private MessageCatalog(final String module, final LocaleService ls)
    {
        // Load the defaults, then let the module override them
        setMessages(ls, "DEFAULT");

        // The module lookup runs second, so its non-null strings override the DEFAULT ones and the
        // rest keep those.
        if (module != null && module.length() > 0)
        {
            setMessages(ls, module);
        }
    }


    /**
     * getKey - Returns a key for a result.
     * @param server The server name.
     * @param moduleName Name of module associated with this resource or null
     * @param locale the locale string.
     * @return the key based on the paramemeters.
     */
    private static String getKey(final String server, final String moduleName, final String locale)
    {
        // The key separates server, module and locale; e.g. server "s1", no module and locale
        // "en_US" give "MC:s1:null:en_US".
        return ("MC:" + server + ":" + moduleName + ":" +  locale).intern();
    }

    /**
     * getMessageCatalog - Gets the message catalog for a server.
     * @param server The server name.
     * @param moduleName Name of module associated with this resource or null
     * @return the message catalog for this server.
     */
    public static MessageCatalog get(final String server, final String moduleName)
    {
        MessageCatalog mc = null;

        // The locale comes from the current session, so one server and module get a separate
        // catalog per locale.
        PluginContext pc = SessionInfo.get().getContext();

        String locale = pc.getLocaleService().getLocale().toString();
        String key = getKey(server, moduleName, locale);

        // The lookup and insert share one lock, so each key gets exactly one catalog even with
        // concurrent callers; loading happens while the lock is held, so other lookups wait.
        synchronized (MServerResourceMap)
        {
            mc = MServerResourceMap.get(key);
            if (mc == null)
            {
                // going to be some loading
                mc = new MessageCatalog(moduleName, pc.getLocaleService());
                MServerResourceMap.put(key, mc);
            }
        }

        return mc;
    }

    /**
     * Converts the message list and all the elements into XML as a text block.
     * @return String
     */
    public String convertToXML() {
        XMLWriter writer = new XMLWriter();
        writer.wholeTag("messagecatalog");
        for (int i = 0; i < mMessages.length; i++) {
            writer.append(mMessages[i].converttoXML());
        }
        writer.closeTag("messagecatalog");
        return writer.toString();
    }

    /**
     * Returns the message associated with an id
     * @param mcid The message catalog id
     * @return message, if found, otherwise empty string.
     */
    public String getMessage(final String mcid) {
        int num;
        String message = "";
        if (mcid != null && mcid.length() > 0) {
            // A non-numeric ID throws NumberFormatException; IDs outside 1 to 39 give an empty
            // string. E.g. "3" returns message 3, since the array lists IDs 1 upward without gaps.
            num = Integer.parseInt(mcid);
            if (num > 0 && num <= mMessages.length) {
                message = mMessages[num - 1].getMessage();
            }
        }

        return message;
    }
    
    /**
     * Cleans out the message catalogs
     */
    public static void cleanup() {
        // Later get calls rebuild catalogs from the locale service.
        synchronized (MServerResourceMap) {
            MServerResourceMap.clear();
        }
    }
    
}
