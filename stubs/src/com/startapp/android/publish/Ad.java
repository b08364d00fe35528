// Stand-in for StartApp's Ad (the ad service is not served): what a load reports to its listener.
package com.startapp.android.publish;

public class Ad {
}
