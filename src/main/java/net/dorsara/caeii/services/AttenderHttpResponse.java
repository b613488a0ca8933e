/*
 * Holds the HTTP status code and body text of one request; invokeService fills it through the
 * setters.
 */
package net.dorsara.caeii.services;

public class AttenderHttpResponse {
	private int _responseCode;
	private String _responseText;

	/**
	 * Leaves the code at 0 and the text null until the setters run, which is what a failed request
	 * returns.
	 */
	public AttenderHttpResponse() {

	}

	public AttenderHttpResponse(int responseCode, String responseText) {
		this.set_responseCode(responseCode);
		this.set_responseText(responseText);
	}

	public int get_responseCode() {
		return _responseCode;
	}

	public void set_responseCode(int _responseCode) {
		this._responseCode = _responseCode;
	}

	public String get_responseText() {
		return _responseText;
	}

	public void set_responseText(String _responseText) {
		this._responseText = _responseText;
	}
}
