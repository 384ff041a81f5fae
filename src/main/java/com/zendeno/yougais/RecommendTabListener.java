/*
 * A LatestTabListener whose click sets YgsActivity's sort order to "tj".
 */
package com.zendeno.yougais;

/** Lists the recommended ones. */
public class RecommendTabListener extends LatestTabListener {
	public RecommendTabListener(YgsActivity activity) {
		super(activity, "tj");
	}
}
