/*
 * Callbacks told whether loading sponsors succeeded, with a failure message otherwise.
 */
package net.dorsara.caeii.tasks.sponsors;

public interface FetchSponsorsHandler {
    public void sponsorsSuccessful();

    public void sponsorsFailed(String message);
}
