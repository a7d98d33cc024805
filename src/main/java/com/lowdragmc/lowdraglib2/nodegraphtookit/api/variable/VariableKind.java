package com.lowdragmc.lowdraglib2.nodegraphtookit.api.variable;

/**
 * Where a graph variable lives; saved by name.
 */
public enum VariableKind {
    LOCAL
}
