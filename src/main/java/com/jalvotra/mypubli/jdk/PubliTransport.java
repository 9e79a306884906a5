/*
 * Holds the fields Gson fills from the ad server's answer; keys absent from the JSON leave null,
 * or 0 for versio, and only getters are offered.
 */
package com.jalvotra.mypubli.jdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson answer of the ad server to getApp: the networks as
 * bannerNet:bannerId:interstitialNet:interstitialId, the package that replaces this one, the
 * version to upgrade to and the variables as name=value lines.
 */
public class PubliTransport
{
	@Expose private String publiNetwork = null;
	/**
	 * Mapped from the JSON key package, which is a Java keyword and can't name a field.
	 */
	@Expose @SerializedName("package") private String packageName = null;
	@Expose private int versio = 0;
	@Expose private String variables = null;
	
	public String getPubliNetwork() { return publiNetwork; }
	public String getPackage() { return packageName; }
	public int getVersio() { return versio; }
	public String getVariables() { return variables; }
}
