/*
 * Sends a back-channel request string to the handler registered for its type. The string is split
 * into type, request class name and JSON body. The class is loaded and the JSON is unmarshalled
 * into it by JAXB, set up for JSON with a root element. The handler's process then runs on the
 * result, and its response emitter is optionally written out with Jackson. Server errors keep
 * their status, while load, bind and write failures become a GoatException naming the type.
 */
package com.prilevel.arsys.backchannel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zaldetra.arsys.api.ARException;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.rest.domain.BackChannelRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Map;
import java.util.function.Supplier;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

/**
 * Runs back-channel requests. A request comes as "type/request class/request JSON" (the JSON with
 * its root element, as BackChannelService writes it); the handler of the type runs it.
 */
public class NDXFactory {

	/**
	 * Each call gets a fresh handler from its supplier, so no two requests share an emitter.
	 */
	private static final Map<String, Supplier<NDXRequest>> HANDLERS = Map.of("GetEntry", NDXGetEntry::new,
			"GetTableEntryList", NDXGetTableEntryList::new);

	/**
	 * The request after it ran, or null for a type that has no handler. Its response is also
	 * written to out as JSON when out is given.
	 */
	public static NDXRequest handleRequest(String wad, OutputStream out) throws GoatException {
		// The limit of 3 keeps any '/' inside the JSON body in the third part. A string with fewer
		// than two slashes yields fewer parts and is treated like an unknown type.
		String[] parts = wad.split("/", 3);
		Supplier<NDXRequest> handler = parts.length < 3 ? null : HANDLERS.get(parts[0]);
		if (handler == null) {
			return null;
		}
		NDXRequest request = handler.get();
		try {
			// The class is loaded without being initialized, and asSubclass throws
			// ClassCastException unless the class extends BackChannelRequest.
			Class<? extends BackChannelRequest> type = Class.forName(parts[1], false, NDXFactory.class.getClassLoader())
					.asSubclass(BackChannelRequest.class);
			Unmarshaller unmarshaller = JAXBContext.newInstance(type).createUnmarshaller();
			unmarshaller.setProperty("eclipselink.media-type", "application/json");
			unmarshaller.setProperty("eclipselink.json.include-root", true);
			// Exceptions thrown by process also land in these catch blocks, so a failed cast
			// inside a handler surfaces as a GoatException.
			request.process(unmarshaller.unmarshal(new StreamSource(new StringReader(parts[2])), type)
					.getValue());
			if (out != null) {
				new ObjectMapper().writeValue(out, request.getResponcEmitter());
			}
		} catch (ARException e) {
			throw new GoatException(e);
		} catch (ClassNotFoundException | JAXBException | ClassCastException | IOException e) {
			throw new GoatException("Cannot run back-channel request " + parts[0], e);
		}
		return request;
	}
}
