package net.dorsara.caeii.tasks.login;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.util.WeakHashMap;

import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.services.AttenderHttpClient;
import net.dorsara.caeii.services.AttenderHttpResponse;
import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async login task
 */
public class LoginUserTask extends AsyncTask<String, Integer, Boolean> {

    public static final String TAG = "LoginTask";

    private Context context;
    private AsyncTaskCompleteListener<Boolean> listener;

    /**
     * Set only when a 200 reply carries an error field; stays null on other statuses and on parse
     * errors.
     */
    public String authError;

    /**
     * Initialize a new instance of the LoginUserTask class
     * @param context Current application context
     * @param listener The object that listens to the response of this task
     */
    public LoginUserTask(Context context, AsyncTaskCompleteListener<Boolean> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... credentials) {

        // Expects execute(email, password) in that order; fewer than two arguments throws.
        String email = credentials[0];
        String pass = credentials[1];

        return loginUser(email, pass);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The listener sees only the Boolean; read authError for the server's reason.
        listener.onTaskCompleted(result);
    }

    /**
     * Sends the login credentials to the Attender getEvent service
     *
     * @param email The registered e-mail
     * @param pass The registered password
     * @return If success authentication and data processing
     */
    public Boolean loginUser(String email, String pass) {

        boolean result = false;

        // Prepare authentication parameters
        WeakHashMap<String, String> credentials = new WeakHashMap<String, String>();
        credentials.put("email", email);
        credentials.put("password", pass);

        // Invoke getEvent service
        AttenderHttpResponse response = AttenderHttpClient.invokeService(
                context,
                "https://app.eventservice.example/api/v3/getEvent",
                credentials,
                AttenderHttpClient.POST,
                null
        );

        // Any status other than 200 returns false without reading the body.
        if (response.get_responseCode() == 200) {
            try {
                JSONObject loginJson = new JSONObject(response.get_responseText());
                // A 200 reply can still carry an error field, which counts as a failed login.
                if (loginJson.has("error")) {
                    authError = loginJson.getString("error");
                } else {
                    JSONArray events = loginJson.getJSONArray("events");
                    // Events are added to AttenderConfig one by one, which needs context to be an
                    // Activity whose application is AttenderConfig. A JSON error partway leaves
                    // earlier events added but returns false.
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject jsonEvent = events.getJSONObject(i);
                        ((AttenderConfig)((Activity)context).getApplication()).addEvent(
                                Event.createFromBasicJSON(jsonEvent)
                        );
                    }
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
