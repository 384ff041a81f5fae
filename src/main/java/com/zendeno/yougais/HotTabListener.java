/*
 * A LatestTabListener whose click sets YgsActivity's sort order to "hot".
 */
package com.zendeno.yougais;

/** Lists the hot ones. */
public class HotTabListener extends LatestTabListener {
	public HotTabListener(YgsActivity activity) {
		super(activity, "hot");
	}
}
