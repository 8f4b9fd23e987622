// Stand-in for the OPPO (heytap) push SDK 2.x DataMessage (a pushed message); its fields are the
// ones the app copies into its own model through JSON.
package com.heytap.msp.push.mode;

public class DataMessage {
    public int mNotifyID;
    public String mAppPackage;
    public String mMessageID;
    public String mTaskID;
    public String mTitle;
    public String mContent;
    public String mDescription;
}
