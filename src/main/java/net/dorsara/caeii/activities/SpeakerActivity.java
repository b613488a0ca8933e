package net.dorsara.caeii.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import net.dorsara.caeii.R;
import net.dorsara.caeii.fragments.SpeakerDetailFragment;
import net.dorsara.caeii.fragments.SpeakersFragment;
import net.dorsara.caeii.models.Speaker;

/**
 * Hosts SpeakerDetailFragment for the speaker picked in SpeakersFragment.
 */
public class SpeakerActivity extends FragmentActivity {

    public static final String TAG = "SpeakerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Speaker speaker = getIntent().getParcelableExtra(SpeakersFragment.SPEAKER_SELECTED);

        // A recreated activity already holds the restored fragment. It keeps its speaker only in a
        // field, so it gets the speaker again before its view is created.
        SpeakerDetailFragment fragment = (SpeakerDetailFragment) getSupportFragmentManager()
                .findFragmentById(R.id.speaker_container);
        if (fragment == null) {
            fragment = new SpeakerDetailFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.speaker_container, fragment).commit();
        }
        fragment.setSpeaker(speaker);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
