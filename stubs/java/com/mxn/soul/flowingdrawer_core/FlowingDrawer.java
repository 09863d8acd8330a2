/*
 * The library's own layout attributes go to DrawerLayout and are not read here.
 */
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.util.AttributeSet;

// Stand-in for the flowing-drawer library's FlowingDrawer: a plain DrawerLayout without the flowing shape.
public class FlowingDrawer extends ElasticDrawer {

    public FlowingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
