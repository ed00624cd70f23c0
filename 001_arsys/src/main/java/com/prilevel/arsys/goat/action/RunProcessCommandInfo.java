/*
 * Splits the command text with one regex when the object is built; the first word becomes the
 * command, and the remaining words stay in order as the arguments.
 */
package com.prilevel.arsys.goat.action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A process command read into its command and its arguments (separated by blanks; "quoted"
 * arguments may hold blanks).
 */
public class RunProcessCommandInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Group 1 is the inside of a quoted word and group 2 is a run of non-blanks; for example, run
	 * "a b" c gives the command run and the arguments [a b, c].
	 */
	private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	private final String mCommand;
	private final List<String> mArguments = new ArrayList<String>();

	public RunProcessCommandInfo(String process) {
		Matcher m = WORD.matcher(process == null ? "" : process);
		while (m.find()) {
			mArguments.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		// Null or blank text gives an empty command and no arguments; the argument list is mutable
		// and returned live by getArguments.
		mCommand = mArguments.isEmpty() ? "" : mArguments.remove(0);
	}

	public String getCommand() {
		return mCommand;
	}

	public List<String> getArguments() {
		return mArguments;
	}

	@Override
	public String toString() {
		return "RunProcessCommandInfo [command=" + mCommand + ", arguments=" + mArguments + "]";
	}
}
