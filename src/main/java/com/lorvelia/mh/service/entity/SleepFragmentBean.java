/*
 * Holds a nested list of time-value points under graph. The outer list groups inner lists of
 * SleepValueBean entries, and both levels are stored and returned as given.
 */
package com.lorvelia.mh.service.entity;

import java.util.List;

public class SleepFragmentBean {
    private List<List<SleepValueBean>> graph;

    public List<List<SleepValueBean>> getGraph() {
        return graph;
    }

    public void setGraph(List<List<SleepValueBean>> graph) {
        this.graph = graph;
    }

    @Override
    public String toString() {
        return "SleepFragmentBean{" +
                "graph=" + graph +
                '}';
    }
}
