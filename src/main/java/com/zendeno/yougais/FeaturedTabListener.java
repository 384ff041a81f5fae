/*
 * A LatestTabListener whose click sets YgsActivity's sort order to "jp".
 */
package com.zendeno.yougais;

/** Lists the featured ones. */
public class FeaturedTabListener extends LatestTabListener {
	public FeaturedTabListener(YgsActivity activity) {
		super(activity, "jp");
	}
}
