/*
 * Adapts the task callback to a FetchParseTaskHandler: a non-null list goes to parseSuccessful,
 * and null, which the task returns when the query threw, goes to parseFailed with a null message.
 */
package net.dorsara.caeii.tasks.parseTask;

import com.parse.ParseObject;

import java.util.List;

import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;

public class FetchParseTaskCompleteListener implements
		AsyncTaskCompleteListener<List<ParseObject>>{
	private FetchParseTaskHandler _parseTaskHandler;
	
	public FetchParseTaskCompleteListener(FetchParseTaskHandler parseTaskHandler) {
		_parseTaskHandler = parseTaskHandler;
	}

	@Override
	public void onTaskCompleted(List<ParseObject> result) {
		if(result != null){
			_parseTaskHandler.parseSuccessful(result);
		}else{
			_parseTaskHandler.parseFailed(null);
		}
	}
}
