package com.dradelix.db;

/**
 * The top group of a vault file; new entries go here.
 */
public class RootGroup extends Group {

    RootGroup(String name) {
        super(name);
    }
}
