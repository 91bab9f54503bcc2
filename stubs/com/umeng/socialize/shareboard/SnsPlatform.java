// Stand-in for the Umeng share SDK's SnsPlatform (a share-board entry); used under Robolectric in
// place of the real SDK.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
