/*
 * onHandle carries AppParams' notices as action and value strings, and the four boolean queries
 * decide, case by case, whether AppParams runs its own handling.
 */
package com.jalvotra.mypubli.jdk;

/**
 * Implemented by the activity that shows the ads. AppParams hands it its notices through onHandle
 * and asks it whether it handles an upgrade, a new version, a new package or a promoted app itself
 * (true) or leaves it to AppParams (false).
 */
public interface PubliInterface
{
	public void onHandle(AppParams sender, String action, String value);
	public boolean needUpgrade();
	public boolean upgradeAvailable();
	public boolean newPackage(String appName);
	public boolean promoteApp(String appName);
}
