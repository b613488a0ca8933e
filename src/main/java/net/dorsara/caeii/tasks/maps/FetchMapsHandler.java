package net.dorsara.caeii.tasks.maps;

/**
 * Receives the maps download outcome through FetchMapsTaskCompleteListener.
 */
public interface FetchMapsHandler {

    /**
     * Handles successful maps download
     */
    void mapsSuccessful();

    /**
     * Handles failed maps download
     *
     * @param msg Explanation of failed maps download
     */
    void mapsFailed(String msg);

}
