package com.dalteria.index.percolate;

public class PercolatorSchedulerInitializer {
}
