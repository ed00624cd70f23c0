/*
 * Builds an ALEventMapping from a list of active links: it sorts a copy by execution order and
 * then name, records each link's definition by name, and files its name under every form event and
 * field event its options name.
 */
package com.prilevel.arsys.rest.util;

import com.prilevel.arsys.goat.ExecutionEvent;
import com.prilevel.arsys.rest.domain.ALEventMapping;
import com.prilevel.arsys.rest.domain.Activelink;
import com.prilevel.arsys.rest.domain.ExecutionOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps the events of a form and its fields to the active links they run, in execution order.
 */
public class ALEventMapBuilder {

	public static ALEventMapping buidEventMap(List<Activelink> activelinks) {
		ALEventMapping mapping = new ALEventMapping();
		Map<String, Activelink> definitions = new LinkedHashMap<String, Activelink>();
		// Sorting a copy leaves the caller's list untouched. Example: A (order 5), B (order 0) and
		// C (order 5) come out as B, A, C. Every link must have execution options, or the sort
		// throws.
		List<Activelink> ordered = new ArrayList<Activelink>(activelinks);
		ordered.sort(Comparator.comparing((Activelink al) -> al.getExecutionOptions().getExecutionOrder())
				.thenComparing(Activelink::getName));
		for (Activelink al : ordered) {
			// A repeated name replaces the earlier definition but keeps its first position in the
			// map.
			definitions.put(al.getName(), al);
			ExecutionOptions options = al.getExecutionOptions();
			Map<String, Set<String>> formEvents = mapping.getAlMap().getFormEvents();
			for (String event : options.getFormLevelOptions() == null ? new ArrayList<String>() : options.getFormLevelOptions()) {
				add(formEvents, event, al);
			}
			if (options.getInterval() > 0) {
				// With a positive interval, the link also runs on the event named at index 13 of
				// MEventNames.
				add(formEvents, ExecutionEvent.MEventNames[13], al);
			}
			if (options.getControlFieldId() != 0) {
				add(fieldEvents(mapping, options.getControlFieldId()), ExecutionEvent.MEventNames[14], al);
			}
			for (String event : options.getFieldLevelOptions() == null ? new ArrayList<String>() : options.getFieldLevelOptions()) {
				add(fieldEvents(mapping, options.getFieldId()), event, al);
			}
		}
		mapping.setAlDef(definitions);
		return mapping;
	}

	private static Map<String, Set<String>> fieldEvents(ALEventMapping mapping, long fieldId) {
		return mapping.getAlMap().getFieldEvents().computeIfAbsent(fieldId, id -> new LinkedHashMap<String, Set<String>>());
	}

	private static void add(Map<String, Set<String>> events, String event, Activelink al) {
		// The LinkedHashSet keeps names in execution order and lists a link only once per event.
		events.computeIfAbsent(event, e -> new LinkedHashSet<String>()).add(al.getName());
	}
}
