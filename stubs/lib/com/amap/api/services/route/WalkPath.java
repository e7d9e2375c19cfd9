/*
 * Stand-in for AMap's search SDK (com.amap.api.services.route), which no registry serves: a
 * walking path as its steps.
 */
package com.amap.api.services.route;

import java.util.List;

public class WalkPath {
    private final List<WalkStep> steps;

    WalkPath(List<WalkStep> steps) {
        this.steps = steps;
    }

    public List<WalkStep> getSteps() {
        return steps;
    }
}
