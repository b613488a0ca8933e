/*
 * Runs a Parse query on one class name off the main thread and hands the matching objects, or null
 * when the query throws, to the listener on the UI thread. The class name comes as the first
 * execute argument. The equality filter, ascending sort key and include key given at construction
 * shape the query in fetchParse, and each one left null is simply not applied.
 */
package net.dorsara.caeii.tasks.parseTask;

import android.content.Context;
import android.os.AsyncTask;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Map;

import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;

public class FetchParseTask extends AsyncTask<String, Integer, List<ParseObject>> {

	/* Debug information */
	@SuppressWarnings("unused")
	public static final String TAG = FetchParseTask.class.getSimpleName();

	/* Handle context and get value of listener */
	private Context context;
	private AsyncTaskCompleteListener<List<ParseObject>> listener;
    private String _orderBy;
    private String _include;
    /**
     * Key/value pair for one whereEqualTo filter; the key is cast to String when the query is
     * built, so it must be a String.
     */
    private Map.Entry _where;

	/**
	 * Builds a plain query with no sort, include or filter; _where keeps its default null.
	 */
	public FetchParseTask(Context context,
                          AsyncTaskCompleteListener<List<ParseObject>> listener) {
		this.context = context;
		this.listener = listener;
        _orderBy = null;
        _include = null;
	}

    public FetchParseTask(Context context,
                          AsyncTaskCompleteListener<List<ParseObject>> listener,
                          Map.Entry where,
                          String orderBy,
                          String include) {
        this.context = context;
        this.listener = listener;
        this._orderBy = orderBy;
        this._include = include;
        this._where = where;
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
		
	/**
	 * Only the first argument is read, so execute must be given at least one table name.
	 */
	protected List<ParseObject> doInBackground(String... parseTable) {
        return fetchParse(parseTable[0]);
	}

	@Override
	protected void onPostExecute(List<ParseObject> result) {
		super.onPostExecute(result);
		// Runs on the UI thread; a null result means the query failed, which
		// FetchParseTaskCompleteListener turns into parseFailed.
		listener.onTaskCompleted(result);
	}
	
	private List<ParseObject> fetchParse(String parseTable) {
        List<ParseObject> response = null;
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(parseTable);
        if (_orderBy != null) {
            query.orderByAscending(_orderBy);
        }
        if (_include != null) {
            query.include(_include);
        }
        if (_where != null) {
            // Adds a single equality condition only; a second condition is not possible with this
            // one field.
            query.whereEqualTo((String) _where.getKey(), _where.getValue());
        }
        try {
            // find blocks until the server answers, which is why this runs in doInBackground; on
            // ParseException the trace is printed and response stays null.
            response = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return response;
	}

}
