/*
 * Shows the application's events in a list and, when one is tapped, runs two background steps in
 * order before opening the event screen. A tap stores the event in selectedEvent and starts a
 * recipe fetch; its listener calls recipeSuccessful, which starts a modules fetch for the same
 * stored event, and modulesSuccessful then passes that event to EventActivity in the intent. A
 * failure at either step is only logged, so the user stays on the list.
 */
package net.dorsara.caeii.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.adapters.EventAdapter;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.tasks.modules.FetchModulesHandler;
import net.dorsara.caeii.tasks.modules.FetchModulesTask;
import net.dorsara.caeii.tasks.modules.FetchModulesTaskCompleteListener;
import net.dorsara.caeii.tasks.recipe.FetchRecipeHandler;
import net.dorsara.caeii.tasks.recipe.FetchRecipeTask;
import net.dorsara.caeii.tasks.recipe.FetchRecipeTaskCompleteListener;

public class DashboardActivity extends ListActivity implements FetchRecipeHandler, FetchModulesHandler {

    // Identifier for selected event in bundle
    public static final String SELECTED_EVENT_IDENTIFIER = "EventIdentifier";

    // Title
    public static final String TITLE = "Eventos";

    // Model
    private ArrayList<Event> events;

    // Adapter for rendering the list
    private EventAdapter eventAdapter;

    // Selected event
    private Event selectedEvent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dashboard);

        // Events come from the application object, and the click handler below looks a tap up in
        // this same list by its position.
        events = ((AttenderConfig)getApplication()).enumerate();
        eventAdapter = new EventAdapter(this, events);
        setListAdapter(eventAdapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /** When an item is pressed its onItemClick() method is performed */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Event e = events.get(position);
                loadEvent(e);
            }
        });

        setupActionBar(); // Action bar operational

    }

    public void loadEvent (Event ev) {

        // Stored before the fetch starts because the later callbacks take no event argument and
        // read this field instead; a second tap before they finish replaces it.
        selectedEvent = ev;

        FetchRecipeTask frt = new FetchRecipeTask(this, new FetchRecipeTaskCompleteListener(this));
        frt.execute(ev);

    }

    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
     public boolean onPrepareOptionsMenu(Menu menu){
         super.onPrepareOptionsMenu(menu);
         // The title is reset every time the menu is prepared, not only at creation.
         setTitle(DashboardActivity.TITLE);
         return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            // The Up button returns to this activity's parent in the same task and reports the
            // click as handled.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    /**
     * Recipe exists, now we must fetch the modules
     */
    @Override
    public void recipeSuccessful() {
        // Runs with the event chosen by the last tap, since the recipe callback carries no event
        // of its own.
        FetchModulesTask fmt = new FetchModulesTask(this, new FetchModulesTaskCompleteListener(this));
        fmt.execute(selectedEvent);
    }

    @Override
    public void recipeFailed(String recipeError) {
        Log.v("Error", recipeError);
    }

    /**
     * Modules fetched, navigate to EventActivity
     */
    @Override
    public void modulesSuccessful() {
        Intent intent = new Intent(this, EventActivity.class);
        // The key is the one EventActivity reads back in onCreate and writes again in
        // onSaveInstanceState.
        intent.putExtra(SELECTED_EVENT_IDENTIFIER, selectedEvent);
        startActivity(intent);
    }

    @Override
    public void modulesFailed(String modulesError) {
        Log.v("Error", modulesError);
    }

}
