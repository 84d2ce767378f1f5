package com.sylazo.action;

/**
 * Marks a user action object.
 */
public interface Action {
}
