/*
 * Shows one speaker's name, title, Twitter handle and bio, with the bio scrollable inside its text
 * view.
 */
package net.dorsara.caeii.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dorsara.caeii.R;
import net.dorsara.caeii.models.Speaker;

public class SpeakerDetailFragment extends Fragment {

	/**
	 * Not stored in the arguments bundle, so it exists only on the instance setSpeaker was called
	 * on.
	 */
	private Speaker speaker;

	public SpeakerDetailFragment() {
	}
	
	/**
	 * Must be called before the view is created, because onCreateView reads the speaker without a
	 * null check.
	 */
	public void setSpeaker(Speaker s){
		speaker = s;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getActivity().setTitle(
				getResources().getString(R.string.nav_speaker_detail_module));
		View rootView = inflater.inflate(R.layout.activity_speaker_detail,
				container, false);

		TextView txtName = (TextView) rootView
				.findViewById(R.id.txt_name_speaker);
		TextView txtTitle = (TextView) rootView
				.findViewById(R.id.txt_title_speaker);
		TextView txtTwitter = (TextView) rootView
				.findViewById(R.id.txt_twitter_speaker);
		TextView txtBio = (TextView) rootView
				.findViewById(R.id.txt_bio_speaker);

		// Configure the view
		txtName.setText(speaker.getName());
		txtTitle.setText(speaker.getTitle());
		txtTwitter.setText(speaker.getTwitter());
		txtBio.setText(speaker.getBio());
		txtBio.setMovementMethod(new ScrollingMovementMethod());

		return rootView;
	}
}
