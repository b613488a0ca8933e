package net.dorsara.caeii.tasks.parseTask;

import com.parse.ParseObject;

import java.util.List;

/**
 * Callbacks that receive a FetchParseTask outcome: the fetched objects or a failure.
 */
public interface FetchParseTaskHandler {
	void parseSuccessful(List<ParseObject> result);
	void parseFailed(String error);
	
}
