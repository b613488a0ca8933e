package net.dorsara.caeii.application;

import android.app.Application;

import com.parse.Parse;

import java.util.ArrayList;
import java.util.HashMap;

import net.dorsara.caeii.models.About;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Map;
import net.dorsara.caeii.models.Session;
import net.dorsara.caeii.models.Social;
import net.dorsara.caeii.models.Speaker;
import net.dorsara.caeii.models.Sponsor;
import net.dorsara.caeii.models.Track;

/**
 * The application object. It holds the account's events and the data of the open event's
 * modules, so screens reuse what was fetched before.
 */
public class AttenderConfig extends Application {

    private static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    private static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    /**
     * The account's events, in the order the login response lists them.
     */
    private ArrayList<Event> events = new ArrayList<Event>();

    /**
     * Sessions and tracks stay null until fetched, which tells the schedule to fetch them.
     */
    private ArrayList<Session> _sessionsList;

    private ArrayList<Track> _tracksList;

    /**
     * Ids of the tracks filtered out of the schedule; null until a filter is applied.
     */
    private ArrayList<Integer> _filters;

    /**
     * Speakers indexed by id. The same map is always returned, so holders see later additions.
     */
    private HashMap<Integer, Speaker> _speakers = new HashMap<Integer, Speaker>();

    private ArrayList<Sponsor> _sponsors = new ArrayList<Sponsor>();

    private Social _social;

    private ArrayList<Map> _maps = new ArrayList<Map>();

    /**
     * Null until fetched.
     */
    private About _about;

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY);
    }

    public void addEvent(Event event) {
        events.add(event);
    }

    /**
     * Returns the list itself, so it shows events added later.
     */
    public ArrayList<Event> enumerate() {
        return events;
    }

    public ArrayList<Session> get_sessionsList() {
        return _sessionsList;
    }

    public void set_sessionsList(ArrayList<Session> _sessionsList) {
        this._sessionsList = _sessionsList;
    }

    public ArrayList<Track> get_tracksList() {
        return _tracksList;
    }

    public void set_tracksList(ArrayList<Track> _tracksList) {
        this._tracksList = _tracksList;
    }

    public ArrayList<Integer> get_filters() {
        return _filters;
    }

    public void set_filters(ArrayList<Integer> _filters) {
        this._filters = _filters;
    }

    /**
     * Adds the speaker under its id, replacing a speaker with the same id.
     */
    public void addSpeaker(Speaker speaker) {
        _speakers.put(speaker.getId(), speaker);
    }

    public HashMap<Integer, Speaker> getSpeakersList() {
        return _speakers;
    }

    /**
     * Returns the speakers in a new list, in no particular order.
     */
    public ArrayList<Speaker> enumerateSpeakers() {
        return new ArrayList<Speaker>(_speakers.values());
    }

    public boolean isSpeakersEmpty() {
        return _speakers.isEmpty();
    }

    public ArrayList<Sponsor> get_sponsors() {
        return _sponsors;
    }

    public void set_sponsors(ArrayList<Sponsor> _sponsors) {
        this._sponsors = _sponsors;
    }

    public boolean isSponsorsEmpty() {
        return _sponsors.isEmpty();
    }

    public Social get_social() {
        return _social;
    }

    public void set_social(Social _social) {
        this._social = _social;
    }

    public ArrayList<Map> get_maps() {
        return _maps;
    }

    public void set_maps(ArrayList<Map> _maps) {
        this._maps = _maps;
    }

    public boolean isMapsEmpty() {
        return _maps.isEmpty();
    }

    public About get_about() {
        return _about;
    }

    public void set_about(About _about) {
        this._about = _about;
    }

    public boolean isAboutEmpty() {
        return _about == null;
    }
}
