/*
 * A mutable, Parcelable model of one event: a static factory and an update method hand the JSON
 * work to EventJsonAdapter, while the setters let that adapter fill the fields. The parcel
 * constructor and writeToParcel mirror each other field by field, so an event can be put into an
 * Intent or Bundle and rebuilt on another screen with the same values, including a design that may
 * still be null. Many fields have a setter but no getter here, so the parcel is the only way this
 * class hands them on.
 */
package net.dorsara.caeii.models;

import android.os.Parcel;
import android.os.Parcelable;

import net.dorsara.caeii.utils.EventJsonAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents an event of the account. Login fills only id, api key, name and status;
 * the recipe fills the rest.
 */
public class Event implements Parcelable {

    /**
     * The event's id, zero on an event made by the no-argument constructor until setId runs.
     */
    private int id;

    /**
     * The recipe version, compared with the one stored in shared preferences.
     */
    private int version;

    private String name;

    private String description;

    /**
     * Start and end dates, kept as the strings the service sends.
     */
    private String fromDate;

    private String toDate;

    private String URL;

    private String placeName;

    private String street;

    private String city;

    private String state;

    private String postalCode;

    private String country;

    private String ticketsURL;

    private int statusCode;

    private String status;

    /**
     * The key sent as "api_key" with every request for this event.
     */
    private String apiKey;

    /**
     * Null until a recipe has been applied.
     */
    private DesignConfiguration design;

    /**
     * Leaves the strings and the design null and the ints zero until set.
     */
    public Event() {
    }

    /**
     * Builds an event with the basic fields of the login response (id, api key, name and status).
     *
     * @param json the JSONObject of one event.
     * @return the new event.
     * @throws JSONException when one of those keys is missing.
     */
    public static Event createFromBasicJSON(JSONObject json) throws JSONException {
        // Delegates wholly to EventJsonAdapter; a JSONException from it reaches the caller
        // unchanged, so no partly built event is ever returned.
        return EventJsonAdapter.createBasicEvent(json);
    }

    /**
     * Applies the values of a recipe to this event. A missing key is logged and stops the update
     * there, so the fields set before it keep their new values.
     *
     * @param recipe the JSONObject of the recipe.
     */
    public void updateEventWithRecipe(JSONObject recipe) {
        try {
            // The method returns normally whether the recipe was applied in full or only in part,
            // so callers cannot tell the two apart.
            EventJsonAdapter.updateEventValues(this, recipe);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an Event instance based on a parcel
     *
     * @param in the source parcel
     */
    public Event(Parcel in) {
        // Reads fields in the same order writeToParcel writes them.
        id = in.readInt();
        version = in.readInt();
        name = in.readString();
        description = in.readString();
        fromDate = in.readString();
        toDate = in.readString();
        URL = in.readString();
        placeName = in.readString();
        street = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
        country = in.readString();
        ticketsURL = in.readString();
        // statusCode is an int between strings; reading it with readString here would shift every
        // later field by one.
        statusCode = in.readInt();
        status = in.readString();
        apiKey = in.readString();
        // The class loader of DesignConfiguration lets the parcel rebuild that type, and
        // readParcelable gives back null when a null design was written.
        design = in.readParcelable(DesignConfiguration.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of Event(Parcel); a new field must be added at
        // the same place in both.
        dest.writeInt(id);
        dest.writeInt(version);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(fromDate);
        dest.writeString(toDate);
        dest.writeString(URL);
        dest.writeString(placeName);
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
        dest.writeString(country);
        dest.writeString(ticketsURL);
        dest.writeInt(statusCode);
        dest.writeString(status);
        dest.writeString(apiKey);
        // writeParcelable also carries a null design, as on an event built at login.
        dest.writeParcelable(design, flags);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild events, and arrays of them,
     * from a parcel.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setTicketsURL(String ticketsURL) {
        this.ticketsURL = ticketsURL;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Replaces the design outright; passing null leaves the event without a design again.
     */
    public void setDesign(DesignConfiguration design) {
        this.design = design;
    }
}
