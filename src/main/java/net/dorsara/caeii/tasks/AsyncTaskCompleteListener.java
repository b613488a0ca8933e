package net.dorsara.caeii.tasks;

/**
 * The purpose of this interface is to define an onTaskCompleted method that
 * will be called from those classes interested about the results of an AsyncTask
 *
 * @param <T> Parameter type
 */
public interface AsyncTaskCompleteListener<T> {

    /**
     * Called on the UI thread from onPostExecute with the task's result.
     */
    public void onTaskCompleted(T result);
}
