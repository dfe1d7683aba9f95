/* Stand-in for the NPAW Youbora lib6 analytics SDK (not served here): only the members the app calls.
 * A plain holder of the analytics options. */
package com.npaw.youbora.lib6.plugin;

/**
 * Holds the analytics options as plain fields, each read and written through its own getter and
 * setter with no checking, so a setter stores any value it is given, null included; before any
 * setter runs, every string option is null, autoStart is true and the three parse flags are false.
 */
public class Options {
    private String accountCode, contentId, contentResource, contentDrm, contentTitle, contentSubtitles, program;
    private String userAnonymousId, networkIP, username, networkIsp, contentPackage, deviceModel, deviceId;
    private String appReleaseVersion, contentCustomDimension1;
    private boolean autoStart = true, parseCdnNode, parseCdnSwitchHeader, parseManifest;

    public String getAccountCode() { return accountCode; }
    public void setAccountCode(String v) { accountCode = v; }
    public String getContentId() { return contentId; }
    public void setContentId(String v) { contentId = v; }
    public String getContentResource() { return contentResource; }
    public void setContentResource(String v) { contentResource = v; }
    public String getContentDrm() { return contentDrm; }
    public void setContentDrm(String v) { contentDrm = v; }
    public String getContentTitle() { return contentTitle; }
    public void setContentTitle(String v) { contentTitle = v; }
    public String getContentSubtitles() { return contentSubtitles; }
    public void setContentSubtitles(String v) { contentSubtitles = v; }
    public String getProgram() { return program; }
    public void setProgram(String v) { program = v; }
    public String getUserAnonymousId() { return userAnonymousId; }
    public void setUserAnonymousId(String v) { userAnonymousId = v; }
    public String getNetworkIP() { return networkIP; }
    public void setNetworkIP(String v) { networkIP = v; }
    public String getUsername() { return username; }
    public void setUsername(String v) { username = v; }
    public String getNetworkIsp() { return networkIsp; }
    public void setNetworkIsp(String v) { networkIsp = v; }
    public String getContentPackage() { return contentPackage; }
    public void setContentPackage(String v) { contentPackage = v; }
    public String getDeviceModel() { return deviceModel; }
    public void setDeviceModel(String v) { deviceModel = v; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String v) { deviceId = v; }
    public String getAppReleaseVersion() { return appReleaseVersion; }
    public void setAppReleaseVersion(String v) { appReleaseVersion = v; }
    public String getContentCustomDimension1() { return contentCustomDimension1; }
    public void setContentCustomDimension1(String v) { contentCustomDimension1 = v; }
    public boolean getAutoStart() { return autoStart; }
    public void setAutoStart(boolean v) { autoStart = v; }
    public boolean getParseCdnNode() { return parseCdnNode; }
    public void setParseCdnNode(boolean v) { parseCdnNode = v; }
    public boolean getParseCdnSwitchHeader() { return parseCdnSwitchHeader; }
    public void setParseCdnSwitchHeader(boolean v) { parseCdnSwitchHeader = v; }
    public boolean getParseManifest() { return parseManifest; }
    public void setParseManifest(boolean v) { parseManifest = v; }
}
